// Stand-in for the ads library's listener, which no registry serves.
package com.google.android.gms.ads;

public abstract class a_2 {

    /** Loaded. */
    public void a() {
    }

    /** Failed with an error code. */
    public void a(int errorCode) {
    }

    /** Opened. */
    public void b() {
    }

    /** Closed. */
    public void c() {
    }
}
