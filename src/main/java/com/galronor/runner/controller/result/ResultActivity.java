/*
 * Shows the runner's rank within school and city, a personal ranking list and a paged school
 * ranking list. Each is filled from its own server request, which NetEngine.requestServer2 sends
 * with a distinct "cno" value. The rank summary and the personal list are requested once in
 * onCreate. The school list is requested the first time its tab is shown, and later pages come
 * from the XListView load-more callback. Paging state in offset, limit and hasNext is shared
 * between those callbacks and requestSchoolResultList, and the share button builds its text from
 * whatever the rank TextViews hold at that moment.
 */
package com.galronor.runner.controller.result;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;
import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;
import com.galronor.runner.controller.result.adapter.PersonalRankAdapter;
import com.galronor.runner.controller.result.adapter.SchoolRankAdapter;
import com.galronor.runner.model.ResultInfo;
import com.galronor.runner.utils.FileOperator;
import com.galronor.runner.utils.JsonTools;
import com.galronor.runner.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity {
	@ViewInject(id=R.id.tvSchoolTitle)
	TextView schoolTv;//高校
	@ViewInject(id=R.id.tvSchoolRank)
	TextView schoolRankTv;//高校排名
	@ViewInject(id=R.id.tvCityTitle)
	TextView cityTv;//城市
	@ViewInject(id=R.id.tvCityRank)
	TextView cityRankTv;//城市排名
	@ViewInject(id=R.id.btnPerson, click="personBtnClicked")
	Button personBtn;//个人
	@ViewInject(id=R.id.btnSchool, click="schoolBtnClicked")
	Button schoolBtn;//学校
	@ViewInject(id=R.id.lvPersonalRank)
	ListView personalRankLv;//个人排行lv
	@ViewInject(id=R.id.lvSchoolRank)
	XListView schoolRankLv;//学校排行lv
	@ViewInject(id=R.id.llSchoolRank)
	LinearLayout schoolRankLl;//学校布局
	@ViewInject(id=R.id.llPersonalRank)
	LinearLayout personalRankLl;//个人布局
	
	private PersonalRankAdapter personalRankAdapter;//个人排名适配器
	private SchoolRankAdapter schoolRankAdapter;//学校排名适配器

	/**
	 * Counts the school rows already loaded; zero means the next response replaces the list
	 * instead of appending to it.
	 */
	private int offset = 0;//分页偏移量
	/**
	 * Used both to turn offset into a page number and to detect the last page, which is when a
	 * response holds fewer rows than this.
	 */
	private int limit = 10;//限制条数
	/**
	 * Once false, requestSchoolResultList sends nothing until onRefresh sets it back to true.
	 */
	private boolean hasNext = true;//是否可以翻页
	
	private ArrayList<ResultInfo> userDataArray;//用户数据
	/**
	 * Stays null until the first successful school response; schoolBtnClicked relies on that to
	 * request the list only once.
	 */
	private ArrayList<ResultInfo> schoolDataArray;//学校数据

	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_result_layout);
		super.onCreate(savedInstanceState);
		title.setText("成绩");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("分享");
		
		//是否显示更多
		schoolRankLv.setPullLoadEnable(true);
		schoolRankLv.setPullRefreshEnable(false);
		schoolRankLv.setXListViewListener(xRefreshLVListener);
		
		// Both lists are still null here; the adapters report a count of zero for null, so both
		// views start empty.
		personalRankAdapter = new PersonalRankAdapter(context, userDataArray);
		schoolRankAdapter = new SchoolRankAdapter(context, schoolDataArray);
		
		personalRankLv.setAdapter(personalRankAdapter);
		schoolRankLv.setAdapter(schoolRankAdapter);
		
		requestMineResult();
		
		requestSelfResultList();
		
		// Only requestSchoolResultList shows this dialog, and only when it is called from the
		// school tab click.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");
		
		//默认选中个人
		personBtnClicked(null);
	}
	
	@Override
	public void rightClicked(View sender) {
		super.rightClicked(sender);
		ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// Reads the displayed texts, so before requestMineResult succeeds the message carries
		// whatever the layout's text views start with.
		String content =  "我目前在"+schoolTv.getText().toString()+"的排名" +schoolRankTv.getText().toString()+"，在"+cityTv.getText().toString()+"高校里的排名" +cityRankTv.getText().toString()+"，小伙伴快来下载！";
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		//标题
		oks.setTitle("i酷跑－跑起来");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://app.mi.com/");
		// text是分享文本
		oks.setText(content);
		//设置图片位置
		oks.setImagePath(FileOperator.SDPATH + "/Runner/" + "icon.png");
		  
		// url是分享链接
		oks.setUrl("http://app.mi.com/");
		oks.setComment("评论");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://app.mi.com/");
		oks.setDialogMode();
		// 启动分享GUI
		oks.show(this);
	}
	
	
	/**
	 * 个人button点击时
	 * @param sender
	 */
	public void personBtnClicked(View sender){
		personalRankLl.setVisibility(View.VISIBLE);
		// Only visibility and button colours change; the personal list was already requested in
		// onCreate, so no request is made here.
		schoolRankLl.setVisibility(View.GONE);
			
		personBtn.setBackgroundResource(R.color.baseColor);
		schoolBtn.setBackgroundResource(R.color.lightgray);
	}
	
	/**
	 * 学校button点击时
	 * @param sender
	 */
	public void schoolBtnClicked(View sender){
		personalRankLl.setVisibility(View.GONE);
		schoolRankLl.setVisibility(View.VISIBLE);
			
		personBtn.setBackgroundResource(R.color.lightgray);
		schoolBtn.setBackgroundResource(R.color.baseColor);
		
		//只取一次
		if(schoolDataArray == null)
			requestSchoolResultList(true);
	}
	
	/**
	 * handleMessage handles no message types; the handler only posts the delayed runnables below
	 * on the thread that built the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
		
	};
	
	XListView.IXListViewListener xRefreshLVListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					// Restarting at offset zero and setting hasNext back to true makes the next
					// response replace the list with the first page.
					offset = 0;
					hasNext = true;
					requestSchoolResultList(false);
				}
			}, 50);		
		}
		
		@Override
		public void onLoadMore() {
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					// Resumes after the rows already held; with 20 rows and limit 10 the request
					// asks for page 3.
					offset = schoolDataArray == null ? 0 : schoolDataArray.size();
					requestSchoolResultList(false);
				}
			}, 50);	
		}
	};
	
	/**
	 * 请求个人成绩排行
	 */
	private void requestMineResult(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("cno", "301");
		
		NetEngine.getInstance(context).requestServer2(map, new NetworkInterface() {
			
			@Override
			public void networkSucc(JSONObject response) {
				try {
					// A nonzero "err" shows the server's "error" text instead; a missing field
					// throws JSONException, which is only printed.
					if(response.getInt("err") == 0){
						schoolTv.setText(response.getString("school"));
						schoolRankTv.setText(response.getString("schoolno"));
						cityTv.setText(response.getString("cityname"));
						cityRankTv.setText(response.getString("cityno"));
					}else{
						Toast.makeText(context, response.getString("error"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Network failures are ignored, leaving the rank views as they were.
			@Override
			public void networkErr(String error) {}
		});
	}
	
	/**
	 * 请求周边个人成绩排行
	 */
	private void requestSelfResultList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("cno", "302");
		
		NetEngine.getInstance(context).requestServer2(map, new NetworkInterface() {
			
			@Override
			public void networkSucc(JSONObject response) {
				try {
					// Besides "err" being zero, the reply must echo "cno" as 302; otherwise the
					// "error" text is shown.
					if(response.getInt("err") == 0 && response.getString("cno").equals("302")){
						userDataArray = JsonTools.gson.fromJson(response.getJSONArray("plist").toString(), new TypeToken<ArrayList<ResultInfo>>(){}.getType());
						// An empty or missing list leaves the adapter with its previous data.
						if(userDataArray != null && userDataArray.size() > 0){
							personalRankAdapter.setList(userDataArray);
							personalRankAdapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(context, response.getString("error"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void networkErr(String error) {}
		});
	}
	
	/**
	 * 请求学校成绩排行
	 */
	private void requestSchoolResultList(final boolean showProgress){
		// After the last page, the list's loading indicators are stopped without contacting the
		// server.
		if(!hasNext){
			onPLoad();
			return;
		}
		if(showProgress)
			dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("cno", "303");
		// Pages count from 1: offset 0 gives "pz" 1, and offset 10 gives 2.
		map.put("pz", (offset/limit + 1) + "");
		
		NetEngine.getInstance(context).requestServer2(map, new NetworkInterface() {
			
			@Override
			public void networkSucc(JSONObject response) {
				// The dialog and list indicators are cleared before parsing, so they are also
				// cleared when the response fails to parse or reports an error.
				if(showProgress)
					dialog.dismiss();
				onPLoad();
				try {
					if(response.getInt("err") == 0){
						if(schoolDataArray == null)
							schoolDataArray = new ArrayList<ResultInfo>();
						// Offset zero means a first load or a refresh, so earlier rows are dropped
						// before the new page is added.
						if(offset == 0)
							schoolDataArray.clear();
						ArrayList<ResultInfo> tempList = JsonTools.gson.fromJson(response.getJSONArray("slist").toString(), new TypeToken<ArrayList<ResultInfo>>(){}.getType());
						// A short page, e.g. 7 rows with limit 10, marks the end; later load-more
						// calls then send no request.
						if(tempList == null || tempList.size() < limit){
							hasNext = false;
						}
						schoolDataArray.addAll(tempList);
						schoolRankAdapter.setList(schoolDataArray);
						schoolRankAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(context, response.getString("error"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void networkErr(String error) {
				if(showProgress)
					dialog.dismiss();
				onPLoad();
			}
		});
	}
	
	/**
	 * Ends both the pull-refresh and load-more indicators of the school list; every path out of a
	 * school request calls it.
	 */
	private void onPLoad() {
		schoolRankLv.stopRefresh();
		schoolRankLv.stopLoadMore();
	}
}
