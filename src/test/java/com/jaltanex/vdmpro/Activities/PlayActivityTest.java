/*
 * Exercises the video player screen, opened with the extras other screens send: what it shows,
 * what it records in history, its related-videos list, the hand-off to the download screen, and
 * swapping in a related video on the same activity. The play helper builds and sets up the
 * activity, then waits until the related list has an adapter, which marks the background lookup as
 * done. Tests then read views, the player's content description and the saved HistoryEntry
 * records.
 */
package com.jaltanex.vdmpro.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltanex.vdmpro.AppHarness;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.model.HistoryEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlayActivityTest extends AppHarness {

    private ActivityController<PlayActivity> play(String id, String title, String channel) throws Exception {
        // Extras use the keys the app reads; VidDate is three days before now in milliseconds (3 ×
        // 86400000), which the screen shows as "3 days ago", and ThumbUrl is built from the id.
        Intent intent = new Intent().putExtra("VidId", id).putExtra("VidTitle", title).putExtra("ChanId", channel)
                .putExtra("VidDate", System.currentTimeMillis() - 3 * 86400000L)
                .putExtra("ThumbUrl", "https://i.ytimg.com/vi/" + id + "/default.jpg");
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        final RecyclerView related = controller.get().findViewById(R.id.videosRecV);
        // Waiting for the adapter gives the related-videos lookup time to finish; waitUntil does
        // not fail on timeout, so the later asserts are what catch a lookup that never ended.
        waitUntil(() -> related.getAdapter() != null);
        return controller;
    }

    private static String text(PlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCuesSavesListsRelatedAndHandsOnTheDownload() throws Exception {
        PlayActivity activity = play("vid00000001", "Mountain Bike Trail Ride", "Trail Channel").get();

        assertEquals("Mountain Bike Trail Ride", text(activity, R.id.titleTxtV));
        assertEquals("Trail Channel", text(activity, R.id.channelTxtV));
        assertEquals("3 days ago", text(activity, R.id.dateTxtV));
        // The player view carries the loaded video id as its content description, which is how the
        // test sees what was cued.
        assertEquals("vid00000001", ((View) activity.youTubePlayer).getContentDescription());
        // Opening the video is expected to have saved it, so the first loaded entry is this one.
        HistoryEntry saved = HistoryEntry.loadAll().get(0);
        assertEquals("vid00000001", saved.getId());
        assertEquals("Mountain Bike Trail Ride", saved.getTitle());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.videosRecV)).getAdapter().getItemCount());

        activity.findViewById(R.id.downloadBtn).performClick();
        // The download button starts the download screen and leaves the video id in
        // DownloadActivity.sharedLink, which the harness resets to null before each test.
        assertEquals(DownloadActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        assertEquals("vid00000001", DownloadActivity.sharedLink);
    }

    @Test
    public void aRelatedVideoReplacesTheOneShownAndBackLeavesFullscreenFirst() throws Exception {
        ActivityController<PlayActivity> controller = play("vid00000001", "Mountain Bike Trail Ride", "Trail Channel");
        PlayActivity activity = controller.get();

        // Tapping a related row only starts an intent; the test feeds it back through newIntent,
        // as the system would when it reuses this activity.
        tap((RecyclerView) activity.findViewById(R.id.videosRecV), 0);
        Intent next = nextStarted(1000);
        assertEquals("vid00000002", next.getStringExtra("VidId"));
        controller.newIntent(next);
        final RecyclerView related = activity.findViewById(R.id.videosRecV);
        // The related list turning VISIBLE again marks the reload for the new video as finished.
        waitUntil(() -> related.getVisibility() == View.VISIBLE);
        assertEquals("Bike Repair Basics: Flat Tyre", text(activity, R.id.titleTxtV));
        assertEquals("vid00000002", ((View) activity.youTubePlayer).getContentDescription());
        assertEquals(2, related.getAdapter().getItemCount());
        // The newly opened video is now the first entry in the loaded history.
        assertEquals("vid00000002", HistoryEntry.loadAll().get(0).getId());

        // After youTubePlayer.a(true), the first back press leaves isFullscreen false without
        // finishing, and only the second finishes the activity.
        activity.youTubePlayer.a(true);
        activity.onBackPressed();
        assertFalse(activity.isFullscreen);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
