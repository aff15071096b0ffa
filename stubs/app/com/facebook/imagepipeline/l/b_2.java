// Stand-in for the image library's request builder, written for this app: the request it builds is
// the image's URI; a drawable resource gets res:///<id>.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public static b_2 a(int resId) {
        return new b_2(Uri.parse("res:///" + resId));
    }

    public Uri a() {
        return uri;
    }
}
