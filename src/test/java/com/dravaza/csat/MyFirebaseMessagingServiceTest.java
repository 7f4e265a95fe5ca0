/*
 * Feeds data messages to MyFirebaseMessagingService under Robolectric and inspects what the
 * NotificationManager shadow holds. The checks cover text with @@USER_NAME@@ replaced by the saved
 * name, the sound, the big picture and the intent each notification opens. The message type
 * chooses the target: news_and_jobs opens CAArticleDetails with the id, the quiz and pdf types
 * post notification 10, and important_link views its link. setUp starts the test server and saves
 * a name before each test.
 */
package com.dravaza.csat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dravaza.csat.activities.CAArticleDetails;
import com.dravaza.csat.activities.CAQuizelist;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * The sound URI that high-priority notifications are expected to carry when sound is on.
     */
    private static final Uri SOUND = Uri.parse("android.resource://com.dravaza.csat/2131558401");

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the name is already saved when the
        // service reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("name", "Asha").commit();
    }

    /**
     * Builds a data map from alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, String> message(String... pairs) {
        Map<String, String> data = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /**
     * Each call uses a fresh service and returns every notification posted so far, so in a test
     * with two deliveries the list holds both.
     */
    private List<Notification> deliver(Map<String, String> data) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void articleMessageNotifiesWithNameSoundAndArticleIntent() {
        // The image URL is one the stand-in server answers 404: the picture falls back to defaultimage.
        List<Notification> posted = deliver(message("type", "news_and_jobs", "title", "Hi @@USER_NAME@@",
                "subject", "New jobs for @@USER_NAME@@", "id", "7", "priority", "high",
                "full_icon", "https://s3.ap-south-1.amazonaws.com/quizmedia/ca/missing.jpg"));

        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Hi Asha", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New jobs for Asha", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SOUND, n.sound);
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        Bitmap fallback = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultimage);
        // Only the width is compared, which is enough to tell that the fallback image was used
        // rather than a downloaded one.
        assertEquals(fallback.getWidth(), picture.getWidth());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CAArticleDetails.class.getName(), opens.getComponent().getClassName());
        // The id arrives in the message as the string 7 and must reach the article screen as an
        // int extra.
        assertEquals(7, opens.getIntExtra("article_id", 0));
        assertEquals("news_and_jobs", opens.getStringExtra("type"));
        assertEquals("notification", opens.getStringExtra("source"));
    }

    @Test
    public void olderArticleNotificationStillOpensItsOwnArticle() {
        // The first notification's PendingIntent is kept, and the check after the second delivery
        // requires it still to carry 101, not the later 102.
        PendingIntent older = deliver(message("type", "detailed_current_affairs", "title", "t", "subject", "s",
                "id", "101", "priority", "low", "full_icon", "https://static.example/missing.png")).get(0).contentIntent;
        deliver(message("type", "detailed_current_affairs", "title", "t", "subject", "s",
                "id", "102", "priority", "low", "full_icon", "https://static.example/missing.png"));

        assertEquals(101, shadowOf(older).getSavedIntent().getIntExtra("article_id", 0));
    }

    @Test
    public void quizMessageIsNotificationTenOpeningQuizList() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                message("type", "current_affairs_quiz_monthly", "title", "Monthly quiz", "subject", "Ready, @@USER_NAME@@",
                        "priority", "high")));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The quiz notification is looked up by its fixed id 10, not by its position in the list.
        Notification n = shadowOf(manager).getNotification(10);
        assertEquals("Ready, Asha", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CAQuizelist.class.getName(), opens.getComponent().getClassName());
        // The type extra is detailed_current_affairs, while the message's own type travels in
        // subtype.
        assertEquals("detailed_current_affairs", opens.getStringExtra("type"));
        assertEquals("notification", opens.getStringExtra("source"));
        assertEquals("current_affairs_quiz_monthly", opens.getStringExtra("subtype"));
    }

    @Test
    public void linkMessageViewsTheLink() {
        List<Notification> posted = deliver(message("type", "important_link", "title", "Notice", "subject", "Read it",
                "link", "https://quizhost.example/notice", "priority", "high",
                "icon", "https://static.example/missing.png"));

        assertEquals(1, posted.size());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals(Uri.parse("https://quizhost.example/notice"), opens.getData());
    }

    @Test
    public void lowPriorityOrSoundSwitchedOffIsSilent() {
        List<Notification> posted = deliver(message("type", "detailed_current_affairs", "title", "t", "subject", "s",
                "id", "8", "priority", "low", "full_icon", "https://static.example/missing.png"));
        assertEquals(1, posted.size());
        assertNull(posted.get(0).sound);

        // The preference key is spelled notfication_sound, the key the service reads. Setting it
        // false silences even high-priority messages.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notfication_sound", false).commit();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                message("type", "current_affairs_pdf", "title", "t", "subject", "s", "priority", "high")));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(10).sound);
    }

    @Test
    public void messageWithoutDataPostsNothing() {
        // An empty data map posts no notification at all.
        assertTrue(deliver(message()).isEmpty());
    }
}
