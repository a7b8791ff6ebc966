/*
 * Checks DownloadItem's progress text for each download-manager status, and its byte formatting in
 * binary units.
 */
package com.jaltanex.vdmpro.model;

import static org.junit.Assert.assertEquals;

import android.app.DownloadManager;

import com.jaltanex.vdmpro.AppHarness;

import org.junit.Test;

public class DownloadItemTest extends AppHarness {

    /**
     * A fresh item for each case means only status, downloaded and total bear on the text.
     */
    private static String progress(int status, long downloaded, long total) {
        DownloadItem item = new DownloadItem();
        item.setStatus(status);
        item.setDownloaded(downloaded);
        item.setTotal(total);
        return item.getProgressText();
    }

    @Test
    public void theProgressTextFollowsTheStatus() {
        assertEquals("Paused", progress(DownloadManager.STATUS_PAUSED, 0, 10));
        assertEquals("Pending", progress(DownloadManager.STATUS_PENDING, 0, 10));
        // A total of -1 gives Starting… while running; 1572864 is 1.5 × 1024² and 2147483648 is 2
        // × 1024³.
        assertEquals("Starting…", progress(DownloadManager.STATUS_RUNNING, 0, -1));
        assertEquals("1.50MB/2.00GB", progress(DownloadManager.STATUS_RUNNING, 1572864, 2147483648L));
        assertEquals("Error", progress(DownloadManager.STATUS_FAILED, 0, 10));
        assertEquals("", progress(DownloadManager.STATUS_SUCCESSFUL, 10, 10));
    }

    @Test
    public void bytesShowInTheLargestUnitAboveOne() {
        DownloadItem item = new DownloadItem();
        item.setTotal(1024);
        // 1024 stays in bytes while 1025 shows as 1.00KB, so the unit changes only once the value
        // is above 1024, with two decimals kept.
        assertEquals("1024B", item.formatTotal());
        item.setTotal(1536);
        assertEquals("1.50KB", item.formatTotal());
        item.setDownloaded(1025);
        assertEquals("1.00KB", item.formatDownloaded());
    }
}
