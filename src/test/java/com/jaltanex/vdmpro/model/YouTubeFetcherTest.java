package com.jaltanex.vdmpro.model;

import static org.junit.Assert.assertEquals;

import com.jaltanex.vdmpro.AppHarness;
import com.jaltanex.vdmpro.VDM;

import org.junit.Test;

public class YouTubeFetcherTest extends AppHarness {

    @Test
    public void aRefusedKeyMovesOnToTheNext() {
        YouTubeFetcher.apiKeys.add(0, "refused-key");

        assertEquals(6, VDM.fetcher.fetchTrending().size());
        assertEquals(1, YouTubeFetcher.keyIndex);
        assertEquals("Evening Piano Session", VDM.fetcher.fetchVideo("vid00000003").getSnippet().getTitle());
    }
}
