/*
 * Runs the launch screen: a remote config request decides whether the app is enabled, whether an
 * update is offered and which ad type to use. When enabled, a second request fills and shuffles
 * YouTubeFetcher.apiKeys and then calls startLoading. startLoading either opens PlayActivity for a
 * video link the activity was launched with, or fetches trending videos while scanning local media
 * once storage permission is settled. The dataLoaded and storageChecked flags gate proceedToMain,
 * so MainActivity opens only after both the trending result and the storage outcome (scan done,
 * denial or cancel) have arrived. Failed requests are queued again.
 */
package com.jaltanex.vdmpro.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.api.services.youtube.model.Video;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.VDM;
import com.jaltanex.vdmpro.model.MediaInfo;
import com.jaltanex.vdmpro.model.MediaInfo.MediaType;
import com.jaltanex.vdmpro.model.YouTubeFetcher;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set from TrendingLoadTask.onPostExecute. Its partner storageChecked is set after a scan, a
     * permission denial or a dialog cancel. proceedToMain acts only once both are true.
     */
    private boolean dataLoaded = false;
    private boolean storageChecked = false;

    /**
     * Lists direct children of dir with a .mp4, .m4a, .mp3 or .3gp ending, matched
     * case-sensitively, so "clip.MP4" is skipped. Each MediaInfo gets the full path as title and
     * the last-modified time in the size field. mp3 and m4a become MUSIC and the rest VIDEO.
     * Returns an empty list when listFiles gives null, for a missing or unreadable folder.
     */
    private List<MediaInfo> listMediaFiles(File dir){
        List<MediaInfo> list = new ArrayList<>();
        MediaInfo mediaInfo;
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".mp4") || file.getName().endsWith(".m4a") || file.getName().endsWith(".mp3") || file.getName().endsWith(".3gp");
            }
        });

        if(files == null){
            return list;
        }

        for(File file : files){
            mediaInfo = new MediaInfo();
            mediaInfo.setTitle(file.getPath());
            // The size field carries the timestamp that the sort below orders by.
            mediaInfo.setSize(file.lastModified());
            mediaInfo.setType(file.getName().endsWith(".mp3") || file.getName().endsWith(".m4a")? MediaType.MUSIC : MediaType.VIDEO);
            list.add(mediaInfo);
        }

        // newest first
        Collections.sort(list, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo lhs, MediaInfo rhs) {
                // Orders descending by timestamp. With lhs=100 and rhs=200 it returns 1, so the
                // 200 entry comes first. Comparing instead of subtracting keeps the long
                // difference from being truncated to an int.
                return rhs.getSize() < lhs.getSize() ? -1 : (rhs.getSize() > lhs.getSize() ? 1 : 0);
            }
        });

        return list;
    }

    /**
     * After 2500 ms on a Timer thread, starts PlayActivity and finishes the splash. Extras are
     * copied until the first exception, such as a null video or a missing snippet field. That
     * exception is swallowed, so later extras are absent but the activity still starts.
     */
    private void startPlayActivity(final Video video){
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Intent playIntent = new Intent(SplashActivity.this, PlayActivity.class);
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    playIntent.putExtra("VidId", video.getId());
                    playIntent.putExtra("VidTitle", video.getSnippet().getTitle());
                    playIntent.putExtra("ChanId", video.getSnippet().getChannelTitle());
                    playIntent.putExtra("VidDate", video.getSnippet().getPublishedAt().getValue());
                    playIntent.putExtra("ThumbUrl", video.getSnippet().getThumbnails().getDefault().getUrl());
                }
                catch (Exception e){}
                startActivity(playIntent);
                finish();
            }
        }, 2500);
    }

    /**
     * Fetches one video by id off the main thread. The result goes to startPlayActivity even when
     * it is null.
     */
    private class VideoInfoTask extends AsyncTask<String, Void, Video> {

        @Override
        protected Video doInBackground(String... params) {
            return VDM.fetcher.fetchVideo(params[0]);
        }

        @Override
        protected void onPostExecute(Video video) {
            super.onPostExecute(video);
            if(!VDM.network.isOnline()){
                VDM.init();
            }
            startPlayActivity(video);
        }
    }

    /**
     * onPreExecute resets the page token and swaps in a new video list, so fetchTrending starts
     * from the first page. onPostExecute appends the results, then sets dataLoaded and tries
     * proceedToMain.
     */
    private class TrendingLoadTask extends AsyncTask<Void, Void, List<Video>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            VDM.fetcher.setTrendingPageToken("");
            VDM.fetcher.setVideos(new ArrayList<Video>());
        }

        @Override
        protected List<Video> doInBackground(Void... params) {
            return VDM.fetcher.fetchTrending();
        }

        @Override
        protected void onPostExecute(List<Video> searchResults) {
            super.onPostExecute(searchResults);
            if(!VDM.network.isOnline()){
                VDM.init();
            }
            VDM.fetcher.getVideos().addAll(searchResults);
            dataLoaded = true;
            proceedToMain();
        }
    }

    /**
     * Off the main thread, replaces VDM.downloadedFilesList with the newest-first listing of the
     * app's media folder on external storage. Then it marks storage as checked.
     */
    private class FileScanTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            VDM.downloadedFilesList.clear();
            VDM.downloadedFilesList.addAll(listMediaFiles(new File("/storage/emulated/0/./VDM/")));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            storageChecked = true;
            proceedToMain();
        }
    }

    /**
     * Returns at once when the config disabled the app, so neither branch runs in that case.
     */
    private void startLoading(){
        if(!VDM.appEnabled){
            return;
        }

        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
            Uri videoUri = getIntent().getData();
            // For a youtu.be host, the id is the last path segment, e.g. youtu.be/abc gives "abc".
            // Any other host takes the "v" query parameter, e.g. watch?v=abc gives "abc".
            String videoId = videoUri.getHost().equalsIgnoreCase("youtu.be") ? videoUri.getLastPathSegment() : videoUri.getQueryParameter("v");
            if(VDM.appEnabled){
                new VideoInfoTask().execute(videoId);
            }
            else{
                finish();
                startActivity(new Intent(this, ErrorActivity.class));
            }
        }
        else {
            new TrendingLoadTask().execute();
            // The trending fetch starts regardless. The scan starts here only if permission is
            // already held; otherwise onRequestPermissionsResult or the dialog's cancel settles
            // storageChecked later.
            if(checkStoragePermission()){
                new FileScanTask().execute();
            }
        }
    }

    /**
     * Expects a JSON object whose every key maps to an array of key strings. All of them are
     * appended to YouTubeFetcher.apiKeys, not replacing earlier entries, then shuffled with a
     * time-seeded Random before startLoading runs. A JSONException shows a toast and startup goes
     * no further.
     */
    private JsonObjectRequest createApiKeysRequest(){
        JsonObjectRequest apiKeysRequest = new JsonObjectRequest("https://service.example/api_keys_new.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String packageName;
                    Iterator<String> names = response.keys();
                    JSONArray keysArray;
                    while (names.hasNext()){
                        packageName = names.next();
                        keysArray = response.getJSONArray(packageName);
                        for(int i = 0; i < keysArray.length(); i++)
                            YouTubeFetcher.apiKeys.add(keysArray.getString(i));
                    }
                    Collections.shuffle(YouTubeFetcher.apiKeys, new Random(System.currentTimeMillis()));
                    startLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SplashActivity.this, "Error Fetching Data!!", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Queues a freshly built request. There is no retry count or delay, so this
                // repeats until a response arrives.
                VDM.requestQueue.add(createApiKeysRequest());
            }
        });
        return apiKeysRequest;
    }

    /**
     * The response's first object holds a "ReturnData" array, and each of its entries carries its
     * value under "URL".
     */
    private JsonArrayRequest createLinksRequest(){
        JsonArrayRequest request = new JsonArrayRequest("https://portal.service.example/ajax/App/GetLinks?app=9",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Config is read by position: entry 0 enables the app, entry 2 is the
                            // package name, entry 3 is the latest version code, entry 4 is the ad
                            // type. A shorter array throws JSONException and stops startup.
                            JSONObject linksObj = response.getJSONObject(0);
                            JSONArray linksArray = linksObj.getJSONArray("ReturnData");
                            String appEnabled = linksArray.getJSONObject(0).getString("URL");
                            // entry 1 is read but not used
                            linksArray.getJSONObject(1).getString("URL");
                            String remotePkgName = linksArray.getJSONObject(2).getString("URL");
                            String latestVersion = linksArray.getJSONObject(3).getString("URL");
                            String adType = linksArray.getJSONObject(4).getString("URL");
                            int currentVersion = 0;
                            try {
                                currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // Boolean.valueOf gives true only for "true" in any case. Example:
                            // installed version 10, latest "12", enabled "true", matching package,
                            // non-empty apiKey: update is offered and the app stays enabled.
                            // Latest "8" disables it. A package mismatch disables it and offers an
                            // update.
                            VDM.appEnabled = Boolean.valueOf(appEnabled);
                            VDM.updateAvailable = Integer.valueOf(latestVersion)>currentVersion;
                            if(Integer.valueOf(latestVersion) < currentVersion){
                                VDM.appEnabled = false;
                            }
                            VDM.remotePackage = remotePkgName;
                            if(VDM.appEnabled)
                                VDM.appEnabled = remotePkgName.equalsIgnoreCase(getPackageName());
                            if(!VDM.updateAvailable)
                                VDM.updateAvailable = !remotePkgName.equalsIgnoreCase(getPackageName());
                            if(VDM.appEnabled)
                                VDM.appEnabled = !TextUtils.isEmpty(VDM.apiKey);
                            VDM.adType = Integer.valueOf(adType);

                            // The enabled path continues startup from the keys response. The other
                            // path calls startLoading, which returns at once because appEnabled is
                            // false.
                            if(VDM.appEnabled){
                                VDM.requestQueue.add(createApiKeysRequest());
                            }
                            else {
                                startLoading();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same unbounded re-queue as the keys request.
                VDM.requestQueue.add(createLinksRequest());
            }
        });
        return request;
    }

    /**
     * Called by each event that completes a flag, so whichever arrives second passes this check.
     * It then waits 2500 ms on a Timer thread before opening MainActivity and finishing.
     */
    private void proceedToMain(){
        if(!dataLoaded || !storageChecked)
            return;

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2500);
    }

    /**
     * Returns true only when both read and write storage are granted. Otherwise it asks for
     * permissions with request code 1 and returns false. The outcome then arrives through
     * onRequestPermissionsResult or the dialog's cancel button.
     */
    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
            // This is false on the first ask and after "don't ask again". In the latter case the
            // system denies at once, and the result handler still sets storageChecked.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
            } else {
                // The rationale path. Cancel skips the scan as a denial does, so startup continues
                // with no local media.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.permission_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // This request lists write first, unlike the direct request, which
                                // changes what grantResults[0] refers to in the handler.
                                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                }, 1);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                storageChecked = true;
                                proceedToMain();
                            }
                        })
                        .show();
                return false;
            }
        }
        return false;
    }

    /**
     * The links request is what drives the rest of startup; everything else follows from its
     * listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        VDM.requestQueue.add(createLinksRequest());
        if(!VDM.network.isOnline()){
            VDM.init();
        }

        // On first run, persists FIRST_RUN as false and HAS_RATED as false, and turns the rating
        // prompt off for this session.
        if(VDM.firstRun){
            VDM.showRating = false;
            VDM.firstRun = false;
            VDM.prefs.edit().putBoolean("FIRST_RUN", VDM.firstRun).putBoolean("HAS_RATED", false).apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs after the finish() calls that hand over to MainActivity or PlayActivity.
        VDM.release();
    }

    /**
     * Only grantResults[0] is checked: READ for the direct request, WRITE for the dialog's
     * request. An empty array, from an interrupted request, counts as a denial, so startup still
     * proceeds without a scan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new FileScanTask().execute();
            }
            else {
                storageChecked = true;
                proceedToMain();
            }
        }
    }
}
