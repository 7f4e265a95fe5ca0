/*
 * Opens and defines the app's single local SQLite database. initInstance or getInstance builds a
 * helper through the private constructor, asks it for a writable database, and keeps that handle
 * in a static field that later calls return unchanged. The first open on a device runs onCreate,
 * which issues one CREATE TABLE per schema string. When the stored version is below
 * DATABASE_VERSION, onUpgrade drops every table by name and rebuilds them through onCreate, so
 * local data does not survive a version change. The schema strings are read only by onCreate, so a
 * schema edit reaches existing installs only after a version bump.
 */
package com.dravaza.csat.apputils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every schema detail lives in this class. Because the constructor is private, callers outside it
 * get only the SQLiteDatabase handle from the static methods, never a helper instance.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String LOG = "DatabaseHelper";

    /**
     * The framework compares this with the version stored in the database file on open. A larger
     * value here calls onUpgrade: a file at 8 opened with 9 runs onUpgrade(db, 8, 9) and wipes
     * every table. A value lower than the stored one is not handled here, so the SQLiteOpenHelper
     * default onDowngrade applies, which throws.
     */
    private static final int DATABASE_VERSION = 9;
    /**
     * File name passed to the framework. Renaming it makes the helper open a new, empty database
     * and leaves the file under the old name untouched.
     */
    private static final String DATABASE_NAME = "dravaza_coaching";
    /**
     * Process-wide handle returned by getInstance. Nothing in this class sets it back to null, so
     * once assigned it stays the same object for the life of the process.
     */
    private static SQLiteDatabase databaseInstance = null;
    /**
     * Most tables key on a single TEXT column. SQLite rejects a second row with the same key
     * unless the caller picks a conflict strategy such as replace, so every writer must build the
     * key value the same way.
     */
    static final private String create_raw_topic_table = "CREATE TABLE raw_topics (topic_batch_id TEXT PRIMARY KEY, child_id TEXT , child_name TEXT, parent_id TEXT,parent_name TEXT, batch_id TEXT, is_available_in_lecture INTEGER, lecture_id TEXT)";
    static final private String create_lectures = "CREATE TABLE lectures ( lecture_id TEXT PRIMARY KEY, unlocked_status TEXT ,num_topics TEXT, num_quizs TEXT, lecture_name TEXT, num_topics_finish TEXT, num_quiz_finish TEXT, is_downloaded NUMERIC, batch_id TEXT,is_finished NUMERIC, is_finish_sent NUMERIC, tag TEXT, publish_date NUMERIC,is_free_lecture NUMERIC, is_delete NUMERIC )";
    static final private String create_articles = "CREATE TABLE articles_details ( batch_id TEXT, is_video_available NUMERIC, video_size NUMERIC, video_url TEXT, topic_lecture_id TEXT PRIMARY KEY , topic_id TEXT , lecture_id TEXT, topic_name TEXT, parent_name TEXT, parent_id TEXT, description TEXT,coaching_text TEXT, source TEXT, is_read NUMERIC, is_favourite NUMERIC,written_by TEXT, created_on TEXT, owner TEXT, is_visible NUMERIC)";
    /**
     * id INTEGER PRIMARY KEY makes id an alias of the SQLite rowid, so a row inserted with id left
     * null gets a free id assigned automatically. local_id is an ordinary column without that
     * behaviour.
     */
    static final private String create_quizes = "CREATE TABLE   quizzes_details (visited NUMERIC,  marked_review NUMERIC, id INTEGER PRIMARY KEY, local_id INTEGER, lecture_id TEXT, quiz_id TEXT,question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, ans TEXT, description TEXT, attampted NUMERIC, user_ans TEXT, is_favourite NUMERIC, time_spent NUMERIC, list_type TEXT,question_id TEXT, owner TEXT)";
    static final private String create_articles_list = "CREATE TABLE articles_list_temp (topic_lecture_id TEXT PRIMARY KEY, lecture_id TEXT, topic_id TEXT, topic_name TEXT,owner TEXT, batch_id TEXT , is_downloaded NUMERIC)";
    static final private String create_quizes_list = "CREATE TABLE quizzes_list ( lecture_id TEXT, quiz_id TEXT PRIMARY KEY, quiz_name TEXT, total_questions NUMERIC, downloaded_questions NUMERIC, completed_questions NUMERIC, accuracy NUMERIC, my_rank NUMERIC, total_users NUMERIC, attampted NUMERIC, time_spent NUMERIC,is_downloaded NUMERIC, num_right NUMERIC,num_wrong NUMERIC, num_skip NUMERIC, my_score NUMERIC)";
    static final private String create_batches_list = "CREATE TABLE batches_list (batch_id TEXT PRIMARY KEY, batch_name TEXT, institute_name TEXT, coaching_id TEXT, my_status TEXT, exam_name TEXT, exam_id TEXT,time TEXT, days TEXT, language TEXT, start_date TEXT, end_date TEXT, other_details TEXT,display_id TEXT, total_teacher NUMERIC,total_student NUMERIC, total_lecture NUMERIC, complete_lectures NUMERIC,total_week NUMERIC, lecture_per_week NUMERIC, batch_status TEXT, offline_batch TEXT, online_batch TEXT, total_notification NUMERIC, is_delete NUMERIC, batch_type TEXT, current_preparation NUMERIC, total_batch_item NUMERIC,finished_batch_item NUMERIC, next_exam_date NUMERIC, next_exam_detail TEXT, recent_activity_type TEXT,recent_activity_id TEXT, recent_activity_summary TEXT, recent_activity_user TEXT, recent_activity_time NUMERIC, stage_id TEXT)";
    /**
     * The key is batch_quiz_id, not quiz_id, so one quiz_id may appear in several rows with
     * different batch_id values as long as their batch_quiz_id values differ.
     */
    static final private String create_coaching_weekly_quiz = "CREATE TABLE coaching_weekly_quiz (batch_quiz_id TEXT PRIMARY KEY, quiz_name TEXT, total_questions INTEGER,downloaded_questions NUMERIC, completed_questions NUMERIC, accuracy INTEGER, my_rank NUMERIC, total_users NUMERIC, attampted NUMERIC, time_spent NUMERIC, quiz_id TEXT, batch_id TEXT, quiz_duration TEXT, extra_info TEXT,  right_question_weightage NUMERIC,wrong_question_weightage NUMERIC, unlocked TEXT,list_type TEXT, is_downloaded NUMERIC, rank_calculation_done TEXT, score TEXT,right_questions NUMERIC, wrong_questions NUMERIC, skip_questions NUMERIC, top_score TEXT,quiz_date NUMERIC,quiz_tag TEXT, slot_1_time NUMERIC, slot_2_time NUMERIC, cutoff_marks NUMERIC, num_right NUMERIC,num_wrong NUMERIC, num_skip NUMERIC, my_score NUMERIC, date NUMERIC, parent_quiz_id TEXT, primary_language TEXT, secondary_language TEXT, is_delete NUMERIC, publish_date NUMERIC, is_free_quiz NUMERIC, exam_id TEXT,stage_id TEXT, primary_video_url TEXT, secondary_video_url TEXT, is_rated NUMERIC,is_video_played NUMERIC, num_student_completed NUMERIC, number_of_students_enrolled NUMERIC, is_shared NUMERIC )";
    static final private String create_current_affairs_list = "CREATE TABLE current_affairs_list (batch_id TEXT, quiz_id TEXT PRIMARY KEY, language TEXT, quiz_name TEXT, date TEXT, long_date NUMERIC, total_questions INTEGER,downloaded_questions NUMERIC, completed_questions NUMERIC, accuracy INTEGER, my_rank NUMERIC, total_users NUMERIC, attampted NUMERIC, time_spent NUMERIC, list_type TEXT, is_downloaded NUMERIC, num_right NUMERIC,num_wrong NUMERIC, num_skip NUMERIC, my_score NUMERIC)";
    /**
     * This table has two uniqueness rules: id as rowid alias and question_id UNIQUE. A row that
     * clashes on either is rejected, so the same question_id cannot be stored twice even under
     * different quiz_id values.
     */
    static final private String weekly_quiz_question = "CREATE TABLE weekly_quiz_question (visited NUMERIC,  marked_review NUMERIC, id INTEGER PRIMARY KEY,local_id NUMERIC, question_id TEXT UNIQUE, owner TEXT, quiz_id TEXT,direction TEXT, question TEXT, option_a TEXT, option_b TEXT,option_c TEXT,option_d TEXT,option_e TEXT, description TEXT, second_direction TEXT, second_question TEXT, second_option_a TEXT, second_option_b TEXT,second_option_c TEXT,second_option_d TEXT,second_option_e TEXT, second_description TEXT, ans TEXT, attampted NUMERIC, user_ans TEXT, is_favourite NUMERIC, time_spent NUMERIC, list_type TEXT, total_option_a NUMERIC,total_option_b NUMERIC,total_option_c NUMERIC,total_option_d NUMERIC,total_correct NUMERIC, total_wrong NUMERIC, total_skipped NUMERIC, total_students NUMERIC, average_time_spent NUMERIC, my_status TEXT, total_time NUMERIC, total_attampt NUMERIC, section_id TEXT, section_name TEXT, topic_id TEXT, topic_name TEXT, difficulty TEXT,primary_switch_time NUMERIC, secondary_switch_time NUMERIC)";
    static final private String current_affairs_question = "CREATE TABLE current_affairs_question (visited NUMERIC,  marked_review NUMERIC, id INTEGER PRIMARY KEY,local_id NUMERIC, question_id TEXT, owner TEXT, quiz_id TEXT, question TEXT, option_a TEXT, option_b TEXT,option_c TEXT,option_d TEXT,ans TEXT,description TEXT, attampted NUMERIC, user_ans TEXT, is_favourite NUMERIC, time_spent NUMERIC, list_type TEXT, total_option_a NUMERIC,total_option_b NUMERIC,total_option_c NUMERIC,total_option_d NUMERIC,total_currect NUMERIC, total_wrong NUMERIC, total_skipped NUMERIC)";
    static final private String create_my_notifications_table = "CREATE TABLE my_notifications (notification_id TEXT PRIMARY KEY,batch_id TEXT, user_id TEXT, user_name TEXT, user_type TEXT, notification_subject TEXT, notification_type TEXT, updated_on NUMERIC, notification_data TEXT, priority NUMERIC, is_read NUMERIC)";
    /**
     * id is the key, so there is at most one last_sync value per id, and a writer that inserts
     * again for the same id must replace the existing row.
     */
    static final private String create_last_sync_table = "CREATE TABLE last_sync (id TEXT PRIMARY KEY, function_name TEXT, last_sync NUMERIC )";
    static final private String create_last_seen = "CREATE TABLE last_seen (id TEXT PRIMARY KEY, feed_id TEXT, last_seen NUMERIC )";
    /**
     * Same rowid-alias key as quizzes_details: each stored url and parameters pair gets its own id
     * when id is null. Identical pairs can therefore be stored more than once.
     */
    static final private String create_pending_post_calls = "CREATE TABLE pending_post_calls (id INTEGER PRIMARY KEY, url TEXT, parameters TEXT )";
    static final private String create_unfollow_topics = "CREATE TABLE unfollowed_topics (feed_id TEXT PRIMARY KEY, time TEXT )";
    static final private String create_courses_table = "CREATE TABLE courses (exam_id TEXT PRIMARY KEY, exam_name TEXT,sector_id TEXT,sector_name TEXT, language TEXT, batches INTEGER, next_event_time NUMERIC, next_event_description TEXT, is_delete INTEGER, is_public INTEGER, is_following INTEGER, is_sector_following INTEGER, is_exam_upcoming INTEGER,next_exam_date NUMERIC,next_exam_detail TEXT, is_exam_viewed NUMERIC,priority NUMERIC,notification_start NUMERIC, form_filing_end NUMERIC, is_notification_tentative NUMERIC )";
    static final private String create_message_table = "CREATE TABLE all_message (message_id TEXT PRIMARY KEY, receiver_id TEXT, receiver_name TEXT, receiver_status TEXT, my_status TEXT, sender TEXT, timestamp NUMERIC, text TEXT, socket_sent TEXT, is_seen TEXT)";
    static final private String create_monitor_table = "CREATE TABLE monitors (entity_batch_id TEXT PRIMARY KEY, entity_id TEXT, entity_name TEXT, batch_id TEXT)";
    static final private String create_messages = "CREATE TABLE messages (message_id_timestamp TEXT PRIMARY KEY, message_id TEXT, sender_id TEXT, chat_text TEXT,timestamp NUMERIC)";
    static final private String create_people_table = "CREATE TABLE peoples (user_batch_id TEXT PRIMARY KEY,people_type TEXT, user_id TEXT, user_name TEXT, user_mobile TEXT, user_email TEXT,batch_id TEXT,batch_name TEXT,status TEXT)";
    /**
     * saved_files and saved_files_temp declare the same columns in the same order, so rows can be
     * copied between them with INSERT ... SELECT * and no column list. Any column change must be
     * made to both strings to keep that true.
     */
    static final private String create_saved_files_table = "CREATE TABLE saved_files (file_id_type  TEXT PRIMARY KEY, file_id TEXT , file_type TEXT, file_content TEXT, updated_on TEXT, is_always_required TEXT, batch_id TEXT, downloaded_files TEXT)";
    static final private String create_saved_files_table_temp = "CREATE TABLE saved_files_temp (file_id_type  TEXT PRIMARY KEY, file_id TEXT , file_type TEXT, file_content TEXT, updated_on TEXT, is_always_required TEXT, batch_id TEXT, downloaded_files TEXT)";
    static final private String create_saved_feeds_table = "CREATE TABLE saved_feeds (feed_id TEXT PRIMARY KEY, unique_key TEXT , type_num TEXT, is_closed TEXT, createdOn NUMERIC, updatedOn TEXT, subject TEXT, image TEXT, num_answers TEXT, num_likes NUMERIC, latest_activity TEXT, title TEXT, batch_name TEXT, batch_id TEXT, notification_type TEXT, time TEXT, entity_name TEXT, entity_id TEXT, entity_type TEXT, notification_data TEXT, is_my_like TEXT, num_seen TEXT)";
    static final private String create_videos = "CREATE TABLE videos (video_id TEXT PRIMARY KEY, video_name TEXT , video_quality TEXT, video_size TEXT, is_downloaded INTEGER, download_location TEXT, is_downloading INTEGER, download_time TEXT, total_view INTEGER, total_rating INTEGER, total_votes INTEGER)";
    static final private String create_video_topic_map = "CREATE TABLE video_article_id_table (video_article_id TEXT PRIMARY KEY, video_id TEXT, article TEXT )";
    static final private String other_quiz_table = "CREATE TABLE other_quizzes (owner_quiz_id TEXT PRIMARY KEY, quiz_name TEXT, total_questions INTEGER,downloaded_questions NUMERIC, completed_questions NUMERIC, accuracy INTEGER, my_rank NUMERIC, total_users NUMERIC, attampted NUMERIC, time_spent NUMERIC, quiz_id TEXT, owner_id TEXT, quiz_duration TEXT, extra_info TEXT,  right_question_weightage NUMERIC,wrong_question_weightage NUMERIC, unlocked TEXT,list_type TEXT, is_downloaded NUMERIC, rank_calculation_done TEXT, quiz_tag TEXT, score TEXT,right_questions NUMERIC, wrong_questions NUMERIC, skip_questions NUMERIC, top_score TEXT, quiz_date NUMERIC, cutoff_marks NUMERIC, num_right NUMERIC,num_wrong NUMERIC, num_skip NUMERIC, my_score NUMERIC, parent_quiz_id TEXT, primary_language TEXT, secondary_language TEXT, is_delete NUMERIC, publish_date NUMERIC, is_free_quiz NUMERIC, exam_id TEXT,stage_id TEXT, primary_video_url TEXT, secondary_video_url TEXT, is_rated NUMERIC,is_video_played NUMERIC)";
    /**
     * Unlike weekly_quiz_question, id here is a plain INTEGER column and question_quiz_id is the
     * key. question_id still carries UNIQUE, so a question_id can appear only once across all
     * quizzes in this table.
     */
    static final private String other_quiz_questions_table = "CREATE TABLE other_quiz_question (visited NUMERIC,  marked_review NUMERIC, id INTEGER , question_quiz_id TEXT PRIMARY KEY, local_id NUMERIC, question_id TEXT UNIQUE, owner TEXT, quiz_id TEXT,direction TEXT, question TEXT, option_a TEXT, option_b TEXT,option_c TEXT,option_d TEXT,option_e TEXT, description TEXT, second_direction TEXT, second_question TEXT, second_option_a TEXT, second_option_b TEXT,second_option_c TEXT,second_option_d TEXT,second_option_e TEXT, second_description TEXT, ans TEXT, attampted NUMERIC, user_ans TEXT, is_favourite NUMERIC, time_spent NUMERIC, list_type TEXT, total_option_a NUMERIC,total_option_b NUMERIC,total_option_c NUMERIC,total_option_d NUMERIC,total_correct NUMERIC, total_wrong NUMERIC, total_skipped NUMERIC, total_students NUMERIC, average_time_spent NUMERIC, my_status TEXT, total_time NUMERIC, total_attampt NUMERIC, section_id TEXT, section_name TEXT, topic_id TEXT, topic_name TEXT, difficulty TEXT,primary_switch_time NUMERIC, secondary_switch_time NUMERIC)";
    /**
     * is_read is the only column in the whole schema with a DEFAULT. An insert that omits it
     * stores 0, while an omitted column anywhere else stores NULL.
     */
    static final private String article_list_table = "CREATE TABLE article_list_table( article_id_type TEXT PRIMARY KEY, article_id INTEGER ,article_type TEXT,  title TEXT, topic_name TEXT, image_url TEXT, date TEXT,short_summary TEXT, full_details TEXT, is_favourite INTEGER, is_downloaded INTEGER , is_read INTEGER DEFAULT 0,source TEXT, writer TEXT,writer_id TEXT, tags TEXT, tags_name TEXT, language TEXT)";
    static final private String educational_bank = "CREATE TABLE educational_bank( education_id TEXT Primary KEY, level NUMERIC, type TEXT, name TEXT, is_delete NUMERIC, is_selected NUMERIC)";
    static final private String educational_bank_courses = "CREATE TABLE educational_bank_courses(education_id TEXT, course_id TEXT Primary KEY, course_name TEXT,level NUMERIC, is_delete NUMERIC, is_selected NUMERIC, year_passout NUMERIC, percent_marks NUMERIC)";
    /**
     * The NUMERIC key is not a rowid alias, so the writer must supply it. NUMERIC affinity turns
     * the text '2' into the integer 2, so inserting level '2' and then level 2 clashes on one key.
     */
    static final private String education_qualification = "CREATE TABLE education_qualification (  education_level_number NUMERIC Primary KEY, education_level_string TEXT, education_stream TEXT, education_stream_id TEXT, education_course TEXT, education_course_id TEXT, education_marks NUMERIC, education_year NUMERIC)";
    static final private String eligible_jobs = "CREATE TABLE eligible_jobs ( post_id TEXT Primary KEY, post_name TEXT, exam_id TEXT, exam_name TEXT, category TEXT, profession TEXT, min_age NUMERIC, max_age NUMERIC, gender TEXT, min_salary NUMERIC, max_salary NUMERIC, residence_state TEXT, preparation NUMERIC,min_education_required NUMERIC,  is_delete NUMERIC, is_following NUMERIC, next_event_time NUMERIC, next_event_description TEXT)";
    static final private String overall_topics_analysis = "CREATE TABLE overall_topics_analysis ( topic_id TEXT Primary KEY, topic_name TEXT, section_id TEXT, section_name TEXT,  total_correct NUMERIC, total_wrong NUMERIC, total_skipped NUMERIC)";
    static final private String exam_topics_analysis = "CREATE TABLE exam_topics_analysis ( exam_topic_id TEXT Primary KEY, exam_id TEXT, topic_id TEXT, topic_name TEXT, parent_topic_id TEXT, type TEXT,weightage TEXT,  min_accuracy NUMERIC,  total_correct NUMERIC, total_wrong NUMERIC, total_skipped NUMERIC)";
    /**
     * The key is stage_id rather than exam_id, so one exam_id can have several rows, one per
     * stage.
     */
    static final private String followed_Exams = "CREATE TABLE followed_exams ( exam_id TEXT , exam_name TEXT, stage_id TEXT Primary KEY, stage_name TEXT, total_eligible_post NUMERIC, current_preparation NUMERIC, perfect_topics NUMERIC, average_topics NUMERIC, week_topics NUMERIC, is_delete NUMERIC)";
    /**
     * There is no primary key or unique column here, so repeated inserts of the same exam_id, date
     * and event_detail all stay as separate rows until a caller deletes them.
     */
    static final private String exam_upcoming_event = "CREATE TABLE exam_upcoming_event ( exam_id TEXT, date NUMERIC, event_detail TEXT)";
    static final private String my_contacts = "CREATE TABLE my_contacts ( entity_id TEXT Primary KEY, user_name TEXT, mobile TEXT)";
    static final private String current_affairs_pdf = "CREATE TABLE current_affairs_pdf (id TEXT, language TEXT, icon TEXT, title TEXT,  link TEXT Primary KEY, published_on NUMERIC, total_download NUMERIC, is_delete NUMERIC, is_download NUMERIC, link_type TEXT)";
    static final private String blog_articles_topics = "CREATE TABLE blog_articles_topics (language TEXT, subject TEXT, topic_id TEXT Primary KEY, topic_name TEXT,total_articles NUMERIC, topic_type TEXT, is_downloaded NUMERIC, downloaded_articles NUMERIC, priority NUMERIC)";
    /**
     * A key declared as numeric is not a rowid alias, because only the exact type INTEGER PRIMARY
     * KEY gets that. The writer must supply id here and in the blog_english_practice and
     * blog_practice_* tables, and a null id is not replaced by a generated value.
     */
    static final private String blog_articles_details = "CREATE TABLE blog_articles_details (language TEXT, subject TEXT, topic_id TEXT , topic_name TEXT, id numeric primary key, heading TEXT, details TEXT, is_read NUMERIC, is_favourite NUMERIC, priority NUMERIC)";
    static final private String blog_english_practice = "CREATE TABLE blog_english_practice (language TEXT, subject TEXT, topic_id TEXT , topic_name TEXT, id numeric primary key, local_language TEXT, english_language TEXT, is_read NUMERIC, is_favourite NUMERIC, priority NUMERIC)";
    /**
     * cached_data keys on url_parameters alone; url, parameters and result are ordinary columns.
     * Two rows may share a url as long as url_parameters differs.
     */
    static final private String cached_data = "CREATE TABLE cached_data (url TEXT, parameters TEXT, result TEXT, url_parameters TEXT Primary KEY, last_activity NUMERIC)";
    static final private String blog_recent_activity = "CREATE TABLE blog_recent_activity (type TEXT PRIMARY KEY, last_activity NUMERIC, language TEXT, notifications NUMERIC)";
    /**
     * date TEXT is the key, so there is one row per date string; numeric_date has no constraint of
     * its own.
     */
    static final private String daily_vocab_express = "CREATE TABLE daily_vocab_express (date TEXT PRIMARY KEY, numeric_date NUMERIC, words_id TEXT, seen_by NUMERIC, is_seen NUMERIC, url TEXT)";
    static final private String blog_practice_questions_section = "CREATE TABLE blog_practice_questions_section (id NUMERIC PRIMARY KEY, language TEXT, section_id TEXT, section_name TEXT, section_id_language TEXT, total_topics NUMERIC, total_questions NUMERIC, priority NUMERIC, read_questions NUMERIC)";
    static final private String blog_practice_questions_topic = "CREATE TABLE blog_practice_questions_topic (id NUMERIC PRIMARY KEY, language TEXT, section_id TEXT, topic_id TEXT, topic_name TEXT, topic_id_language TEXT, total_questions NUMERIC, priority NUMERIC , read_questions NUMERIC, downloaded_questions NUMERIC, offset NUMERIC, correct_answer NUMERIC)";
    static final private String blog_practice_questions = "CREATE TABLE blog_practice_questions (id NUMERIC PRIMARY KEY, question_id TEXT, section_id TEXT, topic_id TEXT, topic_name TEXT, language TEXT, direction TEXT, question TEXT, option_a TEXT, option_b TEXT, option_c TEXT, option_d TEXT, option_e TEXT, answer TEXT, description TEXT, difficulty TEXT,time_spent NUMERIC, attempted NUMERIC, is_favourite NUMERIC, my_answer TEXT )";
    static final private String ad_table = "CREATE TABLE ad_table( id INTEGER PRIMARY KEY, title TEXT, detail TEXT, image_url TEXT, action TEXT, url TEXT, priority INTEGER, deleted INTEGER)";
    /**
     * To add a table, put its string here, add a matching execSQL in onCreate and a matching DROP
     * in onUpgrade, and raise DATABASE_VERSION so existing installs run the upgrade.
     */
    static final private String server_batch_list = "CREATE TABLE server_batch_list (batch_id TEXT PRIMARY KEY, batch_name TEXT, is_delete NUMERIC, priority NUMERIC, premium_batch_id TEXT)";

    /**
     * Lazily opens the shared database. Calling it early moves the first-open work, including
     * onCreate or onUpgrade over all tables, to this point instead of the first getInstance call.
     * Later calls do nothing and ignore context.
     */
    static public void initInstance(Context context){
        if(databaseInstance == null){
            databaseInstance = new DatabaseHelper(context).getDatabase();
        }
    }

    /**
     * Returns the shared handle, opening it on first use through a new helper and getDatabase.
     * Only the first call's context is used; every later call returns the stored object whatever
     * context it passes.
     */
    static public SQLiteDatabase getInstance(Context context){
        if(databaseInstance == null){
            databaseInstance = new DatabaseHelper(context).getDatabase();
        }
        return databaseInstance ;
    }

    /**
     * null selects the default cursor factory. The name and version feed the framework's create
     * and upgrade checks on the first open.
     */
    private  DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The framework calls this when the database file is first opened and has no stored version,
     * and onUpgrade calls it after its drops. The framework wraps it in a transaction, so if any
     * statement throws, no table is kept and no version is recorded. No statement uses IF NOT
     * EXISTS, so running this over existing tables fails; onUpgrade depends on its drops running
     * first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(create_raw_topic_table);
        db.execSQL(create_lectures);
        db.execSQL(create_articles);
        db.execSQL(create_quizes);
        db.execSQL(create_articles_list);
        db.execSQL(create_quizes_list);
        db.execSQL(create_batches_list);
        db.execSQL(create_coaching_weekly_quiz);
        db.execSQL(weekly_quiz_question);
        db.execSQL(create_my_notifications_table);
        db.execSQL(create_last_sync_table);
        db.execSQL(create_current_affairs_list);
        db.execSQL(current_affairs_question);
        db.execSQL(create_last_seen);
        db.execSQL(create_pending_post_calls);
        db.execSQL(create_unfollow_topics);
        db.execSQL(create_courses_table);
        db.execSQL(create_message_table);
        db.execSQL(create_monitor_table);
        db.execSQL(create_messages);
        db.execSQL(create_people_table);
        db.execSQL(create_saved_files_table);
        db.execSQL(create_saved_feeds_table);
        db.execSQL(create_videos);
        db.execSQL(create_video_topic_map);
        db.execSQL(create_saved_files_table_temp);
        // These two tables mirror coaching_weekly_quiz and weekly_quiz_question, with keys
        // owner_quiz_id and question_quiz_id in place of batch_quiz_id and id.
        db.execSQL(other_quiz_table);
        db.execSQL(other_quiz_questions_table);
        db.execSQL(article_list_table);
        db.execSQL(educational_bank);
        db.execSQL(educational_bank_courses);
        db.execSQL(education_qualification);
        db.execSQL(eligible_jobs);
        db.execSQL(overall_topics_analysis);
        db.execSQL(exam_topics_analysis);
        db.execSQL(followed_Exams);
        db.execSQL(exam_upcoming_event);
        db.execSQL(my_contacts);
        db.execSQL(current_affairs_pdf);
        db.execSQL(blog_articles_topics);
        db.execSQL(blog_articles_details);
        db.execSQL(blog_english_practice);
        db.execSQL(cached_data);
        db.execSQL(blog_recent_activity);
        db.execSQL(daily_vocab_express);
        db.execSQL(blog_practice_questions_section);
        db.execSQL(blog_practice_questions_topic);
        db.execSQL(blog_practice_questions);
        db.execSQL(ad_table);
        db.execSQL(server_batch_list);
    }

    /**
     * Runs when DATABASE_VERSION is above the stored version. It ignores oldVersion and
     * newVersion, so every path, whether from 1 or from 8, ends in the same empty schema. All rows
     * are lost, including those in pending_post_calls and cached_data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DROP uses IF EXISTS, so an older file that never had a given table still upgrades
        // without error. Every table created in onCreate must be dropped here; otherwise the
        // onCreate that follows hits an existing table and the upgrade transaction rolls back.
        db.execSQL("DROP TABLE IF EXISTS raw_topics");
        db.execSQL("DROP TABLE IF EXISTS lectures");
        db.execSQL("DROP TABLE IF EXISTS articles_details");
        db.execSQL("DROP TABLE IF EXISTS quizzes_details");
        db.execSQL("DROP TABLE IF EXISTS articles_list_temp");
        db.execSQL("DROP TABLE IF EXISTS quizzes_list");
        db.execSQL("DROP TABLE IF EXISTS batches_list");
        db.execSQL("DROP TABLE IF EXISTS coaching_weekly_quiz");
        db.execSQL("DROP TABLE IF EXISTS weekly_quiz_question");
        db.execSQL("DROP TABLE IF EXISTS my_notifications");
        db.execSQL("DROP TABLE IF EXISTS last_sync");
        db.execSQL("DROP TABLE IF EXISTS current_affairs_list");
        db.execSQL("DROP TABLE IF EXISTS current_affairs_question");
        db.execSQL("DROP TABLE IF EXISTS last_seen");
        db.execSQL("DROP TABLE IF EXISTS pending_post_calls");
        db.execSQL("DROP TABLE IF EXISTS unfollowed_topics");
        db.execSQL("DROP TABLE IF EXISTS courses");
        db.execSQL("DROP TABLE IF EXISTS all_message");
        db.execSQL("DROP TABLE IF EXISTS monitors");
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS peoples");
        db.execSQL("DROP TABLE IF EXISTS saved_files");
        db.execSQL("DROP TABLE IF EXISTS saved_feeds");
        db.execSQL("DROP TABLE IF EXISTS videos");
        db.execSQL("DROP TABLE IF EXISTS video_article_id_table");
        db.execSQL("DROP TABLE IF EXISTS saved_files_temp");
        db.execSQL("DROP TABLE IF EXISTS other_quizzes");
        db.execSQL("DROP TABLE IF EXISTS other_quiz_question");
        db.execSQL("DROP TABLE IF EXISTS article_list_table");
        db.execSQL("DROP TABLE IF EXISTS educational_bank");
        db.execSQL("DROP TABLE IF EXISTS educational_bank_courses");
        db.execSQL("DROP TABLE IF EXISTS education_qualification");
        db.execSQL("DROP TABLE IF EXISTS eligible_jobs");
        db.execSQL("DROP TABLE IF EXISTS overall_topics_analysis");
        db.execSQL("DROP TABLE IF EXISTS exam_topics_analysis");
        // SQLite matches table names without regard to case, so this drops the followed_exams
        // table that onCreate creates.
        db.execSQL("DROP TABLE IF EXISTS followed_Exams");
        db.execSQL("DROP TABLE IF EXISTS exam_upcoming_event");
        db.execSQL("DROP TABLE IF EXISTS my_contacts");
        db.execSQL("DROP TABLE IF EXISTS current_affairs_pdf");
        db.execSQL("DROP TABLE IF EXISTS blog_articles_topics");
        db.execSQL("DROP TABLE IF EXISTS blog_articles_details");
        db.execSQL("DROP TABLE IF EXISTS blog_english_practice");
        db.execSQL("DROP TABLE IF EXISTS cached_data");
        db.execSQL("DROP TABLE IF EXISTS blog_recent_activity");
        db.execSQL("DROP TABLE IF EXISTS daily_vocab_express");
        db.execSQL("DROP TABLE IF EXISTS blog_practice_questions_section");
        db.execSQL("DROP TABLE IF EXISTS blog_practice_questions_topic");
        db.execSQL("DROP TABLE IF EXISTS blog_practice_questions");
        db.execSQL("DROP TABLE IF EXISTS ad_table");
        db.execSQL("DROP TABLE IF EXISTS server_batch_list");

        // Recreating after the drops gives the fresh schema. The framework records newVersion only
        // once this returns without an exception.
        onCreate(db);
    }

    /**
     * Only opens the database through the framework, which still runs onCreate or onUpgrade if
     * needed. It removes no rows or tables, and the returned handle is discarded.
     */
    public void resetDatabase(){
        this.getReadableDatabase();
    }

    /**
     * getReadableDatabase returns this helper's open connection when it already has one, so this
     * closes that same connection. Any later query through that handle fails because it is closed.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * getWritableDatabase opens the file for writing, creating or upgrading it first when needed,
     * and throws if it cannot be opened. initInstance and getInstance cache the result in
     * databaseInstance.
     */
    private SQLiteDatabase getDatabase(){
        return this.getWritableDatabase();
    }
}
