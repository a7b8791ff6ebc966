/*
 * Holds a list of plain Objects so that subclasses can bind other item types into the same row
 * layout; this class casts each item to SearchResult. onBindViewHolder is the only step tied to a
 * type. VideoHolder.show fills a row, and VDM.formatAge turns the age in milliseconds into text.
 */
package com.jaltanex.vdmpro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.api.services.youtube.model.SearchResultSnippet;
import com.google.api.services.youtube.model.SearchResult;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;

import java.util.List;

/**
 * Lists search results: title, channel and age, beside a placeholder where a thumbnail goes.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.VideoHolder> {

    private final Context context;
    private final List<Object> items;

    public SearchResultAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Public because the list field is private; subclasses read their items through this method.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        SearchResultSnippet snippet = ((SearchResult) getItem(position)).getSnippet();
        // Age example: published 2 days and 5 hours ago gives 190,800 s, less than one week, so
        // the day unit gives "2 days ago".
        holder.show(snippet.getTitle(), snippet.getChannelTitle(),
                System.currentTimeMillis() - snippet.getPublishedAt().getValue());
    }

    /**
     * Public so that subclasses in other packages could name it; show is package-private, so only
     * this package fills rows.
     */
    public static class VideoHolder extends RecyclerView.ViewHolder {
        private final TextView title, channel, date;

        VideoHolder(View view) {
            super(view);
            title = view.findViewById(R.id.titleTxtV);
            channel = view.findViewById(R.id.channelTxtV);
            date = view.findViewById(R.id.dateTxtV);
        }

        /**
         * An age under one second, or a negative one from a publish time ahead of the device
         * clock, matches no unit in formatAge and shows "just now".
         */
        void show(String titleText, String channelText, long age) {
            title.setText(titleText);
            channel.setText(channelText);
            date.setText(VDM.formatAge(age));
        }
    }
}
