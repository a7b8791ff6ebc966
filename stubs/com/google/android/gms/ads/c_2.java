// Stand-in for the ads library's request and its builder, which no registry serves.
package com.google.android.gms.ads;

public class c_2 {

    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
