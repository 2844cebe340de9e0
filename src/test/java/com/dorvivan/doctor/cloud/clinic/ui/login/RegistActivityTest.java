/*
 * Tests for the register and forgot-password screen, built on AccountSteps.codeTyped and register.
 * They cover registering with an SMS code and resetting a password, after which the old password
 * is refused. They also cover the 60-second countdown on the code button and refusal of a wrong
 * code. Codes are refused for an already registered number when registering and for an unknown
 * number when resetting. Bad input is refused step by step.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
	@Test
	public void aNewDoctorRegistersWithAnSmsCode() {
		FillDoctorActivity fill = AccountSteps.register("17700000031", "abc123");
		assertEquals("17700000031", fill.getIntent().getStringExtra("mobile"));
		// The password is stored exactly as typed.
		assertEquals("abc123", Backend.first("doctor", "mobile", "17700000031").get("password"));
	}

	@Test
	public void aForgottenPasswordIsReset() {
		AccountSteps.register("17700000041", "first1");
		RegistActivity reset = AccountSteps.codeTyped("17700000041", "second2", true);
		// Opened through the forgot-password link, the same activity shows the reset title.
		assertEquals("忘记密码", reset.tvTitle.getText().toString());
		reset.findViewById(R.id.btn_next).performClick();
		AccountSteps.toast("密码修改成功");
		AccountSteps.later(1000);
		// After the reset the screen finishes, the old password gets the error toast, and the new
		// one logs in to the form, since this account has no profile.
		assertTrue(reset.isFinishing());
		LoginActivityTest.tap("17700000041", "first1");
		AccountSteps.toast("手机号或密码错误");
		Screens.next(LoginActivityTest.tap("17700000041", "second2"), FillDoctorActivity.class);
	}

	@Test
	public void theCodeButtonCountsDownSixtySeconds() {
		RegistActivity regist = AccountSteps.codeTyped("17700000032", "abc123", false);
		Button code = (Button) regist.findViewById(R.id.btn_get_phone_verify_code);
		// The countdown starts at 60. After 30 s the text reads 30 or 31 depending on when the
		// ticks fall, and the button stays disabled.
		assertEquals("60秒后重新发送", code.getText().toString());
		AccountSteps.later(30000);
		assertTrue(code.getText().toString().matches("3[01]秒后重新发送"));
		assertFalse(code.isEnabled());
		EditText field = (EditText) regist.findViewById(R.id.cet_verify_code);
		// The hint must fit in the field's width after its left and right padding.
		assertTrue(field.getPaint().measureText(field.getHint().toString()) <= field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight());
		// The pixel at (1,1) is read during the countdown and again after it; the button's look
		// must differ once it is enabled.
		int counting = Screens.draw(code).getPixel(1, 1);
		// 30 s plus 31 s is 61 s, past the 60 s countdown, so the button reads the resend wording
		// and is enabled.
		AccountSteps.later(31000);
		assertEquals("重新发送", code.getText().toString());
		assertTrue(code.isEnabled());
		assertNotEquals(counting, Screens.draw(code).getPixel(1, 1));
	}

	@Test
	public void aWrongCodeIsRefused() {
		RegistActivity regist = AccountSteps.codeTyped("17700000033", "abc123", false);
		// The code just sent is replaced by a typed one, so registration is refused, no screen is
		// started and no doctor row is created.
		Screens.type(regist, R.id.cet_verify_code, "000000");
		regist.findViewById(R.id.btn_next).performClick();
		AccountSteps.toast("验证码错误");
		AccountSteps.later(1000);
		assertNull(shadowOf(regist).peekNextStartedActivity());
		assertNull(Backend.first("doctor", "mobile", "17700000033"));
	}

	@Test
	public void aRegisteredPhoneGetsNoCodeToRegisterAndAnUnknownOneNoneToReset() {
		RegistActivity regist = AccountSteps.open(Screens.start(), R.id.tvRegister, RegistActivity.class);
		Screens.type(regist, R.id.cet_phone_num, "13800000001");
		regist.findViewById(R.id.btn_get_phone_verify_code).performClick();
		// For a number that is already registered no code is sent and the button stays enabled.
		AccountSteps.toast("该手机号已注册");
		assertTrue(regist.findViewById(R.id.btn_get_phone_verify_code).isEnabled());
		RegistActivity reset = AccountSteps.open(Screens.start(), R.id.tvForgetPassword, RegistActivity.class);
		Screens.type(reset, R.id.cet_phone_num, "17700000049");
		reset.findViewById(R.id.btn_get_phone_verify_code).performClick();
		AccountSteps.toast("该手机号未注册");
		// For an unknown number, reset stores no code.
		assertNull(Backend.smsCodes.get("17700000049"));
	}

	@Test
	public void badInputIsRefusedOnTheScreen() {
		RegistActivity regist = AccountSteps.open(Screens.start(), R.id.tvRegister, RegistActivity.class);
		// Each step fills one more field and expects the prompt for the next gap: a seven-digit
		// phone gets the right-number prompt, a valid phone with no code the code prompt, a code
		// with no password the password prompt, and a five-character password the 6-to-16 prompt.
		Object[][] steps = { { R.id.cet_phone_num, "1770000", R.string.input_right_number },
				{ R.id.cet_phone_num, "17700000034", R.string.please_input_verify },
				{ R.id.cet_verify_code, "123456", R.string.password_null }, { R.id.cet_password, "12345", R.string.input_pswd_6to16 } };
		for (Object[] s : steps) {
			Screens.type(regist, (Integer) s[0], (String) s[1]);
			regist.findViewById(R.id.btn_next).performClick();
			assertEquals(regist.getString((Integer) s[2]), ShadowToast.getTextOfLatestToast());
		}
		assertNull(Backend.first("doctor", "mobile", "17700000034"));
	}
}
