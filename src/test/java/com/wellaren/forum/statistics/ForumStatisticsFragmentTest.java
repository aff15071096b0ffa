/*
 * Robolectric tests of the statistics screen. ForumStatisticsActivity is built with the config's
 * module id, then the figures card, the empty view and the toasts are checked against a stub forum
 * server. The cases are a refresh after the stub changes, a server that is down, a forum with no
 * figures, and the shortening of long values.
 */
package com.wellaren.forum.statistics;

import static com.wellaren.stub.StartApp.app;
import static com.wellaren.stub.StartApp.card;
import static com.wellaren.stub.StartApp.serve;
import static com.wellaren.stub.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.holol360.computer.world.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.StatisticRow;
import com.wellaren.stub.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
    private ForumServer server;
    private AppCompatActivity activity;

    @Before
    public void readForum() throws Exception {
        server = new ForumServer("stubs/forum.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void openStatistics() throws Exception {
        // The same extra the Statistics row passes; the activity hands its extras to the fragment
        // unchanged.
        Intent intent = new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", app().config.forum.id);
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // Lets the first statistics load reach the card before any check.
        settle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsServerFiguresAndRefreshesThem() throws Exception {
        serve(server, 0);
        openStatistics();
        assertEquals("Statistics: Threads 2, Posts 3, Members 3, Active members 2, Members online 0", card(view(R.id.card_statistics_stats)));
        // Adds one thread with 12342 posts by carol: threads go from 2 to 3, posts from 3 to 3 +
        // 12342 = 12345, shown as "12,345", and active members from 2 to 3.
        server.addThread("Busy", "carol", 12342);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("Statistics: Threads 3, Posts 12,345, Members 3, Active members 3, Members online 0", card(view(R.id.card_statistics_stats)));
        ((ViewGroup) view(R.id.card_statistics_stats)).getChildAt(2).performClick();
        assertEquals("12,345", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsEmptyViewAndReason() throws Exception {
        serve(server, 0);
        // Stopped before the screen opens, so getStatistics fails and its message is toasted while
        // the card is hidden.
        server.stop();
        openStatistics();
        assertEquals(View.GONE, view(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.empty).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
    }

    @Test
    public void forumWithoutFiguresShowsEmptyView() throws Exception {
        // Without these parts the stub sends no figures, so the empty view shows with no toast,
        // unlike the server-down case.
        server.forum.remove("members");
        server.forum.remove("threads");
        serve(server, 0);
        openStatistics();
        assertEquals(View.GONE, view(R.id.card_statistics_stats).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.empty).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void valuesOver20CharactersAreCutTo19AndDots() throws Exception {
        serve(server, 0);
        openStatistics();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        StatisticRow longRow = new StatisticRow();
        longRow.label = "Long";
        longRow.value = "123,456,789,012,345,678";
        StatisticRow exactRow = new StatisticRow();
        exactRow.label = "Exact";
        exactRow.value = "12345678901234567890";
        // An inner class, so it is created through the fragment instance.
        ForumStatisticsFragment.StatisticsListCard listCard = fragment.new StatisticsListCard(activity);
        listCard.statistics = Arrays.asList(longRow, exactRow);
        listCard.init();
        ((CardViewNative) view(R.id.card_statistics_stats)).replaceCard(listCard);
        assertEquals("Statistics: Long 123,456,789,012,345..., Exact 12345678901234567890", card(view(R.id.card_statistics_stats)));
    }
}
