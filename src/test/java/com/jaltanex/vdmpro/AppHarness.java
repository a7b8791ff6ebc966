package com.jaltanex.vdmpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jaltanex.vdmpro.Activities.DownloadActivity;
import com.jaltanex.vdmpro.model.YouTubeFetcher;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Runs each test with the stand-in server on loopback, the app pointed at it, an activation key
 * set and the shared state reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.DownloadManagerWithIds.class)
public abstract class AppHarness {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        System.setProperty("vdm.server", server.start());
        VDM.init();
        VDM.apiKey = "test-activation-key";
        VDM.appEnabled = false;
        VDM.updateAvailable = false;
        VDM.apiSearchEnabled = true;
        VDM.rateCounter = 0;
        VDM.downloadList.clear();
        VDM.downloadedFilesList.clear();
        DownloadActivity.sharedLink = null;
        YouTubeFetcher.apiKeys.clear();
        YouTubeFetcher.apiKeys.add("stand-in-key-1");
        YouTubeFetcher.keyIndex = 0;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("vdm.server");
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper while background work and the server answer, for ms milliseconds. */
    protected static void idleFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for 10 seconds at most. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idleFor(20);
        }
    }

    /**
     * The next activity the app starts, waiting up to ms milliseconds; null when none. Permission
     * requests are passed over.
     */
    protected static Intent nextStarted(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return intent;
            }
            idleFor(20);
        }
        return null;
    }

    /** Lays out a list at 480 pixels wide so that its rows exist. */
    protected static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
    }

    /** Taps the row at position as a finger would: down and up on its centre. */
    protected static void tap(RecyclerView list, int position) {
        layOut(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Robolectric's DownloadManager without the columns it lacks: each download's id, its
     * description, and the status filter; a download not yet started is pending.
     */
    @Implements(DownloadManager.class)
    public static class DownloadManagerWithIds extends ShadowDownloadManager {

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID,
                    DownloadManager.COLUMN_DESCRIPTION, DownloadManager.COLUMN_TITLE,
                    DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            long[] ids = ReflectionHelpers.getField(query, "mIds");
            Integer statuses = ReflectionHelpers.getField(query, "mStatusFlags");
            for (long id = 0, found = 0; found < getRequestCount(); id++) {
                DownloadManager.Request request = getRequest(id);
                if (request == null) {
                    continue;
                }
                found++;
                ShadowRequest shadow = org.robolectric.shadow.api.Shadow.extract(request);
                int status = shadow.getStatus() == 0 ? DownloadManager.STATUS_PENDING : shadow.getStatus();
                boolean wanted = ids == null || java.util.Arrays.binarySearch(ids, id) >= 0;
                if (wanted && (statuses == null || (statuses & status) != 0)) {
                    cursor.addRow(new Object[]{id, shadow.getDescription(), shadow.getTitle(),
                            shadow.getDestination(), status, shadow.getTotalSize(), shadow.getBytesSoFar()});
                }
            }
            return cursor;
        }
    }
}
