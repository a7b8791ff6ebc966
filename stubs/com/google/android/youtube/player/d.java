// Stand-in for the YouTube player library, which no registry serves: the player a
// YouTubePlayerView or the fragment e hands to its d.b listener.
package com.google.android.youtube.player;

public interface d {

    /** Cues the video without playing it. */
    void a(String videoId);

    /** Loads the video and plays it. */
    void b(String videoId);

    /** Plays what is cued. */
    void a();

    void a(c style);

    void b(boolean showFullscreenButton);

    void a(int fullscreenControlFlags);

    void a(boolean fullscreen);

    void a(a_2 listener);

    enum c {
        DEFAULT,
        MINIMAL
    }

    /** The fullscreen listener. */
    interface a_2 {
        void a(boolean fullscreen);
    }

    /** What initializes a player. */
    interface d_2 {
    }

    /** The initialization listener: failure, then success. */
    interface b {
        void a(d_2 provider, com.google.android.youtube.player.c result);

        void a(d_2 provider, d player, boolean wasRestored);
    }
}
