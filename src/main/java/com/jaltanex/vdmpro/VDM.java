package com.jaltanex.vdmpro;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.c_2;
import com.jaltanex.vdmpro.model.DownloadItem;
import com.jaltanex.vdmpro.model.HistoryEntry;
import com.jaltanex.vdmpro.model.MediaInfo;
import com.jaltanex.vdmpro.model.YouTubeFetcher;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the state that every screen shares, set up in onCreate through init().
 */
public class VDM extends Application {

    public static Context context;
    public static SharedPreferences prefs;
    public static SQLiteOpenHelper dbHelper;
    public static DownloadManager downloadManager;
    public static RequestQueue requestQueue;
    public static YouTubeFetcher fetcher;
    public static Network network;
    public static InterstitialAd adHelper;

    /**
     * Base URL (e.g. http://127.0.0.1:8080) that every request is sent to instead of its own
     * host, read from the system property "vdm.server" in init(); null keeps the code's own URLs.
     */
    public static String server;

    /**
     * The activation key. No value ships with the app, so the links config leaves it disabled.
     */
    public static String apiKey;

    public static boolean appEnabled = false;
    public static boolean apiEnabled = true;
    public static boolean apiSearchEnabled = true;
    public static boolean updateAvailable = false;
    public static boolean firstRun;
    public static boolean showRating = true;
    public static boolean rated;
    public static int rateCounter = 0;
    /** Entry 4 of the links config: which of a screen's two ad views gets the ad. */
    public static int adType;
    public static String regionCode;
    public static String remotePackage;

    /** Downloads still in progress. */
    public static List<DownloadItem> downloadList = new ArrayList<>();
    /** Finished media files, newest first. */
    public static List<MediaInfo> downloadedFilesList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        init();
    }

    public static void init() {
        server = System.getProperty("vdm.server");
        prefs = context.getSharedPreferences("VDM", Context.MODE_PRIVATE);
        firstRun = prefs.getBoolean("FIRST_RUN", true);
        rated = prefs.getBoolean("HAS_RATED", false);
        dbHelper = new SQLiteOpenHelper(context, "vdm.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(HistoryEntry.createTableSql());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        }));
        fetcher = new YouTubeFetcher();
        network = new Network();
        regionCode = context.getResources().getConfiguration().locale.getCountry();
        adHelper = new InterstitialAd(context);
    }

    /**
     * Cancels the requests still waiting in the queue.
     */
    public static void release() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Keeps the path and query of url and puts them behind the server setting, when it is set.
     */
    public static String rewrite(String url) {
        if (server == null) {
            return url;
        }
        try {
            return server + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    public static void loadAdHelper() {
        adHelper.a(new c_2.a_2().a());
    }

    /**
     * Adds this app's downloads that are pending, running or paused and not listed yet; the
     * hidden sound halves of video downloads are left out.
     */
    public static void refreshDownloads() {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));
        while (cursor.moveToNext()) {
            DownloadItem item = new DownloadItem();
            item.setId(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            if ("SOUND".equals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)))
                    || downloadList.contains(item)) {
                continue;
            }
            item.setFileName(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            item.setDirectory(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
            item.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            downloadList.add(item);
        }
        cursor.close();
    }

    /**
     * The age of something published ms milliseconds ago, in its largest whole unit, e.g.
     * "5 minutes ago" or "1 day ago".
     */
    public static String formatAge(long ms) {
        String[] units = {"year", "month", "week", "day", "hour", "minute", "second"};
        long[] seconds = {365 * 86400L, 30 * 86400L, 7 * 86400L, 86400L, 3600L, 60L, 1L};
        for (int i = 0; i < units.length; i++) {
            long count = ms / 1000 / seconds[i];
            if (count > 0) {
                return count + " " + units[i] + (count > 1 ? "s" : "") + " ago";
            }
        }
        return "just now";
    }

    public static class Network {
        public boolean isOnline() {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
