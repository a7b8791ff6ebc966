// Stand-in for the ads library's ad that a list can hold between its items, which no registry
// serves.
package com.google.android.gms.ads;

public class h {
}
