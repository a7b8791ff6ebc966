// Stand-in for the stream extractor library, which no registry serves: it reads the formats of
// one video as JSON from the watch address (sent to VDM's server setting when that is set) off
// the main thread and hands them, keyed by itag, to a() on the main thread; null when the video
// is unknown or the fetch fails.
package a.a.a;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.jaltanex.vdmpro.VDM;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class c {

    public c(Context context) {
    }

    public abstract void a(SparseArray<d> formats, b meta);

    /** Extracts the formats of the video of a youtu.be or watch?v= link in the text, or of a bare id. */
    public void a(final String link, boolean parseDash, boolean includeWebm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<d> formats = null;
                b meta = null;
                try {
                    Matcher match = Pattern.compile("(?:youtu\\.be/|watch\\?v=)([\\w-]+)").matcher(link);
                    String id = match.find() ? match.group(1) : link;
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            VDM.rewrite("https://www.youtube.com/watch?v=" + Uri.encode(id))).openConnection();
                    if (connection.getResponseCode() == 200) {
                        JSONObject video = new JSONObject(read(connection.getInputStream()));
                        meta = new b(video.getString("title"));
                        JSONArray list = video.getJSONArray("formats");
                        formats = new SparseArray<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject f = list.getJSONObject(i);
                            formats.put(f.getInt("itag"), new d(f.getString("url"), new a(f.getInt("fps"),
                                    f.getInt("abr"), f.getString("ext"), f.getBoolean("dash"), f.getInt("height"))));
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    formats = null;
                }
                final SparseArray<d> result = formats;
                final b resultMeta = meta;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        a(result, resultMeta);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
