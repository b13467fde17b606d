/*
 * Adapts a list of ResultInfo to personal ranking rows showing rank, a fixed head image, name,
 * school and distance in km. The rank is the row's position plus one rather than a value from the
 * data, and the first three ranks are drawn in red. Rows reuse inflated views through a
 * PersonalRankView holder stored as the view's tag.
 */
package com.galronor.runner.controller.result.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galronor.runner.R;
import com.galronor.runner.model.ResultInfo;

import java.util.ArrayList;

public class PersonalRankAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ResultInfo> list = new ArrayList<ResultInfo>();

	public PersonalRankAdapter(Context context, ArrayList<ResultInfo> list){
		this.context = context;
		this.list = list;
	}

	/**
	 * 初始化list
	 * @param list
	 */
	public void setList(ArrayList<ResultInfo> list){
		// Only swaps the reference; the caller must call notifyDataSetChanged afterwards for the
		// list to redraw.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list, as passed before any data arrives, counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultInfo u = list.get(position);
		PersonalRankView pv;
		// New rows are inflated once and their child views cached in the tag, so recycled rows
		// skip the lookups.
		if(convertView == null){
			pv = new PersonalRankView();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_rank_item, parent, false);
			pv.tvRank = convertView.findViewById(R.id.tvRank);
			pv.ivHead = convertView.findViewById(R.id.ivHeadimage);
			pv.tvName = convertView.findViewById(R.id.tvName);
			pv.tvSchool = convertView.findViewById(R.id.tvSchool);
			pv.tvScore = convertView.findViewById(R.id.tvScore);
			convertView.setTag(pv);
		}else
			pv = (PersonalRankView)convertView.getTag();	

		pv.tvRank.setText((position + 1) + "");
		// Recycled views keep their previous colour, so every position sets one: positions 0 to 2
		// red, all others black.
		switch (position) {
		case 0:
			pv.tvRank.setTextColor(Color.argb(255, 255, 0, 0));
			break;
		case 1:
			pv.tvRank.setTextColor(Color.argb(255, 255, 0, 0));
			break;
		case 2:
			pv.tvRank.setTextColor(Color.argb(255, 255, 0, 0));
			break;
		default:
			pv.tvRank.setTextColor(Color.BLACK);
			break;
		}
		pv.ivHead.setImageResource(R.drawable.headimage);
		pv.tvName.setText(u.getName());
		pv.tvSchool.setText(u.getSchool());
		pv.tvScore.setText(u.getMykm() + "km");
		return convertView;
	}

	class PersonalRankView{//布局view
		ImageView ivHead;
		TextView tvRank,tvName,tvSchool,tvScore;
	}
}
