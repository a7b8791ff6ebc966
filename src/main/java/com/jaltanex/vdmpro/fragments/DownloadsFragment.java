/*
 * Lists finished downloads and the progress of running ones, with both lists held in VDM and
 * wrapped directly by the two adapters. onCreate refreshes those lists, builds the adapters,
 * creates the Timer and registers the completion receiver. onViewCreated binds the views, and
 * onResume starts polling the DownloadManager once a second while downloads remain. Each poll
 * writes bytes, total, percent and status into the DownloadItem entries on the UI thread. The
 * completion receiver moves a finished entry from the running list to the head of the finished
 * list and stops polling when none remain, and a tap on a finished entry opens its file through a
 * FileProvider URI.
 */
package com.jaltanex.vdmpro.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.adapters.DownloadProgressAdapter;
import com.jaltanex.vdmpro.adapters.VideoListAdapter;
import com.jaltanex.vdmpro.model.DownloadItem;
import com.jaltanex.vdmpro.model.MediaInfo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadsFragment extends Fragment {

    /**
     * Both adapters wrap VDM's lists directly, so each change this class makes to a list is
     * followed by a notify call on the matching adapter.
     */
    private VideoListAdapter videoAdapter;
    private DownloadProgressAdapter progressAdapter;
    private RecyclerView videoList, progressList;
    private TextView emptyText;
    /**
     * One Timer spans onCreate to onDestroy; timerTask holds the polling task that onResume
     * schedules on it.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Registered in onCreate for ACTION_DOWNLOAD_COMPLETE until onDestroy, so it runs on the main
     * thread and may touch the views and adapters directly; it keeps the lists in step while the
     * view is away, and onViewCreated shows them anew.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // A probe item carrying only the id is looked up through DownloadItem's equality; a
            // completion for a download not in the list gives pos -1, and only the visibility
            // below is refreshed.
            DownloadItem item = new DownloadItem();
            item.setId(downloadId);
            int pos = VDM.downloadList.indexOf(item);
            if (pos > -1) {
                // The finished entry takes the download's directory as its title, which the tap
                // handler later opens as the file path; inserting at 0 puts the newest first.
                MediaInfo file = new MediaInfo();
                file.setSize(System.currentTimeMillis());
                file.setTitle(VDM.downloadList.get(pos).getDirectory());
                VDM.downloadedFilesList.add(0, file);
                videoAdapter.notifyItemInserted(0);
                // Removal uses the index found above, so notifyItemRemoved(pos) names the same row
                // the progress adapter showed.
                VDM.downloadList.remove(pos);
                progressAdapter.notifyItemRemoved(pos);
            }

            // This runs even when no entry matched, so the views follow the lists after every
            // completion broadcast.
            if (VDM.downloadedFilesList.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                videoList.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                videoList.setVisibility(View.VISIBLE);
            }

            if (VDM.downloadList.size() > 0) {
                progressList.setVisibility(View.VISIBLE);
            } else {
                progressList.setVisibility(View.GONE);
                // timerTask is null when no download was polled yet; a cancelled task is dropped
                // so that onResume schedules a fresh one for the next download.
                if (timerTask != null) timerTask.cancel();
                timerTask = null;
                // purge drops the cancelled task from the timer's queue; the Timer itself is not
                // cancelled and stays usable for the next schedule.
                timer.purge();
            }
        }
    };

    // Polls the DownloadManager for the progress of the active downloads
    private void scheduleProgressUpdates() {
        // The task is only built here; onResume schedules it. run executes on the Timer's own
        // thread, so all work is handed to the UI thread, where the receiver also changes the same
        // list and adapter.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // getActivity() is null once the fragment is detached; the
                    // NullPointerException that follows is caught below and that pass is skipped.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            // Each running download is queried by its id, one query per entry on
                            // every pass.
                            for (int i = 0; i < VDM.downloadList.size(); i++) {
                                Cursor c;
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(VDM.downloadList.get(i).getId());
                                c = null;
                                try {
                                    // A failing query leaves c null, and the entry is skipped for
                                    // this pass.
                                    c = VDM.downloadManager.query(query);
                                } catch (Exception ignored) {
                                }
                                // A download the manager no longer has (e.g. cancelled) gives an
                                // empty cursor and is skipped for this pass.
                                if (c != null && c.getCount() > 0) {
                                    c.moveToFirst();
                                    final long bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    final long bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    int dl_status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                    // A total of 0 would divide by zero, so that case records 0
                                    // percent but still stores the byte counts and status.
                                    if (bytes_total != 0) {
                                        // The counts are longs, so the product cannot
                                        // overflow int; e.g. 1,500,000 of 6,000,000 bytes gives
                                        // 25.
                                        int dl_progress = (int) (bytes_downloaded * 100 / bytes_total);
                                        // The percent is stored through setCategory, next to the
                                        // raw byte counts and the manager's status code.
                                        VDM.downloadList.get(i).setCategory(dl_progress);
                                        VDM.downloadList.get(i).setDownloaded(bytes_downloaded);
                                        VDM.downloadList.get(i).setTotal(bytes_total);
                                        VDM.downloadList.get(i).setStatus(dl_status);
                                        progressAdapter.notifyDataSetChanged();
                                    } else {
                                        int dl_progress = 0;
                                        VDM.downloadList.get(i).setCategory(dl_progress);
                                        VDM.downloadList.get(i).setDownloaded(bytes_downloaded);
                                        VDM.downloadList.get(i).setTotal(bytes_total);
                                        VDM.downloadList.get(i).setStatus(dl_status);
                                        progressAdapter.notifyDataSetChanged();
                                    }
                                }
                                // Closed on every pass, also when empty, so cursors do not pile up
                                // across the once-a-second polls.
                                if (c != null) c.close();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloads, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Refreshes VDM's lists before the adapters are built on them; a NullPointerException
            // from it is printed, and the fragment goes on with whatever the lists hold.
            VDM.refreshDownloads();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        videoAdapter = new VideoListAdapter(getActivity(), VDM.downloadedFilesList);
        progressAdapter = new DownloadProgressAdapter(getActivity(), VDM.downloadList);

        // The Timer is made even with no downloads, since the receiver and onResume call it
        // without a null check.
        timer = new Timer();
        if (VDM.downloadList.size() > 0) {
            scheduleProgressUpdates();
        }

        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Paired with unregisterReceiver in onDestroy; both go through getActivity(), so the
        // fragment must still be attached at both points.
        getActivity().registerReceiver(downloadReceiver, downloadCompleteIntentFilter);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoList = view.findViewById(R.id.videosRecV);
        progressList = view.findViewById(R.id.progressDownloadsRecV);
        emptyText = view.findViewById(R.id.emptyTxtV);
        emptyText.setText(R.string.no_downloads);
        // Once the first layout gives the root its height, the empty text is stretched to it, and
        // the listener removes itself so this runs a single time.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                emptyText.setHeight(view.getHeight());

                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        videoList.setHasFixedSize(true);
        videoList.setNestedScrollingEnabled(false);
        videoList.setLayoutManager(layoutManager);
        videoList.setAdapter(videoAdapter);

        GridLayoutManager progressLayoutManager = new GridLayoutManager(getContext(), 1);
        progressList.setHasFixedSize(true);
        progressList.setLayoutManager(progressLayoutManager);
        progressList.setNestedScrollingEnabled(false);
        progressList.setAdapter(progressAdapter);

        // The progress list is shown only while a download is still running; onResume and the
        // receiver set this again later.
        if (VDM.downloadList.size() > 0) {
            progressList.setVisibility(View.VISIBLE);
        } else {
            progressList.setVisibility(View.GONE);
        }

        // The detector reports true only for a single tap-up, so drags and flings over the list
        // fall through to normal scrolling.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        videoList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                // A touch outside any row, or any event that is not a tap, returns false and
                // leaves the event to the list.
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mGestureDetector.onTouchEvent(e)) {
                    int itemPosition = recyclerView.getChildAdapterPosition(childView);
                    Intent myIntent = new Intent();
                    myIntent.setAction(Intent.ACTION_VIEW);
                    // The title is the file path stored by the receiver. The URI comes from the
                    // FileProvider whose authority is the package name plus .provider, which has
                    // to match the provider declared in the manifest.
                    File videoFile = new File(VDM.downloadedFilesList.get(itemPosition).getTitle());

                    Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", videoFile);

                    String filePath = VDM.downloadedFilesList.get(itemPosition).getTitle();
                    // The MIME type is looked up from the text after the last dot; e.g.
                    // /x/clip.mp4 gives mp4 and so video/mp4. With no dot, lastIndexOf gives -1
                    // and the whole path is looked up.
                    myIntent.setDataAndType(fileUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf('.') + 1)));
                    // Without this grant the receiving viewer could not read the content URI.
                    myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(myIntent);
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

        if (VDM.downloadedFilesList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both lists are redrawn, since the shared lists may have changed while the fragment was
        // paused.
        progressAdapter.notifyDataSetChanged();
        videoAdapter.notifyDataSetChanged();

        if (VDM.downloadList.size() > 0) {
            progressList.setVisibility(View.VISIBLE);

            if (timerTask == null) scheduleProgressUpdates();
            // Timer rejects a task scheduled twice with IllegalStateException, so the task is
            // scheduled only while scheduledExecutionTime() is not positive; it then polls every
            // 1000 ms after a first delay of 1000 ms.
            if (timerTask.scheduledExecutionTime() <= 0) {
                timer.scheduleAtFixedRate(timerTask, 1000, 1000);
            }
        } else {
            progressList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling thread and the receiver; onCreate makes both anew.
        timer.cancel();
        getActivity().unregisterReceiver(downloadReceiver);
    }
}
