/*
 * Runs the login screen. Each time the screen resumes, it refills the account and password fields
 * from the "runnner" shared preferences, and if an account is stored it logs in at once. A login
 * checks that both fields are filled, shows a progress dialog and sends usrinfo, pwd and cno
 * through NetEngine.requestServer2. When the reply's err is 0, it saves the trimmed credentials,
 * parses the whole reply into MyApplication.mainUser and replaces itself with MainTabActivity.
 * RegisterActivity writes the same preference keys, so a new account is logged in on the next
 * resume. sendPost separately posts a string on its own thread and only prints the reply.
 */
package com.galronor.runner.controller.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.galronor.runner.MyApplication;
import com.galronor.runner.R;
import com.galronor.runner.controller.BaseActivity;
import com.galronor.runner.controller.MainTabActivity;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;
import com.galronor.runner.model.UserInfo;
import com.galronor.runner.utils.JsonTools;
import com.galronor.runner.utils.SharedPreUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明: 用户登录类
 * 
 */
public class LoginActivity extends BaseActivity {

    /**
     * Both fields are looked up in initUI, so they are null until onCreate has run; onResume and
     * the login path both read them.
     */
    private EditText etUserId, etPassword;
    /**
     * Created on the first login attempt and reused after that; both network callbacks dismiss it.
     */
    public ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the BaseActivity fields title, backBtn and
        // rightBtn are used only after that call.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        title.setText("登录");
        backBtn.setVisibility(View.GONE); // 隐藏左边按钮
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("注册");
        // Android calls onCreate before onResume, so the fields read in onResume are already bound
        // here.
        initUI();

    }

    @Override
    protected void onResume() {
        // Both values come from the "runnner" preferences, saved after a successful login or
        // registration; after registering, usr holds the email, which is then sent as usrinfo.
        String usr = SharedPreUtils.getStrSharePre(context, "runnner", "usr");
        String pwd = SharedPreUtils.getStrSharePre(context, "runnner", "pwd");
        // Only the account is checked here; an empty stored password reaches loadNetData2, which
        // shows a toast instead of sending a request.
        if(usr!=null && usr.length()>0){
            etUserId.setText(usr);
            etPassword.setText(pwd);
            userLogin();
        }
        super.onResume();
    }

    private void initUI() {
        etUserId = findViewById(R.id.et_userid);
        etPassword = findViewById(R.id.et_password);
    }

    @Override
    public void rightClicked(View sender) {
        startActivity(new Intent(context, RegisterActivity.class));
    }

    /**
     * Dispatches on the clicked view's id; any id not listed does nothing.
     */
    public void onClickInLogin(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                userLogin();
                break;
            case R.id.btnRegister:
                userRegister();
                break;
            case R.id.btnBack:
                back();
                break;
        }
    }

    /**
     * @说明: 返回
     */
    private void back() {
        finish();
    }

    /**
     * @说明: 用户登陆
     */
    private void userLogin() {
        login();

    }

    /**
     * @说明: 调用服务器端的登录进行登陆
     */
    private void login() {
        loadNetData2();
    }

    /**
     * 网络请求2
     */
    private void loadNetData2() {
        // The account is checked before the password; the first empty field gets a toast and the
        // focus, and no request is sent.
        if (etUserId.getText().toString() == null
                || etUserId.getText().toString().length() == 0) {
            Toast.makeText(context, "账号不能为空", Toast.LENGTH_LONG).show();
            etUserId.requestFocus();
            return;
        }
        if (etPassword.getText().toString() == null
                || etPassword.getText().toString().length() == 0) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
            etPassword.requestFocus();
            return;
        }
        // ProgressDialog.show both creates and shows the dialog, and its last argument makes it
        // cancelable; on later attempts the call below shows the same dialog again after an
        // earlier dismiss.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, null, "请求中，请稍候...",
                    false, true);
        }
        progressDialog.show();
        final Map<String, String> map = new HashMap<String, String>();
        // The values are trimmed before sending, and the same trimmed text is saved on success, so
        // " abc " is sent and stored as "abc".
        map.put("usrinfo", etUserId.getText().toString().trim());
        map.put("pwd", etPassword.getText().toString().trim());
        map.put("cno", "103");
        NetEngine.getInstance(context).requestServer2(map,
                new NetworkInterface() {

                    @Override
                    public void networkSucc(JSONObject jsonObject) {
                        progressDialog.dismiss();
                        // If the reply has no "err", getInt throws JSONException, which is only
                        // logged; the screen stays as it is.
                        int err = -1;
                        try {
                            err = jsonObject.getInt("err");
                            // For any err other than 0, the dialog closes and nothing else
                            // happens; no message is shown.
                            if (err == 0) {
                                SharedPreUtils.setSharePre(context, "runnner", "usr", etUserId.getText().toString().trim());
                                SharedPreUtils.setSharePre(context, "runnner", "pwd", etPassword.getText().toString().trim());
                                // Gson maps the whole reply, err included, onto UserInfo; reply
                                // fields that UserInfo lacks are skipped.
                                MyApplication.mainUser = JsonTools.gson
                                        .fromJson(jsonObject.toString(),
                                                UserInfo.class);
                                Intent intent = new Intent(LoginActivity.this,
                                        MainTabActivity.class);
                                startActivity(intent);
                                // finish removes this screen from the back stack, so Back in
                                // MainTabActivity does not return here.
                                finish();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void networkErr(String err) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Returns at once; the POST runs on a new thread and sends param as a JSON body. The reply is
     * only printed, and any exception is printed and swallowed.
     */
    public static void sendPost(final String url, final String param) {
        new Thread() {
            public void run() {
                PrintWriter out = null;
                BufferedReader in = null;
                String result = "";
                try {
                    URL realUrl = new URL(url);
                    // 打开和URL之间的连接
                    URLConnection conn = realUrl.openConnection();
                    // 设置通用的请求属性
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                    conn.setRequestProperty("Content-Type", "application/json");
                    // 发送POST请求必须设置如下两行
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // 获取URLConnection对象对应的输出流
                    out = new PrintWriter(conn.getOutputStream());
                    // 发送请求参数
                    out.print(param);
                    // flush输出流的缓冲
                    out.flush();
                    // 定义BufferedReader输入流来读取URL的响应
                    in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));

                    String line;
                    while ((line = in.readLine()) != null) {
                        // readLine strips line endings, so the lines "a" and "b" build the string
                        // "ab".
                        result += line;
                    }
                    System.out.println("response" + result);
                } catch (Exception e) {
                    System.out.println("发送 POST 请求出现异常！" + e);
                    e.printStackTrace();
                }
                // 使用finally块来关闭输出流、输入流
                finally {
                    // Of these two calls, only BufferedReader.close can throw IOException;
                    // PrintWriter.close reports no errors.
                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                super.run();
            }
        }.start();
    }

    /**
     * @说明: 用户注册
     */
    private void userRegister() {
        // This screen stays on the stack below RegisterActivity, so its onResume runs again on
        // return.
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
        startActivity(intent);
    }

}
