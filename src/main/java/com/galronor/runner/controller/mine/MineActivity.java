/*
 * Screen titled "我" that shows the signed-in user's nickname and email from MyApplication.mainUser
 * and opens the profile, history and coupon screens from three rows. On creation it asks the
 * server with command "401" for a page URL and loads "adurl" into the WebView when "err" is 0,
 * otherwise it toasts the reply's "error" text. Request failures are ignored, and the back button
 * is hidden.
 */
package com.galronor.runner.controller.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galronor.runner.MyApplication;
import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {
	/**
	 * This field holds the activity itself and is what the profile click and the request below use
	 * as their context.
	 */
	private Context context = this;
	
	@ViewInject(id = R.id.tvUserNickname)
	TextView nicknameTv;
	@ViewInject(id = R.id.tvUserMail)
	TextView emailTv;
	
	@ViewInject(id = R.id.activity_wv)
	WebView webView;
	/**
	 * Each click string names a public handler method below, so renaming one side breaks the link.
	 */
	@ViewInject(click = "userClicked",id = R.id.rlUser)
	RelativeLayout userRl;
	@ViewInject(click = "historyClicked",id = R.id.rlHistory)
	RelativeLayout historyRl;
	@ViewInject(click = "couponClicked",id = R.id.rlCoupon)
	RelativeLayout couponRl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_layout);
		super.onCreate(savedInstanceState);
		title.setText("我");
		backBtn.setVisibility(View.GONE);
		setData();
		
		requestActivityUrl();
		
	}
	
	private void setData() {
		// With no signed-in user both labels keep their layout text.
		if(MyApplication.mainUser != null){
			nicknameTv.setText(MyApplication.mainUser.getNickname());
			emailTv.setText(MyApplication.mainUser.getEmail());
		}
	}
	
	public void userClicked(View sender) {
		startActivity(new Intent(context, ProfileActivity.class));
	}
	
	public void historyClicked(View sender) {
		startActivity(new Intent(this, HistoryActivity.class));
	}
	
	public void couponClicked(View sender) {
		startActivity(new Intent(this, CouponActivity.class));
	}

	private void requestActivityUrl() {

		Map<String,String> map = new HashMap<String, String>();
		map.put("cno","401");

		NetEngine.getInstance(context).requestServer2(map, new NetworkInterface() {

			@Override
			public void networkSucc(JSONObject response) {

				try {
					// A reply missing "err", "adurl" or "error" throws JSONException, which is
					// only printed.
					if(response.getInt("err") == 0){
                        // JavaScript and UTF-8 are set on the WebView before loadUrl so the loaded
                        // page renders with them.
                        webView.getSettings().setJavaScriptEnabled(true);
						webView.getSettings().setDefaultTextEncodingName("utf-8");
						webView.loadUrl(response.getString("adurl"));
					}else {
						Toast.makeText(MineActivity.this, response.getString("error"), Toast.LENGTH_LONG).show();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void networkErr(String error) {

			}
		});	

	}

}
