/*
 * Keeps a local SQLite copy of one exam's weekly quizzes and their questions in step with the
 * server, using requests sent through ConnectionHelper.performPostCall. A list refresh marks every
 * coaching_weekly_quiz row of the exam deleted and re-saves each quiz the server returns, through
 * an insert that falls back to an update. It then sweeps rows still marked and writes the
 * student's accuracy, rank and attempt flag from a completion request. A per-quiz download copies
 * one quiz's questions into weekly_quiz_question and flags the quiz downloaded only when questions
 * are present. The two AsyncTask entry points share the database, exam_id and preferences, and the
 * details task is queued after the list task so it reads the refreshed list.
 */
package com.dravaza.csat.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dravaza.csat.R;
import com.dravaza.csat.apputils.ConnectionHelper;
import com.dravaza.csat.apputils.DatabaseHelper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance is bound to one exam_id, which scopes the list request, the mark and sweep, and the
 * details query, while completion, question and switch-time writes are keyed by quiz_id alone.
 */
public class DownloadWeeklyQuiz {
    /**
     * Used to build the progress dialogs, to read R.string.path for every request URL, and to open
     * the preferences and the database in the constructor.
     */
    Context context;
    /**
     * Sent as exam_id with the list and completion requests and used in the mark, sweep and
     * details queries; the constructor replaces the empty default.
     */
    String exam_id = "";
    /**
     * Source of entity_id, which the completion request sends as student_id.
     */
    SharedPreferences sharedPreferences;
    // Off the serial executor, the list and details tasks still run one after the other, so the
    // details read the refreshed quiz list.
    private static final Executor QUIZ_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Assigns every field the other methods read; database is declared at the end of the class but
     * set here, so nothing may run before construction finishes.
     */
    public DownloadWeeklyQuiz(Context _context,String _exam_id) {
        this.context = _context;
        this.database = DatabaseHelper.getInstance(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        exam_id = _exam_id;
    }

    /**
     * Runs DownloadQuizListInBackground off the UI thread, on QUIZ_EXECUTOR when useThreadPool is
     * true on API 11 and later, otherwise through plain execute(). Call it from the main thread,
     * since the task and its dialog are created here. Both flags are boxed Booleans, so passing
     * null throws on unboxing.
     */
    public void DownloadAllWeeklyQuizList(final Boolean shouldShowDialog,final  Boolean useThreadPool) {
        class DownloadTask extends AsyncTask<Void, Void, String> {
            /**
             * Built when the task is constructed, so on the calling thread, before any background
             * work starts.
             */
            ProgressDialog Asycdialog = new ProgressDialog(context);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Asycdialog.setMessage("Getting All Quiz List ....");
                // Back-press cannot dismiss the dialog; only onPostExecute closes it, and
                // cancelling a dialog that was never shown does nothing visible.
                Asycdialog.setCancelable(false);
                if(shouldShowDialog)
                    Asycdialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                DownloadQuizListInBackground();
                // The empty result is ignored; callers get no signal of whether the refresh
                // succeeded.
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Asycdialog.cancel();
            }
        }
        DownloadTask downloadTask = new DownloadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && useThreadPool)
            downloadTask.executeOnExecutor(QUIZ_EXECUTOR);
        else
            downloadTask.execute();
    }

    /**
     * Blocks on two network calls and is meant for a background thread, as the AsyncTask wrappers
     * use it. Every failure is printed and swallowed, so callers cannot tell a full refresh from
     * no change.
     */
    public void DownloadQuizListInBackground() {
        String baseUrl="";
        HashMap<String, String> postDataParams;
        try{
            // Every endpoint is built from the host in R.string.path over plain http.
            baseUrl = "http://" + context.getResources().getString(R.string.path) + "/coaching/batch/quiz/get/all/AiiIndiaTest";
            postDataParams = new HashMap<String, String>();
            postDataParams.put("exam_id",exam_id);
            String jsonContent = ConnectionHelper.performPostCall(baseUrl, postDataParams);

            try {
                JSONObject jsonObject = new JSONObject(jsonContent);

                // Only a success status touches the table. Any other status, or a body that fails
                // to parse, leaves the rows as they were, yet the completion request below still
                // runs.
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray _message = jsonObject.getJSONArray("message");

                    //Mark All rows as delete.
                    String markAllDeleted = "update coaching_weekly_quiz set is_delete = 1 where exam_id = ?";
                    // Mark-and-sweep example: local rows A and B, server returns B and C. Both
                    // rows are marked 1; saving B ends in the update that sets is_delete back to
                    // 0, C is inserted with 0, and the delete below removes only A.
                    database.execSQL(markAllDeleted, new Object[]{String.valueOf(exam_id)});

                    // SaveQuizListInDatabase catches its own failures, so one bad quiz does not
                    // stop the loop; a quiz that fails both the insert and the update keeps
                    // is_delete = 1 and is swept. If getJSONObject itself throws, the sweep is
                    // skipped and rows stay marked until the next successful refresh.
                    for (int i = 0; i < _message.length(); i++) {
                        SaveQuizListInDatabase(_message.getJSONObject(i));
                    }
                    // Removes only rows whose mark no save above cleared.
                    String queryRemoveRecords = "delete from coaching_weekly_quiz  where exam_id = ? and is_delete = 1";
                    database.execSQL(queryRemoveRecords, new Object[]{String.valueOf(exam_id)});

                }
            } catch (Exception ex) {
                // Printed only; control falls through to the completion request either way.
                ex.printStackTrace();
            }

            //Now Get Completion Status whether quiz is attempted or not.
            baseUrl = "http://" + context.getResources().getString(R.string.path) + "/coaching/batch/quiz/result/get/completion";
            postDataParams = new HashMap<String, String>();
            postDataParams.put("exam_id",exam_id);
            // entity_id defaults to "0" when the preference was never written.
            postDataParams.put("student_id",sharedPreferences.getString("entity_id","0"));
            String completionContent = ConnectionHelper.performPostCall(baseUrl, postDataParams);

            try {
                // No status check here: the body only has to contain a message array.
                JSONObject jsonObjectCompletion = new JSONObject(completionContent);

                JSONArray _messageCompletion = jsonObjectCompletion.getJSONArray("message");

                // Each entry has its own try, so a bad number in one entry skips only that quiz.
                for (int i = 0; i < _messageCompletion.length(); i++) {
                    JSONObject completion = _messageCompletion.getJSONObject(i);

                    try {
                        // Example entry accuracy "72.5", rank "3", num_students "40",
                        // coaching_quiz_id "q9" sets row q9 to accuracy 72.5, my_rank 3,
                        // total_users 40 and attampted 1. The match is on quiz_id alone, not
                        // exam_id, and a rank such as "3.0" makes parseInt throw, skipping the
                        // entry.
                        String queryUpdate = "UPDATE coaching_weekly_quiz  set accuracy =?, my_rank = ?,total_users = ?,attampted = ? where quiz_id = ?";
                        SQLiteStatement sqLiteStatement = database.compileStatement(queryUpdate);
                        sqLiteStatement.bindDouble(1, Double.parseDouble(completion.getString("accuracy")));
                        sqLiteStatement.bindDouble(2, Integer.parseInt(completion.getString("rank")));
                        sqLiteStatement.bindDouble(3, Integer.parseInt(completion.getString("num_students")));
                        sqLiteStatement.bindDouble(4, 1);
                        sqLiteStatement.bindString(5, completion.getString("coaching_quiz_id"));

                        sqLiteStatement.execute();
                        sqLiteStatement.clearBindings();
                        sqLiteStatement.close();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Upserts one quiz object: it tries an INSERT of all 34 columns and, on any exception, whether
     * from SQLite or a missing required key, prints it and retries as an UPDATE matched on quiz_id
     * = _id. The update rewrites the server-sent fields and clears is_delete but leaves
     * is_downloaded, accuracy, attampted, my_rank, total_users, batch_quiz_id, batch_id and
     * is_shared untouched, so download state and completion stats survive a refresh. Both paths
     * require numQuestions, name, _id, unlocked, slots, rank_calculation_done and
     * num_student_completed; the insert also requires batch_id.
     */
    public void SaveQuizListInDatabase(JSONObject jsonObject){
        try {

            String insertQuery = "INSERT INTO coaching_weekly_quiz (batch_quiz_id,quiz_name,total_questions,is_downloaded,accuracy,quiz_id,batch_id,quiz_duration,extra_info,right_question_weightage,wrong_question_weightage,attampted,my_rank,total_users,quiz_date,quiz_tag,cutoff_marks,parent_quiz_id,primary_language,secondary_language,is_delete,publish_date,is_free_quiz,unlocked,exam_id,primary_video_url,secondary_video_url,stage_id,slot_1_time,slot_2_time,rank_calculation_done, num_student_completed, number_of_students_enrolled,is_shared)values " +
                    "(?,?,?,?,?,?,  ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?)";
            SQLiteStatement statement = database.compileStatement(insertQuery);
            // batch_quiz_id is batch_id followed directly by _id, so "b1" and "q9" give "b1q9".
            statement.bindString(1,jsonObject.getString("batch_id")+jsonObject.getString("_id"));
            statement.bindString(2,jsonObject.getString("name"));
            // numQuestions is read as a string that must parse as an int, e.g. "25"; "25.0" throws
            // here, and the update path parses it the same way and fails too.
            statement.bindDouble(3, Integer.parseInt(jsonObject.getString("numQuestions")));
            // New rows start not downloaded with zero accuracy; only the insert sets these, so the
            // update keeps earlier values.
            statement.bindDouble(4, 0);

            statement.bindDouble(5, 0);
            statement.bindString(6,jsonObject.getString("_id"));
            statement.bindString(7,jsonObject.getString("batch_id"));

            if(jsonObject.has("duration"))
                statement.bindString(8,jsonObject.getString("duration"));
            else
                statement.bindString(8,"0");

            if(jsonObject.has("description"))
                statement.bindString(9,jsonObject.getString("description"));
            else
                statement.bindString(9,"0");

            // The marking weights default to 4 for a right answer and 1 for a wrong one when the
            // keys are absent.
            if(jsonObject.has("right_question_weightage"))
                statement.bindDouble(10, Double.parseDouble(jsonObject.getString("right_question_weightage")));
            else
                statement.bindDouble(10, 4);

            if(jsonObject.has("wrong_question_weightage"))
                statement.bindDouble(11, Double.parseDouble(jsonObject.getString("wrong_question_weightage")));
            else
                statement.bindDouble(11, 1);




            // attampted, my_rank and total_users start at 0 until the completion request in
            // DownloadQuizListInBackground fills them.
            statement.bindDouble(12,0);

            statement.bindDouble(13,0);
            statement.bindDouble(14,0);


            // Index 15, quiz_date, is bound further down with the slots; the binding order does
            // not matter as long as every index is set before execute.
            if(jsonObject.has("tag"))
                statement.bindString(16,jsonObject.getString("tag"));
            else
                statement.bindString(16,"Uncategorized");

            if(jsonObject.has("cutoff_marks"))
                statement.bindDouble(17,jsonObject.getDouble("cutoff_marks"));
            else
                statement.bindDouble(17,0);

            if(jsonObject.has("parent_quiz_id"))
                statement.bindString(18,jsonObject.getString("parent_quiz_id"));
            else
                statement.bindString(18,"");

            if(jsonObject.has("primary_language"))
                statement.bindString(19,jsonObject.getString("primary_language"));
            else
                statement.bindString(19,"");

            if(jsonObject.has("secondary_language"))
                statement.bindString(20,jsonObject.getString("secondary_language"));
            else
                statement.bindString(20,"");

            // is_delete = 0 lets a freshly inserted row survive the sweep that follows the save
            // loop.
            statement.bindDouble(21,0);

            if(jsonObject.has("publish_date"))
                statement.bindString(22,jsonObject.getString("publish_date"));
            else
                statement.bindString(22,"0");

            // Only the exact string "true" gives "1". A JSON boolean true also reads as "true"
            // through getString, while "True" or "1" give "0".
            if(jsonObject.has("is_free_quiz")){
                if(jsonObject.getString("is_free_quiz").equals("true")){
                    statement.bindString(23,"1");
                }
                else {
                    statement.bindString(23,"0");
                }
            }
            else
                statement.bindString(23,"0");

            // unlocked is required and stored as its string form; the details query selects rows
            // where it equals 'true'.
            statement.bindString(24,jsonObject.getString("unlocked"));

            if(jsonObject.has("exam_id"))
                statement.bindString(25,jsonObject.getString("exam_id"));
            else
                statement.bindString(25,"");

            //Video Data Here
            if(jsonObject.has("video_url_primary"))
                statement.bindString(26,jsonObject.getString("video_url_primary"));
            else
                statement.bindString(26,"0");

            if(jsonObject.has("video_url_secondary"))
                statement.bindString(27,jsonObject.getString("video_url_secondary"));
            else
                statement.bindString(27,"0");

            if(jsonObject.has("stage_id"))
                statement.bindString(28,jsonObject.getString("stage_id"));
            else
                statement.bindString(28,"");

            // slots is required. With timestamps 1000, 2000 and 3000, quiz_date becomes "1000",
            // slot_1_time 1000 and slot_2_time 3000; a single slot fills both slot times with the
            // same value, and an empty array stores zeros.
            if(jsonObject.getJSONArray("slots").length() > 0){
                statement.bindString(15,jsonObject.getJSONArray("slots").getJSONObject(0).getString("timestamp"));

                statement.bindDouble(29,jsonObject.getJSONArray("slots").getJSONObject(0).getLong("timestamp"));
                statement.bindDouble(30,jsonObject.getJSONArray("slots").getJSONObject(jsonObject.getJSONArray("slots").length() - 1).getLong("timestamp"));
            }
            else{
                statement.bindString(15,"0");

                statement.bindDouble(29,0);
                statement.bindDouble(30,0);
            }

            statement.bindString(31,jsonObject.getString("rank_calculation_done"));

            // getInt drops any fraction, so 12.5 is stored as 12, while the update path's
            // getDouble keeps 12.5.
            statement.bindDouble(32, jsonObject.getInt("num_student_completed"));

            if(jsonObject.has("number_of_students_enrolled"))
                statement.bindDouble(33, jsonObject.getInt("number_of_students_enrolled"));
            else
                statement.bindDouble(33, 0);


            // is_shared is set empty only on insert; the update never writes it.
            statement.bindString(34,"");

            statement.execute();
            statement.clearBindings();
            statement.close();
        }
        catch (Exception e){
            e.printStackTrace();
            // Runs for any insert failure. Its values and defaults mirror the insert, but the bind
            // indices follow the UPDATE's own column order.
            try {
                //Update the Quiz in Database
                String queryUpdateQuiz = "UPDATE coaching_weekly_quiz  set total_questions = ?, quiz_duration = ?, extra_info =?, right_question_weightage = ?,wrong_question_weightage = ?,  quiz_date = ?," +
                        "quiz_name = ?,quiz_tag =?,cutoff_marks=?, parent_quiz_id=?,primary_language = ?,secondary_language =?," +
                        "is_delete = ?,publish_date=?,is_free_quiz=?,unlocked=?,exam_id =?,primary_video_url =?,secondary_video_url=?,stage_id = ?,slot_1_time = ?,slot_2_time = ?, rank_calculation_done = ?," +
                        "num_student_completed = ?,number_of_students_enrolled = ?  where quiz_id = ?";

                SQLiteStatement sqLiteStatementQuiz = database.compileStatement(queryUpdateQuiz);

                // Fails the same way as the insert when numQuestions is missing or not an integer
                // string, so such a quiz is not stored at all.
                sqLiteStatementQuiz.bindDouble(1,Integer.parseInt(jsonObject.getString("numQuestions")));
                if(jsonObject.has("duration"))
                    sqLiteStatementQuiz.bindString(2,jsonObject.getString("duration"));
                else
                    sqLiteStatementQuiz.bindString(2,"0");

                if(jsonObject.has("description"))
                    sqLiteStatementQuiz.bindString(3,jsonObject.getString("description"));
                else
                    sqLiteStatementQuiz.bindString(3,"0");

                if(jsonObject.has("right_question_weightage"))
                    sqLiteStatementQuiz.bindDouble(4, Double.parseDouble(jsonObject.getString("right_question_weightage")));
                else
                    sqLiteStatementQuiz.bindDouble(4, 4);

                if(jsonObject.has("wrong_question_weightage"))
                    sqLiteStatementQuiz.bindDouble(5, Double.parseDouble(jsonObject.getString("wrong_question_weightage")));
                else
                    sqLiteStatementQuiz.bindDouble(5, 1);


                // Index 6, quiz_date, is bound with the slots further down.
                sqLiteStatementQuiz.bindString(7,jsonObject.getString("name"));

                if(jsonObject.has("tag"))
                    sqLiteStatementQuiz.bindString(8,jsonObject.getString("tag"));
                else
                    sqLiteStatementQuiz.bindString(8,"Uncategorized");

                if(jsonObject.has("cutoff_marks"))
                    sqLiteStatementQuiz.bindDouble(9,jsonObject.getDouble("cutoff_marks"));
                else
                    sqLiteStatementQuiz.bindDouble(9,0);

                if(jsonObject.has("parent_quiz_id"))
                    sqLiteStatementQuiz.bindString(10,jsonObject.getString("parent_quiz_id"));
                else
                    sqLiteStatementQuiz.bindString(10,"");

                if(jsonObject.has("primary_language"))
                    sqLiteStatementQuiz.bindString(11,jsonObject.getString("primary_language"));
                else
                    sqLiteStatementQuiz.bindString(11,"");

                if(jsonObject.has("secondary_language"))
                    sqLiteStatementQuiz.bindString(12,jsonObject.getString("secondary_language"));
                else
                    sqLiteStatementQuiz.bindString(12,"");

                // Clears the mark set by DownloadQuizListInBackground, so an existing quiz the
                // server still returns is kept by the sweep.
                sqLiteStatementQuiz.bindDouble(13,0);

                if(jsonObject.has("publish_date"))
                    sqLiteStatementQuiz.bindString(14,jsonObject.getString("publish_date"));
                else
                    sqLiteStatementQuiz.bindString(14,"0");

                if(jsonObject.has("is_free_quiz")){
                    if(jsonObject.getString("is_free_quiz").equals("true")){
                        sqLiteStatementQuiz.bindString(15,"1");
                    }
                    else {
                        sqLiteStatementQuiz.bindString(15,"0");
                    }
                }
                else
                    sqLiteStatementQuiz.bindString(15,"0");

                sqLiteStatementQuiz.bindString(16,jsonObject.getString("unlocked"));

                if(jsonObject.has("exam_id"))
                    sqLiteStatementQuiz.bindString(17,jsonObject.getString("exam_id"));
                else
                    sqLiteStatementQuiz.bindString(17,"");

                //Video Data Here
                if(jsonObject.has("video_url_primary"))
                    sqLiteStatementQuiz.bindString(18,jsonObject.getString("video_url_primary"));
                else
                    sqLiteStatementQuiz.bindString(18,"0");

                if(jsonObject.has("video_url_secondary"))
                    sqLiteStatementQuiz.bindString(19,jsonObject.getString("video_url_secondary"));
                else
                    sqLiteStatementQuiz.bindString(19,"0");

                if(jsonObject.has("stage_id"))
                    sqLiteStatementQuiz.bindString(20,jsonObject.getString("stage_id"));
                else
                    sqLiteStatementQuiz.bindString(20,"");

                // Same slot rule as the insert: the first timestamp fills quiz_date and
                // slot_1_time, and the last one fills slot_2_time.
                if(jsonObject.getJSONArray("slots").length() > 0){
                    sqLiteStatementQuiz.bindString(6,jsonObject.getJSONArray("slots").getJSONObject(0).getString("timestamp"));

                    sqLiteStatementQuiz.bindDouble(21,jsonObject.getJSONArray("slots").getJSONObject(0).getLong("timestamp"));
                    sqLiteStatementQuiz.bindDouble(22,jsonObject.getJSONArray("slots").getJSONObject(jsonObject.getJSONArray("slots").length() - 1).getLong("timestamp"));
                }
                else{
                    sqLiteStatementQuiz.bindString(6,"0");

                    sqLiteStatementQuiz.bindDouble(21,0);
                    sqLiteStatementQuiz.bindDouble(22,0);
                }

                sqLiteStatementQuiz.bindString(23,jsonObject.getString("rank_calculation_done"));

                sqLiteStatementQuiz.bindDouble(24, jsonObject.getDouble("num_student_completed"));

                if(jsonObject.has("number_of_students_enrolled"))
                    sqLiteStatementQuiz.bindDouble(25, jsonObject.getDouble("number_of_students_enrolled"));
                else
                    sqLiteStatementQuiz.bindDouble(25, 0);

                // Matched on quiz_id only; if no row has that id, the update changes nothing and
                // raises no error.
                sqLiteStatementQuiz.bindString(26, jsonObject.getString("_id"));


                sqLiteStatementQuiz.execute();
                sqLiteStatementQuiz.clearBindings();
                sqLiteStatementQuiz.close();
            }
            catch (Exception e1){
                // If the update fails too, an existing row keeps its is_delete value, so during a
                // list refresh it is removed by the sweep.
                e1.printStackTrace();
            }
        }
    }

    /**
     * Fetches one quiz's questions unless weekly_quiz_question already holds some for Quiz_id, and
     * sets is_downloaded = 1 whenever questions are present. It blocks and belongs on a background
     * thread. Network and parse failures in the download are swallowed, leaving is_downloaded at 0
     * so the details task tries the quiz again on its next run.
     */
    public void DownloadSingleQuizinBackground(String Quiz_id) {
        //First Check if we have already downloaded questions for this Quiz.
        int currentQuestionCount = 0;
        String queryNumQuestions = "SELECT  count(*) as num from weekly_quiz_question where quiz_id = ?";
        Cursor num_cursor = database.rawQuery(queryNumQuestions, new String[]{String.valueOf(Quiz_id)});
        num_cursor.moveToFirst();

        // A count query yields one row, so the loop runs once and keeps that count.
        if (!num_cursor.isAfterLast()) {
            do {
                currentQuestionCount = num_cursor.getInt(0);
            }
            while (num_cursor.moveToNext());
        }
        num_cursor.close();

        //If we haven't downloaded questions then only download the quiz and its questions.
        if(currentQuestionCount == 0) {
            String baseUrl = "";
            HashMap<String, String> postDataParams;
            try {
                //Start Download Quiz Here
                baseUrl = "http://" + context.getResources().getString(R.string.path) + "/coaching/batch/quiz/get";
                postDataParams = new HashMap<String, String>();
                postDataParams.put("quiz_id", Quiz_id);
                String jsonContent = ConnectionHelper.performPostCall(baseUrl, postDataParams);

                try {
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    // Saves the quiz's own metadata first, inserting or updating its
                    // coaching_weekly_quiz row and clearing is_delete, whether or not any
                    // questions follow.
                    SaveQuizListInDatabase(jsonObject.getJSONObject("message"));


                    String parentQuizId = "";
                    if(jsonObject.getJSONObject("message").has("parent_quiz_id"))
                        parentQuizId = jsonObject.getJSONObject("message").getString("parent_quiz_id");

                    // A parent id longer than 5 characters makes the parent quiz the source of the
                    // questions: "" or "abc" keep this quiz's own response, while a 24-character
                    // id triggers a second request.
                    if(parentQuizId.length() > 5){
                        baseUrl = "http://" + context.getResources().getString(R.string.path) + "/coaching/batch/quiz/get";
                        postDataParams = new HashMap<String, String>();
                        postDataParams.put("quiz_id", parentQuizId);
                        jsonContent = ConnectionHelper.performPostCall(baseUrl, postDataParams);
                    }

                    // Reparses whichever body holds the questions; without a parent this reparses
                    // the same content.
                    jsonObject = new JSONObject(jsonContent);

                    // The status checked is that of the question source, so a failed parent
                    // request stores no questions even though the metadata was already saved.
                    if (jsonObject.getString("status").equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONObject("message").getJSONArray("questions");
                        // Local numbering starts at 1 and rises by one per stored question, giving
                        // local_id 1, 2, 3 in server order.
                        double question_num = 1;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject questionJson = jsonArray.getJSONObject(i);
                            try {
                                String insertQuery = "INSERT INTO  weekly_quiz_question ( quiz_id,direction,question,option_a,option_b,option_c,option_d,option_e,description,ans,second_direction,second_question,second_option_a,second_option_b,second_option_c,second_option_d,second_option_e,second_description,attampted,owner,question_id,local_id, time_spent, section_id,section_name,topic_id,topic_name,difficulty,is_favourite) " +
                                        "VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?,?,?,?,?)";

                                SQLiteStatement statement = database.compileStatement(insertQuery);

                                // Questions are stored under Quiz_id even when taken from the
                                // parent, so the count check and is_downloaded refer to this quiz.
                                statement.bindString(1,Quiz_id);

                                if(questionJson.has("direction"))
                                    statement.bindString(2,questionJson.getString("direction"));
                                else
                                    statement.bindString(2,"");

                                statement.bindString(3, questionJson.getString("question"));
                                // option1 to option4 are required and fill option_a to option_d;
                                // option5 is optional and defaults to empty.
                                statement.bindString(4, questionJson.getString("option1"));
                                statement.bindString(5, questionJson.getString("option2"));
                                statement.bindString(6, questionJson.getString("option3"));
                                statement.bindString(7, questionJson.getString("option4"));

                                if(questionJson.has("option5"))
                                    statement.bindString(8, questionJson.getString("option5"));
                                else
                                    statement.bindString(8, "");

                                // answerDesc and answer are required; a missing one throws and
                                // triggers the cleanup in the catch below.
                                statement.bindString(9, questionJson.getString("answerDesc"));
                                statement.bindString(10, questionJson.getString("answer"));

                                if(questionJson.has("second_direction"))
                                    statement.bindString(11,questionJson.getString("second_direction"));
                                else
                                    statement.bindString(11,"");


                                if(questionJson.has("second_question"))
                                    statement.bindString(12, questionJson.getString("second_question"));
                                else
                                    statement.bindString(12, "");

                                if(questionJson.has("second_option1"))
                                    statement.bindString(13, questionJson.getString("second_option1"));
                                else
                                    statement.bindString(13, "");

                                if(questionJson.has("second_option2"))
                                    statement.bindString(14, questionJson.getString("second_option2"));
                                else
                                    statement.bindString(14, "");

                                if(questionJson.has("second_option3"))
                                    statement.bindString(15, questionJson.getString("second_option3"));
                                else
                                    statement.bindString(15, "");

                                if(questionJson.has("second_option4"))
                                    statement.bindString(16, questionJson.getString("second_option4"));
                                else
                                    statement.bindString(16, "");

                                if(questionJson.has("second_option5"))
                                    statement.bindString(17, questionJson.getString("second_option5"));
                                else
                                    statement.bindString(17, "");

                                if(questionJson.has("second_answerDesc"))
                                    statement.bindString(18, questionJson.getString("second_answerDesc"));
                                else
                                    statement.bindString(18, "");



                                // A new question starts unattempted with no time spent.
                                statement.bindDouble(19, 0);
                                // owner and question_id are required; question_id is also the key
                                // the switch-time updates match on.
                                statement.bindString(20, questionJson.getString("owner"));
                                statement.bindString(21, questionJson.getString("question_id"));
                                statement.bindDouble(22, question_num);
                                statement.bindDouble(23, 0);

                                // topic.id and topic.name fill section_id and section_name, while
                                // topic.sub_topic_id and topic.sub_topic_name fill topic_id and
                                // topic_name. Without a topic object all four are empty.
                                if (questionJson.has("topic")) {
                                    statement.bindString(24, questionJson.getJSONObject("topic").getString("id"));
                                } else {
                                    statement.bindString(24, "");
                                }

                                if (questionJson.has("topic")) {
                                    statement.bindString(25, questionJson.getJSONObject("topic").getString("name"));
                                } else {
                                    statement.bindString(25, "");
                                }

                                if (questionJson.has("topic") && questionJson.getJSONObject("topic").has("sub_topic_id")) {
                                    statement.bindString(26, questionJson.getJSONObject("topic").getString("sub_topic_id"));
                                } else {
                                    statement.bindString(26, "");
                                }

                                if (questionJson.has("topic") && questionJson.getJSONObject("topic").has("sub_topic_name")) {
                                    statement.bindString(27, questionJson.getJSONObject("topic").getString("sub_topic_name"));
                                } else {
                                    statement.bindString(27, "");
                                }

                                // Difficulty defaults to "Medium" when the question has none.
                                if(questionJson.has("difficulty"))
                                    statement.bindString(28, questionJson.getString("difficulty"));
                                else
                                    statement.bindString(28, "Medium");


                                statement.bindDouble(29, 0);
                                question_num++;
                                statement.execute();
                                statement.clearBindings();
                                statement.close();

                                // Counts only the questions inserted in this run, which decides
                                // whether the quiz is marked downloaded below.
                                currentQuestionCount++;

                            } catch (Exception e) {
                                // A question that cannot be stored leaves the quiz not downloaded, so it is
                                // fetched again.
                                database.execSQL("delete from weekly_quiz_question where quiz_id = ?", new Object[]{String.valueOf(Quiz_id)});
                                currentQuestionCount = 0;
                                break;
                            }
                        }

                        //Insert Switch Times in Database
                        try {

                            // Switch times are applied after all inserts and matched by quiz_id
                            // and question_id, so entries naming a question that was not stored
                            // update nothing. This also runs after a failed insert, when the rows
                            // are already deleted, and then changes nothing.
                            if(jsonObject.getJSONObject("message").has("primary_switch_time")) {
                                for (int i = 0; i < jsonObject.getJSONObject("message").getJSONArray("primary_switch_time").length(); i++) {
                                    JSONObject switchTime = jsonObject.getJSONObject("message").getJSONArray("primary_switch_time").getJSONObject(i);
                                    String updateSwitchTime = "UPDATE weekly_quiz_question  set primary_switch_time =? where quiz_id = ? and question_id = ?";
                                    SQLiteStatement statement = database.compileStatement(updateSwitchTime);

                                    // Each entry needs a numeric time and a question_id; a bad
                                    // entry ends this list, but the secondary list below has its
                                    // own try and still runs.
                                    statement.bindDouble(1,switchTime.getDouble("time"));
                                    statement.bindString(2, String.valueOf(Quiz_id));
                                    statement.bindString(3, switchTime.getString("question_id"));

                                    statement.execute();
                                    statement.clearBindings();
                                    statement.close();
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        try {
                            // Same handling as the primary list, written to secondary_switch_time.
                            if(jsonObject.getJSONObject("message").has("secondary_switch_time")) {
                                for (int i = 0; i < jsonObject.getJSONObject("message").getJSONArray("secondary_switch_time").length(); i++) {
                                    JSONObject switchTime = jsonObject.getJSONObject("message").getJSONArray("secondary_switch_time").getJSONObject(i);
                                    String updateSwitchTime = "UPDATE weekly_quiz_question  set secondary_switch_time =? where quiz_id = ? and question_id = ?";
                                    SQLiteStatement statement = database.compileStatement(updateSwitchTime);

                                    statement.bindDouble(1,switchTime.getDouble("time"));
                                    statement.bindString(2, String.valueOf(Quiz_id));
                                    statement.bindString(3, switchTime.getString("question_id"));

                                    statement.execute();
                                    statement.clearBindings();
                                    statement.close();
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                } catch (Exception ex) {
                }
            } catch (Exception e) {
            }
        }

        // Zero questions, whether from an empty questions array, a failed request or a rolled-back
        // insert, leaves is_downloaded at 0.
        if(currentQuestionCount > 0) {
            //Mark is downloaded as downloaded.
            String markDownloaded = "update coaching_weekly_quiz  set is_downloaded = 1 where quiz_id = ?";
            database.execSQL(markDownloaded, new Object[]{String.valueOf(Quiz_id)});
        }
    }

    /**
     * Maps a three-letter language code to its display name. Any code not listed, including
     * upper-case forms, falls back to English, and a null code throws NullPointerException from
     * the string switch.
     */
    private String getFullName(String shortName){
        switch(shortName){
            case "hin":
                return "Hindi";
            case "eng" :
                return "English";
            case "kan" :
                return "Kannada";
            case "mar" :
                return "Marathi";
            default:
                return "English";
        }
    }

    /**
     * Queues the list refresh and then the details download. With useThreadPool true on API 11 and
     * later, both go on QUIZ_EXECUTOR, whose single thread starts the details task only after the
     * list task ends. When shouldShowDialog is true, each task shows its own dialog.
     */
    public void DownloadAllWeeklyTestDetails(final Boolean shouldShowDialog,final  Boolean useThreadPool) {
        DownloadAllWeeklyQuizList(shouldShowDialog,useThreadPool);

        // The String progress type carries the text that replaces the dialog message for each
        // quiz.
        class DownloadTask extends AsyncTask<Void, String, String> {
            ProgressDialog Asycdialog = new ProgressDialog(context);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Asycdialog.setMessage("\nGetting Test Details details ....");
                Asycdialog.setCancelable(false);
                if(shouldShowDialog)
                    Asycdialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {

                // unlocked is compared as text with 'true', which matches the string stored from
                // the server. Rows already downloaded are skipped, so a rerun fetches only quizzes
                // still missing questions, in ascending quiz_id order.
                String queryQuizzes = "SELECT quiz_id,quiz_name from coaching_weekly_quiz where exam_id = ? and  unlocked = 'true' and is_downloaded = 0 order by quiz_id ASC";
                Cursor cursor = database.rawQuery(queryQuizzes, new String[]{String.valueOf(exam_id)});
                // looping through all rows and downloading each quiz
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    do {
                        String quiz_id_take_test = cursor.getString(0);

                        // publishProgress hands the quiz name to onProgressUpdate on the UI
                        // thread, which replaces the dialog text.
                        publishProgress("Downloading "+cursor.getString(1)+" Details...");

                        // Quizzes download one after another on this task's thread, and the cursor
                        // stays open across each quiz's network calls.
                        DownloadSingleQuizinBackground(quiz_id_take_test);
                    }
                    while (cursor.moveToNext());
                }
                // Closed only after the last quiz; a throw from the loop would skip this close.
                cursor.close();

                return "";
            }

            @Override
            protected void onProgressUpdate(String... text) {
                super.onProgressUpdate(text);
                // Only the first string is used; each call overwrites the previous message.
                Asycdialog.setMessage(text[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Asycdialog.cancel();
            }
        }
        DownloadTask downloadTask = new DownloadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && useThreadPool)
            downloadTask.executeOnExecutor(QUIZ_EXECUTOR);
        else
            downloadTask.execute();

    }

    /**
     * Set in the constructor from DatabaseHelper.getInstance; every read and write in the class
     * goes through it.
     */
    private SQLiteDatabase database;
}
