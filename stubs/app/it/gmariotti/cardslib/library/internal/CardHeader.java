// Stand-in for the card library's card header, written for this app: the layout the card view
// inflates for it, its title, and setupInnerViewElements(View), which fills the inflated view.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public final int layoutId;
    /**
     * Nothing here puts mTitle on the inflated view, unlike the library's header, which writes its
     * title into its own title view.
     */
    public String mTitle;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills the inflated header view; the app's headers do. */
    public void setupInnerViewElements(View view) {
    }
}
