/*
 * Robolectric tests of the account screen that MainActivity shows, run against a stub forum server
 * read from stubs/forum.json. Each test edits the stub's forum JSON or the app config before
 * serve, launches the activity, and compares text renderings of the action bar and the account and
 * forum cards. Taps, menu clicks, dialogs and activity results are driven through Robolectric
 * shadows. settle is called after each step that makes server calls and before the views are
 * checked.
 */
package com.wellaren.forum.statistics;

import static com.wellaren.stub.StartApp.app;
import static com.wellaren.stub.StartApp.card;
import static com.wellaren.stub.StartApp.launch;
import static com.wellaren.stub.StartApp.screen;
import static com.wellaren.stub.StartApp.serve;
import static com.wellaren.stub.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.holol360.computer.world.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.stub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private ForumServer server;

    @Before
    public void readForum() throws Exception {
        // A new stub per test, so edits to server.forum don't carry over into other tests;
        // stopServer stops it even when a test fails.
        server = new ForumServer("stubs/forum.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsAccountAndForumCards() throws Exception {
        serve(server, 0);
        // With the stub's default settings and no stored credentials, both Sign in and Sign up
        // show, People is listed, and Search is allowed for guests.
        assertEquals("Action bar: Forum [Search] [Refresh]\nAccount: Sign in, Sign up\nForum: People, Statistics", screen(launch()));
    }

    @Test
    public void darkThemePicksDarkLayouts() throws Exception {
        // Set before serve and launch so that the screen is built with the dark theme.
        app().config.theme.PrimaryBgColor = "DARK";
        serve(server, 0);
        View account = launch().findViewById(R.id.card_account);
        assertEquals(Color.parseColor("#303030"), ((ColorDrawable) account.getBackground()).getColor());
        assertEquals(Color.parseColor("#EEEEEE"), ((TextView) account.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void refreshAfterServerWasDownAddsPeople() throws Exception {
        // The port is kept so the stub can later be restarted at the same address.
        int port = serve(server, 0);
        server.stop();
        Activity activity = launch();
        // With the server down, the forum settings can't be loaded and the card lists only
        // Statistics.
        assertEquals("Forum: Statistics", card(activity.findViewById(R.id.card_forum)));
        server.start(port);
        // Refresh reloads against the restarted stub, and People appears once the settings arrive.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("Forum: People, Statistics", card(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void forumSettingsHideSignUpAndPeople() throws Exception {
        // "0" turns off both the Sign up row and the People row; any value other than "1" reads as
        // off.
        server.forum.getJSONObject("settings").put("signUpEnabled", "0").put("memberListEnabled", "0");
        serve(server, 0);
        Activity activity = launch();
        assertEquals("Account: Sign in", card(activity.findViewById(R.id.card_account)));
        assertEquals("Forum: Statistics", card(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void hiddenMemberListHidesPeople() throws Exception {
        // The app config's own flag hides People even though the server allows the member list.
        app().config.forum.memberListHidden = true;
        serve(server, 0);
        assertEquals("Forum: Statistics", card(launch().findViewById(R.id.card_forum)));
    }

    /** Taps the row of the card that has the label. */
    private static void tap(Activity activity, int cardId, String label) {
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        // Starts at child 1, so child 0 is never compared or clicked. Every row with the label is
        // clicked, and no match clicks nothing.
        for (int i = 1; i < card.getChildCount(); i++) {
            if (label.equals(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString())) {
                card.getChildAt(i).performClick();
            }
        }
    }

    private static void storeCredentials(String username, String password) {
        // Stored for the config's module, just as ForumSignInActivity stores them, so the next
        // account load signs in with them.
        app().credentialStore.setUsername(app().config.forum, username);
        app().credentialStore.setPassword(app().config.forum, password);
    }

    private static Intent nextStarted(Class<?> activityClass) {
        // Takes the next activity started from the application. A null result, when nothing was
        // started, fails the test on the next line.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void signInWithWrongThenRightPassword() throws Exception {
        // The member list is off, yet the final check expects People once alice is signed in.
        server.forum.getJSONObject("settings").put("memberListEnabled", "0");
        serve(server, 0);
        Activity activity = launch();
        assertEquals("Forum: Statistics", card(activity.findViewById(R.id.card_forum)));
        // Both passes return RESULT_OK, because the sign-in screen only stores what was typed;
        // whether sign-in works is decided when the account screen reloads.
        for (String password : new String[] {"wrong", "wonderland"}) {
            tap(activity, R.id.card_account, "Sign in");
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // 3 is one of the two request codes that MainActivity reloads for.
            assertEquals(3, started.requestCode);
            Activity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
            ((EditText) signIn.findViewById(R.id.username)).setText("alice");
            ((EditText) signIn.findViewById(R.id.password)).setText(password);
            signIn.findViewById(R.id.sign_in).performClick();
            assertTrue(signIn.isFinishing());
            // Delivers the sign-in result to MainActivity, whose onActivityResult then reloads the
            // account screen.
            shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), null);
            settle();
            if (password.equals("wrong")) {
                // After the wrong password the card still offers Sign in and Sign up, so nobody is
                // signed in.
                assertEquals("Account: Sign in, Sign up", card(activity.findViewById(R.id.card_account)));
            }
        }
        // Once signed in, the card is titled with the user name.
        assertEquals("alice: Messages, Profile, Sign out", card(activity.findViewById(R.id.card_account)));
        assertEquals("Forum: People, Statistics", card(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void signOutAsksThenEndsTheSession() throws Exception {
        // Stored before launch, so the first load signs in and the stub holds exactly one session.
        storeCredentials("alice", "wonderland");
        serve(server, 0);
        Activity activity = launch();
        // Cancel first, which must leave the card and the one session untouched; then confirm.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals("alice: Messages, Profile, Sign out", card(activity.findViewById(R.id.card_account)));
            assertEquals(1, server.sessions.size());
            tap(activity, R.id.card_account, "Sign out");
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
            settle();
        }
        assertEquals("Account: Sign in, Sign up", card(activity.findViewById(R.id.card_account)));
        // Signing out also removes the stored user name.
        assertNull(app().credentialStore.getUsername(app().config.forum));
        // The confirmed sign-out ends the session on the stub as well.
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // Turns the Conversations row on; it is tapped below once alice is signed in.
        server.forum.getJSONObject("settings").put("conversationEnabled", "1");
        serve(server, 0);
        Activity activity = launch();
        tap(activity, R.id.card_account, "Sign up");
        IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        // 7 is the sign-up request code that MainActivity reloads for.
        assertEquals(7, signUp.requestCode);
        assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
        storeCredentials("alice", "wonderland");
        // Because the credentials are already stored, the reload after this RESULT_OK signs in as
        // alice.
        shadowOf(activity).receiveResult(signUp.intent, Activity.RESULT_OK, null);
        settle();
        tap(activity, R.id.card_account, "Messages");
        nextStarted(ForumMessageActivity.class);
        tap(activity, R.id.card_account, "Conversations");
        nextStarted(ForumConversationActivity.class);
        tap(activity, R.id.card_account, "Profile");
        Intent profile = nextStarted(ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // Profile carries the signed-in user's id and name from loadUserInfo.
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
        tap(activity, R.id.card_forum, "People");
        nextStarted(ForumPeopleActivity.class);
        tap(activity, R.id.card_forum, "Statistics");
        // Built from the intent the Statistics row started, so the fragment gets ARG_MODULE_ID
        // from the extras.
        Activity statistics = Robolectric.buildActivity(ForumStatisticsActivity.class, nextStarted(ForumStatisticsActivity.class)).setup().get();
        settle();
        // Members online is 1 here, while the statistics test, where nobody signs in, expects 0.
        assertEquals("Statistics: Threads 2, Posts 3, Members 3, Active members 2, Members online 1",
                card(statistics.findViewById(R.id.card_statistics_stats)));
    }

    @Test
    public void searchShowsForGuestsOnlyWhenAllowedAndSubmits() throws Exception {
        server.forum.getJSONObject("settings").put("guestSearchEnabled", "0");
        serve(server, 0);
        MainActivity activity = (MainActivity) launch();
        // Guest search is off, so a signed-out user gets no Search item.
        assertEquals("Action bar: Forum [Refresh]", screen(activity).split("\n")[0]);
        storeCredentials("alice", "wonderland");
        // Slows the stub's replies for the reload; settle must still bring the signed-in state
        // into view before the check.
        server.latency = 300;
        activity.reload();
        settle();
        assertEquals("Action bar: Forum [Search] [Refresh]", screen(activity).split("\n")[0]);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("rules", true);
        assertEquals("rules", nextStarted(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }
}
