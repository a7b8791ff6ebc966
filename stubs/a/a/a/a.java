// Stand-in for the stream extractor library's format of a stream, which no registry serves.
package a.a.a;

public class a {

    private final int fps;
    private final int audioBitrate;
    private final String extension;
    private final boolean dash;
    private final int height;

    a(int fps, int audioBitrate, String extension, boolean dash, int height) {
        this.fps = fps;
        this.audioBitrate = audioBitrate;
        this.extension = extension;
        this.dash = dash;
        this.height = height;
    }

    /** Frames per second, -1 for sound. */
    public int a() {
        return fps;
    }

    /** The sound's bitrate in kbit/s, -1 for video without sound. */
    public int b() {
        return audioBitrate;
    }

    public String c() {
        return extension;
    }

    /** A dash stream holds only video or only sound. */
    public boolean d() {
        return dash;
    }

    /** The video height, -1 for sound. */
    public int e() {
        return height;
    }
}
