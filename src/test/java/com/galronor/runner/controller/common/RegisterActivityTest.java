/*
 * Drives the registration form against the stub server. A complete form is posted as cno 104, the
 * credentials are saved and the login screen opens. Each missing or invalid field is refused in a
 * fixed order with no request sent. An email that is already taken shows the server's message.
 */
package com.galronor.runner.controller.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import com.galronor.runner.AppHarness;
import com.galronor.runner.R;
import com.galronor.runner.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppHarness {

	private RegisterActivity open() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The school spinner gets its adapter only after the school list arrives, so each test
		// waits for it before touching the form.
		waitFor(() -> reg.schoolSp.getAdapter() != null);
		return reg;
	}

	private static void type(RegisterActivity reg, int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	private static void chooseSchool(RegisterActivity reg, int position) {
		reg.schoolSp.setSelection(position);
		// Idling delivers the selection callback through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fill(RegisterActivity reg, String email, String phone) {
		type(reg, R.id.et_email, email);
		type(reg, R.id.et_phone, phone);
		type(reg, R.id.et_password, "pass1");
		type(reg, R.id.et_passwordsure, "pass1");
		type(reg, R.id.et_sno, "s2024");
		type(reg, R.id.et_realname, "新生");
		type(reg, R.id.et_weight, "55");
		type(reg, R.id.et_height, "165");
		// Position 3 is sent as schoolid 3, because position 0 holds the placeholder.
		chooseSchool(reg, 3);
	}

	@Test
	public void registerSendsTheFormSavesTheCredentialsAndOpensLogin() throws Exception {
		RegisterActivity reg = open();
		SpinnerAdapter schools = reg.schoolSp.getAdapter();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < schools.getCount(); i++) {
			names.add(schools.getItem(i));
		}
		assertEquals(List.of("请选择", "京华大学", "燕山理工学院", "浦江大学", "珠江师范学院"), names);
		fill(reg, "reg@test.cn", "13800000001");
		reg.findViewById(R.id.btnRegister).performClick();
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		List<Map<String, String>> sent = server.received("104");
		// The nickname is sent equal to the real name, and schoolid follows the spinner position
		// chosen in fill.
		assertEquals(Map.of("cno", "104", "email", "reg@test.cn", "phone", "13800000001", "pwd", "pass1",
				"nickname", "新生", "realname", "新生", "schoolid", "3", "sno", "s2024", "weight", "55",
				"height", "165"), sent.get(sent.size() - 1));
		assertEquals("reg@test.cn", SharedPreUtils.getStrSharePre(app, "runnner", "usr"));
		assertEquals("pass1", SharedPreUtils.getStrSharePre(app, "runnner", "pwd"));
	}

	@Test
	public void eachMissingOrInvalidFieldIsRefusedInOrder() throws Exception {
		int sent = server.received("104").size();
		RegisterActivity reg = open();
		// Triples of expected toast, field id and value to enter before the next click; the last
		// entry has only a toast. The ten-digit phone is entered first so the next click trips the
		// length check.
		Object[] steps = { "邮箱不能为空", R.id.et_email, "a@b.cn", "密码不能为空", R.id.et_password, "pw",
				"密码确认不能为空", R.id.et_passwordsure, "px", "两次密码不不一致", R.id.et_passwordsure, "pw",
				"学校不能为空", R.id.spschool, "", "学号不能为空", R.id.et_sno, "s1", "姓名不能为空", R.id.et_realname, "甲",
				"手机号码不能为空", R.id.et_phone, "1380000000", "手机号码必须为11位", R.id.et_phone, "13800000000",
				"体重不能为空", R.id.et_weight, "50", "身高不能为空" };
		// Each pass clicks, checks the toast and then fixes one field. For example, the mismatch
		// step changes the confirmation from px to pw, so the next click moves on to the school
		// check.
		for (int i = 0;; i += 3) {
			reg.findViewById(R.id.btnRegister).performClick();
			assertEquals(steps[i], ShadowToast.getTextOfLatestToast());
			if (i + 1 == steps.length) {
				break;
			} else if (steps[i + 1].equals(R.id.spschool)) {
				// The school step picks spinner position 1 instead of typing.
				chooseSchool(reg, 1);
			} else {
				type(reg, (Integer) steps[i + 1], (String) steps[i + 2]);
			}
		}
		// A final round trip gives any stray register request time to reach the server before the
		// count is compared.
		call("cno", "122");
		assertEquals(sent, server.received("104").size());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void aTakenEmailShowsTheServerErrorAndOpensNothing() throws Exception {
		// signIn has already registered this email, so the stub answers with its duplicate
		// message.
		String email = signIn();
		RegisterActivity reg = open();
		fill(reg, email, "13800000002");
		reg.findViewById(R.id.btnRegister).performClick();
		waitFor(() -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}
}
