// Stand-in for the YouTube player library's view, which no registry serves: a plain dark
// placeholder that is its own player. It keeps the cued or loaded video id (also its content
// description) and the fullscreen state; it plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements d, d.d_2 {

    private final Paint paint = new Paint();
    private d.a_2 fullscreenListener;
    private boolean fullscreen;
    private boolean initialized;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(33, 33, 33));
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
    }

    /**
     * Initializes with a key: success with this view as the player, failure without a key. Once
     * it has succeeded, a further call does nothing.
     */
    public void a(String key, d.b listener) {
        if (initialized) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            listener.a(this, new com.google.android.youtube.player.c());
        } else {
            initialized = true;
            listener.a(this, this, false);
        }
    }

    @Override
    public void a(String videoId) {
        setContentDescription(videoId);
        invalidate();
    }

    @Override
    public void b(String videoId) {
        a(videoId);
    }

    @Override
    public void a() {
    }

    @Override
    public void a(d.c style) {
    }

    @Override
    public void b(boolean showFullscreenButton) {
    }

    @Override
    public void a(int fullscreenControlFlags) {
    }

    @Override
    public void a(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) {
            fullscreenListener.a(fullscreen);
        }
    }

    @Override
    public void a(d.a_2 listener) {
        fullscreenListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            canvas.drawText((fullscreen ? "[ ] " : "") + getContentDescription(), 24, getHeight() / 2f, paint);
        }
    }
}
