// Stand-in for the YouTube player library's support fragment, which no registry serves: it shows
// a YouTubePlayerView and initializes it once the view exists.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class e extends Fragment {

    private YouTubePlayerView playerView;
    private String key;
    private d.b listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new YouTubePlayerView(getActivity());
        if (listener != null) {
            playerView.a(key, listener);
        }
        return playerView;
    }

    public void a(String key, d.b listener) {
        this.key = key;
        this.listener = listener;
        if (playerView != null) {
            playerView.a(key, listener);
        }
    }
}
