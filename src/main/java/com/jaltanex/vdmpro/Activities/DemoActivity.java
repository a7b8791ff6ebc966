/*
 * Sets up the YouTubePlayerView from the layout. onCreate passes the view's a(...) the key that
 * YouTubeFetcher.keyIndex selects from YouTubeFetcher.apiKeys, together with a d.b callback. That
 * callback's three-argument a(...) configures the d object it receives with a fixed string,
 * d.c.DEFAULT and true. Its two-argument a(...) handles a c result.
 */
package com.jaltanex.vdmpro.Activities;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.b;
import com.google.android.youtube.player.c;
import com.google.android.youtube.player.d;
import com.jaltanex.vdmpro.R;
import com.jaltanex.vdmpro.model.YouTubeFetcher;

public class DemoActivity extends b {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_demo);
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubePlayerV);
        youTubePlayerView.a(YouTubeFetcher.apiKeys.get(YouTubeFetcher.keyIndex), new d.b() {
            @Override
            public void a(d.d_2 provider, c youTubeInitializationResult) {
                // A null result is ignored. When its a() returns true, the dialog returned by
                // a(this, 1) is shown.
                if (youTubeInitializationResult == null) {
                    return;
                }
                if (youTubeInitializationResult.a()) {
                    youTubeInitializationResult.a(DemoActivity.this, 1).show();
                }
            }

            @Override
            public void a(d.d_2 provider, d youTubePlayer, boolean b) {
                youTubePlayer.b("v7j0FCTYPns");
                youTubePlayer.a();
                youTubePlayer.a(d.c.DEFAULT);
                youTubePlayer.b(true);
            }
        });

    }
}
