/*
 * Shows one plain text row for each MediaInfo, treating its title as a file path and showing only
 * the last segment. The list given to the constructor is the one it reads, so the caller must
 * notify the adapter after changing it.
 */
package com.jaltanex.vdmpro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltanex.vdmpro.model.MediaInfo;

import java.io.File;
import java.util.List;

/**
 * Lists finished media files by name; each item's title holds the file's path.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.FileHolder> {

    private final Context context;
    private final List<MediaInfo> items;

    public VideoListAdapter(Context context, List<MediaInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds because the root view of simple_list_item_1 is a TextView.
        return new FileHolder((TextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        // File.getName keeps what follows the last separator: "/sdcard/Download/clip-720p.mp4"
        // shows "clip-720p.mp4", and a title with no separator shows whole.
        holder.name.setText(new File(items.get(position).getTitle()).getName());
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FileHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
