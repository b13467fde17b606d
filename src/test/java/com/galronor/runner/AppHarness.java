/*
 * Test base. One static stub server is started and the settings are pointed at it for each test
 * class. Before each test, the NetEngine and RunTask singletons, the signed-in user and the
 * version offer are reset. waitFor pumps the main looper until a condition holds. call sends a
 * form through NetEngine and waits for the reply, and signIn chains a register call and a login
 * call.
 */
package com.galronor.runner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.controller.engine.NetworkInterface;
import com.galronor.runner.model.UserInfo;
import com.galronor.runner.stubs.StubServer;
import com.galronor.runner.utils.JsonTools;
import com.galronor.runner.utils.RunTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: one stub server with the settings pointed at it, fresh app singletons
 * for each test, and helpers that wait on the main looper and sign a new user in through NetEngine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected static StubServer server;
	private static int users;
	protected Application app;

	@BeforeClass
	public static void startServer() {
		// The server is created once per JVM and reused across test classes; only the settings are
		// pointed at it again each time.
		if (server == null) {
			server = StubServer.start(0);
		}
		server.pointSettings();
	}

	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		// The static instance fields are nulled by reflection so no singleton state, such as
		// NetEngine's HTTP client, carries over between tests.
		ReflectionHelpers.setStaticField(NetEngine.class, "instance", null);
		ReflectionHelpers.setStaticField(RunTask.class, "instance", null);
		MyApplication.mainUser = null;
		server.upversioncode = 0;
		server.upflg = 0;
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks the condition first, then the deadline, then idles the looper and sleeps 10 ms.
		// The sleep gives background threads time to post their results.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Posts through NetEngine, as the screens do, and waits for the answer. */
	protected JSONObject call(String... keysAndValues) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Arguments alternate key and value, so their count must be even; an odd count has no
		// value for the last key and throws.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// A one-element array lets the anonymous callback store the reply where the enclosing
		// method can read it.
		final JSONObject[] answer = new JSONObject[1];
		NetEngine.getInstance(app).requestServer2(map, new NetworkInterface() {
			public void networkSucc(JSONObject response) {
				answer[0] = response;
			}

			public void networkErr(String error) {
				// Any error reply becomes an assertion failure that carries its text.
				throw new AssertionError(error);
			}
		});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** Registers a new user at school "1" and logs them in; returns their email. */
	protected String signIn() throws Exception {
		String email = "u" + (++users) + "@test.cn";
		call("cno", "104", "email", email, "phone", "139" + String.format("%08d", users), "pwd", "pw",
				"nickname", "跑者" + users, "realname", "跑者" + users, "schoolid", "1", "sno", "s" + users,
				"weight", "60", "height", "170");
		JSONObject user = call("cno", "103", "usrinfo", email, "pwd", "pw");
		MyApplication.mainUser = JsonTools.fromJson(user.toString(), UserInfo.class);
		return email;
	}
}
