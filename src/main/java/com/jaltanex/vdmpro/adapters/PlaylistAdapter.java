/*
 * Reuses SearchResultAdapter's rows and holder but binds Video items; every object in the list
 * must be a Video, or the cast fails.
 */
package com.jaltanex.vdmpro.adapters;

import android.content.Context;

import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;

import java.util.List;

/**
 * Lists videos of the feed in the rows of SearchResultAdapter.
 */
public class PlaylistAdapter extends SearchResultAdapter {

    public PlaylistAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        VideoSnippet snippet = ((Video) getItem(position)).getSnippet();
        // Passes the age in milliseconds; 90,000 ms becomes 90 s, which shows as "1 minute ago".
        holder.show(snippet.getTitle(), snippet.getChannelTitle(),
                System.currentTimeMillis() - snippet.getPublishedAt().getValue());
    }
}
