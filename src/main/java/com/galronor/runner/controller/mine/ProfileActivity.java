/*
 * Shows the signed-in user's details from MyApplication.mainUser and handles logout. Logout posts
 * command "105", and only on a successful reply does it wipe the stored preferences, clear
 * NetEngine's cookies, drop mainUser and open LoginActivity, finishing this screen. If the request
 * fails nothing changes and the user stays signed in.
 */
package com.galronor.runner.controller.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galronor.runner.MyApplication;
import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.common.LoginActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;
import com.galronor.runner.utils.SharedPreUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	
	@ViewInject(id = R.id.et_email)
	TextView emailTv;
	@ViewInject(id = R.id.tv_school)
	TextView schoolTv;
	@ViewInject(id = R.id.et_studentid)
	EditText studentidEt;
	@ViewInject(id = R.id.et_realname)
	EditText realnameEt;
	@ViewInject(id = R.id.et_phone)
	EditText phoneEt;
	@ViewInject(id = R.id.et_weight)
    TextView weightEt;
	@ViewInject(id = R.id.et_height)
	TextView heightEt;
	

	@ViewInject(click="logoutBtnClicked", id = R.id.btnExit)
	Button logoutBtn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_profile_layout);
		super.onCreate(savedInstanceState);
		title.setText("个人信息");
		initData();
	}

	private void initData() {
		// Without a signed-in user every field keeps its layout text.
		if(MyApplication.mainUser != null){
			emailTv.setText(MyApplication.mainUser.getEmail());
			schoolTv.setText(MyApplication.mainUser.getSchoolname());
			studentidEt.setText(MyApplication.mainUser.getSno());
			realnameEt.setText(MyApplication.mainUser.getRealname());
			phoneEt.setText(MyApplication.mainUser.getPhone());
			// Units are appended as text, e.g. a weight of 60 shows "60kg" and a height of 170
			// shows "170cm".
			weightEt.setText(MyApplication.mainUser.getWeight()+"kg");
			heightEt.setText(MyApplication.mainUser.getHeight()+"cm");
		}
	}
	
	public void logoutBtnClicked(View view) {
		
		Map<String,String> map = new HashMap<String, String>();
		// Any successful reply counts as logged out; the response body is never read.
		map.put("cno", "105");
		
		NetEngine.getInstance(context).requestServer2(map, new NetworkInterface() {
			
			@Override
			public void networkSucc(JSONObject response) {
			
				// Prefs, cookies and the signed-in user are cleared before LoginActivity starts, so
				// the next login begins without the old session.
				SharedPreUtils.clearSharePre(context, "runnner");
				NetEngine.getInstance(context).clearCookie();
				MyApplication.mainUser = null;
				startActivity(new Intent(context, LoginActivity.class));
				// finish removes this profile screen so going back from the login screen does not
				// return to it.
				finish();
			}
			
			@Override
			public void networkErr(String error) {

			}
		});	
	}
}
