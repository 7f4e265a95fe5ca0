/*
 * Adapter that turns a list of maps into circular numbered cells, one per map, using the keys
 * "Number" for the label and "que_status" for a status code from 0 to 7 that picks the cell's
 * text, fill and stroke colors. Rows reuse recycled views through a ViewHolder kept in the view
 * tag.
 */
package com.dravaza.csat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

public class CustomAdapterNumbers extends BaseAdapter {
	ImageView thumb_image;

	List<HashMap<String, String>> dataCollection;
	ViewHolder holder;
	LayoutInflater inflater;
	public CustomAdapterNumbers () { }
	
	/**
	 * The inflater comes from the activity; the list is kept as given and read on every getView.
	 */
	public CustomAdapterNumbers(Activity activity, List<HashMap<String, String>> data) {
		dataCollection = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		return dataCollection.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView; 
		// Inflates only when there is no recycled view, and stores the holder in the tag so
		// recycled views skip findViewById.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.numbers_row, null);
			holder = new ViewHolder();
			holder.tvNumber = (CircularTextView) vi.findViewById(R.id.tv_number);


			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.tvNumber.setText(dataCollection.get(position)
				.get("Number"));

		// que_status is parsed with Integer.valueOf. Values outside 0 to 7 match no case and keep
		// whatever colors the view already had.
		switch (Integer.valueOf(dataCollection.get(position)
				.get("que_status"))) {
			// Codes 0, 1, 2, 5 and 6 give a filled cell with white text. Codes 3 and 7 give a
			// white cell with colored text and stroke. Code 4 gives green text on purple.
			case 0:
				holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
				holder.tvNumber.setSolidColor("#8bc34a");
				holder.tvNumber.setStrokeWidth(1);
				holder.tvNumber.setStrokeColor("#8bc34a");
				break;
			case 1:
				holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
				holder.tvNumber.setSolidColor("#ff934b");
				holder.tvNumber.setStrokeWidth(1);
				holder.tvNumber.setStrokeColor("#ff934b");
				break;
			case 2:
				holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
				holder.tvNumber.setSolidColor("#8863be");
				holder.tvNumber.setStrokeWidth(1);
				holder.tvNumber.setStrokeColor("#8863be");
				break;
			case 3:
				holder.tvNumber.setTextColor(Color.parseColor("#0287c3"));
				holder.tvNumber.setSolidColor("#FFFFFF");
				holder.tvNumber.setStrokeWidth(1);
				holder.tvNumber.setStrokeColor("#0287c3");
				break;

			case 4:
				holder.tvNumber.setTextColor(Color.parseColor("#8bc34a"));
				holder.tvNumber.setSolidColor("#8863be");
				holder.tvNumber.setStrokeWidth(1);
				holder.tvNumber.setStrokeColor("#8863be");
				break;
			case 5:
				holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
				holder.tvNumber.setSolidColor("#28b260");
				holder.tvNumber.setStrokeWidth(1);
				holder.tvNumber.setStrokeColor("#28b260");
				break;
			case 6:
				holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
				holder.tvNumber.setSolidColor("#ea3968");
				holder.tvNumber.setStrokeWidth(1);
				holder.tvNumber.setStrokeColor("#ea3968");
				break;

			case 7:
				holder.tvNumber.setTextColor(Color.parseColor("#b0b0b0"));
				holder.tvNumber.setSolidColor("#FFFFFF");
				holder.tvNumber.setStrokeWidth(1);
				holder.tvNumber.setStrokeColor("#b0b0b0");
				break;

		}

		return vi;
	}

	/**
	 * Caches the number view of an inflated row.
	 */
	static class ViewHolder {
		CircularTextView tvNumber;

	}
}
