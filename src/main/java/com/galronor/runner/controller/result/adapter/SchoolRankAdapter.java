/*
 * Adapts a list of ResultInfo to school ranking rows showing rank, school name and distance in km,
 * keeping a SchoolRankView holder in each row's tag. The rank comes from the row's position, and
 * the first three rows show a drawable in place of the number.
 */
package com.galronor.runner.controller.result.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galronor.runner.R;
import com.galronor.runner.model.ResultInfo;

import java.util.ArrayList;

public class SchoolRankAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ResultInfo> list = new ArrayList<ResultInfo>();

	public SchoolRankAdapter(Context context, ArrayList<ResultInfo> list){
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference only; a notifyDataSetChanged call is needed to redraw.
	 */
	public void setList(ArrayList<ResultInfo> list){
		this.list = list;
	}

	@Override
	public int getCount() {
		// Null, the state before the first school response, counts as no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultInfo s = list.get(position);
		SchoolRankView sv;
		// Child views are looked up only when a row is inflated, and are reused from the tag
		// afterwards.
		if(convertView == null){
			sv = new SchoolRankView();
			convertView = LayoutInflater.from(context).inflate(R.layout.school_rank_item, parent, false);
			sv.tvRank = convertView.findViewById(R.id.tvRank);
			sv.tvSchool = convertView.findViewById(R.id.tvSchool);
			sv.tvScore = convertView.findViewById(R.id.tvScore);
			convertView.setTag(sv);
		}else
			sv = (SchoolRankView)convertView.getTag();

		sv.tvRank.setText((position + 1) + "");
		// Each branch sets both background and text because recycled rows carry the last row's
		// values; e.g. position 4 gets the base colour and "5".
		switch (position) {
		case 0:
			sv.tvRank.setBackgroundResource(R.drawable.rank_fist);
			sv.tvRank.setText("");
			break;
		case 1:
			sv.tvRank.setBackgroundResource(R.drawable.rank_second);
			sv.tvRank.setText("");
			break;
		case 2:
			sv.tvRank.setBackgroundResource(R.drawable.rank_third);
			sv.tvRank.setText("");
			break;
		default:
			sv.tvRank.setBackgroundResource(R.color.baseColor);
			sv.tvRank.setText((position + 1) + "");
			break;
		}
		sv.tvSchool.setText(s.getSchool());
		sv.tvScore.setText(s.getMykm() + "km");
		return convertView;
	}

	class SchoolRankView{//布局view
		TextView tvRank,tvSchool,tvScore;
	}

}
