package com.jaltanex.vdmpro.adapters;

import android.content.Context;

import com.jaltanex.vdmpro.model.HistoryEntry;

import java.util.List;

/**
 * Lists history entries in the rows of SearchResultAdapter; an entry's date already holds the
 * video's age.
 */
public class MixedFeedAdapter extends SearchResultAdapter {

    public MixedFeedAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        HistoryEntry entry = (HistoryEntry) getItem(position);
        holder.show(entry.getTitle(), entry.getChannelName(), entry.getDate());
    }
}
