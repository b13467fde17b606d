/*
 * Binds a list of HistoryInfo records to rows of the record_item layout, showing end date,
 * distance, run time and calories. Rows are recycled: the first inflation stores the looked-up
 * child views in an RV holder set as the row's tag, and later calls reuse it. The list reference
 * is the caller's own, so changes the caller makes show after notifyDataSetChanged.
 */
package com.galronor.runner.controller.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.runner.R;
import com.galronor.runner.model.HistoryInfo;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HistoryInfo> list = new ArrayList<HistoryInfo>();

	public HistoryAdapter(Context context, ArrayList<HistoryInfo> list) {
		this.context = context;
		// Keeps whatever list the caller passes, even null, replacing the field's initial empty
		// list.
		this.list = list;
	}
	
	public void setList(ArrayList<HistoryInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view asks getView for no positions.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when rows move in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final HistoryInfo r = list.get(position);
		RV rv;
		if (convertView == null) {
			rv = new RV();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.record_item, parent, false);

			rv.tvDate = convertView.findViewById(R.id.tvRecordDate);	
			rv.llRecord = convertView.findViewById(R.id.llRecord);	
			rv.tvKm = convertView.findViewById(R.id.tvRecordKm);	
			rv.tvTime = convertView.findViewById(R.id.tvRecordTime);	
			rv.tvCal = convertView.findViewById(R.id.tvRecordCal);	
			rv.tvUpload = convertView.findViewById(R.id.tvRecordUpload);			

			convertView.setTag(rv);
		} else {
			// A recycled row is expected to carry the RV tag set when it was first inflated here.
			rv = (RV) convertView.getTag();
		}

		rv.tvDate.setText(r.getEnddate());
		// Joining with a string turns the value into text for setText.
		rv.tvKm.setText(r.getMyhistorykm() + "");
		rv.tvTime.setText(r.getRuntime());
		rv.tvCal.setText(r.getMycal() + "");
	
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only on first inflation; llRecord and
	 * tvUpload are looked up but not filled by getView.
	 */
	class RV {
	
		TextView tvDate;	
		LinearLayout llRecord;
		TextView tvKm;	
		TextView tvTime;	
		TextView tvCal;
		TextView tvUpload;
	}
}
