/*
 * Shows results for an ACTION_SEARCH query. When VDM.apiSearchEnabled is false, the query is
 * loaded as a web search page in the WebView. Otherwise, SearchTask fetches pages through
 * VDM.fetcher into the shared results list. More pages load as the list scrolls, and changing the
 * sort order starts the search again. searchCount and restartPaging keep late pages of an older
 * query or order out of the list, relying on AsyncTask running its tasks one after another.
 * Tapping a result opens PlayActivity with that video's extras.
 */
package com.jaltanex.vdmpro.Activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;

import com.google.api.services.youtube.model.SearchResult;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.jaltanex.vdmpro.Helpers.EndlessScrollListener;
import com.jaltanex.vdmpro.Helpers.ProgressHud;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.adapters.SearchResultAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    private RecyclerView resultsRecycler;
    private SearchResultAdapter adapter;
    private ProgressHud progressDialog;
    WebView webView;

    /**
     * Sent with every page request. Only the sort dialog changes it, so a new query keeps the last
     * chosen order.
     */
    private String sortOrder = "relevance";
    /**
     * Set by handleIntent and reused by every page load and every sort change.
     */
    String query;

    Dialog sortDialog;

    private AdView adView;
    private AdView adView2;

    /**
     * Backs the adapter directly: it is cleared when a search restarts and grows as SearchTask
     * appends pages, followed by notifyDataSetChanged.
     */
    private List<Object> results = new ArrayList<>();

    /**
     * Counts the searches started, so that a page load of an earlier query or order drops its
     * results.
     */
    private int searchCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sortDialog = new Dialog(this,R.style.Dialog);
        sortDialog.setContentView(R.layout.dialog_sort_layout);
        sortDialog.setTitle(R.string.sort_by);

        // Built on the results list before any search runs, so later appends appear without
        // replacing the adapter.
        adapter = new SearchResultAdapter(this,results);
        resultsRecycler = (RecyclerView)findViewById(R.id.videosRecV);
        webView = (WebView) findViewById(R.id.webView);
        adView = (AdView) findViewById(R.id.adView);
        adView2 = (AdView) findViewById(R.id.adView2);

        adView.setAdListener(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {
                super.b();

            }

            @Override
            public void c() {
                super.c();
                loadAd();
            }
        });

        adView2.setAdListener(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                super.a();
                adView2.setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {
                super.b();

            }

            @Override
            public void c() {
                super.c();
                loadAd();
            }
        });

        loadAd();

        GridLayoutManager gridLayoutManager;

        boolean largeScreen = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;

        if(largeScreen){
            gridLayoutManager = new GridLayoutManager(this,1);
        }else {
            gridLayoutManager = new GridLayoutManager(this,1);
        }

        resultsRecycler.setHasFixedSize(false);
        resultsRecycler.setLayoutManager(gridLayoutManager);
        resultsRecycler.setAdapter(adapter);

        // Runs before the tap, scroll and WebView listeners below are attached.
        handleIntent(getIntent());

        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) { return true; }
        });

        resultsRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    int tappedCell = recyclerView.getChildAdapterPosition(child);
                    // since we are here, the cell is clicked

                    Object object = adapter.getItem(tappedCell);
                    if(object instanceof h){
                        return false;
                    }
                    SearchResult vid = (SearchResult) object;

                    Intent intent = new Intent(SearchActivity.this,PlayActivity.class);
                    // With SINGLE_TOP, a PlayActivity already at the top of the task receives this
                    // intent through onNewIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("VidId",vid.getId().getVideoId());
                    intent.putExtra("VidTitle",vid.getSnippet().getTitle());
                    intent.putExtra("ChanId",vid.getSnippet().getChannelTitle());
                    intent.putExtra("VidDate",vid.getSnippet().getPublishedAt().getValue());
                    intent.putExtra("ThumbUrl",vid.getSnippet().getThumbnails().getDefault().getUrl());
                    startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });


        // The page number is not used. Each call repeats the current query and order, and the page
        // that comes back depends on the page token kept in VDM.fetcher. The task captures the
        // current searchCount, so the new page counts as part of the current search.
        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                SearchTask searchTask = new SearchTask();
                searchTask.execute(query, sortOrder);
            }
        };

        resultsRecycler.addOnScrollListener(endlessScrollListener);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for the web search page loaded when API search is off.
        webSettings.setJavaScriptEnabled(true);

        // The progress HUD created for the web search is dismissed, and the WebView shown, only
        // when the page finishes loading; the results list stays hidden.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        // Intents with any other action are ignored.
        if(intent.getAction().equals(Intent.ACTION_SEARCH)){
            query = intent.getStringExtra(SearchManager.QUERY);
            if(!VDM.apiSearchEnabled) {
                try {
                    // Web fallback: the list is hidden and the URL-encoded query is loaded in the
                    // WebView.
                    progressDialog = ProgressHud.create(this,null,true, true,null);
                    resultsRecycler.setVisibility(View.GONE);
                    webView.loadUrl("https://vimeo.com/search?q=" + URLEncoder.encode(query, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else {
                // Order matters here. The list is cleared, then restartPaging bumps searchCount
                // and queues the token reset, and only then does execute run onPreExecute. The
                // task therefore captures the new count, and its fetch is queued after the reset.
                results.clear();
                SearchTask searchTask = new SearchTask();
                restartPaging();
                searchTask.execute(query, sortOrder);
                getSupportActionBar().setTitle(query);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.sort_item:
                showSortDialog();
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Requests an ad each time the screen comes to the foreground. On first start this adds a
        // second request to the one made in onCreate.
        super.onResume();
        loadAd();
    }

    /**
     * Fetches one page for the given query and order, and adds it to results only if no newer
     * search has started meanwhile.
     */
    private class SearchTask extends AsyncTask<String,Void,List<SearchResult>>{

        /** The search this page belongs to. */
        private int search;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressHud.create(SearchActivity.this,null,true, true,null);
            // Runs on the UI thread when execute is called, so it captures the count already
            // bumped by any restartPaging called before execute.
            search = searchCount;
        }

        @Override
        protected List<SearchResult> doInBackground(String... params) {
            return fetchResults(params);
        }

        protected List<SearchResult> fetchResults(String... params) {
            return VDM.fetcher.searchVideos(params[0],params[1]);
        }

        @Override
        protected void onPostExecute(List<SearchResult> result) {
            showResults(result);
        }

        protected void showResults(List<SearchResult> result) {
            super.onPostExecute(result);
            // The HUD is dismissed even when the page is then dropped.
            progressDialog.dismiss();
            // Example: a scroll load starts with searchCount 1 and captures 1. The user then
            // changes the order, and searchCount becomes 2. When the old load finishes, 1 != 2, so
            // its results are dropped.
            if (search != searchCount) return;
            results.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a new search: pages of earlier ones are dropped, and the page token is reset behind
     * any page load still fetching (they run one at a time), so its token can't replace the reset.
     */
    private void restartPaging() {
        searchCount++;
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                VDM.fetcher.setSearchPageToken("");
            }
        });
    }

    private void loadAd(){
        c_2 adRequest = new c_2.a_2().a();
        // Here adType 0 selects adView, the opposite test from PlayActivity's loadAd.
        if(VDM.adType == 0){
            adView.a(adRequest);
        }else {
            adView2.a(adRequest);
        }
    }

    private void showSortDialog(){
        RadioGroup radioGroup = (RadioGroup) sortDialog.findViewById(R.id.radioGroub);
        // A new listener replaces the old one each time the dialog opens. A checked id outside the
        // four buttons leaves order at relevance.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String order = "relevance";
                switch (checkedId){
                    case R.id.orderRevelanceRB:
                        order = "relevance";
                        break;
                    case R.id.orderDateRB:
                        order = "date";
                        break;
                    case R.id.orderRatingRB:
                        order = "rating";
                        break;
                    case R.id.orderViewCountRB:
                        order = "viewCount";
                        break;
                }
                // Picking the order already in use (compared ignoring case) only hides the dialog.
                // A new order clears the list and restarts paging before sortOrder changes and the
                // first page is requested.
                if(!order.equalsIgnoreCase(sortOrder)){
                    results.clear();
                    restartPaging();
                    sortOrder = order;
                    SearchTask searchTask = new SearchTask();
                    searchTask.execute(query, sortOrder);
                }
                // hide() keeps the same dialog instance for the next showSortDialog.
                sortDialog.hide();
            }
        });
        sortDialog.show();
    }
}
