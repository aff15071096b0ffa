// Stand-in for the card library's card header, written for this app: the layout the card view
// inflates for it, its title, and a(View), which fills the inflated view.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public final int layoutId;
    public String A;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header view; the app's headers do. */
    public void a(View view) {
    }
}
