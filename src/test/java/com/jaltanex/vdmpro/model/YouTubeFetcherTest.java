/*
 * Checks how YouTubeFetcher moves through its static apiKeys list when the server refuses a key,
 * using the keyIndex it keeps between calls.
 */
package com.jaltanex.vdmpro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltanex.vdmpro.AppHarness;
import com.jaltanex.vdmpro.VDM;

import org.junit.Test;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class YouTubeFetcherTest extends AppHarness {

    @Test
    public void aRefusedKeyMovesOnToTheNext() {
        // With a refused key put first, the fetch must retry with index 1 and keep that index, so
        // fetchVideo then succeeds at once.
        YouTubeFetcher.apiKeys.add(0, "refused-key");

        assertEquals(6, VDM.fetcher.fetchTrending().size());
        assertEquals(1, YouTubeFetcher.keyIndex);
        assertEquals("Evening Piano Session", VDM.fetcher.fetchVideo("vid00000003").getSnippet().getTitle());
    }

    @Test
    public void whenEveryKeyIsRefusedTheCallGivesUpAfterEach() throws Exception {
        YouTubeFetcher.apiKeys.set(0, "refused-key");
        YouTubeFetcher.apiKeys.add("another-refused-key");

        // Running on another thread with a 10 second limit turns endless retrying into a failure
        // rather than a hang; after trying both refused keys the search gives an empty list and
        // keyIndex ends at 0.
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> VDM.fetcher.searchVideos("bike", "relevance"))
                .get(10, TimeUnit.SECONDS).isEmpty());
        assertEquals(0, YouTubeFetcher.keyIndex);
        // Appending an accepted key lets the next call succeed once the index has passed the
        // refused ones.
        YouTubeFetcher.apiKeys.add("stand-in-key-1");
        assertEquals(3, VDM.fetcher.fetchRelatedVideos("vid00000001").size());
    }
}
