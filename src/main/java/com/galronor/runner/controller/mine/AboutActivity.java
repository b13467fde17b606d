/*
 * Screen that only runs BaseActivity's setup, setting no layout or title of its own, unlike its
 * sibling screens.
 */
package com.galronor.runner.controller.mine;

import android.os.Bundle;

import com.galronor.runner.controller.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

}
