/*
 * Backs an expandable list of per-topic results. Each group is a TopicDetails whose values map
 * gives the topic, the section and the answer counts, and whose child maps each describe one
 * question. getGroupView shows the counts as text, a two-layer progress bar and a numbered icon,
 * and getChildView shows the question as HTML with its time and a status-coloured number badge.
 * updateAdapter swaps in a new list and refreshes the view, and both view builders recycle rows
 * through holder objects kept on view tags.
 */
package com.dravaza.csat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class TopicAnalysisExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * These fields only hold whichever holder was bound last; each row's own holder lives on its
     * view tag.
     */
    ViewHolderChild holder;
    ViewHolderListHeader holderListHeader;
    ImageView thumb_image;
    /**
     * Must be set, by the two-argument constructor or by updateAdapter, before the list asks for
     * counts.
     */
    ArrayList<TopicDetails> detailsArrayList = null;
    Activity act;
    LayoutInflater inflater;

    public TopicAnalysisExpandableAdapter() {
        super();
    }

    public TopicAnalysisExpandableAdapter(Activity act, ArrayList<TopicDetails> detailsArrayList) {
        this.detailsArrayList = detailsArrayList;
        this.act = act;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list reference rather than its contents and then notifies, so the caller's new
     * list becomes the adapter's source.
     */
    public void updateAdapter(ArrayList<TopicDetails> detailsArrayList)
    {
        this.detailsArrayList = detailsArrayList;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Ids are plain positions and hasStableIds is false, so ids do not follow a row across
     * updateAdapter.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    @SuppressLint("NewApi")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.topic_analysis_child_row, null);
            holder = new ViewHolderChild();
            holder.tv_number = (CircularTextView) convertView.findViewById(R.id.tv_number);
            holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChild) convertView.getTag();
        }
        // Integer.valueOf throws unless row_id is a decimal integer string; the question text is
        // parsed as HTML, so tags in it render as formatting.
        int row_id = Integer.valueOf(detailsArrayList.get(groupPosition).getChildValuesHashmapArray().get(childPosition).get("row_id"));
        holder.tv_question.setText(Html.fromHtml(detailsArrayList.get(groupPosition).getChildValuesHashmapArray().get(childPosition).get("question")));
        int time = 0;
        try {
            // The child time is divided by 1000 with integer division, so "7800" gives 7; a
            // missing or non-numeric time leaves 0, shown as "0 Sec".
            time = Integer.parseInt(detailsArrayList.get(groupPosition).getChildValuesHashmapArray().get(childPosition).get("time")) / 1000;
        } catch (Exception e) {
        }
        holder.tv_time.setText(time + " Sec");
        String status = detailsArrayList.get(groupPosition).getChildValuesHashmapArray().get(childPosition).get("status");
        holder.tv_status.setText(status);
        holder.tv_number.setText(detailsArrayList.get(groupPosition).getChildValuesHashmapArray().get(childPosition).get("question_id"));
        // Correct and Wrong each fill the badge with their own colour behind white text, while
        // Skipped uses a white fill with a coloured outline and text and gives the status label a
        // separate colour.
        if (status.equals("Correct")) {

            holder.tv_number.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tv_number.setSolidColor("#8bc34a");
            holder.tv_number.setStrokeWidth(1);
            holder.tv_number.setStrokeColor("#8bc34a");
            holder.tv_status.setTextColor(Color.parseColor("#8bc34a"));

        }
        if (status.equals("Wrong")) {
            holder.tv_number.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tv_number.setSolidColor("#ff934b");
            holder.tv_number.setStrokeWidth(1);
            holder.tv_number.setStrokeColor("#ff934b");
            holder.tv_status.setTextColor(Color.parseColor("#ff934b"));
        }
        if (status.equals("Skipped")) {
            holder.tv_number.setTextColor(Color.parseColor("#0287c3"));
            holder.tv_number.setSolidColor("#FFFFFF");
            holder.tv_number.setStrokeWidth(1);
            holder.tv_number.setStrokeColor("#0287c3");
            holder.tv_status.setTextColor(Color.parseColor("#696969"));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return detailsArrayList.get(groupPosition).getChildValuesHashmapArray().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return detailsArrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.topic_analysis_header_row, null);
            holderListHeader = new ViewHolderListHeader();
            holderListHeader.tv_topic = (TextView) view.findViewById(R.id.tv_topic);
            holderListHeader.list_image = (ImageView) view.findViewById(R.id.list_image);
            holderListHeader.tv_subtopic = (TextView) view.findViewById(R.id.tv_subtopic);
            holderListHeader.tv_total_questions = (TextView) view.findViewById(R.id.tv_total_questions);
            holderListHeader.pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
            view.setTag(holderListHeader);
        } else {
            holderListHeader = (ViewHolderListHeader) view.getTag();
        }
        holderListHeader.tv_topic.setText(detailsArrayList.get(groupPosition).getValuesHashmap().get("topic_name"));
        holderListHeader.tv_subtopic.setText(detailsArrayList.get(groupPosition).getValuesHashmap().get("section_name"));
        holderListHeader.tv_total_questions.setText(detailsArrayList.get(groupPosition).getValuesHashmap().get("total_questions") + " " +
                "Questions");
        // All counts start at 0; any parse failure leaves both percentages at 0, and a zero total
        // skips the division.
        int total_correct = 0, total_wrong = 0, total_questions = 0, percent_correct = 0, percent_wrong = 0;
        try {
            total_questions = Integer.parseInt(detailsArrayList.get(groupPosition).getValuesHashmap().get("total_questions"));
            total_correct = Integer.parseInt(detailsArrayList.get(groupPosition).getValuesHashmap().get("total_correct"));
            total_wrong = Integer.parseInt(detailsArrayList.get(groupPosition).getValuesHashmap().get("total_wrong"));
            if (total_questions > 0) {
                // Integer division rounds the shares down: 13 correct and 5 wrong out of 20 give
                // 65 and 25, while 1 out of 3 gives 33.
                percent_correct = (total_correct * 100) / total_questions;
                percent_wrong = (total_wrong * 100) / total_questions;
            }
        } catch (Exception e) {
        }
        holderListHeader.pb_progress.setProgress(percent_correct);
        // The secondary layer runs to correct plus wrong, so in that example it reaches 90, the
        // band from 65 to 90 stands for wrong answers, and the rest stays unfilled.
        holderListHeader.pb_progress.setSecondaryProgress(percent_correct + percent_wrong);
        // Icons cycle through eleven drawables by row_id modulo 11: remainders 1 to 10 pick one to
        // ten and 0 picks eleven, so row_id 23 gives one and 22 gives eleven.
        int position = (Integer.valueOf(detailsArrayList.get(groupPosition).getValuesHashmap().get("row_id")) % 11);
        if (position == 10)
            holderListHeader.list_image.setImageResource(R.drawable.ten);
        if (position == 9)
            holderListHeader.list_image.setImageResource(R.drawable.nine);
        if (position == 8)
            holderListHeader.list_image.setImageResource(R.drawable.eight);
        if (position == 7)
            holderListHeader.list_image.setImageResource(R.drawable.seven);
        if (position == 6)
            holderListHeader.list_image.setImageResource(R.drawable.six);
        if (position == 5)
            holderListHeader.list_image.setImageResource(R.drawable.five);
        if (position == 4)
            holderListHeader.list_image.setImageResource(R.drawable.four);
        if (position == 3)
            holderListHeader.list_image.setImageResource(R.drawable.three);
        if (position == 2)
            holderListHeader.list_image.setImageResource(R.drawable.two);
        if (position == 1)
            holderListHeader.list_image.setImageResource(R.drawable.one);
        if (position == 0)
            holderListHeader.list_image.setImageResource(R.drawable.eleven);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children accept selection, so a child click listener set on the list can fire.
        return true;
    }

    static class ViewHolderListHeader {
        TextView tv_topic, tv_subtopic, tv_total_questions;
        ProgressBar pb_progress;
        ImageView list_image;

    }

    static class ViewHolderChild {
        CircularTextView tv_number;
        TextView tv_question, tv_time, tv_status;
    }
}
