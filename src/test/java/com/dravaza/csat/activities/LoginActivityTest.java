/*
 * Robolectric tests of the sign-in flow. One test opens the app's launcher activity and checks
 * that, once four seconds have been idled, the sign-in button is visible inside the login content.
 * Most of the other tests tap sign in and hand a scripted account-picker result back through
 * pickAccount. They check what follows for a good account, a cancelled picker and an email the
 * server refuses. The last test expects a user already marked as logged in to go straight to the
 * splash screen.
 */
package com.dravaza.csat.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravaza.csat.R;
import com.dravaza.csat.TestSupport;
import com.dravaza.csat.apputils.ConnectionHelper;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;

import stubs.server.QuizServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsSignInInsideLoginContentAfterAnimation() throws Exception {
        // Resolves the launcher activity from the manifest instead of naming a class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        LinearLayout content = activity.findViewById(R.id.view_loginContent);
        Button signIn = activity.findViewById(R.id.sign_in_button);

        // Idles the main looper for four seconds of virtual time so that delayed and posted work
        // on it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Sign in", signIn.getText().toString());
        // Walks up the parents until it reaches content or the root; reaching null makes
        // assertSame fail.
        View parent = signIn;
        while (parent != null && parent != content) {
            parent = (View) parent.getParent();
        }
        assertSame(content, parent);
    }

    @Test
    public void signInRegistersOnServerStoresUserAndOpensSplash() throws Exception {
        TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Seeds a gcm_key for the sign-in flow to send; it is checked on the server later.
        prefs.edit().putString("gcm_key", "token-of-asha-j1").commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        pickAccount(activity, new Intent().putExtra("email", "asha@example.test").putExtra("display_name", "Asha"));
        // A finishing activity marks the end of the sign-in flow.
        TestSupport.waitUntil(activity::isFinishing);
        assertTrue(QuizServer.overHttps("/auth/mobile/signup/existing"));

        // Posts the same email and name to the same endpoint. The test expects the same user_id
        // and entity_id back, so it can compare them with the ones stored in preferences.
        HashMap<String, String> again = new HashMap<>();
        again.put("email", "asha@example.test");
        again.put("name", "Asha");
        JSONObject answer = new JSONObject(ConnectionHelper.performPostCall(
                "https://" + activity.getString(R.string.path) + "/auth/mobile/signup/existing", again)).getJSONObject("message");
        assertTrue(answer.getString("user_id").length() > 0);
        assertEquals(answer.getString("user_id"), prefs.getString("user_id", ""));
        assertEquals(answer.getString("entity_id"), prefs.getString("entity_id", ""));
        assertEquals("Asha", prefs.getString("name", ""));
        assertEquals("asha@example.test", prefs.getString("email", ""));
        assertTrue(SessionManager.getisUserLogIn(context));
        // The user-since value is today's date formatted as "MMM dd, yyyy".
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(Calendar.getInstance().getTime()),
                SessionManager.getUserSince(context));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The key upload can land after the splash has started, so the test waits for the server
        // to hold it.
        TestSupport.waitUntil(() -> QuizServer.gcmKey(answer.getString("user_id")) != null);
        assertEquals("token-of-asha-j1", QuizServer.gcmKey(answer.getString("user_id")));
        assertTrue(QuizServer.overHttps("/auth/update/gcmkey"));
    }

    @Test
    public void pickerWithoutAnswerShowsLoginFailed() throws Exception {
        TestSupport.startServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        pickAccount(activity, null);

        // A cancelled picker with no data gives "Login Failed", and the screen stays open.
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emailRefusedByServerShowsErrorAndDoesNotLogIn() throws Exception {
        TestSupport.startServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // "asha" has no domain, and the test expects the server to refuse it.
        pickAccount(activity, new Intent().putExtra("email", "asha").putExtra("display_name", "Asha"));
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Something went wrong ...", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getisUserLogIn(activity));
        // user_id keeps its default "" because nothing was stored.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("user_id", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInUserGoesStraightToSplash() throws Exception {
        TestSupport.startServer();
        // The login flag is set before the activity is built, so creating it is enough to go to
        // the splash and finish.
        SessionManager.setIsUserLogin(RuntimeEnvironment.getApplication(), true);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Taps "Sign in" and lets the account picker answer (null: it came back without data). */
    private static void pickAccount(LoginActivity activity, Intent answer) {
        // Taps sign in and takes the intent started for a result; request code 111 is expected.
        // The same intent must also be the next started activity. The result is then delivered:
        // RESULT_OK with the answer, or RESULT_CANCELED with null data.
        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, picker.requestCode);
        assertSame(picker.intent, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(picker.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }
}
