// Stand-in for the stream extractor library's stream, which no registry serves.
package a.a.a;

public class d {

    private final String url;
    private final a format;

    d(String url, a format) {
        this.url = url;
        this.format = format;
    }

    /** The stream's URL. */
    public String a() {
        return url;
    }

    /** The stream's format. */
    public a b() {
        return format;
    }
}
