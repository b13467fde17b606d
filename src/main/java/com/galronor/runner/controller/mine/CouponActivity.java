/*
 * Shows the coupon page: on creation it asks the server with command "501" for a URL and loads it
 * into the WebView when the reply's "err" is 0, otherwise it toasts the reply's "error" text. A
 * failed request leaves the screen as laid out.
 */
package com.galronor.runner.controller.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity {

	@ViewInject(id = R.id.activity_wv)
	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_layout);
		super.onCreate(savedInstanceState);
		title.setText("优惠券");
		
		requestCouponsUrl();
	}

	private void requestCouponsUrl() {
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("cno","501");
		
		NetEngine.getInstance(context).requestServer2(map, new NetworkInterface() {
			
			@Override
			public void networkSucc(JSONObject response) {
				
				try {
					// A reply missing "err", "sdvurl" or "error" throws JSONException, which is
					// only printed, so nothing is shown.
					if(response.getInt("err") == 0){
						// JavaScript and UTF-8 are set on the WebView before loadUrl so the loaded
						// page renders with them.
						webView.getSettings().setJavaScriptEnabled(true);
						webView.getSettings().setDefaultTextEncodingName("utf-8");
						webView.loadUrl(response.getString("sdvurl"));	
					}else {
						Toast.makeText(CouponActivity.this, response.getString("error"), Toast.LENGTH_LONG).show();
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
