/*
 * Drives one run of the app under Robolectric with native graphics, after starting a local HTTP
 * server from StandInServer and storing its base URL in the vdm.server property. An intent built
 * from system properties is resolved to an activity of the app's own package. Each activity is
 * then built and set up in turn. After each one, the main looper is idled in 50 ms steps until the
 * app starts another explicit activity or five quiet seconds pass, with a 30 second cap on the
 * whole chain. The last activity's window is then laid out at 480 by 800 and saved as a PNG.
 */
package com.jaltanex.vdmpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the app the way the device would, with the stand-in server on loopback: the launcher
 * activity, or the one that handles the intent named by the system properties action, data, text
 * (EXTRA_TEXT, as text/plain) and query (SearchManager.QUERY). It follows each activity that is
 * started until the app settles, prints each screen and its visible texts, and writes the last
 * screen to target/screen.png. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        // Set before VDM.init is called, so the address is already in place when init runs;
        // start() binds a free port, so the URL changes from run to run.
        System.setProperty("vdm.server", server.start());
        VDM.init();

        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        // Only a plain MAIN intent gets the launcher category, so with no action property
        // resolveActivity finds the launcher activity, while a given action is matched by intent
        // filters alone.
        if (intent.getAction().equals(Intent.ACTION_MAIN)) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        if (System.getProperty("data") != null) {
            intent.setData(Uri.parse(System.getProperty("data")));
        }
        if (System.getProperty("text") != null) {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));
        }
        if (System.getProperty("query") != null) {
            intent.putExtra(SearchManager.QUERY, System.getProperty("query"));
        }
        // Limiting the intent to the app's package and then naming the resolved class makes it
        // explicit; if nothing matches, resolveActivity gives null and the chained activityInfo
        // throws NullPointerException.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.setClassName(intent.getPackage(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);

        Activity screen = null;
        // The deadline is checked only between screens, so a screen that begins just before it can
        // still take its full five quiet seconds past it.
        long end = System.currentTimeMillis() + 30000;
        while (intent != null && System.currentTimeMillis() < end) {
            // Class.forName needs a component, which every intent reaching here has: the first was
            // given one above, and the inner loop drops any without.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Cleared so the inner loop waits for a newly started activity; if none comes within
            // the quiet window, the outer loop ends with this screen as the last.
            intent = null;
            System.out.println("Screen " + screen.getClass().getSimpleName() + ":");
            long quiet = System.currentTimeMillis() + 5000;
            while (intent == null && System.currentTimeMillis() < quiet) {
                // Idling runs work posted to the main thread, such as results handed back by
                // background threads, and the sleep gives those threads time to post before the
                // next check.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An implicit intent has no component in the app and cannot be built as an
                // activity here, so it is only printed and the wait goes on.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("  it asks the system for " + intent.getAction() + " " + intent.getDataString());
                    intent = null;
                }
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(screen.getWindow().getDecorView(), texts);
            // substring(1) drops the newline that starts the first entry; min keeps an empty
            // result from throwing.
            System.out.println(texts.substring(Math.min(1, texts.length())));
        }

        // screen is never null here, because the first pass of the outer loop always runs, 30
        // seconds before the deadline; measuring and laying out at exactly 480 by 800 makes the
        // view tree match the bitmap's size.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Settled with the app " + (VDM.appEnabled ? "enabled" : "disabled (no activation key)")
                + "; last screen drawn to target/screen.png");
        server.stop();
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE returns before its children, so
     * its whole subtree is left out. Each non-empty text goes on its own line, indented by two
     * spaces.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
