/*
 * Shows a leaderboard of top scorers for one quiz, fetched from a server and interleaved with ad
 * placeholder rows. newInstance packs the quiz id, elapsed time, list type and quiz type into the
 * fragment arguments, and onCreate unpacks them into fields. onCreateView builds the list with a
 * header row and starts the first fetch; swipe-to-refresh repeats it. Each fetch posts its
 * parameters on a background thread, then on the main thread rebuilds the shared topic_data rows
 * and hands them to a new TopUsersAdapter, which draws user rows and ad rows with different
 * layouts.
 */
package com.dravaza.csat;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.dravaza.csat.apputils.ConnectionHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizResultTopUsers extends Fragment {

    private static final String SERVER_CAT_ID = "SERVER_CAT_ID";
    private static final String ELAPSED_TIME = "ELAPSED_TIME";
    private static final String LIST_TYPE = "LIST_TYPE";
    private static final String TYPE = "TYPE";
    RelativeLayout loadingPanel;
    TopUsersAdapter list_adapter;
    SharedPreferences sharepreference;
    /**
     * Default used only when no arguments are set; getTopUsers picks the endpoint from it.
     */
    String type = "current_affair";
    String quiz_id = "", list_type="";
    /**
     * Row being built in onPostExecute; each pass points it at a fresh map before adding it, so
     * rows already in topic_data never share a map.
     */
    HashMap<String, String> map = null;
    float density;
    /**
     * Rows behind the adapter; they are cleared and refilled in place on each fetch, so any
     * adapter built over this list sees the latest contents.
     */
    ArrayList<HashMap<String, String>> topic_data = new ArrayList<HashMap<String, String>>();
    private ListView listView;
    View view;
    SwipeRefreshLayout swiperefresh;
    Long elapsed_time;
    /**
     * Only the first fetch shows the loading panel; later fetches rely on the swipe spinner.
     */
    Boolean is_first_time_loading = true;
    ArrayList<NativeExpressAdView> adViews;

    public QuizResultTopUsers() {
    }


    /**
     * elapsed_time is stored as a string, and onCreate parses it back with Long.parseLong, so the
     * key must keep holding a decimal long.
     */
    public static QuizResultTopUsers newInstance(String server_cat_id, long elapsed_time, String list_type, String type) {
        QuizResultTopUsers fragment = new QuizResultTopUsers();
        Bundle args = new Bundle();
        args.putString(SERVER_CAT_ID, server_cat_id);
        args.putString(ELAPSED_TIME, String.valueOf(elapsed_time));
        args.putString(LIST_TYPE, list_type);
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: an empty quiz id and list type, and
        // type "current_affair".
        if (getArguments() != null) {
            quiz_id = getArguments().getString(SERVER_CAT_ID);
            elapsed_time = Long.parseLong(getArguments().getString(ELAPSED_TIME));
            list_type = getArguments().getString(LIST_TYPE);
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_current_affairs_result_top_users, container, false);
        sharepreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        listView = (ListView) view.findViewById(R.id.listView);
        loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        density = getResources().getDisplayMetrics().density;
        listView.post(new Runnable() {
            @Override
            public void run() {
                int w = listView.getWidth();
                int left = listView.getListPaddingLeft();
                int right = listView.getListPaddingRight();
                float density = QuizResultTopUsers.this.density;
            }
        });
        TextView headerLayout = new TextView(getActivity());
        headerLayout.setText(R.string.top_users_top);
        headerLayout.setBackgroundColor(Color.parseColor("#ffeb8e"));
        headerLayout.setPadding(10, 20, 10, 20);
        headerLayout.setTextColor(Color.parseColor("#6d6a6a"));
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The header is added as not selectable, so it takes no taps, and it moves every adapter
        // row down by one list position.
        listView.addHeaderView(headerLayout, null, false);
        // This runs before swiperefresh is looked up below, which works because onPostExecute is
        // posted to the main thread and cannot run until onCreateView has returned.
        getTopUsers();

        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTopUsers();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        FloatingActionButton fab_update = (FloatingActionButton) view.findViewById(R.id.fab_update);
        // Hidden from the start; its listener would repeat the same fetch as a swipe.
        fab_update.setVisibility(View.GONE);
        fab_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTopUsers();
            }
        });
        return view;
    }

    /**
     * Each call starts a new AsyncTask, and when that task finishes it rebuilds the whole list.
     */
    private void getTopUsers() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(is_first_time_loading)
                loadingPanel.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                String res = "";

                try {
                    String api_url="";
                    // The endpoint depends on the quiz type: mock_test and speed_test share one
                    // path, weekly_quiz uses the coaching path, and the host comes from the path
                    // string resource.
                    if(type.equals("current_affair"))
                         api_url = "http://" + getResources().getString(R.string.path) + "/current_affair/v2/perf/top";
                    else if(type.equals("mock_test") || type.equals("speed_test"))
                        api_url = "http://" + getResources().getString(R.string.path) + "/mock_test/perf/top";
                    else if(type.equals("weekly_quiz"))
                        api_url = "http://" + getResources().getString(R.string.path) + "/coaching/batch/quiz/result/top";
                    // The quiz id is sent under both id key names, together with the list type and
                    // a fixed number of "30".
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("curren_affair_id", String.valueOf(quiz_id));
                    map.put("quiz_id", String.valueOf(quiz_id));
                    map.put("list_type", list_type);
                    map.put("number", "30");
                    res = ConnectionHelper.performPostCall(api_url, map);
                    Log.e("Top Users Result ", res);
                } catch (Exception e) {
                }


                // Stays empty if the request throws; onPostExecute then fails to parse it, and the
                // outer catch leaves the list empty.
                return res;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Both loading indicators are cleared before parsing, so they stop even when the
                // response cannot be parsed.
                swiperefresh.setRefreshing(false);
                loadingPanel.setVisibility(View.GONE);
                is_first_time_loading=false;
                int count = 0;
                // Cleared before parsing, so a failed or non-success response shows an empty list
                // rather than stale rows.
                topic_data.clear();
                // Counts the ads inserted so far; ad_pos % 3 cycles the placeholders' adpos
                // through 0, 1 and 2.
                int ad_pos = 0;
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("success")) {
                        JSONArray responseArray=obj.getJSONArray("message");
                        // count is the number of rows added so far, so 10 entries come out as
                        // users 1–4, ad 0, users 5–7, ad 1, users 8–10. An ad is only placed when
                        // another entry follows, because the test runs at the start of an
                        // iteration.
                        for (int i = 0; i < responseArray.length(); i++) {
                            // If any lookup for an entry throws, that entry is skipped: no row is
                            // added and count does not advance, while later entries keep their
                            // index-based rank.
                            try {

                                // every fourth row is an ad placeholder; the user entry is retried on the next pass
                                if(count!=0 && count%4==0){
                                    HashMap<String ,String> map_ad=new HashMap<String, String>();
                                    map_ad.put("student_name","");
                                    map_ad.put("user_id", "");
                                    map_ad.put("score", "");
                                    map_ad.put("time", "");
                                    map_ad.put("accuracy", "");
                                    map_ad.put("user_rank", "");
                                    map_ad.put("is_this_me", "");
                                    // Ad rows carry empty strings for every user field;
                                    // TopUsersAdapter relies on the empty student_name to draw
                                    // them as ads.
                                    map_ad.put("adpos", String.valueOf(ad_pos%3));

                                    ad_pos++;
                                     i--;
                                     map=map_ad;
                                }else {
                                    JSONObject object = responseArray.getJSONObject(i);
                                    // Server time is divided by 1000 with integer division, so
                                    // "45300" becomes 45, which the adapter shows in seconds.
                                    int time = Integer.parseInt(object.getString("time")) / 1000;
                                    // The row is marked as the current user's when its student_id
                                    // equals the saved entity_id preference; the adapter
                                    // highlights rows marked 1.
                                    int is_this_me = object.getString("student_id").equals(sharepreference.getString("entity_id", "")) ? 1 : 0;
                                    map = new HashMap<String, String>();
                                    map.put("student_name", object.getString("student_name"));
                                    map.put("user_id", object.getString("student_id"));
                                    map.put("score", object.getString("score"));
                                    map.put("time", String.valueOf(time));
                                    map.put("accuracy", object.getString("accuracy"));
                                    // Rank comes from the entry index, not the row count, so ad
                                    // rows take up no ranks.
                                    map.put("user_rank", String.valueOf(i + 1));
                                    map.put("is_this_me", String.valueOf(is_this_me));
                                    // User rows carry adpos "0" as well; the adapter reads adpos
                                    // only on ad rows.
                                    map.put("adpos", "0");
                                }
                                count++;
                                topic_data.add(map);

                            } catch (Exception e) {
                            }
                        }

                    }

                    // Each fetch builds a new adapter over the same topic_data list and replaces
                    // the previous one.
                    list_adapter = new TopUsersAdapter(getActivity(), topic_data,adViews);
                    listView.setAdapter(list_adapter);
                    list_adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                    // topic_data was cleared above; the list shown must learn of it
                    if (list_adapter != null)
                        list_adapter.notifyDataSetChanged();
                }

            }

        }.execute(null, null, null);

    }
}
