/*
 * Checks SplashScreenActivity under Robolectric, with each test starting the server itself. When
 * no fresh feed time is stored, it downloads config and batch data into preferences and SQLite
 * tables and only then lets a three-second timer open MainActivity. A stored higher server version
 * instead shows an update dialog that leads to the store page and starts nothing later. Once the
 * splash is paused, no activity starts afterwards. Time is moved forward by idling the main
 * looper, and table contents are compared as flattened strings built by rows.
 */
package com.dravaza.csat.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravaza.csat.R;
import com.dravaza.csat.TestSupport;
import com.dravaza.csat.apputils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void staleFeedSavesConfigAndBatchThenOpensMainAfterThreeSeconds() throws Exception {
        TestSupport.startServer();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The stored name fills the welcome text checked below, after a line break.
        prefs.edit().putString("name", "Asha").commit();

        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        SQLiteDatabase db = DatabaseHelper.getInstance(activity);

        assertEquals("Welcome back \nAsha", ((TextView) activity.findViewById(R.id.tv_welcome_back)).getText().toString());
        // Waits until the progress bar is gone and the b101 time row exists, so all saved data can
        // be read after this point.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.p_progressbar).getVisibility() == View.GONE
                && rows(db, "SELECT time FROM batches_list WHERE batch_id = 'b101'").length() > 0);
        assertEquals("eng", prefs.getString("default_language", ""));
        assertEquals(1, prefs.getInt("server_version_code", 0));
        // The ad rows are ordered by priority, with id, title and deleted joined by spaces: two
        // ads, and neither is deleted.
        assertEquals("1 CSAT Mock Tests 0;2 Daily Current Affairs 0;",
                rows(db, "SELECT id, title, deleted FROM ad_table ORDER BY priority"));
        // batch_id, batch_name, priority and premium_batch_id run together, so b101, "CSAT Prelims
        // Batch", 1 and pb101 read as one string.
        assertEquals("b101 CSAT Prelims Batch 1 pb101;",
                rows(db, "SELECT batch_id, batch_name, priority, premium_batch_id FROM server_batch_list"));
        assertEquals("9:05 AM - 2:30 PM;", rows(db, "SELECT time FROM batches_list WHERE batch_id = 'b101'"));
        // Nothing has started yet, because MainActivity is expected only once the timer has run.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Moves the main looper's clock forward three seconds, so delayed work posted to it runs
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void higherServerVersionShowsUpdateDialogThatOpensStorePage() throws Exception {
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // Stores server_version_code 2 before setup, so the update dialog is expected straight
        // from setup.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("server_version_code", 2).commit();
        // A fresh feed time lets setup skip the config download, as the note in the last test
        // says.
        SessionManager.setLastFeedUpdate(context, System.currentTimeMillis());

        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The update button uses the id b_exit_app.
        Button update = dialog.findViewById(R.id.b_exit_app);

        assertEquals("Update App", update.getText().toString());
        update.performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dravaza.csat", store.getDataString());
        // Idles past the timer to check that no start is recorded after the store intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leftSplashOpensNothingLater() throws Exception {
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // Fresh feed: the timer runs at once.
        SessionManager.setLastFeedUpdate(context, System.currentTimeMillis());
        ActivityController<SplashScreenActivity> timed = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Paused before the timer fires, so idling three seconds afterwards must start nothing.
        timed.pause();
        TestSupport.idleFor(3000);
        assertNull(shadowOf(timed.get()).getNextStartedActivity());

        // Stale feed: the config download is under way when the splash is left.
        SessionManager.setLastFeedUpdate(context, 0L);
        ActivityController<SplashScreenActivity> downloading = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        downloading.pause();
        View progress = downloading.get().findViewById(R.id.p_progressbar);
        // Waits for the download to finish after the pause, so the test covers a download that
        // completes while the splash has been left, and then idles past the timer.
        TestSupport.waitUntil(() -> progress.getVisibility() == View.GONE);
        TestSupport.idleFor(3000);
        assertNull(shadowOf(downloading.get()).getNextStartedActivity());
    }

    /** The rows of a query, columns joined by spaces, each row ending in ";". */
    private static String rows(SQLiteDatabase db, String query) {
        StringBuilder out = new StringBuilder();
        Cursor c = db.rawQuery(query, null);
        // moveToNext steps from before the first row through every row, so an empty result gives
        // an empty string.
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // getString returns numeric columns as text, such as the priority 1 and the
                // deleted 0 checked above.
                out.append(i == 0 ? "" : " ").append(c.getString(i));
            }
            out.append(';');
        }
        c.close();
        return out.toString();
    }
}
