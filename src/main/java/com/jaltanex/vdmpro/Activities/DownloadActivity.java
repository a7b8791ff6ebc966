/*
 * Lets the user pick a format for a shared YouTube link and queue it with the system
 * DownloadManager. onCreate takes the link from an ACTION_SEND intent, or from the static
 * sharedLink left by an earlier share, and calls fetchLinks. The remote config response then leads
 * to UpdateActivity, ErrorActivity or loadDownloadOptions. loadDownloadOptions turns formats into
 * DownloadItem rows via addItem, sorts them and splits them into video and audio lists, which the
 * radio group swaps into shownItems. Taps set selectedPosition, and OK hands the chosen row's
 * streams to startDownload, then leaves through finishOrRate.
 */
package com.jaltanex.vdmpro.Activities;

import a.a.a.b;
import a.a.a.c;
import a.a.a.d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.adapters.DownloadQualityAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class DownloadActivity extends Activity {

    /**
     * Static, so the link outlives this instance. onCreate falls back to it when the intent is not
     * a share, and loadDownloadOptions reads it instead of a parameter.
     */
    public static String sharedLink = null;
    private RecyclerView recyclerView;
    private LinearLayout bottomLayout;
    private TextView okButton, cancelButton, errorTxtV;
    private DownloadQualityAdapter adapter;
    /**
     * allItems holds every deduplicated, sorted row. videoItems (quality > 0) and audioItems (the
     * rest) partition it, and shownItems is the single list the adapter sees, refilled from either
     * half.
     */
    private List<DownloadItem> allItems;
    private List<DownloadItem> videoItems;
    private List<DownloadItem> audioItems;
    private List<DownloadItem> shownItems;
    private View progressBar;
    private RadioGroup qualityGroup;
    private AdView adView, adView2;
    /**
     * Both are -1 when nothing is selected. Both index shownItems, so they are reset whenever that
     * list is refilled. lastSelected lets a new tap clear the previous row's flag.
     */
    private int lastSelected = -1;
    private int selectedPosition = -1;

    /**
     * Queues one file and returns its DownloadManager id, or -1 without storage permission.
     * Non-sound entries are also recorded in VDM.downloadList with category 0 and their full path.
     */
    private long startDownload(String url, String videoTitle, String title, boolean sound) {
        if (!checkStoragePermission()) return -1;
        Uri uri = Uri.parse(url);
        DownloadManager.Request req = new DownloadManager.Request(uri);
        req.setTitle(title);
        // The sound half of a video/sound pair is hidden from notifications and the downloads UI.
        // It is also kept out of VDM.downloadList, so only the video entry is listed.
        if (sound) {
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            req.setVisibleInDownloadsUi(false);
            req.setDescription("SOUND");
        } else {
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The folder is created if missing, one level only via mkdir. Each file goes straight
        // under it, named by title.
        File dir = new File("/storage/emulated/0/./VDM/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File("/storage/emulated/0/./VDM/" + title);
        req.setDestinationUri(Uri.fromFile(file)); // REQUIRES "write external storage" permission.

        long id = VDM.downloadManager.enqueue(req);

        com.jaltanex.vdmpro.model.DownloadItem item = new com.jaltanex.vdmpro.model.DownloadItem();
        item.setId(id);
        item.setCategory(0);
        item.setFileName(title);
        item.setDirectory("/storage/emulated/0/./VDM/" + title);

        if (!sound) {
            Toast.makeText(this, R.string.download_started, Toast.LENGTH_SHORT).show();
            VDM.downloadList.add(item);
        }
        return id;
    }

    /**
     * Opens the store entry for packageName. If no app handles the market scheme, the same entry
     * opens as a Play Store web page instead.
     */
    private void openMarket(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * One selectable row. quality is -1 for a sound-only row, videoStream and audioStream may be
     * set alone or together, and selected is toggled by the touch handler for the adapter to show.
     */
    public static class DownloadItem {
        public String title;
        public int quality;
        public d audioStream, videoStream;
        public boolean selected = false;
    }

    /**
     * Adds a row unless an equal one is already in allItems. Video rows match on equal quality
     * where the existing row has no video stream or the same b().a(). Sound rows match on
     * audioStream.b().b(). Example: a second 720 stream with the same b().a() as an existing 720
     * row is dropped.
     */
    private void addItem(String title, d stream, SparseArray<d> formats) {
        int quality = stream.b().e();

        if (quality != -1) {
            // not a sound format
            for (DownloadItem item : allItems) {
                if (item.quality == quality &&
                        (item.videoStream == null || item.videoStream.b().a() == stream.b().a())) {
                    return;
                }
            }
        } else {
            // a sound format
            for (DownloadItem item : allItems) {
                if (item.quality == -1 && item.audioStream.b().b() == stream.b().b())
                    return;
            }
        }

        DownloadItem item = new DownloadItem();
        item.quality = quality;
        item.title = title;

        // When b().d() is true, a positive quality pairs the stream with the format keyed 140 as
        // its audio half, and quality -1 makes it the audio stream. Otherwise it is stored as
        // video alone.
        if (stream.b().d()) {
            // sound format
            if (quality > 0) {
                // video
                item.videoStream = stream;
                item.audioStream = formats.get(140);
            } else
                item.audioStream = stream;
        } else
            item.videoStream = stream;
        allItems.add(item);
    }

    private void loadAd() {
        // VDM.adType 1 selects adView and any other value selects adView2. On the first call from
        // onCreate, adType still holds whatever VDM had before the remote response sets it.
        c_2 adRequest = new c_2.a_2().a();
        ((VDM.adType == 1)? adView : adView2).a(adRequest);
    }

    private void fetchLinks(String link) {
        // Shows only the progress bar until the response handler or loadDownloadOptions changes
        // the views. The link itself is read later from sharedLink.
        errorTxtV.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        VDM.requestQueue.add(createLinksRequest());
    }

    /**
     * On any Volley error, the listener queues a fresh copy of this request, so it is retried with
     * no limit or delay until a response arrives.
     */
    private JsonArrayRequest createLinksRequest() {
        return new JsonArrayRequest("https://apps.vendor.example/ajax/App/GetLinks?app=9", new Response.Listener<JSONArray>() {

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onResponse(JSONArray response) {

                try {
                    // ReturnData is read by position: 0 is the enabled flag, 2 the expected
                    // package name, 3 the latest version code and 4 the ad type. A missing field
                    // throws JSONException, which is only logged and leaves the progress bar
                    // showing.
                    JSONArray linksArray = response.getJSONObject(0).getJSONArray("ReturnData");
                    String appEnabled = linksArray.getJSONObject(0).getString("URL");
                    linksArray.getJSONObject(1).getString("URL");
                    String packageName = linksArray.getJSONObject(2).getString("URL");
                    String latestVersion = linksArray.getJSONObject(3).getString("URL");
                    String adType = linksArray.getJSONObject(4).getString("URL");

                    int versionCode = 0;
                    try {
                        PackageInfo pInfo = DownloadActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionCode = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    // Worked example with installed versionCode 5: latest 6 sets updateAvailable,
                    // latest 5 keeps the flags as sent, and latest 4 forces appEnabled to false.
                    VDM.appEnabled = Boolean.valueOf(appEnabled);
                    VDM.updateAvailable = Integer.valueOf(latestVersion) > versionCode;
                    if (Integer.valueOf(latestVersion) < versionCode){
                        VDM.appEnabled = false;
                    }

                    VDM.remotePackage = packageName;

                    // A package name that differs from this app's (case ignored) disables the app
                    // and also marks an update as available. An empty VDM.apiKey disables it too.
                    if (VDM.appEnabled)
                        VDM.appEnabled = VDM.remotePackage.equalsIgnoreCase(DownloadActivity.this.getPackageName());
                    if (!VDM.updateAvailable)
                        VDM.updateAvailable = !VDM.remotePackage.equalsIgnoreCase(DownloadActivity.this.getPackageName());
                    if (VDM.appEnabled) VDM.appEnabled = !TextUtils.isEmpty(VDM.apiKey);

                    VDM.adType = Integer.valueOf(adType);

                    // Only an enabled app with no pending update fetches formats. The update path
                    // starts UpdateActivity but leaves this screen open, while the disabled path
                    // shows ErrorActivity and finishes through finishOrRate.
                    if (VDM.appEnabled) {
                        if (!VDM.updateAvailable) loadDownloadOptions();
                        else {
                            startActivity(new Intent(DownloadActivity.this, UpdateActivity.class));
                        }
                    } else {
                        startActivity(new Intent(DownloadActivity.this, ErrorActivity.class));
                        finishOrRate();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VDM.requestQueue.add(createLinksRequest());
            }

        });
    }

    private void createCacheFile(String downloadIds) {
        // Records the id string, such as "12-13", as the name of an empty file in the cache
        // directory. An IOException is only logged.
        File cacheFile = new File(getCacheDir().getAbsolutePath() + "/" + downloadIds);
        try {
            cacheFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadDownloadOptions() {
        // The anonymous c subclass is started by a(sharedLink, true, true), and its a(formats,
        // meta) override builds the rows. A null formats shows the error text, whose tap handler
        // opens the store entry for VDM.remotePackage.
        new c(this) {
            @Override
            public void a(SparseArray<d> formats, b meta) {
                progressBar.setVisibility(View.GONE);
                if (formats == null) {
                    errorTxtV.setVisibility(View.VISIBLE);
                    return;
                }
                allItems = new ArrayList<>();
                audioItems = new ArrayList<>();
                videoItems = new ArrayList<>();
                shownItems = new ArrayList<>();
                for (int l = 0; l < formats.size(); l++) {
                    int index = formats.keyAt(l);
                    d stream = formats.get(index);
                    // Only streams whose b().e() is -1 or at least 144 become rows; a value of
                    // 100, for example, is skipped.
                    if (stream.b().e() == -1 || stream.b().e() >= 144)
                        addItem(meta.a(), stream, formats);
                }
                // All quality -1 rows come first, ordered by audioStream.b().b(), then video rows
                // by ascending quality. For example, qualities 720, -1, 360 end as -1, 360, 720.
                Collections.sort(allItems, new Comparator<DownloadItem>() {
                    private int compareItems(DownloadItem lhs, DownloadItem rhs) {
                        int a, b;
                        if (lhs.quality == -1 && rhs.quality == -1) {
                            a = lhs.audioStream.b().b();
                            b = rhs.audioStream.b().b();
                            return a - b;
                        } else if (lhs.quality > -1 && rhs.quality > -1) {
                            a = lhs.quality;
                            b = rhs.quality;
                            return a - b;
                        } else if (lhs.quality == -1) return -1;
                        return 1;
                    }

                    @Override
                    public int compare(DownloadItem lhs, DownloadItem rhs) {
                        return compareItems(lhs, rhs);
                    }
                });
                // Since allItems is already sorted, both partitions keep that order.
                for (DownloadItem item : allItems) {
                    if (item.quality > 0)
                        videoItems.add(item);
                    else audioItems.add(item);
                    // now allItems is sorted
                }
                // The adapter holds shownItems itself, so the radio group can refill that list in
                // place and call notifyDataSetChanged. Video rows are shown first.
                shownItems.addAll(videoItems);
                adapter = new DownloadQualityAdapter(DownloadActivity.this, shownItems);
                recyclerView.setAdapter(adapter);
                qualityGroup.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }.a(sharedLink, true, true);
    }

    private void finishOrRate() {
        // rateCounter is compared before it is incremented, so starting from 0 the third call is
        // the first to open RateActivity. Once VDM.rated is true, the counter is left untouched.
        // The activity finishes either way.
        if (!VDM.rated && VDM.rateCounter++ > 1) {
            startActivity(new Intent(this, RateActivity.class));
        }
        finish();
    }

    public boolean checkStoragePermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when both are
        // granted; 0 | -1 gives -1.
        int permissions = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                | ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);
        if (permissions == PackageManager.PERMISSION_GRANTED)
            return true;
        // Without a rationale, the request goes out directly. Otherwise an alert comes first,
        // and its OK button sends the same request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.permission_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(DownloadActivity.this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, 1);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
        }
        // False is returned whenever a request or dialog was started. The outcome is not awaited
        // here.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the views, wires the ad, selection and button handlers, then decides from the
        // intent whether to fetch links or finish.
        setContentView(R.layout.activity_sample_download2);
        recyclerView = (RecyclerView) findViewById(R.id.dataListV);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLL);
        okButton = (TextView) findViewById(R.id.btnOk);
        cancelButton = (TextView) findViewById(R.id.btnCancel);
        progressBar = findViewById(R.id.prgrBar);
        errorTxtV = (TextView) findViewById(R.id.errorTxtV);
        qualityGroup = (RadioGroup) findViewById(R.id.radioGroub);
        adView = (AdView) findViewById(R.id.adView);
        adView2 = (AdView) findViewById(R.id.adView2);
        // For each ad view, a() makes it visible, while a(int) and c() call loadAd again. loadAd
        // only targets the view that VDM.adType selects.
        adView.setAdListener(new com.google.android.gms.ads.a_2() {

            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int i) {
                super.a(i);
                loadAd();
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

        adView2.setAdListener(new com.google.android.gms.ads.a_2() {

            @Override
            public void a() {
                super.a();
                adView2.setVisibility(View.VISIBLE);
            }

            @Override
            public void a(int i) {
                super.a(i);
                loadAd();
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
        loadAd();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        qualityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The old selection's flag is cleared before the swap, because selectedPosition
                // indexes the list being replaced. Both indexes then return to -1.
                if (selectedPosition > -1)
                    shownItems.get(selectedPosition).selected = false;
                shownItems.clear();
                // The video button loads videoItems; any other checked id loads audioItems.
                shownItems.addAll(i == R.id.videoRdBtn ?
                        videoItems :
                        audioItems
                );
                adapter.notifyDataSetChanged();
                lastSelected = -1;
                selectedPosition = -1;
            }
        });

        errorTxtV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarket(VDM.remotePackage);
            }
        });

        // onSingleTapUp returning true makes onTouchEvent report true for a tap, so other gestures
        // such as scrolls fall through to the list.
        final GestureDetector gestureDetector =
                new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // A tap on a row sets selectedPosition, marks that item selected, clears the
                // previous one and consumes the event. Tapping the row that is already selected
                // returns early with nothing changed.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    selectedPosition = position;
                    if (selectedPosition == lastSelected) return true;
                    adapter.getItem(position).selected = true;
                    if (lastSelected >= 0)
                        adapter.getItem(lastSelected).selected = false;
                    lastSelected = position;
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedPosition is still -1 when nothing has been tapped, so a toast is shown
                // and the screen stays.
                if (selectedPosition == -1) {
                    Toast.makeText(DownloadActivity.this, R.string.select_file_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Without storage the permission is asked for and nothing is queued; the screen
                // stays so that OK can be tapped again once it is granted.
                if (!checkStoragePermission()) return;
                DownloadItem item = adapter.getItem(selectedPosition);
                String validFilename = "";
                if (item != null && item.title != null) {
                    // Titles longer than 55 characters are cut to their first 55 before stripping.
                    int length = item.title.length();
                    validFilename = length > 55 ? item.title.substring(0, 55) : item.title;
                }
                // Strips backslash, >, <, double quote, |, *, ?, %, :, # and /, so "A/B: Live?"
                // becomes "AB Live".
                validFilename = validFilename.replaceAll("\\\\|>|<|\"|\\||\\*|\\?|%|:|#|/", "");
                // Sound-only rows (quality -1) get no suffix, while quality 720 turns "AB Live"
                // into "AB Live-720p".
                String filename = validFilename + ((item.quality == -1) ? "" : ("-" + item.quality + "p"));
                String downloadIds = "";
                // sound starts false and becomes true only after a video is queued. An audio
                // stream is therefore hidden only as the second half of a pair, and an audio-only
                // row downloads visibly.
                boolean sound = false;
                // The video file's extension comes from videoStream.b().c(). Its id is followed by
                // "-", so a pair yields ids like "12-13" and a video alone "12-".
                if (item.videoStream != null) {
                    downloadIds += startDownload(item.videoStream.a(),
                            item.title,
                            filename + "." + item.videoStream.b().c(),
                            sound);
                    downloadIds += "-";
                    sound = true;
                }

                if (item.audioStream != null) {
                    downloadIds += startDownload(item.audioStream.a(),
                            item.title,
                            filename + ".mp3",
                            sound);
                }
                // Only rows with an audio part get the cache file named after the id string.
                if (item.audioStream != null) createCacheFile(downloadIds);

                // Reloads VDM's download list so the newly queued entry is included before this
                // screen closes.
                VDM.refreshDownloads();
                finishOrRate();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel queues nothing, but still refreshes the downloads and counts toward the
                // rate prompt in finishOrRate.
                VDM.refreshDownloads();
                finishOrRate();
            }
        });

        // A shared text/plain intent must contain a youtu.be or youtube.com/watch?v= link;
        // otherwise a toast is shown and the activity finishes. A valid link replaces the static
        // sharedLink before the fetch.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) &&
                getIntent().getType() != null && "text/plain".equals(getIntent().getType())) {
            String sharedLink = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (sharedLink == null || !(sharedLink.contains("://youtu.be/") || sharedLink.contains("youtube.com/watch?v="))) {
                Toast.makeText(this, R.string.error_no_yt_link, Toast.LENGTH_LONG).show();
                finish();
            } else {
                DownloadActivity.sharedLink = sharedLink;
                fetchLinks(sharedLink);
            }
        } else {
            // Any other launch reuses the link stored by an earlier share, or finishes if there is
            // none.
            if (DownloadActivity.sharedLink == null) finish();
            else {
                fetchLinks(DownloadActivity.sharedLink);
            }
        }
        // Asks for storage up front, so the prompt can appear while links load. The OK handler
        // checks again before queuing.
        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards to super; a granted permission takes effect the next time OK is tapped.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
