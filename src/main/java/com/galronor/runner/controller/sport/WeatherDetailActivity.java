/*
 * Sets the web layout and lets BaseActivity bind the header, then gives it a fixed title and loads
 * the intent's URL into a WebView with JavaScript turned on.
 */
package com.galronor.runner.controller.sport;

import android.os.Bundle;
import android.webkit.WebView;

import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Shows the page named by the intent's "url" extra (weather or news).
 */
public class WeatherDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.activity_wv)
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to run before super.onCreate, or the header lookup finds nothing and title is
		// null below.
		setContentView(R.layout.activity_weather_detail);
		super.onCreate(savedInstanceState);
		title.setText("详情");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
