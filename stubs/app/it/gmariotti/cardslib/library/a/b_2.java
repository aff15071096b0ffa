// Stand-in for the card library's card, written for this app: no registry serves the library under
// the names the app calls. It holds the context the card was made with and whether it casts a shadow.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected final Context v;
    public boolean shadow = true;

    public b_2(Context context) {
        v = context;
    }

    /** Whether the card casts a shadow. */
    public void a(boolean shadow) {
        this.shadow = shadow;
    }
}
