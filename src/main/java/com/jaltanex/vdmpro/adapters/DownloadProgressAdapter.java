/*
 * Binds one row per DownloadItem at the same position in the list it was given. The constructor
 * keeps that same list object, so rows change only after the caller changes the list and notifies
 * the adapter.
 */
package com.jaltanex.vdmpro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.model.DownloadItem;

import java.util.List;

/**
 * Lists the downloads in progress: file name, progress bar and progress text.
 */
public class DownloadProgressAdapter extends RecyclerView.Adapter<DownloadProgressAdapter.ProgressHolder> {

    private final Context context;
    private final List<DownloadItem> items;

    public DownloadProgressAdapter(Context context, List<DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ProgressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        return new ProgressHolder(LayoutInflater.from(context).inflate(R.layout.row_download, parent, false));
    }

    @Override
    public void onBindViewHolder(ProgressHolder holder, int position) {
        DownloadItem item = items.get(position);
        holder.name.setText(item.getFileName());
        // The bar is set from getCategory() as it is; ProgressBar clamps the value to between 0
        // and its max, which is 100 unless the layout sets another.
        holder.progress.setProgress(item.getCategory());
        holder.progressText.setText(item.getProgressText());
    }

    /**
     * Looks the three views up once per inflated row, so binding a recycled row does not search
     * the hierarchy again.
     */
    static class ProgressHolder extends RecyclerView.ViewHolder {
        final TextView name, progressText;
        final ProgressBar progress;

        ProgressHolder(View view) {
            super(view);
            name = view.findViewById(R.id.titleTxtV);
            progress = view.findViewById(R.id.progressBar);
            progressText = view.findViewById(R.id.progressTxtV);
        }
    }
}
