// Stand-in for the stream extractor library's video meta, which no registry serves.
package a.a.a;

public class b {

    private final String title;

    b(String title) {
        this.title = title;
    }

    /** The title. */
    public String a() {
        return title;
    }
}
