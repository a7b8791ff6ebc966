/*
 * Tests the search results screen against the server's results for "bike": a search intent fills
 * the list, a tap opens the player, and picking date order from the sort dialog searches again in
 * that order. One test changes the order while the first page may still be loading and expects
 * only the date order to end up listed. Another turns API search off in VDM and expects the query
 * to go to a web page instead of the list.
 */
package com.jaltanex.vdmpro.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.google.api.services.youtube.model.SearchResult;
import com.jaltanex.vdmpro.AppHarness;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.adapters.SearchResultAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityTest extends AppHarness {

    /**
     * Builds the intent a search box sends: ACTION_SEARCH with the text under SearchManager.QUERY.
     */
    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /**
     * Reads each row's video id from the adapter's items, which are YouTube API SearchResult
     * objects, so the order can be compared as one string.
     */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(((SearchResult) ((SearchResultAdapter) list.getAdapter()).getItem(i)).getId().getVideoId());
        }
        return ids;
    }

    @Test
    public void aQueryListsItsResultsAndAnotherOrderSearchesAgain() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search("bike")).setup().get();
        final RecyclerView list = activity.findViewById(R.id.videosRecV);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Default order for "bike" gives the ids ending 1, 2 and 4, and the action bar title shows
        // the query.
        assertEquals("[vid00000001, vid00000002, vid00000004]", ids(list).toString());
        assertEquals("bike", activity.getSupportActionBar().getTitle());

        tap(list, 1);
        Intent play = nextStarted(1000);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid00000002", play.getStringExtra("VidId"));
        // ChanId carries the channel's name, Workshop, which the player screen displays.
        assertEquals("Workshop", play.getStringExtra("ChanId"));

        sortByDate(activity);
        // The wait only proves something if re-sorting empties the list first; the date-ordered
        // page then lists the same three ids reversed.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("[vid00000004, vid00000002, vid00000001]", ids(list).toString());
    }

    @Test
    public void anOrderChosenWhileAPageLoadsListsThatOrderAlone() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search("bike")).setup().get();
        final RecyclerView list = activity.findViewById(R.id.videosRecV);
        // A second search arrives and the order changes straight after, so requests can overlap;
        // the extra 300 ms lets any late default-order page arrive, and the list must still hold
        // only the date order.
        activity.onNewIntent(search("bike"));
        sortByDate(activity);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        idleFor(300);
        assertEquals("[vid00000004, vid00000002, vid00000001]", ids(list).toString());
    }

    /**
     * Opens the sort dialog through the menu and checks the date button in its radio group; the
     * tests rely on that check alone starting the new search.
     */
    private static void sortByDate(SearchActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.sort_item));
        ((RadioGroup) activity.sortDialog.findViewById(R.id.radioGroub)).check(R.id.orderDateRB);
    }

    @Test
    public void withApiSearchOffTheWebSearchPageLoads() {
        // With API search off the query is loaded as a web search, its space encoded as '+', and
        // the results list is hidden.
        VDM.apiSearchEnabled = false;
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search("city bike")).setup().get();

        assertEquals("https://vimeo.com/search?q=city+bike", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.videosRecV).getVisibility());
    }
}
