// Part of the host stand-in: on Android the image library's start points its native code loader at
// the app's library folder, which Robolectric's JVM has none of, so here that start does nothing.
package com.wellaren.stub;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(final Context context, final int flags) {
    }
}
