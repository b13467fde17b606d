/*
 * Runs the registration screen. On create it requests the school list (cno "122") and fills the
 * spinner with a "请选择" prompt at position 0, followed by the school names. A spinner choice is
 * mapped back into schoolList to set selectedSchoolId. registerBtnClicked checks the fields in a
 * fixed order, stops at the first failure with a toast, and then sends the form with cno "104".
 * When err is 0, it saves the email and password under the "runnner" keys that LoginActivity reads
 * on resume, then opens LoginActivity and closes itself.
 */
package com.galronor.runner.controller.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;
import com.galronor.runner.model.SchoolInfo;
import com.galronor.runner.utils.JsonTools;
import com.galronor.runner.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{
	
	/**
	 * Each ViewInject annotation names the view id for its field; registerBtn also names
	 * registerBtnClicked as its click handler.
	 */
	@ViewInject(id = R.id.et_password) EditText pwdEt;
	@ViewInject(id = R.id.et_passwordsure) EditText pwd2Et;
	@ViewInject(id = R.id.spschool) Spinner schoolSp;
	@ViewInject(id = R.id.et_sno) EditText snoEt;
	@ViewInject(id = R.id.et_realname) EditText realnameEt;
	@ViewInject(id = R.id.et_email) EditText emailEt;
	@ViewInject(id = R.id.et_phone) EditText phoneEt;
	@ViewInject(id = R.id.et_weight) EditText weightEt;
	@ViewInject(id = R.id.et_height) EditText heightEt;
	@ViewInject(click="registerBtnClicked",id = R.id.btnRegister) Button registerBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		title.setText("注册");
		// The request is asynchronous, so the listener is set before any adapter exists; until the
		// reply arrives, schoolList is null and the spinner is empty.
		requestSchools();
		schoolSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// 第0项为“请选择”提示项
				if (schoolList != null) {
					// Position 0 is the prompt, so position p maps to schoolList index p-1; for
					// example, position 2 selects schoolList.get(1). While schoolList is null,
					// selectedSchoolId keeps its value.
					if (position != 0 && position <= schoolList.size()) {
						selectedSchoolId = schoolList.get(position - 1)
								.getSchoolid();
					} else {
						selectedSchoolId = null;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	/**
	 * Filled from the "colleges" array in the reply; null before the reply arrives.
	 */
	private ArrayList<SchoolInfo> schoolList;
	/**
	 * Null means no school is chosen; registerBtnClicked refuses to send in that case.
	 */
	private String selectedSchoolId;
	private Handler handler = null;
	private void requestSchools() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cno", "122");
		NetEngine.getInstance(context).requestServer2(map,
				new NetworkInterface() {

					@Override
					public void networkSucc(JSONObject jsonObject) {
						try {
							final int err = jsonObject.getInt("err");
							if (err == 0) {
								// getJSONArray throws if "colleges" is missing; the catch below
								// only logs it, and the spinner stays empty.
								JSONArray arrayJson = jsonObject
										.getJSONArray("colleges");
								schoolList = JsonTools.gson
										.fromJson(
												arrayJson.toString(),
												new TypeToken<ArrayList<SchoolInfo>>() {
												}.getType());
								if (schoolList != null) {
									// The prompt goes first, so entry i+1 holds school i, matching
									// the p-1 lookup in onItemSelected.
									List<String> tempArray = new ArrayList<String>();
									tempArray.add("请选择");
									for (int i = 0; i < schoolList.size(); i++) {
										tempArray.add(schoolList.get(i)
												.getName());
									}
									ArrayAdapter adapter = new ArrayAdapter(
											context,
											android.R.layout.simple_spinner_item,
											tempArray);
									schoolSp.setAdapter(adapter);
								}
							} else {
								// A nonzero err shows the server's "error" text; if that key is
								// missing, getString throws and the catch only logs it.
								Toast.makeText(context,
										jsonObject.getString("error"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure is silent; the spinner stays empty, so the school check in
					// registerBtnClicked always fails.
					@Override
					public void networkErr(String err) {
					}
				});
	}
	
	public void showChooseSchoolView(View sender){
	}
	
	/**
	 * Checks run in this order: email, password, confirmation, match, school, student number,
	 * name, phone, phone length, weight, height. The school check is the only one that does not
	 * move the focus. Phone length counts characters, so a 10-digit entry fails.
	 */
	public void registerBtnClicked(View sender){
		//如果用户名，密码输入框为空
		if (emailEt.getText().toString() == null
				|| emailEt.getText().toString().length() == 0) {
			Toast.makeText(context, "邮箱不能为空", Toast.LENGTH_LONG).show();
			emailEt.requestFocus();
			return;
		} else if (pwdEt.getText().toString() == null
				|| pwdEt.getText().toString().length() == 0) {
			Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
			pwdEt.requestFocus();
			return;
		} else if (pwd2Et.getText().toString() == null
				|| pwd2Et.getText().toString().length() == 0) {
			Toast.makeText(context, "密码确认不能为空", Toast.LENGTH_LONG).show();
			pwd2Et.requestFocus();
			return;
		} else if (!pwd2Et.getText().toString().equals(pwdEt.getText().toString())) {
			Toast.makeText(context, "两次密码不不一致", Toast.LENGTH_LONG).show();
			pwd2Et.requestFocus();
			return;
		}else if (selectedSchoolId == null
				|| selectedSchoolId.length() == 0) {
			Toast.makeText(context, "学校不能为空", Toast.LENGTH_LONG).show();
			return;
		} else if (snoEt.getText().toString() == null
				|| snoEt.getText().toString().length() == 0) {
			Toast.makeText(context, "学号不能为空", Toast.LENGTH_LONG).show();
			snoEt.requestFocus();
			return;
		} else if (realnameEt.getText().toString() == null
				|| realnameEt.getText().toString().length() == 0) {
			Toast.makeText(context, "姓名不能为空", Toast.LENGTH_LONG).show();
			realnameEt.requestFocus();
			return;
		} else if (phoneEt.getText().toString() == null || phoneEt.getText().toString().length() == 0) {
			Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_LONG).show();
			phoneEt.requestFocus();
			return;
		} else if (phoneEt.getText().toString().length() != 11) {
			Toast.makeText(context, "手机号码必须为11位", Toast.LENGTH_LONG).show();
			phoneEt.requestFocus();
			return;
		} else if (weightEt.getText().toString() == null
				|| weightEt.getText().toString().length() == 0) {
			Toast.makeText(context, "体重不能为空", Toast.LENGTH_LONG).show();
			weightEt.requestFocus();
			return;
		} else if (heightEt.getText().toString() == null
				|| heightEt.getText().toString().length() == 0) {
			Toast.makeText(context, "身高不能为空", Toast.LENGTH_LONG).show();
			heightEt.requestFocus();
			return;
		}
		
		// Values are sent untrimmed, and nickname and realname both take the name field.
		Map<String, String> map = new HashMap<String, String>();
			map.put("cno", "104");
			map.put("email", emailEt.getText().toString());
			map.put("phone", phoneEt.getText().toString());
			map.put("pwd", pwdEt.getText().toString());
			map.put("nickname", realnameEt.getText().toString());
			map.put("realname", realnameEt.getText().toString());
			map.put("schoolid", selectedSchoolId);
			map.put("sno", snoEt.getText().toString());
			map.put("weight", weightEt.getText().toString());
			map.put("height", heightEt.getText().toString());
			NetEngine.getInstance(context).requestServer2(map,
					new NetworkInterface() {

						@Override
						public void networkSucc(JSONObject jsonObject) {
							try {
								int err = jsonObject.getInt("err");
								if (err == 0) {
									// The email is saved as usr, so LoginActivity's onResume sends
									// it as usrinfo.
									SharedPreUtils.setSharePre(context, "runnner", "usr", 
											emailEt.getText().toString());
									SharedPreUtils.setSharePre(context, "runnner", "pwd", 
											pwdEt.getText().toString());
									// The new LoginActivity finds the saved keys on resume and
									// logs in at once; finish removes this screen from the back
									// stack.
									startActivity(new Intent(context, LoginActivity.class));
									finish();
								} else {
									Toast.makeText(context,
											jsonObject.getString("error"),
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// A network failure is silent: no toast, and the form stays as it is.
						@Override
						public void networkErr(String err) {

						}
					});
	}
}
