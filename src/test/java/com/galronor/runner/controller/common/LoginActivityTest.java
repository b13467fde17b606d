/*
 * Drives the login screen against the stub server. The cases cover launch wiring, a successful
 * login that stores the user and credentials and opens the tabs, refusal of empty fields with no
 * request sent, automatic login from saved credentials, the two routes to registration, and the
 * raw sendPost helper.
 */
package com.galronor.runner.controller.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galronor.runner.AppHarness;
import com.galronor.runner.MyApplication;
import com.galronor.runner.R;
import com.galronor.runner.controller.MainTabActivity;
import com.galronor.runner.utils.SharedPreUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppHarness {

	@Test
	public void startOpensTheLauncherWithTheApplicationSetUp() {
		// The launch intent comes from the manifest, so this proves LoginActivity is the launcher
		// and MyApplication is the application class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(app instanceof MyApplication);
		// An initialised ImageLoader shows that MyApplication.onCreate ran before any screen.
		assertTrue(ImageLoader.getInstance().isInited());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals("登录", ((TextView) login.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void loginSavesTheUserAndOpensTheTabs() throws Exception {
		String email = signIn();
		// signIn already set the user; clearing it makes the wait below see only the screen's own
		// login.
		MyApplication.mainUser = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_userid)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText("pw");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> MyApplication.mainUser != null);
		assertEquals(email, MyApplication.mainUser.getEmail());
		assertEquals(email, SharedPreUtils.getStrSharePre(app, "runnner", "usr"));
		// The screen both starts the tab activity and finishes itself.
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldsAreRefused() {
		// Earlier login requests are counted so the final check sees only requests from this test.
		int sent = server.received("103").size();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnLogin).performClick();
		// The account is checked before the password, so the first click reports the empty
		// account.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_userid)).setText("a@b.cn");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// The request count is unchanged and nothing was started, so validation stops before any
		// network call.
		assertEquals(sent, server.received("103").size());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedCredentialsLogInAgainOnResume() throws Exception {
		String email = signIn();
		// Credentials are written straight into the preferences. Setup passes through resume,
		// which logs in without any typing.
		MyApplication.mainUser = null;
		SharedPreUtils.setSharePre(app, "runnner", "usr", email);
		SharedPreUtils.setSharePre(app, "runnner", "pwd", "pw");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> MyApplication.mainUser != null);
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void headerAndRegisterButtonsOpenRegistration() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int id : new int[] { R.id.btnRight, R.id.btnRegister }) {
			login.findViewById(id).performClick();
			assertEquals(RegisterActivity.class.getName(),
					shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void sendPostPrintsTheAnswer() throws Exception {
		// System.out is swapped because sendPost reports its result by printing.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			LoginActivity.sendPost(System.getProperty("runner.server"), "{\"cno\":\"122\"}");
			// Waits for a school name in the output, since the reply is printed after the request
			// completes asynchronously.
			waitFor(() -> printed.toString("UTF-8").contains("京华大学"));
		} finally {
			System.setOut(out);
		}
		// The output is the word response followed by the raw JSON, starting with err 0.
		assertTrue(printed.toString("UTF-8").startsWith("response{\"err\":0"));
	}
}
