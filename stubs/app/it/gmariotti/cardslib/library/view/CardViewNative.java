// Stand-in for the card library's card view, written for this app: shows a card's header and one
// view per row, one under the other; a tap on a row calls that row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * In this stub, a card lays out as a vertical LinearLayout, whereas the library's CardViewNative
 * is a CardView.
 */
public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.cardHeader != null) {
            View header = inflater.inflate(card.cardHeader.layoutId, this, false);
            card.cardHeader.setupInnerViewElements(header);
            addView(header);
        }
        for (final CardWithList.ListObject row : card.listObjects) {
            View view = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (row.getOnItemClickListener() != null) {
                        row.getOnItemClickListener().onItemClick(row);
                    }
                }
            });
            addView(view);
        }
    }

    /** Replaces the card shown. */
    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
