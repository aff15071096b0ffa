// Stand-in for the image library's controller builder, written for this app. The controller that c()
// gives is the builder itself: it names the image the view shows.
package com.facebook.drawee.a.a;

import android.net.Uri;

public class c_2 {
    public Uri uri;

    /** The image request, which here is the image's URI. */
    public c_2 a(Uri request) {
        uri = request;
        return this;
    }

    /** Whether animated images play by themselves; this stand-in shows no animations. */
    public c_2 a(boolean autoPlay) {
        return this;
    }

    /** The view's old controller, which this stand-in has no need to reuse. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }
}
