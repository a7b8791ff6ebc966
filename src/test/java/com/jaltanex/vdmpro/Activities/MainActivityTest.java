/*
 * Drives the main screen through Robolectric against the server and shared state that AppHarness
 * prepares before each test: the feed and web tabs, the download list kept in step with the
 * DownloadManager shadow, the search box and menu, and the update prompt. Each test builds a fresh
 * MainActivity and runs the main looper with idleFor or waitUntil so background loads and
 * broadcasts can land. It then reads the activity the app launched through nextStarted. Static
 * fields on VDM carry state between the app and the test, so a test that sets one, such as
 * updateAvailable, relies on the harness resetting it before the next test.
 */
package com.jaltanex.vdmpro.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltanex.vdmpro.AppHarness;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.fragments.HistoryFragment;
import com.jaltanex.vdmpro.model.HistoryEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHarness {

    @Test
    public void theTabsShowTheFeedAndTheWebAndATapOpensAVideo() throws Exception {
        // Fills the shared video list before the activity exists, so the Home tab's adapter is
        // created with the six trending items, and the first of them is the one that tap(feed, 0)
        // opens below.
        VDM.fetcher.getVideos().addAll(VDM.fetcher.fetchTrending());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the pager's fragments create their views and settle before the tabs and list are
        // read.
        idleFor(100);

        TabLayout tabs = main.findViewById(R.id.tabs);
        // Four tabs, with Home at index 0 and Web at index 3; the two in between are reached by
        // index in the other tests.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("Web", tabs.getTabAt(3).getText());
        RecyclerView feed = main.findViewById(R.id.dataRecV);
        assertEquals(6, feed.getAdapter().getItemCount());
        // tap lays the list out first, so row 0 exists and receives a down and up at its centre.
        tap(feed, 0);
        Intent play = nextStarted(1000);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid00000006", play.getStringExtra("VidId"));
        assertEquals("Rain Sounds for Sleep", play.getStringExtra("VidTitle"));

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // Moving to index 3 creates the Web tab's view, which loads its start page; the idle gives
        // that time to happen before the WebView is looked up.
        idleFor(100);
        WebView web = main.findViewById(R.id.webView);
        assertEquals("https://vimeo.com/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theDownloadsTabFollowsADownloadToItsFile() throws Exception {
        // The controller is kept so the test can cycle the activity through pause and resume after
        // the download list changes, and finally destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleFor(100);
        // a completion for a download this screen does not list, before any was polled
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        idleFor(50);

        // The destination keeps a './' segment, which survives in the downloaded file's title but
        // is gone from the content URI checked further down.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/v"))
                .setTitle("clip-360p.mp4")
                .setDestinationUri(Uri.parse("file:///storage/emulated/0/./VDM/clip-360p.mp4"));
        // The returned id is kept so the completion broadcast can name this download.
        long id = VDM.downloadManager.enqueue(request);
        // After refreshDownloads, VDM.downloadList holds this request at index 0, which the wait
        // below reads.
        VDM.refreshDownloads();
        controller.pause().resume();
        ShadowDownloadManager.ShadowRequest shadow = org.robolectric.shadow.api.Shadow.extract(request);
        // Status and sizes go on the request's shadow, which DownloadManagerWithIds reads on every
        // query: 512 × 1024 = 524288 bytes of 2 × 1024 × 1024 = 2097152, shown as 512.00KB/2.00MB.
        shadow.setStatus(DownloadManager.STATUS_RUNNING);
        shadow.setTotalSize(2 * 1024 * 1024);
        shadow.setBytesSoFar(512 * 1024);
        // waitUntil gives up after 10 seconds without failing, so the assertions after it are what
        // catch a poll that never ran.
        waitUntil(() -> VDM.downloadList.get(0).getStatus() == DownloadManager.STATUS_RUNNING);
        RecyclerView progress = main.findViewById(R.id.progressDownloadsRecV);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The row holding the progress text only exists once the list has been measured and laid
        // out.
        layOut(progress);
        assertEquals("512.00KB/2.00MB", ((TextView) progress.getChildAt(0).findViewById(R.id.progressTxtV)).getText());

        // The request is marked successful before the broadcast so the completion handler finds it
        // finished when it queries.
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(50);
        // A finished download leaves the in-progress list and becomes the first downloaded file,
        // titled by its path with the './' still in it.
        assertTrue(VDM.downloadList.isEmpty());
        assertEquals("/storage/emulated/0/./VDM/clip-360p.mp4", VDM.downloadedFilesList.get(0).getTitle());
        // Tapping that file starts a view intent through the app's file provider, whose URI has
        // the './' segment removed and whose type is video/mp4.
        tap((RecyclerView) main.findViewById(R.id.videosRecV), 0);
        Intent open = nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.jaltanex.vdmpro.provider/root/storage/emulated/0/VDM/clip-360p.mp4", open.getDataString());
        assertEquals("video/mp4", open.getType());

        // a later download is polled too, past one the DownloadManager no longer has
        com.jaltanex.vdmpro.model.DownloadItem gone = new com.jaltanex.vdmpro.model.DownloadItem();
        // The unknown entry sits at index 0, so the new download lands behind it at index 1 and
        // the wait below shows polling carries on past the entry the query no longer returns.
        gone.setId(99);
        VDM.downloadList.add(gone);
        DownloadManager.Request later = new DownloadManager.Request(Uri.parse("http://127.0.0.1/w"))
                .setDestinationUri(Uri.parse("file:///storage/emulated/0/./VDM/song.mp3"));
        VDM.downloadManager.enqueue(later);
        VDM.refreshDownloads();
        controller.pause().resume();
        ((ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(later)).setStatus(DownloadManager.STATUS_RUNNING);
        waitUntil(() -> VDM.downloadList.get(1).getStatus() == DownloadManager.STATUS_RUNNING);
        assertEquals(DownloadManager.STATUS_RUNNING, VDM.downloadList.get(1).getStatus());

        // the receiver is registered once however often the tab's view is made, until the screen goes
        ViewPager pager = main.findViewById(R.id.pager);
        // With the pager's default of one page kept on each side, moving to index 3 lets the page
        // at index 1 drop its view, and moving back makes that view again.
        pager.setCurrentItem(3);
        idleFor(50);
        pager.setCurrentItem(1);
        idleFor(50);
        assertEquals(1, completionReceivers());
        // Destroying the activity must unregister the receiver, leaving none.
        controller.pause().stop().destroy();
        assertEquals(0, completionReceivers());
    }

    /**
     * Counts receivers registered on the application whose filter includes the download-complete
     * action, whatever other actions they also listen for.
     */
    private static int completionReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) count++;
        }
        return count;
    }

    @Test
    public void theSearchBoxAndTheMenuReachTheirScreens() throws Exception {
        // The entry is saved before the activity is built, so the history tab lists it at position
        // 0.
        HistoryEntry entry = new HistoryEntry();
        entry.setId("vid00000003");
        entry.setTitle("Evening Piano Session");
        entry.setChannelName("Keys at Home");
        entry.setThumbnailUrl("");
        entry.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // The pager was moved to index 2 so the history fragment and its view exist before its
        // list is searched for below.
        idleFor(100);
        // A MenuBuilder filled by the activity's own onCreateOptionsMenu gives the test the menu
        // items and the search view directly.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);

        ((SearchView) menu.findItem(R.id.search_item).getActionView()).setQuery("bike", true);
        // Submitting the query starts the search screen with ACTION_SEARCH and the text under
        // SearchManager.QUERY.
        Intent search = nextStarted(1000);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("bike", search.getStringExtra(SearchManager.QUERY));

        main.onOptionsItemSelected(menu.findItem(R.id.about_item));
        assertEquals(AboutActivity.class.getName(), nextStarted(1000).getComponent().getClassName());
        main.onOptionsItemSelected(menu.findItem(R.id.demo_item));
        assertEquals(DemoActivity.class.getName(), nextStarted(1000).getComponent().getClassName());

        RecyclerView history = null;
        // The history list is found through its fragment rather than through the activity, because
        // the downloads tab also has a list with the videosRecV id; if no HistoryFragment is
        // found, history stays null and tap fails.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HistoryFragment) {
                history = tab.getView().findViewById(R.id.videosRecV);
            }
        }
        tap(history, 0);
        assertEquals("vid00000003", nextStarted(1000).getStringExtra("VidId"));
        // Clearing history shows a toast, empties the visible adapter and removes every stored
        // entry.
        main.onOptionsItemSelected(menu.findItem(R.id.clear_history_item));
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, history.getAdapter().getItemCount());
        assertTrue(HistoryEntry.loadAll().isEmpty());
    }

    @Test
    public void theUpdatePromptOpensWhileAnUpdateIsAvailable() throws Exception {
        // With updateAvailable left false by the harness, building the activity starts nothing
        // within 100 ms.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextStarted(100));

        // Set only after the first build; the second build then launches the update screen
        // straight away.
        VDM.updateAvailable = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(UpdateActivity.class.getName(), nextStarted(100).getComponent().getClassName());
    }
}
