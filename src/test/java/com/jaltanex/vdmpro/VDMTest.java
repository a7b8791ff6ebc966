/*
 * Checks two parts of VDM: refreshDownloads filling the download list from requests in
 * Robolectric's download manager, and formatAge turning milliseconds into a phrase in its largest
 * whole unit.
 */
package com.jaltanex.vdmpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.net.Uri;

import org.junit.Test;

public class VDMTest extends AppHarness {

    /**
     * Every request has the same source address and is saved under the VDM folder by title, so the
     * tests tell downloads apart only by title, description and status.
     */
    private static long enqueue(String title, String description) {
        return VDM.downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/v"))
                .setTitle(title).setDescription(description)
                .setDestinationUri(Uri.parse("file:///storage/emulated/0/VDM/" + title)));
    }

    @Test
    public void theDownloadListIsRefilledWithUnfinishedVideoDownloadsOnce() {
        // Three requests cover the cases: an unfinished .mp4, an .mp3 marked SOUND in its
        // description and a finished .mp4; the asserts below accept only the first.
        long video = enqueue("a-720p.mp4", null);
        enqueue("a-720p.mp3", "SOUND");
        long done = enqueue("b-360p.mp4", null);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest finished =
                shadowOf(shadowOf(VDM.downloadManager).getRequest(done));
        finished.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // A second call must not add the same download again, so the size stays 1.
        VDM.refreshDownloads();
        VDM.refreshDownloads();

        assertEquals(1, VDM.downloadList.size());
        assertEquals(video, VDM.downloadList.get(0).getId());
        assertEquals("a-720p.mp4", VDM.downloadList.get(0).getFileName());
        assertEquals("/storage/emulated/0/VDM/a-720p.mp4", VDM.downloadList.get(0).getDirectory());
    }

    @Test
    public void agesAreGivenInTheirLargestUnit() {
        // Worked bounds: 999 ms is under a second, 5 minutes 59 seconds is floored to 5 minutes,
        // 13 days is still 1 week and 330 days gives 11 months.
        assertEquals("just now", VDM.formatAge(999));
        assertEquals("1 second ago", VDM.formatAge(1000));
        assertEquals("5 minutes ago", VDM.formatAge(5 * 60000 + 59000));
        assertEquals("2 hours ago", VDM.formatAge(2 * 3600000));
        assertEquals("3 days ago", VDM.formatAge(3 * 86400000L));
        assertEquals("1 week ago", VDM.formatAge(13 * 86400000L));
        assertEquals("11 months ago", VDM.formatAge(330 * 86400000L));
        assertEquals("2 years ago", VDM.formatAge(800 * 86400000L));
    }
}
