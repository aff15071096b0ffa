// Stand-in for the card library's card, written for this app: no registry serves the library under
// the names the app calls. It holds the context the card was made with and whether it casts a shadow.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected final Context mContext;
    public boolean shadow = true;

    public Card(Context context) {
        mContext = context;
    }

    /** Whether the card casts a shadow. */
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }
}
