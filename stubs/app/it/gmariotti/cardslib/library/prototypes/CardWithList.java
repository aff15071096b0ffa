// Stand-in for the card library's card with a list, written for this app: init() builds the card
// from the subclass's header initCardHeader(), setup initCard() and rows initChildren();
// setupChildView(row, view) fills a row inflated from getChildLayoutId().
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader cardHeader;
    public List<ListObject> listObjects;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        cardHeader = initCardHeader();
        initCard();
        listObjects = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(ListObject object, View convertView);

    public abstract int getChildLayoutId();

    /** A row of the list. */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** Called with the row that was tapped. */
    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    /** The base of the rows: a row of its parent card, with the listener of its taps. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * This stub ignores the parent card, unlike the library, which keeps it as the row's
         * parent.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
