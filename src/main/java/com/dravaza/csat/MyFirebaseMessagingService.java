/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * "type" key and decides whether sound is allowed. It then hands the payload fields to one of
 * three builders: article and news alerts that open CAArticleDetails, quiz and PDF alerts that
 * open CAQuizelist, and link alerts that open the link in a viewing app. Each builder inserts the
 * user's name in place of the placeholder in its texts. It adds the bundled tone only for "high"
 * priority when the sound preference is on and should_play_sound allows it, and it makes the
 * notification cancel itself when tapped. Big-picture images are downloaded synchronously on the
 * thread delivering the message, with a default drawable as fallback.
 */
package com.dravaza.csat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravaza.csat.activities.CAArticleDetails;
import com.dravaza.csat.activities.CAQuizelist;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    SQLiteDatabase database;
    private SharedPreferences sharepreference;
    RemoteMessage remoteMessage;

    String type = "";
    private NotificationManager mNotificationManager;
    Boolean notification_already_sent = false;
    /**
     * Set for each message in onMessageReceived and read by all three builders when deciding on a
     * sound.
     */
    Boolean should_play_sound = true;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;

        sharepreference = PreferenceManager.getDefaultSharedPreferences(this);

        database = DatabaseHelper.getInstance(getApplicationContext());
        if (remoteMessage == null)
            return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());


            try {

                // If the payload lacks "type", type is null and the equals calls below throw; the
                // catch logs it and no notification is shown.
                type = remoteMessage.getData().get("type");

                // Reset for every message, so a silent earlier message does not carry over.
                should_play_sound = true;
                // Stay silent while a timed quiz is being taken
                if (sharepreference.getString("activity_name", "").equals("com.dravaza.student.WeeklyQuizQuestionsActivity")
                        || sharepreference.getString("activity_name", "").equals("com.dravaza.student.SpeedTestQuestion")
                        ) {

                    // Either listed screen mutes the alert only while "activity_mode" is true;
                    // vibration is not affected by this.
                    if (sharepreference.getBoolean("activity_mode", false)) {
                        should_play_sound = false;
                    }
                }

                // Types matching none of the branches are dropped without a notification.
                if (type.equals("news_and_jobs")||type.equals("detailed_current_affairs")) {
                    SendCurrentAffairsArticleNewsNotification(remoteMessage.getData().get("full_icon"), remoteMessage.getData().get("title"), remoteMessage.getData().get("subject"), remoteMessage.getData().get("id"), remoteMessage.getData().get("type"), remoteMessage.getData().get("priority"));
                } else if (type.equals("current_affairs_quiz") || type.equals("current_affairs_pdf") || type.equals("current_affairs_quiz_monthly")) {

                    SendCuurentAffairsAndQuizNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("subject"), remoteMessage.getData().get("type"), remoteMessage.getData().get("priority"));
                } else if (type.equals("important_link")) {
                    SendOutBoundLinkNotifications(remoteMessage.getData().get("icon"), remoteMessage.getData().get("title"), remoteMessage.getData().get("subject"), remoteMessage.getData().get("link"), remoteMessage.getData().get("priority"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void SendOutBoundLinkNotifications(String big_icon, String title, String message, String link, String priority) {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Each link gives a different data URI, so PendingIntents for different links stay
        // separate even with request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(link)), PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo).setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.logo))
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(getBitmapfromurl(big_icon))
                        .setSummaryText(replace_name(message)))
                .setContentTitle(replace_name(title)).setContentText(replace_name(message));

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();


        Random generator = new Random();
        // nextInt(4) returns 0 to 3, so ids fall in 3 to 6; an id already on screen is replaced,
        // so at most four link notifications show at once.
        int notification_id = generator.nextInt(4) + 3;


        if (sharepreference.getBoolean("notfication_sound", true)) {

            if (priority.equals("high") && should_play_sound) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_tone);
            }
        }

        if (sharepreference.getBoolean("notification_vibration", true)) {
            // Unlike the other two builders, vibration and lights here do not depend on priority.
            notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }


        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notification_id, notification);

        Log.e("Link", replace_name(message));

    }

    private void SendCurrentAffairsArticleNewsNotification(String full_icon, String title, String message, String article_id, String type, String priority) {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Intent pendingIntnet;

        pendingIntnet = new Intent(getApplicationContext(), CAArticleDetails.class);
        // A non-numeric or missing id makes parseInt throw; onMessageReceived catches it and
        // nothing is shown.
        pendingIntnet.putExtra("article_id", Integer.parseInt(article_id));
        pendingIntnet.putExtra("type", type);
        pendingIntnet.putExtra("source", "notification");

        // One request code per article, so a later article does not overwrite this one's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (article_id + "_" + type).hashCode(), pendingIntnet, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo).setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.logo))
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(getBitmapfromurl(full_icon))
                        .setSummaryText(replace_name(message)))
                .setContentTitle(replace_name(title)).setContentText(replace_name(message));

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();


        Random generator = new Random();
        // Ids span 7 to 10; 10 is also the fixed id of the quiz notification, so either can
        // replace the other.
        int notification_id = generator.nextInt(4) + 7;


        if (sharepreference.getBoolean("notfication_sound", true)) {

            if (priority.equals("high") && should_play_sound) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_tone);
            }
        }

        if (sharepreference.getBoolean("notification_vibration", true)) {
            if (priority.equals("high")) {
                notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            }
        }


        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notification_id, notification);

    }


    private void SendCuurentAffairsAndQuizNotification(String title, String message, String subtype, String priority) {


        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Intent pendingIntnet;

        pendingIntnet = new Intent(getApplicationContext(), CAQuizelist.class);
        pendingIntnet.putExtra("type", "detailed_current_affairs");
        pendingIntnet.putExtra("source", "notification");
        pendingIntnet.putExtra("subtype", subtype);

        // Request code 0 and the same target class mean all quiz alerts share one PendingIntent,
        // and FLAG_UPDATE_CURRENT overwrites its extras with the newest subtype.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, pendingIntnet, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo).setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.logo))
                .setContentTitle(replace_name(title)).setContentText(replace_name(message));

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();

        if (sharepreference.getBoolean("notfication_sound", true)) {

            if (priority.equals("high") && should_play_sound) {
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_tone);
            }
        }

        if (sharepreference.getBoolean("notification_vibration", true)) {
            if (priority.equals("high")) {
                notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            }
        }


        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 10 makes a new quiz alert replace the previous one instead of stacking.
        mNotificationManager.notify(10, notification);


    }


    private String replace_name(String message) {

        try {
            message = message.replaceAll("@@USER_NAME@@", sharepreference.getString("name", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }


    /**
     * The default image is decoded first and kept when the URL is malformed, null or unreachable;
     * if data arrives but is not an image, decodeStream returns null and that null is returned.
     */
    private Bitmap getBitmapfromurl(String link) {
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.defaultimage);
        try {
            URL url = new URL(link);
            InputStream in = url.openConnection().getInputStream();
            bmp = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {

        }
        return bmp;
    }

    /**
     * get() blocks until Glide finishes loading with the full disk cache strategy; any failure
     * keeps the default image.
     */
    private Bitmap getGlideBitmapFromUrl(String link) {
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.defaultimage);
        try {
            bmp = Glide.with(this)
                    .load(link)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(-1, -1)
                    .get();


        } catch (Exception e) {

        }
        return bmp;
    }

    /**
     * Same blocking load as getGlideBitmapFromUrl, but falls back to the new_dravaza_icon
     * drawable.
     */
    private Bitmap getGlideBitmapIconFromUrl(String link) {
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_dravaza_icon);
        try {
            bmp = Glide.with(this)
                    .load(link)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(-1, -1)
                    .get();


        } catch (Exception e) {

        }
        return bmp;
    }
}
