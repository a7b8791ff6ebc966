/*
 * Shows each DownloadActivity.DownloadItem as a single-choice row whose check mark comes only from
 * the item's selected flag. Whatever changes the selection has to update those flags and notify
 * the adapter. getItem lets the activity read back the item at a tapped position.
 */
package com.jaltanex.vdmpro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.jaltanex.vdmpro.Activities.DownloadActivity;

import java.util.List;

/**
 * Lists the qualities of a video ("720p") or of its sound ("128kbps mp3"), checking the selected
 * one.
 */
public class DownloadQualityAdapter extends RecyclerView.Adapter<DownloadQualityAdapter.QualityHolder> {

    private final Context context;
    private final List<DownloadActivity.DownloadItem> items;

    public DownloadQualityAdapter(Context context, List<DownloadActivity.DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    public DownloadActivity.DownloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public QualityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds because the root view of the platform's single-choice row layout is a
        // CheckedTextView.
        return new QualityHolder((CheckedTextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(QualityHolder holder, int position) {
        DownloadActivity.DownloadItem item = getItem(position);
        // A quality of -1 marks a sound stream, shown as the number from audioStream.b().b()
        // followed by "kbps mp3". Any other value is a height: 720 gives "720p".
        holder.text.setText(item.quality == -1 ? item.audioStream.b().b() + "kbps mp3" : item.quality + "p");
        // Set on every bind, because a recycled row would otherwise keep the check mark of the
        // item it showed before.
        holder.text.setChecked(item.selected);
    }

    static class QualityHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        QualityHolder(CheckedTextView text) {
            super(text);
            this.text = text;
        }
    }
}
