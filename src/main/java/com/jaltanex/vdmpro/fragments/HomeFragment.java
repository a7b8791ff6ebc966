/*
 * Seeds the fragment's own list from VDM.fetcher's cached videos and opens a tapped video in
 * PlayActivity. Each load-more call runs LoadVideosTask, which fetches trending videos off the
 * main thread. The task appends them both to this list and to the fetcher's cache, so a later
 * HomeFragment starts with the pages loaded so far. A progress HUD covers each fetch.
 */
package com.jaltanex.vdmpro.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.api.services.youtube.model.Video;
import com.google.android.gms.ads.h;
import com.jaltanex.vdmpro.Activities.PlayActivity;
import com.jaltanex.vdmpro.Helpers.EndlessScrollListener;
import com.jaltanex.vdmpro.Helpers.ProgressHud;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.adapters.PlaylistAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the shared video feed from VDM.fetcher and loads more pages as the list is scrolled
 * toward its end.
 */
public class HomeFragment extends Fragment {

    private PlaylistAdapter adapter;
    private RecyclerView videoList;
    private ProgressHud progressDialog;
    /**
     * A copy of the fetcher's list taken in the constructor; later pages are appended both to this
     * copy and to the fetcher's list.
     */
    private List<Object> items = new ArrayList<>();


    /**
     * getActivity() is still null inside a constructor, so the adapter is built with VDM.context.
     */
    public HomeFragment() {
        items.clear();
        items.addAll(VDM.fetcher.getVideos());
        adapter = new PlaylistAdapter(VDM.context, items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        videoList = view.findViewById(R.id.dataRecV);
        GridLayoutManager layoutManager;
        // Both branches make a single column.
        if ((getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
            layoutManager = new GridLayoutManager(getActivity(), 1);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 1);
        }

        videoList.setHasFixedSize(false);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(adapter);

        // The page number is not used; each call starts a new LoadVideosTask that fetches a
        // trending batch.
        videoList.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page) {
                new LoadVideosTask().execute();
            }

        });

        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        videoList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mGestureDetector.onTouchEvent(e)) {
                    // Items of type h return false and the touch is left to the list.
                    int i = recyclerView.getChildAdapterPosition(childView);
                    Object object = adapter.getItem(i);

                    if (object instanceof h) {
                        return false;
                    }

                    // Every other item is taken to be a Video; its fields are passed to PlayActivity
                    // under the same extra keys HistoryFragment uses.
                    Video item = (Video) object;
                    Intent mIntent = new Intent(getActivity(), PlayActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // VidDate carries the publish time as the long from getValue(), and ThumbUrl
                    // carries the default thumbnail's URL.
                    mIntent.putExtra("VidId", item.getId());
                    mIntent.putExtra("VidTitle", item.getSnippet().getTitle());
                    mIntent.putExtra("ChanId", item.getSnippet().getChannelTitle());
                    mIntent.putExtra("VidDate", item.getSnippet().getPublishedAt().getValue());
                    mIntent.putExtra("ThumbUrl", item.getSnippet().getThumbnails().getDefault().getUrl());
                    getActivity().startActivity(mIntent);
                    return true;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // The empty text is shown only here, and only if the feed starts empty; later loads
        // neither show nor hide it.
        if (adapter.getItemCount() == 0) {
            view.findViewById(R.id.emptyTxtV).setVisibility(View.VISIBLE);
        }
    }


    /**
     * onPreExecute shows the HUD on the UI thread, doInBackground calls fetchTrending on a worker
     * thread, and onPostExecute merges the result on the UI thread; fetchVideos and applyResults
     * hold the bodies of the last two.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, List<Video>> {


        protected List<Video> fetchVideos(Void... arg) {
            return VDM.fetcher.fetchTrending();
        }


        /**
         * Adds the batch to the list the adapter shows and to the fetcher's list that seeds later
         * HomeFragment instances, then dismisses the HUD that onPreExecute stored.
         */
        protected void applyResults(List<Video> result) {
            super.onPostExecute(result);
            HomeFragment.this.items.addAll(result);
            adapter.notifyDataSetChanged();

            VDM.fetcher.getVideos().addAll(result);
            adapter.notifyDataSetChanged();

            progressDialog.dismiss();
        }


        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the fragment's field so that applyResults can dismiss it after the fetch.
            progressDialog = ProgressHud.create(getActivity(), null, true, false, null);
        }

        @Override
        protected List<Video> doInBackground(Void[] voids) {
            return fetchVideos(voids);
        }

        @Override
        protected void onPostExecute(List<Video> result) {
            applyResults(result);
        }
    }
}
