package com.wellaren.forum.statistics;

import static com.wellaren.stub.StartApp.app;
import static com.wellaren.stub.StartApp.card;
import static com.wellaren.stub.StartApp.launch;
import static com.wellaren.stub.StartApp.screen;
import static com.wellaren.stub.StartApp.serve;
import static com.wellaren.stub.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.holol360.computer.world.R;
import com.wellaren.stub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private ForumServer server;

    @Before
    public void readForum() throws Exception {
        server = new ForumServer("stubs/forum.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsAccountAndForumCards() throws Exception {
        serve(server, 0);
        assertEquals("Action bar: [Search] [Refresh]\nAccount: Sign in, Sign up\nForum: People, Statistics", screen(launch()));
    }

    @Test
    public void darkThemePicksDarkLayouts() throws Exception {
        app().config.theme.PrimaryBgColor = "DARK";
        serve(server, 0);
        View account = launch().findViewById(R.id.card_account);
        assertEquals(Color.parseColor("#303030"), ((ColorDrawable) account.getBackground()).getColor());
        assertEquals(Color.parseColor("#EEEEEE"), ((TextView) account.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void refreshAfterServerWasDownAddsPeople() throws Exception {
        int port = serve(server, 0);
        server.stop();
        Activity activity = launch();
        assertEquals("Forum: Statistics", card(activity.findViewById(R.id.card_forum)));
        server.start(port);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("Forum: People, Statistics", card(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void forumSettingsHideSignUpAndPeople() throws Exception {
        server.forum.getJSONObject("settings").put("signUpEnabled", "0").put("memberListEnabled", "0");
        serve(server, 0);
        Activity activity = launch();
        assertEquals("Account: Sign in", card(activity.findViewById(R.id.card_account)));
        assertEquals("Forum: Statistics", card(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void hiddenMemberListHidesPeople() throws Exception {
        app().config.forum.memberListHidden = true;
        serve(server, 0);
        assertEquals("Forum: Statistics", card(launch().findViewById(R.id.card_forum)));
    }
}
