/*
 * Downloads one current-affairs quiz into the local SQLite database and, when asked, opens it.
 * DownloadCurrentAffairsDetails runs an AsyncTask with two phases. It first posts the language to
 * the summary endpoint and inserts a current_affairs_list row per listed quiz, then posts quiz_id
 * to the quiz endpoint and inserts its questions into current_affairs_question. The list row is
 * marked downloaded only if at least one question row was written. The finishing step on the UI
 * thread rebuilds the saved_files entry for the current batch and may launch
 * CurrentAffairsQuestion.
 */
package com.dravaza.csat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DownloadNewCurrentAffairs {


    /**
     * Id of the quiz whose questions are fetched; it also keys the list row marked as downloaded
     * and is the extra passed to the question screen.
     */
    String quiz_id = "";
    /**
     * Sent with the summary request and stored on every list row inserted.
     */
    String language = "";
    /**
     * Only the value 1 lets onPostExecute start CurrentAffairsQuestion, and even then only when
     * questions were saved.
     */
    int is_intent_eneble = 0;
    Activity context;
    SharedPreferences sharedPreferences;
    private SQLiteDatabase database;
    /**
     * Counts question rows whose insert completed; it is never reset, so a second call on the same
     * instance adds to the earlier total.
     */
    int total_downloaded_questions = 0;


    public DownloadNewCurrentAffairs(String quiz_id, String language, Activity context, int is_intent_eneble) {
        this.context = context;
        this.quiz_id = quiz_id;
        this.language = language;
        this.is_intent_eneble = is_intent_eneble;
        // Database and preferences are fetched once here and shared by the background and
        // UI-thread steps below.
        database = DatabaseHelper.getInstance(DownloadNewCurrentAffairs.this.context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public void DownloadCurrentAffairsDetails() {


        // doInBackground runs off the main thread while onPreExecute, onProgressUpdate and
        // onPostExecute run on it, so the dialog is touched only in those three.
        @SuppressLint("StaticFieldLeak") AsyncTask<Void, String, String> downloadCurrentAffairs = new AsyncTask<Void, String, String>() {
            ProgressDialog Asycdialog = new ProgressDialog(
                    context);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                Asycdialog.setMessage("Getting current affairs ....");
                // Not cancellable, so the user cannot dismiss it before onPostExecute cancels it.
                Asycdialog.setCancelable(false);
                Asycdialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {


                // The summary and quiz phases sit in separate try blocks, so a failed summary
                // request or an unparsable reply still lets the questions download.
                try {
                    String line = "";
                    publishProgress("Downloading current affairs list ...");

                    String url = "http://" + context.getResources().getString(R.string.path) + "/current_affair/v2/get/summary";
                    HashMap postDataParams = new HashMap();
                    postDataParams.put("language", language);
                    line = ConnectionHelper.performPostCall(url, postDataParams);


                    JSONObject jsonObj = new JSONObject(line);

                    if (jsonObj.getString("status").equals("success")) {


                        JSONArray quizList = jsonObj.getJSONArray("message");

                        for (int i = 0; i < quizList.length(); i++) {
                            // A statement is compiled for each quiz and closed by
                            // try-with-resources; an exception for one quiz skips only that row.
                            try (SQLiteStatement stmt = database.compileStatement("INSERT INTO  current_affairs_list ( quiz_id,language,quiz_name,date,total_questions,list_type,completed_questions,is_downloaded,batch_id) VALUES (?, ?, ?, ?, ?,?,?,?,?)")) {

                                JSONObject obj = quizList.getJSONObject(i);

                                DateFormat df = new SimpleDateFormat("dd MMM, yyyy");

                                // The "date" value is read as milliseconds since the epoch; its
                                // formatted form becomes quiz_name, while the raw string goes into
                                // the date column.
                                Date date = new Date(obj.getLong("date"));

                                stmt.bindString(1, obj.getString("_id"));
                                stmt.bindString(2, language);
                                stmt.bindString(3, df.format(date));

                                stmt.bindString(4, obj.getString("date"));

                                stmt.bindDouble(5, obj.getDouble("total_questions"));
                                stmt.bindString(6, "daily");
                                // New rows start with no completed questions and is_downloaded 0;
                                // the update after the question loop sets it to 1.
                                stmt.bindDouble(7, 0);
                                stmt.bindDouble(8, 0);
                                // Rows are tagged with the stored batch id, which onPostExecute
                                // uses to find them again.
                                stmt.bindString(9, sharedPreferences.getString("batch_id", ""));

                                stmt.execute();
                                stmt.clearBindings();

                            } catch (Exception e) {
                            }

                        }


                    }
                } catch (Exception e) {
                }


                try {
                    publishProgress("Downloading Quiz...");

                    String line = "";

                    String url = "http://" + context.getResources().getString(R.string.path) + "/current_affair/v2/get";

                    HashMap postDataParams = new HashMap();
                    postDataParams.put("curren_affair_id", quiz_id);
                    line = ConnectionHelper.performPostCall(url, postDataParams);


                    JSONObject jsonObj = new JSONObject(line);

                    if (jsonObj.getString("status").equals("success")) {

                        JSONArray qList = jsonObj.getJSONObject("message").getJSONArray("questions");

                        for (int i = 0; i < qList.length(); i++) {

                            try (SQLiteStatement stmt = database.compileStatement("INSERT INTO  current_affairs_question ( quiz_id,question,option_a,option_b,option_c,option_d,ans,description,attampted,question_id,local_id,list_type, time_spent) VALUES ( ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)")) {


                                JSONObject obj = qList.getJSONObject(i);

                                stmt.bindString(1, quiz_id);

                                stmt.bindString(2, obj.getString("question"));

                                stmt.bindString(3, obj.getString("option1"));
                                stmt.bindString(4, obj.getString("option2"));
                                stmt.bindString(5, obj.getString("option3"));
                                stmt.bindString(6, obj.getString("option4"));

                                stmt.bindString(7, obj.getString("answer"));
                                stmt.bindString(8, obj.getString("answerDesc"));

                                stmt.bindDouble(9, 0);
                                stmt.bindString(10, obj.getString("_id"));
                                // local_id is the 1-based position in the server list, so the
                                // third question gets 3.
                                stmt.bindDouble(11, (i + 1));
                                stmt.bindString(12, "daily");
                                stmt.bindDouble(13, 0);

                                stmt.execute();
                                stmt.clearBindings();
                                // Incremented only after execute returns, so rows that threw are
                                // not counted.
                                total_downloaded_questions++;

                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }


                // downloaded_questions is not part of the list insert and is written by this
                // update; with zero inserted questions the list row keeps is_downloaded 0. The
                // count is an int, so concatenating it puts a plain number into the SQL.
                if (total_downloaded_questions > 0) {
                    database.execSQL("update current_affairs_list set is_downloaded = 1,downloaded_questions =" + total_downloaded_questions + " where quiz_id = ?", new Object[]{quiz_id});
                }
                return "";
            }


            protected void onProgressUpdate(String... progress) {

                super.onProgressUpdate(progress);


                Asycdialog.setMessage(progress[0]);
            }


            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Asycdialog.cancel();


                // Collects every quiz of this batch that has downloaded questions; ids a and b
                // give ",a,b", each prefixed by a comma, and no match leaves an empty string.
                String query = "Select quiz_id,downloaded_questions FROM current_affairs_list where batch_id = ?";
                Cursor cursor = database.rawQuery(query, new String[]{sharedPreferences.getString("batch_id", "")});
                cursor.moveToFirst();
                String total_available_quiz_id = "";
                if (!cursor.isAfterLast()) {
                    do {
                        if (cursor.getInt(1) > 0) {
                            total_available_quiz_id += "," + cursor.getString(0);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // The saved_files row for this batch is overwritten with the whole list, including
                // quizzes downloaded in earlier runs.
                database.execSQL("update saved_files set downloaded_files = ? where  file_type = 'daily_current_affairs_list' and batch_id = ?", new Object[]{total_available_quiz_id, sharedPreferences.getString("batch_id", "")});

                // Nothing is opened when this run saved no question rows.
                if (is_intent_eneble == 1 && total_downloaded_questions > 0) {


                    Intent intent = new Intent(context, CurrentAffairsQuestion.class);
                    intent.putExtra("quiz_id", quiz_id);
                    intent.putExtra("type", "current_affair");
                    intent.putExtra("list_type", "daily");
                    context.startActivity(intent);
                }

            }

        };

        // The three nulls fill the Void varargs; the task starts here and the method returns at
        // once.
        downloadCurrentAffairs.execute(null, null, null);
    }


}
