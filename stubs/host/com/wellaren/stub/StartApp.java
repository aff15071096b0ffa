// The start command, part of the host stand-in: Robolectric, the app's host here, launches the app's
// launcher activity as Android would, against the stand-in forum server (ForumServer with
// stubs/forum.json) on this machine, and prints what the screen shows. Its helpers serve the tests.
// Run with: mvn -q test -Dtest=StartApp
package com.wellaren.stub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.holol360.computer.world.R;
import com.wellaren.context.ApplicationContext;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForumServer server = new ForumServer("stubs/forum.json");
        serve(server, 0);
        Activity activity = launch();
        System.out.println(screen(activity));
        server.stop();
    }

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** Starts the server on the port (0: a free one), points the app's forum module at it and gives the port. */
    public static int serve(ForumServer server, int port) throws Exception {
        port = server.start(port);
        app().config.forum.url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/";
        return port;
    }

    /** Starts the activity that the launcher would start, and lets its first load end. */
    public static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ActivityInfo info = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the background tasks end and the main thread run what they and the views posted. */
    public static void settle() throws Exception {
        for (int round = 0; round < 3; round++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(20, TimeUnit.SECONDS);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The visible action bar items and the account screen's cards, a line each. */
    public static String screen(Activity activity) {
        StringBuilder items = new StringBuilder("Action bar:");
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.append(" [").append(menu.getItem(i).getTitle()).append("]");
            }
        }
        return items + "\n" + card(activity.findViewById(R.id.card_account)) + "\n" + card(activity.findViewById(R.id.card_forum));
    }

    /** A card as "Header: row, row value, ...", or "(hidden)". */
    public static String card(View view) {
        CardViewNative card = (CardViewNative) view;
        if (card.getVisibility() != View.VISIBLE) {
            return "(hidden)";
        }
        StringBuilder text = new StringBuilder(((TextView) card.findViewById(R.id.card_header_title)).getText() + ":");
        for (int i = 1; i < card.getChildCount(); i++) {
            View row = card.getChildAt(i);
            text.append(i > 1 ? ", " : " ").append(((TextView) row.findViewById(R.id.row_label)).getText());
            CharSequence value = ((TextView) row.findViewById(R.id.row_value)).getText();
            text.append(value.length() > 0 ? " " + value : "");
        }
        return text.toString();
    }
}
