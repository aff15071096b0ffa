// The start command, part of the host stand-in: Robolectric, the app's host here, launches the app's
// launcher activity as Android would, against the stand-in forum server (ForumServer with
// stubs/forum.json) on this machine, and prints what the screen shows. Then it takes the user's steps
// from the property steps, separated by ";", and prints the screen after each:
//   tap TEXT (the row, button or dialog button that shows it), type HINT=TEXT, refresh, search QUERY, back.
// Run with: mvn -q test -Dtest=StartApp -Dsteps="tap Sign in; type User name=alice"
// Its helpers serve the tests.
package com.wellaren.stub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.holol360.computer.world.R;
import com.wellaren.context.ApplicationContext;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForumServer server = new ForumServer("stubs/forum.json");
        serve(server, 0);
        List<Activity> screens = new ArrayList<>();
        List<Integer> requestCodes = new ArrayList<>();
        screens.add(launch());
        requestCodes.add(-1);
        System.out.println(screen(screens.get(0)));
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            Activity top = screens.get(screens.size() - 1);
            String[] words = step.trim().split(" ", 2);
            int toasts = ShadowToast.shownToastCount();
            View view = words.length > 1 ? find(window(top), words[1].split("=", 2)[0]) : null;
            if ((words[0].equals("tap") || words[0].equals("type")) && view == null) {
                System.out.println("\n> " + step.trim() + "\nNothing on the screen shows " + words[1]);
                continue;
            }
            if (words[0].equals("tap")) {
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
            } else if (words[0].equals("type")) {
                ((TextView) view).setText(words[1].split("=", 2)[1]);
            } else if (words[0].equals("refresh")) {
                shadowOf(top).clickMenuItem(R.id.menu_refresh);
            } else if (words[0].equals("search")) {
                MenuItem search = ((Toolbar) top.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_search);
                search.expandActionView();
                ((SearchView) search.getActionView()).setQuery(words[1], true);
            } else if (words[0].equals("back")) {
                top.finish();
            }
            settle();
            IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                screens.add(Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get());
                requestCodes.add(started.requestCode);
            } else if (top.isFinishing() && screens.size() > 1) {
                screens.remove(top);
                if (requestCodes.remove(requestCodes.size() - 1) >= 0) {
                    shadowOf(screens.get(screens.size() - 1)).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), null);
                }
            }
            settle();
            System.out.println("\n> " + step.trim() + "\n" + screen(screens.get(screens.size() - 1))
                    + (ShadowToast.shownToastCount() > toasts ? "\nToast: " + ShadowToast.getTextOfLatestToast() : ""));
        }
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

    /** The title and visible items of the action bar, then what the screen or its dialog shows, a line each. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder("Action bar: " + activity.getTitle());
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                text.append(" [").append(menu.getItem(i).getTitle()).append("]");
            }
        }
        describe(window(activity), text);
        return text.toString();
    }

    private static View window(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.findViewById(android.R.id.content);
    }

    private static void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CardViewNative) {
            text.append("\n").append(card(view));
        } else if (view instanceof EditText) {
            text.append("\n").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n").append(view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The visible view that shows the text or, for a field, has it as its hint. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(((TextView) view).getHint())))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
