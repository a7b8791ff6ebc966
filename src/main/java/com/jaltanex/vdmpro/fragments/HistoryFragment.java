/*
 * Shows the stored viewing history as a one-column list and opens a tapped entry in PlayActivity.
 * Each onResume reloads historyItems, which the adapter wraps, from HistoryEntry storage, and the
 * empty text replaces the list whenever that list is empty. clearHistory deletes the stored
 * entries and empties the list on screen.
 */
package com.jaltanex.vdmpro.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.h;
import com.jaltanex.vdmpro.Activities.PlayActivity;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.adapters.MixedFeedAdapter;
import com.jaltanex.vdmpro.model.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

    private TextView emptyText;
    private RecyclerView historyList;
    private MixedFeedAdapter historyAdapter;

    /**
     * Handed to the adapter in onCreate and only cleared and refilled in place afterwards, so the
     * adapter keeps seeing the same list.
     */
    private List<Object> historyItems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the search layout, which supplies the list and empty-text views looked up below.
        return inflater.inflate(R.layout.activity_search, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyAdapter = new MixedFeedAdapter(getActivity(), historyItems);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        historyList = view.findViewById(R.id.videosRecV);
        emptyText = view.findViewById(R.id.emptyTxtV);
        emptyText.setText(R.string.no_history);
        // After the first layout the empty text takes the root's full height, and the listener
        // then removes itself.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                emptyText.setHeight(view.getHeight());
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // historyItems stays empty until onResume loads it, so a first view usually starts with
        // the empty text shown.
        if (historyItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }

        GridLayoutManager layoutManager;
        // Both branches build a one-column grid, so screen size does not change the layout.
        if ((getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) {
            layoutManager = new GridLayoutManager(getActivity(), 1);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 1);
        }

        historyList.setHasFixedSize(true);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);

        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        historyList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mGestureDetector.onTouchEvent(e)) {
                    // The row position is resolved through the adapter's getItem, because the feed
                    // can hold items of type h next to HistoryEntry items; a tap on an h item
                    // returns false and is not handled here.
                    int i = recyclerView.getChildAdapterPosition(childView);
                    Object object = historyAdapter.getItem(i);

                    if (object instanceof h) {
                        return false;
                    }

                    // Any other item is cast to HistoryEntry. Its fields go to PlayActivity under
                    // the same extra keys HomeFragment uses, with ChanId carrying the channel
                    // name.
                    HistoryEntry entry = (HistoryEntry) object;
                    Intent mIntent = new Intent(getActivity(), PlayActivity.class);
                    // With SINGLE_TOP, a PlayActivity already on top of the task gets the intent
                    // instead of a second copy being stacked.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mIntent.putExtra("VidId", entry.getId());
                    mIntent.putExtra("VidTitle", entry.getTitle());
                    mIntent.putExtra("ChanId", entry.getChannelName());
                    mIntent.putExtra("VidDate", entry.getDate());
                    mIntent.putExtra("ThumbUrl", entry.getThumbnailUrl());
                    startActivity(mIntent);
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
    }

    /**
     * Deletes the stored history first, so storage is cleared even when nothing is on screen; with
     * no adapter or an empty one it returns there without a toast. Otherwise it empties the list,
     * shows the empty text and shows a confirmation toast.
     */
    public void clearHistory() {
        try {
            HistoryEntry.deleteAll();
            if (historyAdapter == null || historyAdapter.getItemCount() == 0) {
                return;
            }
            historyItems.clear();
            historyAdapter.notifyDataSetChanged();
            emptyText.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.history_cleared, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from storage on every resume, refilling the same list so the adapter's backing
        // list never changes.
        historyItems.clear();
        historyItems.addAll(HistoryEntry.loadAll());
        historyAdapter.notifyDataSetChanged();

        if (historyItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
    }
}
