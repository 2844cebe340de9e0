/*
 * Tests the settings pages reached from the personal tab: changing the password, refusing wrong
 * password input, and sending feedback. change() fills the three password fields and presses
 * confirm, and logIn() fills the login screen for doctor 132. Outcomes are checked in toasts, in
 * the Backend tables, and in which activities finish or start.
 */
package com.dorvivan.doctor.cloud.clinic.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.login.LoginActivity;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	private static void change(ModifyPswdFragment modify, String old, String now, String confirm) {
		Mine.type(modify, R.id.iniPswd, old);
		Mine.type(modify, R.id.newPswd, now);
		Mine.type(modify, R.id.confirmPswd, confirm);
		modify.getView().findViewById(R.id.mbSure).performClick();
	}

	private static void logIn(LoginActivity login, String password) {
		Screens.type(login, R.id.etAccount, "13800000132");
		Screens.type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** Doctor 132 (周敏) is only used here. */
	@Test
	public void changesMyPasswordAndOnlyTheNewOneLogsIn() {
		PersonalFragment mine = Mine.tab("13800000132", "123456");
		MainActivity main = Mine.main(mine);
		ModifyPswdFragment modify = Mine.open(Mine.settings(mine), R.id.tv_setting_modify_pswd, ModifyPswdFragment.class);
		change(modify, "123456", "654321", "654321");
		// A successful change opens the login screen and finishes the main screen, so the user
		// must log in again.
		LoginActivity login = Screens.next(main, LoginActivity.class);
		assertTrue(main.isFinishing());

		logIn(login, "123456");
		Screens.waitFor(() -> "手机号或密码错误".equals(Mine.toast()));
		// A refused login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		logIn(login, "654321");
		Screens.next(login, MainActivity.class);
	}

	@Test
	public void aWrongOldPasswordOrAnUnequalConfirmationChangesNothing() {
		PersonalFragment mine = Mine.tab("13800000131", "123456");
		ModifyPswdFragment modify = Mine.open(Mine.settings(mine), R.id.tv_setting_modify_pswd, ModifyPswdFragment.class);
		change(modify, "000000", "654321", "654321");
		Screens.waitFor(() -> "原密码错误".equals(Mine.toast()));
		// The old password is right this time but the two new entries differ; the toast is read
		// without waiting, so this message must appear as soon as the click is handled.
		change(modify, "123456", "654321", "654329");
		assertEquals("两次输入的密码不一致", Mine.toast());
		Mine.settle();
		// Neither attempt may change the stored password or send the user to the login screen.
		assertEquals("123456", Mine.doctor("131").get("password"));
		assertFalse(Mine.main(mine).isFinishing());
		assertNull(shadowOf(Mine.main(mine)).getNextStartedActivity());
	}

	@Test
	public void sendsFeedbackThatTheServerKeeps() {
		PersonalFragment mine = Mine.tab("13800000131", "123456");
		SettingFeedBackFragment feedback = Mine.open(Mine.settings(mine), R.id.tv_setting_feedback, SettingFeedBackFragment.class);
		Mine.type(feedback, R.id.et_feedback, "希望增加夜间模式");
		feedback.tvActionBarRight.performClick();
		Screens.waitFor(() -> "提交成功，感谢您的反馈".equals(Mine.toast()));
		boolean kept = false;
		for (Map<String, Object> row : Backend.where("feedback", "doctor_id", "131")) {
			// OR-ing over all of doctor 131's feedback rows passes if any row holds this text, so
			// rows left by earlier runs do not matter.
			kept |= "希望增加夜间模式".equals(row.get("content"));
		}
		assertTrue(kept);
	}
}
