/*
 * Robolectric tests of the home screen, MainActivity, against the stub server. setUp sets the
 * language and entity preferences and keeps the database. start() opens the screen as the splash
 * does and waits until the feed, the sections and the upcoming test have all loaded. The tests
 * then check the feed and section rows and the screens they open, that a stored section is updated
 * instead of added again, and which screen each card and drawer row starts. One test also checks
 * that CaQuizeQuestion is declared and shows its layout.
 */
package com.dravaza.csat.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaza.csat.CaQuizeQuestion;
import com.dravaza.csat.R;
import com.dravaza.csat.TestSupport;
import com.dravaza.csat.apputils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opened in setUp and read by single().
     */
    private SQLiteDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // "eng" matches the language column and the "_eng" suffix of section_id_language used by
        // the seeded section row.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("default_language", "eng").putString("entity_id", "S-main").commit();
        database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeShowsFeedAndSectionsAndSavesUpcomingTests() throws Exception {
        final MainActivity activity = start();
        RecyclerView feed = activity.findViewById(R.id.recycler_view);
        ListView sections = activity.findViewById(R.id.mlist);

        // Feed row 1 is the railway article; row 0 carries the date "12 Mar 2024" and opens
        // article 203.
        assertEquals("Railway recruitment: 5,000 assistant posts", text(feed.getChildAt(1), R.id.tv_species));
        assertEquals("12 Mar 2024", text(feed.getChildAt(0), R.id.date2));
        feed.getChildAt(0).findViewById(R.id.crdview).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAArticleDetails.class.getName(), article.getComponent().getClassName());
        assertEquals(203, article.getIntExtra("article_id", 0));
        // The details screen reads the stored row by the type it is handed.
        assertEquals("State service prelims admit cards out", single("SELECT title FROM article_list_table WHERE article_type = ? AND article_id = 203", article.getStringExtra("type")));

        // getView builds the row for position 1 directly, with no layout needed.
        View row = sections.getAdapter().getView(1, null, sections);
        assertEquals("Reasoning", text(row, R.id.qdt));
        assertEquals("6 Questions", text(row, R.id.qqn1));
        // The topic count is shown as "Topics 2".
        assertEquals("Topics 2", text(row, R.id.inc1));
        sections.performItemClick(row, 1, 0);
        Intent practice = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeQuestion.class.getName(), practice.getComponent().getClassName());
        assertEquals("s2", practice.getStringExtra("section_id"));
        assertEquals("Reasoning", practice.getStringExtra("section_name"));

        // Checks that the download stored the upcoming test "ait1".
        assertEquals("All India Test 1", single("SELECT quiz_name FROM coaching_weekly_quiz WHERE quiz_id = ?", "ait1"));
    }

    @Test
    public void storedSectionWithOlderNameIsUpdatedNotAddedTwice() throws Exception {
        // Seeds section s1 under the older name 'Maths', with the same section_id_language
        // "s1_eng" that the download uses. After start() the count must still be 1, and the name
        // must be the downloaded one.
        database.execSQL("INSERT INTO blog_practice_questions_section (id, language, section_id, section_name, section_id_language, total_topics, total_questions, priority, read_questions) VALUES (1, 'eng', 's1', 'Maths', 's1_eng', 1, 1, 1, 0)");

        start();

        assertEquals("1", single("SELECT count(*) FROM blog_practice_questions_section WHERE section_id_language = ?", "s1_eng"));
        assertEquals("Quantitative Aptitude", single("SELECT section_name FROM blog_practice_questions_section WHERE section_id_language = ?", "s1_eng"));
    }

    @Test
    public void cardsOpenTheirScreens() throws Exception {
        MainActivity activity = start();
        // The three arrays line up by index: card, expected screen, expected extra. Index 0
        // compares "type" and the others compare "subject"; null means that extra is absent.
        int[] cards = {R.id.cv1, R.id.cv2, R.id.cv3, R.id.cv4, R.id.cv5, R.id.cv6, R.id.alltest};
        Class<?>[] screens = {CAandJobsListActivity.class, CAQuizelist.class, Apptitude.class, Apptitude.class,
                Apptitude.class, question.class, AllIndiaTest.class};
        String[] extras = {"detailed_current_affairs", null, "Aptitude", "English Grammar", "Static GK", null, null};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(extras[i], i == 0 ? started.getStringExtra("type") : started.getStringExtra("subject"));
        }
    }

    @Test
    public void drawerItemsReachTheirTargets() throws Exception {
        MainActivity activity = start();
        // The store link is expected at the end of the share text.
        String store = "https://play.google.com/store/apps/details?id=com.dravaza.csat";

        assertEquals(CAandJobsListActivity.class.getName(), choose(activity, "Current Affairs").getComponent().getClassName());
        assertEquals(CAQuizelist.class.getName(), choose(activity, "Current Affairs Quiz").getComponent().getClassName());
        assertEquals(question.class.getName(), choose(activity, "Vocab Express").getComponent().getClassName());
        assertEquals(AllIndiaTest.class.getName(), choose(activity, "All India Tests").getComponent().getClassName());
        // Rate Us opens a market: URI for the app's package.
        assertEquals("market://details?id=com.dravaza.csat", choose(activity, "Rate Us").getDataString());
        assertEquals("http://quizhost.example/help/en/student/index.html", choose(activity, "Help").getDataString());
        assertTrue(choose(activity, "Other Apps").getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        Intent share = choose(activity, "Share App");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_message) + store, shared.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = choose(activity, "Contact Us");
        assertArrayEquals(new String[]{"care@quizhost.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("CSAT (1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Saved Feeds starts nothing; it opens a dialog whose b_save_info button opens the app's
        // store page.
        assertNull(choose(activity, "Saved Feeds"));
        ShadowDialog.getLatestDialog().findViewById(R.id.b_save_info).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void caQuizeQuestionIsRegisteredAndShowsItsLayout() throws Exception {
        // getActivityInfo throws NameNotFoundException if the activity is not declared in the
        // manifest, which fails the test.
        RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), CaQuizeQuestion.class), 0);
        Activity screen = Robolectric.buildActivity(CaQuizeQuestion.class).setup().get();
        // The first child of the content frame is the root of the inflated layout, expected to be
        // a LinearLayout.
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
    }

    /** MainActivity as the splash opens it, once its downloads have landed. */
    private MainActivity start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("source", "splash_page")).setup().get();
        final RecyclerView feed = activity.findViewById(R.id.recycler_view);
        final ListView sections = activity.findViewById(R.id.mlist);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready when the feed shows 3 rows, the section adapter holds 2, and the count of
                // "ait1" rows is not "0".
                return feed.getChildCount() == 3 && sections.getAdapter() != null && sections.getAdapter().getCount() == 2
                        && !"0".equals(single("SELECT count(*) FROM coaching_weekly_quiz WHERE quiz_id = ?", "ait1"));
            }
        });
        return activity;
    }

    /** Opens the drawer with the home button, taps the row with that title and returns what it started. */
    private Intent choose(MainActivity activity, String title) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // The home menu item must report that it was handled and leave the drawer open.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ViewGroup rows = (ViewGroup) ((NavigationView) activity.findViewById(R.id.nav)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Compares the text of each child of the navigation view's first child and clicks
            // every match.
            if (title.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        // Clicking a row closes the drawer; the method returns null if nothing was started.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        return shadowOf(activity).getNextStartedActivity();
    }

    private String single(String query, String arg) {
        Cursor cursor = database.rawQuery(query, new String[]{arg});
        try {
            // Returns null when the query gives no rows.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
