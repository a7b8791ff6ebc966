/*
 * Shows one video and videos related to it. Each intent's extras fill the title, channel and age
 * views, are saved as a history entry, and start a background load of related videos. The same
 * intent sets up the player fragment the first time; later intents reuse the stored player.
 * Tapping a related row opens PlayActivity again with that video's extras, so every shown video
 * goes through handleIntent. The download button hands the current id to DownloadActivity, and the
 * two ad views share one loadAd routine that picks a view by VDM.adType.
 */
package com.jaltanex.vdmpro.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.api.services.youtube.model.SearchResult;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.google.android.youtube.player.c;
import com.google.android.youtube.player.d;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.adapters.SearchResultAdapter;
import com.jaltanex.vdmpro.model.HistoryEntry;
import com.jaltanex.vdmpro.model.YouTubeFetcher;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends AppCompatActivity {

    private RecyclerView videosRecycler;
    private TextView loadingText;
    private AVLoadingIndicatorView progressBar;
    private TextView titleView;
    private TextView channelView;
    private TextView dateView;
    private FloatingActionButton downloadButton;
    /**
     * Created in onCreate and added to playerContainer; handleIntent initialises it whenever
     * youTubePlayer is still null.
     */
    private com.google.android.youtube.player.e playerFragment;
    private AdView adView;
    private AdView adView2;

    /**
     * Null until the first VideoLoadTask finishes; after that, each finished load replaces it with
     * a new adapter.
     */
    private SearchResultAdapter adapter;

    private String videoId;
    private String videoTitle;
    private String channelName;
    private String thumbUrl;
    /**
     * Read from the intent as a publish time, then overwritten in handleIntent with an age in
     * milliseconds.
     */
    private long videoDate;

    private int position=0;

    /**
     * Assigned in the player fragment's callback; while it is null, handleIntent runs the fragment
     * setup, and afterwards it calls this player directly.
     */
    d youTubePlayer;

    /**
     * Written only by the listener registered on the player and read by onBackPressed.
     */
    boolean isFullscreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_play);
        playerFragment = new com.google.android.youtube.player.e();
        videosRecycler = (RecyclerView) findViewById(R.id.videosRecV);
        loadingText = (TextView) findViewById(R.id.loadingTxtV);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        titleView = (TextView) findViewById(R.id.titleTxtV);
        channelView = (TextView) findViewById(R.id.channelTxtV);
        dateView = (TextView) findViewById(R.id.dateTxtV);
        downloadButton = (FloatingActionButton) findViewById(R.id.downloadBtn);
        adView = (AdView) findViewById(R.id.adView);
        adView2 = (AdView) findViewById(R.id.adView2);

        // a() shows the view and c() requests a new ad through loadAd; b() adds nothing to the
        // parent's behaviour.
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

        // c() also goes through loadAd, which sends its request to whichever view VDM.adType
        // selects, not necessarily adView2.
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

        // loadAd requests an ad for only one of the two views, chosen by VDM.adType (1 selects
        // the first view here).
        loadAd();

        // The download button is shown only while YouTubeFetcher.isEnabled() returns true.
        if(!YouTubeFetcher.isEnabled()){
            downloadButton.setVisibility(View.GONE);
        }else {
            downloadButton.setVisibility(View.VISIBLE);
        }

        GridLayoutManager gridLayoutManager;

        boolean largeScreen = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Both branches build a one-column grid, so screen size does not change the column count.
        if(largeScreen){
            gridLayoutManager = new GridLayoutManager(this,1);
        }else {
            gridLayoutManager = new GridLayoutManager(this,1);
        }

        videosRecycler.setHasFixedSize(true);
        videosRecycler.setLayoutManager(gridLayoutManager);
        videosRecycler.setNestedScrollingEnabled(false);

        // Returns true only for a completed single tap, so the item listener below opens rows on
        // taps and lets scrolls pass through.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onSingleTapUp(MotionEvent e) { return true; }
        });

        videosRecycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                // Each intercepted event is fed to the detector, and a row opens only when a
                // single tap ends over a child view.
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    int tappedCell = recyclerView.getChildAdapterPosition(child);
                    // since we are here, the cell is clicked
                    Intent intent = new Intent(PlayActivity.this,PlayActivity.class);
                    Object vidObj = adapter.getItem(tappedCell);
                    // Items of type h are not opened; returning false leaves the touch to the
                    // row's own views.
                    if(vidObj instanceof h){
                        return false;
                    }
                    SearchResult vid = (SearchResult) vidObj;
                    // The extras use the keys handleIntent reads. CLEAR_TOP removes any activities
                    // above an existing PlayActivity in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("VidId",vid.getId().getVideoId());
                    intent.putExtra("VidTitle",vid.getSnippet().getTitle());
                    intent.putExtra("ChanId",vid.getSnippet().getChannelTitle());
                    // Epoch milliseconds of the publish time; handleIntent turns this into an age.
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
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts loading VDM's ad helper before DownloadActivity opens if it is not ready
                // yet.
                if(!VDM.adHelper.isReady()){
                    VDM.loadAdHelper();
                }
                // The id is passed through the static DownloadActivity.sharedLink rather than an
                // extra, so it must be set before startActivity.
                DownloadActivity.sharedLink = videoId;
                Intent intent = new Intent(PlayActivity.this,DownloadActivity.class);
                startActivity(intent);
            }
        });


        //add player fragment

        getSupportFragmentManager().beginTransaction()
                .add(R.id.playerContainer, playerFragment)
                .commit();


        // Runs last, after the views, listeners and player fragment are in place, because it fills
        // the views and starts the player setup and related-video load.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Later intents delivered to this instance take the same path as the first, overwriting
        // every field with the new video's data.
        handleIntent(intent);
    }

    private void  handleIntent(Intent intent){
            // A missing string extra leaves its field null. A missing VidDate reads as 0, so the
            // age becomes the full current time.
            videoId = intent.getStringExtra("VidId");
            videoTitle  = intent.getStringExtra("VidTitle");
            channelName  = intent.getStringExtra("ChanId");
            videoDate  = intent.getLongExtra("VidDate",0);
            thumbUrl  = intent.getStringExtra("ThumbUrl");

            titleView.setText(videoTitle);
            channelView.setText(channelName);
            // Turns the publish time into an age in milliseconds; both are UTC epoch times. For
            // example, now 10,000,000 and published 4,000,000 gives 6,000,000.
            // The field then holds this age, not the publish time.
            videoDate = System.currentTimeMillis() - videoDate;
            dateView.setText(VDM.formatAge(videoDate));

            // Runs after the conversion above, so the saved entry carries the age.
            saveToHistory();

            // Each intent starts its own related-video load for the new id.
            VideoLoadTask videoLoadTask = new VideoLoadTask();
            videoLoadTask.execute(videoId);

            // An initialized player ignores a second initialization, so a later intent cues its
            // video on that player directly.
            if (youTubePlayer != null) {
                youTubePlayer.a(videoId);
                return;
            }
            // The key is taken from YouTubeFetcher.apiKeys at the current keyIndex. The callback
            // that receives a d player keeps it and sets it up.
            playerFragment.a(YouTubeFetcher.apiKeys.get(YouTubeFetcher.keyIndex), new d.b() {
                @Override
                public void a(d.d_2 provider, c errorReason) {
                    // A dialog is shown only when errorReason is non-null and its a() returns
                    // true; in every other case this callback does nothing.
                    if(errorReason!=null && errorReason.a()){
                        errorReason.a(PlayActivity.this,1).show();
                    }
                }

                @Override
                public void a(d.d_2 provider, final d player, boolean wasRestored) {

                    player.a(new d.a_2() {
                        @Override
                        public void a(boolean b) {
                            isFullscreen = b;
                        }
                    });

                    // Stored so later intents call this player directly and onBackPressed can
                    // reach it.
                    youTubePlayer = player;

                    // Reads videoId when the callback runs. If another intent arrived during
                    // setup, that newer id is the one passed here.
                    player.a(videoId);

                    player.a(d.c.MINIMAL);
                    player.b(true);
                    player.a(7);

                }
            });
    }

    /**
     * Builds a new request on every call. It goes to adView when VDM.adType is 1 and to adView2
     * for any other value.
     */
    private void loadAd(){
        c_2 adRequest = new c_2.a_2().a();
        if(VDM.adType == 1){
            adView.a(adRequest);
        }else {
            adView2.a(adRequest);
        }
    }

    /**
     * Runs once per handled intent, stamping addDate with the current time. date receives
     * videoDate, which by now holds the age.
     */
    private void  saveToHistory(){
        HistoryEntry historyEntry = new HistoryEntry();
        historyEntry.setId(videoId);
        historyEntry.setTitle(videoTitle);
        historyEntry.setChannelName(channelName);
        historyEntry.setDate(videoDate);
        historyEntry.setAddDate(System.currentTimeMillis());
        historyEntry.setThumbnailUrl(thumbUrl);
        historyEntry.save();
    }

    @Override
    public void onBackPressed() {
        // leave fullscreen first instead of closing the screen
        if(isFullscreen){
            youTubePlayer.a(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is handled here, by finishing this screen; other items return
        // false.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Hides the list behind the loading text and indicator while related videos load for the id
     * passed to execute, then shows them.
     */
    private class VideoLoadTask extends AsyncTask<String,Void,List<SearchResult>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            videosRecycler.setVisibility(View.GONE);
        }

        @Override
        protected List<SearchResult> doInBackground(String... params) {
            return fetchVideos(params);
        }

        protected List<SearchResult> fetchVideos(String... params) {
            // params[0] is the video id passed in by handleIntent.
            return VDM.fetcher.fetchRelatedVideos(params[0]);
        }

        @Override
        protected void onPostExecute(List<SearchResult> result) {
            showVideos(result);
        }

        protected void showVideos(List<SearchResult> result) {
            super.onPostExecute(result);
            loadingText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // The adapter takes a List<Object>, so the results are copied into a new list of that
            // type.
            List<Object> objects = new ArrayList<>();
            objects.addAll(result);
            // Each finished load gets a new adapter rather than updating the old one.
            adapter = new SearchResultAdapter(PlayActivity.this, objects);
            videosRecycler.setVisibility(View.VISIBLE);
            videosRecycler.setAdapter(adapter);

        }
    }
}
