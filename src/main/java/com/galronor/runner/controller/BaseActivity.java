/*
 * Screen base that fills the protected header fields from the current layout and attaches the two
 * header listeners. The back button finishes the screen, and the right button forwards to
 * rightClicked, which subclasses override. Because the lookup runs inside onCreate, a subclass
 * sees these fields only after its own call to super.onCreate.
 */
package com.galronor.runner.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galronor.runner.R;

import net.tsz.afinal.FinalActivity;

/**
 * Base of every screen. Subclasses set their layout before calling onCreate, which then binds the
 * common header; without a layout the header fields stay null.
 */
public class BaseActivity extends FinalActivity {

	protected Context context;
	protected Handler handler;
	protected View comm_header_rl;
	protected TextView title;
	protected Button backBtn;
	protected Button rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is kept as a Context so subclasses and anonymous listeners can reach it
		// without an outer-class reference.
		context = this;
		comm_header_rl = findViewById(R.id.comm_header_rl);
		title = findViewById(R.id.tvTitle);
		backBtn = findViewById(R.id.btnBack);
		rightBtn = findViewById(R.id.btnRight);
		// Layouts without a back or right button leave that field null, so a listener is attached
		// only when the view exists.
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (rightBtn != null) {
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightClicked(v);
				}
			});
		}
	}

	/**
	 * Does nothing by default, so the right button is inert until a subclass overrides this.
	 */
	public void rightClicked(View sender) {
	}
}
