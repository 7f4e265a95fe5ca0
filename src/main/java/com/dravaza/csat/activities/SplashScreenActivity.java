/*
 * Shows a splash screen that greets the saved user, then either opens the main screen after a
 * short delay or asks the user to update the app. When more than a day has passed since the last
 * feed sync and a network is up, a background task downloads a config JSON, saves the server
 * version and default language in shared preferences, and syncs the ad and batch tables with a
 * mark-then-sweep pattern. For each remaining batch it starts a further task that fetches that
 * batch's details and inserts or updates a row in batches_list. Without a download, or once the
 * download finishes, the installed version code is compared with the stored server version to
 * choose between the timer and the update dialog. The timer, preferences, database and version
 * fields are shared between onCreate and the tasks, and leaving the screen cancels the timer and
 * finishes the activity.
 */
package com.dravaza.csat.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravaza.csat.R;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SimpleDateFormat is built here without an explicit locale for parsing and formatting batch
 * times, and the lint warning about that is suppressed for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen2);

        // The application context is kept for isNetworkAvailable; the database obtained here is
        // used by both download tasks.
        context = getApplicationContext();
        sharepreference = PreferenceManager.getDefaultSharedPreferences(this);
        database = DatabaseHelper.getInstance(getApplicationContext());

        // Last server version saved by an earlier config download, or 0 when none was saved, which
        // lets any non-negative installed version pass the check below.
        server_version_code = sharepreference.getInt("server_version_code", 0);
        ((TextView) findViewById(R.id.tv_welcome_back)).setText("Welcome back \n" + sharepreference.getString("name", ""));

        p_progressbar = (ProgressBar) findViewById(R.id.p_progressbar);

        // If the lookup fails, the fields keep their defaults of 1 and an empty package name, and
        // the config URL and store links are then built with that empty name.
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            app_version_code = pinfo.versionCode;
            package_name = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Three-second countdown whose 500 ms ticks do nothing, so it only serves as a delay. It
        // is created here but started only once the version check passes, and onPause and
        // onBackPressed cancel it so a finished splash cannot open the main screen.
        timer = new CountDownTimer(3000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // The extra tells MainActivity it was opened from the splash; finishing removes
                // the splash from the back stack so Back does not return to it.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("source", "splash_page");
                startActivity(intent);

                finish();
            }
        };

        // Fetches at most once a day: with the last feed update 30 hours ago, 30 h exceeds
        // DAY_IN_MILLIS (24 h), so if a network is up the config is downloaded and the version
        // check waits for it in onPostExecute. Otherwise the check runs at once against the server
        // version stored earlier.
        if ((System.currentTimeMillis() - SessionManager.getLastFeedUpdate(getApplicationContext())) > DateUtils.DAY_IN_MILLIS && isNetworkAvailable()) {
            // Get Latest Feed data in a day
            GetAppConfigFile();
        } else {
            Log.e("App ", "App " + app_version_code + " Server Version " + server_version_code);
            // Example: installed 12 with a stored server version of 12 or 11 starts the timer; a
            // stored 13 opens the update dialog and the timer is not started.
            if (app_version_code >= server_version_code) {
                timer.start();
            } else {
                OpenUpdateAppDialoag();
            }
        }
    }

    /**
     * Reuses another dialog layout, replacing its message and relabelling its one button. The
     * dialog can be cancelled, which leaves the splash open with no timer running.
     */
    private void OpenUpdateAppDialoag() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_batch_not_approved);
        dialog.setCancelable(true);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.tv_sync_message)).setText(R.string.app_update_text);

        Button b_exit_app = (Button) dialog.findViewById(R.id.b_exit_app);
        b_exit_app.setText("Update App");

        // Tries the store app's market URI first; if no activity can handle it, startActivity
        // throws and the same page is opened through a web URL instead. Opening either one pauses
        // the splash, which then finishes in onPause.
        b_exit_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                } catch (Exception anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
                }
            }
        });

    }

    /**
     * Downloads the app config on a worker thread and syncs local tables, then, back on the UI
     * thread, runs the same version check as onCreate using the freshly stored server version.
     */
    private void GetAppConfigFile() {

        class DownloadTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown for the length of the download and hidden again in onPostExecute.
                p_progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    String url = "https://app-config.example/" + package_name + ".json";

                    JSONObject json = JSONParser.readJsonFromUrl(url);

                    // Any failure from here on, such as a network error, a missing key or a bad
                    // number, jumps to the outer catch and skips every later step, including the
                    // ad and batch sync.
                    JSONObject app_details = json.getJSONObject("details").getJSONArray("info").getJSONObject(0);

                    SharedPreferences.Editor editor = sharepreference.edit();

                    // A language the user subscribed to is kept; only otherwise does the server's
                    // default_language replace it.
                    if (!sharepreference.getBoolean("is_language_subscribed", false))
                        editor.putString("default_language", app_details.getString("default_language"));

                    // The version arrives as a string and is parsed; a non-numeric value throws
                    // before commit, so neither it nor the language above is saved. The field is
                    // set too, so onPostExecute compares against the new value without rereading
                    // preferences.
                    editor.putInt("server_version_code", Integer.parseInt(app_details.getString("app_version")));
                    server_version_code = Integer.parseInt(app_details.getString("app_version"));
                    editor.commit();


                    JSONArray ads = json.getJSONObject("details").getJSONArray("ads");

                    // Every ad is marked deleted first; each ad in the feed is then inserted or
                    // reset to deleted = 0, so ads no longer served stay marked. Unlike batches,
                    // marked ads are not removed here.
                    database.execSQL("UPDATE ad_table SET deleted = 1");

                    for (int i = 0; i < ads.length(); i++) {

                        int priority = (ads.getJSONObject(i).getInt("priority"));

                        int id = (ads.getJSONObject(i).getInt("id"));
                        String image_url = ads.getJSONObject(i).getString("ad_icon");
                        String title = ads.getJSONObject(i).getString("ad_title");
                        String detail = ads.getJSONObject(i).getString("ad_detail");
                        String action = ads.getJSONObject(i).getString("ad_action");
                        String url_link = ads.getJSONObject(i).getString("ad_url");

                        // If the insert throws, the existing row is updated by id instead.
                        try {
                            String ad_query = "INSERT INTO ad_table(id, title , detail , image_url , action , url , priority , deleted) VALUES (?,?,?,?,?,?,?,?)";
                            SQLiteStatement statement = database.compileStatement(ad_query);
                            statement.bindString(1, "" + id);
                            statement.bindString(2, title);
                            statement.bindString(3, detail);
                            statement.bindString(4, image_url);
                            statement.bindString(5, action);
                            statement.bindString(6, url_link);
                            statement.bindString(7, "" + priority);
                            statement.bindString(8, "" + 0);
                            statement.execute();
                            statement.clearBindings();
                            statement.close();

                        } catch (Exception e) {
                            // The update refreshes only url, priority and the deleted flag, so
                            // title, detail, icon and action keep their stored values. This
                            // statement has no catch of its own, so a failure here ends the whole
                            // sync at the outer catch.
                            String ad_query = "UPDATE ad_table SET url = ?,priority = ?,deleted = 0 WHERE id = ? ";
                            SQLiteStatement statement = database.compileStatement(ad_query);
                            statement.bindString(1, url_link);
                            statement.bindString(2, "" + priority);
                            statement.bindString(3, "" + id);
                            statement.execute();
                            statement.clearBindings();
                            statement.close();
                        }
                    }

                    JSONArray batches = json.getJSONObject("details").getJSONArray("batches");
                    // The sync time is recorded only when the feed lists batches, so an empty list
                    // makes the next launch with a network download again. It is saved before the
                    // tables are written, so a later failure still counts as today's sync.
                    if (batches.length() > 0)
                        SessionManager.setLastFeedUpdate(getApplicationContext(), System.currentTimeMillis());

                    // Mark-then-sweep: all rows are flagged, batches in the feed are cleared back
                    // to 0 in the loop, and the delete after the loop removes the rest.
                    database.execSQL("UPDATE server_batch_list SET is_delete = 1");

                    for (int i = 0; i < batches.length(); i++) {
                        // A batch with a missing field or a non-numeric priority is skipped by the
                        // outer catch and stays flagged, so the sweep deletes it.
                        try {

                            String batch_id = batches.getJSONObject(i).getString("batch_id");
                            String batch_name = batches.getJSONObject(i).getString("batch_name");
                            int priority = Integer.parseInt(batches.getJSONObject(i).getString("priority"));
                            String premium_batch_id = batches.getJSONObject(i).getString("premium_batch_id");

                            try {
                                String query = "INSERT INTO server_batch_list (batch_id,batch_name,is_delete,priority,premium_batch_id) VALUES(?,?,?,?,?)";
                                SQLiteStatement sqLiteStatement = database.compileStatement(query);
                                sqLiteStatement.bindString(1, batch_id);
                                sqLiteStatement.bindString(2, batch_name);
                                // is_delete and priority are bound as numbers here, with 0
                                // clearing the flag set above.
                                sqLiteStatement.bindDouble(3, 0);
                                sqLiteStatement.bindDouble(4, priority);
                                sqLiteStatement.bindString(5, premium_batch_id);
                                sqLiteStatement.execute();
                                sqLiteStatement.clearBindings();
                                sqLiteStatement.close();
                            } catch (Exception e) {

                                // If this update fails too, its error is ignored and the row keeps
                                // is_delete = 1, so the sweep removes it.
                                String query = "Update server_batch_list set batch_name = ?, is_delete = ?,priority = ?,premium_batch_id =? where batch_id = ?";

                                SQLiteStatement sqLiteStatement = database.compileStatement(query);
                                sqLiteStatement.bindString(1, batch_name);

                                try {
                                    sqLiteStatement.bindString(2, "" + 0);
                                    sqLiteStatement.bindDouble(3, priority);
                                    sqLiteStatement.bindString(4, premium_batch_id);
                                    sqLiteStatement.bindString(5, batch_id);
                                    sqLiteStatement.execute();
                                    sqLiteStatement.clearBindings();
                                    sqLiteStatement.close();


                                } catch (Exception batch_query_error) {
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                    // Removes batches absent from the feed, those that failed to parse, and those
                    // whose insert and update both failed.
                    database.execSQL("delete from server_batch_list where is_delete = 1");

                    // Now loop into all the active batch list and get their details from url
                    Cursor cursor = database.rawQuery("Select batch_id from server_batch_list", null);
                    cursor.moveToFirst();
                    // On an empty result moveToFirst leaves the cursor after the last row, so this
                    // check skips the loop when there are no batches.
                    if (!cursor.isAfterLast()) {
                        do {
                            getSingleBatchDetail(cursor.getString(0));
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                } catch (Exception e) {
                }
                // The result is unused; onPostExecute runs the version check, even after a
                // failed download, while the splash is still open.
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                p_progressbar.setVisibility(View.GONE);
                // The splash has left the screen and finished: no timer, no dialog.
                if (isFinishing())
                    return;
                // Same decision as in onCreate, now with the server version set by doInBackground
                // when the download succeeded.
                Log.e("App ", "App " + app_version_code + " Server Version " + server_version_code);
                if (app_version_code >= server_version_code) {
                    timer.start();
                } else {
                    OpenUpdateAppDialoag();
                }


            }


        }

        DownloadTask downloadTask = new DownloadTask();
        // From API 11 on, execute() runs tasks one at a time, so the thread pool is named
        // explicitly to let this task run alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            downloadTask.execute();
        }

    }

    /**
     * Downloads one batch's detail JSON and writes it to batches_list. The worker thread only
     * fetches; parsing and database writes happen in onPostExecute on the UI thread.
     */
    private void getSingleBatchDetail(final String batch_id) {
        class DownloadTask extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {
                // Stays empty when the download fails, which makes the JSONObject parse in
                // onPostExecute throw and return without writing anything.
                String string_batch = "";
                try {
                    String url = "https://course-data.example/batch_" + batch_id + ".json";
                    JSONObject json = JSONParser.readJsonFromUrl(url);
                    string_batch = json.toString();

                } catch (Exception e) {
                }

                return string_batch;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                JSONObject json_batch;
                try {
                    json_batch = new JSONObject(s);

                    // Only a status of exactly success is written; a missing status key throws and
                    // is handled by the catch below.
                    if (json_batch.getString("status").equals("success") == false)
                        return;

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    JSONObject message = json_batch.getJSONObject("message");

                    JSONObject time = message.getJSONObject("time");
                    // Builds an H:M:00 string from the JSON hour and minute: hour 9, minute 5
                    // gives 9:5:00, which the HH:mm:ss parser accepts and h:mm a formats as 9:05
                    // AM; with an end of 18:30 the text becomes 9:05 AM - 6:30 PM.
                    String start_time_date_string = time.getJSONObject("start").getInt("hour") + ":" + time.getJSONObject("start").getInt("min") + ":" + "00";
                    SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
                    Date start_time_date = df.parse(start_time_date_string);
                    String end_time_date_string = time.getJSONObject("end").getInt("hour") + ":" + time.getJSONObject("end").getInt("min") + ":" + "00";

                    Date end_time_date = df.parse(end_time_date_string);

                    DateFormat outputformat = new SimpleDateFormat("h:mm a");
                    String start_time = outputformat.format(start_time_date);
                    String end_time = outputformat.format(end_time_date);
                    String time_text = start_time + " - " + end_time;

                    // Duration bounds arrive as strings of epoch milliseconds. Each is placed in a
                    // Calendar in the device's time zone and its time of day is replaced by the
                    // batch start or end time, so start_date holds the start day at the start time
                    // and end_date the end day at the end time.
                    Date start_date = new Date(Long.parseLong(message.getJSONObject("duration").getString("start")));
                    Date end_date = new Date(Long.parseLong(message.getJSONObject("duration").getString("end")));

                    Calendar calendar_start_date = Calendar.getInstance();
                    calendar_start_date.setTime(start_date);

                    int start_hour = time.getJSONObject("start").getInt("hour");
                    int start_min = time.getJSONObject("start").getInt("min");

                    calendar_start_date.set(Calendar.HOUR_OF_DAY, start_hour);
                    calendar_start_date.set(Calendar.MINUTE, start_min);
                    calendar_start_date.set(Calendar.SECOND, 0);
                    calendar_start_date.set(Calendar.MILLISECOND, 0);

                    Calendar calendar_end_date = java.util.Calendar.getInstance();
                    calendar_end_date.setTime(end_date);

                    int end_hour = time.getJSONObject("end").getInt("hour");
                    int end_min = time.getJSONObject("end").getInt("min");

                    calendar_end_date.set(Calendar.HOUR_OF_DAY, end_hour);
                    calendar_end_date.set(Calendar.MINUTE, end_min);
                    calendar_end_date.set(Calendar.SECOND, 0);
                    calendar_end_date.set(Calendar.MILLISECOND, 0);


                    // Inserts all 22 columns with my_status, total_notification and is_delete set
                    // to 0. If the insert throws, the update below refreshes only some columns by
                    // batch id, leaving exam, language, lecture totals, coaching and display
                    // fields as stored.
                    try {
                        String batch_query = "INSERT INTO  batches_list " +
                                "( batch_id,batch_name,institute_name,my_status,exam_name," +
                                "exam_id,time,days,language,start_date,end_date,total_lecture" +
                                ",complete_lectures,total_week,lecture_per_week,coaching_id," +
                                " batch_status,offline_batch, online_batch,total_notification,display_id,is_delete) " +
                                "VALUES (?,?,?,?,?,?,?,?,?,?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)";
                        SQLiteStatement sqLiteStatement = database.compileStatement(batch_query);
                        sqLiteStatement.bindString(1, message.getString("_id"));                        //(1)
                        sqLiteStatement.bindString(2, message.getString("batch_name"));                    //(2)
                        sqLiteStatement.bindString(3, json_batch.getJSONObject("message").getString("coaching_name"));    //(3)
                        sqLiteStatement.bindString(4, "" + 0);                                            //(4) my_status
                        sqLiteStatement.bindString(5, message.getString("exam"));                        //(5)
                        sqLiteStatement.bindString(6, message.getString("exam_id"));                        //(6)
                        sqLiteStatement.bindString(7, time_text);                                        //(7)
                        sqLiteStatement.bindString(8, message.getString("days"));                          //(8)
                        // Read when this callback runs, after the config download has committed
                        // its preferences.
                        sqLiteStatement.bindString(9, sharepreference.getString("default_language", "eng"));       //(9) ENG
                        sqLiteStatement.bindString(10, "" + calendar_start_date.getTimeInMillis());               //(10) start_date
                        sqLiteStatement.bindString(11, "" + calendar_end_date.getTimeInMillis());                        //(11)
                        sqLiteStatement.bindDouble(12, message.getDouble("num_lectures"));                        //(12)
                        sqLiteStatement.bindDouble(13, message.getDouble("num_lectures_completed"));                    //(13)
                        sqLiteStatement.bindDouble(14, message.getDouble("num_weeks"));                           //(14)
                        sqLiteStatement.bindDouble(15, message.getDouble("num_lectures_per_week"));                            //lectures_per_weeks(15)
                        sqLiteStatement.bindString(16, message.getString("coaching_id"));                            //(16)
                        // Here status is stored as the text of its integer value, while the update
                        // path below binds it with getString.
                        sqLiteStatement.bindString(17, "" + message.getInt("status"));                                //(17)
                        sqLiteStatement.bindString(18, message.getString("offline_batch"));
                        sqLiteStatement.bindString(19, message.getString("online_batch"));
                        sqLiteStatement.bindDouble(20, 0);                                            // total_notofication(20)
                        sqLiteStatement.bindString(21, message.getString("display_id"));
                        sqLiteStatement.bindString(22, "" + 0);
                        sqLiteStatement.execute();
                        sqLiteStatement.clearBindings();
                        sqLiteStatement.close();

                    } catch (Exception e) {
                        try {
                            String batch_query = "UPDATE  batches_list ";
                            batch_query += "set ";
                            batch_query += "batch_name = ? ,";
                            batch_query += "institute_name = ?,";
                            batch_query += "my_status = ?,";
                            batch_query += "time = ?,";
                            batch_query += "days = ?,";
                            batch_query += "start_date = ?,";
                            batch_query += "end_date = ?,";
                            batch_query += "complete_lectures = ?,";
                            batch_query += "batch_status = ?,";
                            batch_query += "is_delete = 0 ";
                            batch_query += "where batch_id = ?";

                            SQLiteStatement sqLiteStatement = database.compileStatement(batch_query);
                            sqLiteStatement.bindString(1, message.getString("batch_name"));                    //(2)
                            sqLiteStatement.bindString(2, json_batch.getJSONObject("message").getString("coaching_name"));    //(3)
                            sqLiteStatement.bindString(3, "" + 0);                                            //(4) my_status
                            sqLiteStatement.bindString(4, time_text);                                        //(7)
                            sqLiteStatement.bindString(5, message.getString("days"));                          //(8)
                            sqLiteStatement.bindString(6, "" + calendar_start_date.getTimeInMillis());               //(10) start_date
                            sqLiteStatement.bindString(7, "" + calendar_end_date.getTimeInMillis());                        //(11)
                            sqLiteStatement.bindDouble(8, message.getDouble("num_lectures_completed"));                    //(13)
                            sqLiteStatement.bindString(9, message.getString("status"));
                            sqLiteStatement.bindString(10, message.getString("_id"));
                            sqLiteStatement.execute();
                            sqLiteStatement.clearBindings();
                            sqLiteStatement.close();
                        } catch (Exception e1) {
                            // A failing update is only logged, so the batch keeps its previous
                            // row, or has none.
                            e1.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // Unlike GetAppConfigFile, this always uses the thread pool with no API-level check, so
        // each batch download can run in parallel with the others.
        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * True when an active network exists and reports itself connected; it does not test whether
     * the config server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The splash screen finishes whenever it leaves the foreground, and its pending
        // navigation stops with it.
        timer.cancel();
        finish();
    }

    @Override
    public void onBackPressed() {
        // By default super.onBackPressed finishes the activity; the timer is cancelled as well so
        // its pending onFinish cannot open the main screen afterwards.
        super.onBackPressed();
        timer.cancel();
        finish();
    }


    SQLiteDatabase database;
    SharedPreferences sharepreference;
    CountDownTimer timer;
    Context context;
    ProgressBar p_progressbar;

    /**
     * Defaults kept when the package lookup fails or nothing is saved: an empty package name, an
     * installed version of 1 and a server version of 0, which together pass the version check.
     */
    String package_name = "";
    int app_version_code = 1;
    int server_version_code = 0;

}
