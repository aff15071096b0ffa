// Stand-in for the card library's card with a list, written for this app: w() builds the card from
// the subclass's header a(), setup b() and rows c(); a(row, view) fills a row inflated from d().
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i cardHeader;
    public List<c_2> listObjects;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        cardHeader = a();
        b();
        listObjects = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 object, View convertView);

    public abstract int d();

    /** A row of the list. */
    public interface c_2 {
        d_2 getOnItemClickListener();
    }

    /** Called with the row that was tapped. */
    public interface d_2 {
        void a(c_2 object);
    }

    /** The base of the rows: a row of its parent card, with the listener of its taps. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 getOnItemClickListener() {
            return listener;
        }
    }
}
