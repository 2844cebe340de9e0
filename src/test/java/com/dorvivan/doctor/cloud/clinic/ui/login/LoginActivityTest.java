/*
 * Tests for the login screen and where each kind of account goes. tap is the shared step: from the
 * launcher it types a phone and a password and clicks log in, and other test classes use it too.
 * An approved doctor reaches the five tabs. Pending and rejected doctors get the audit screen, and
 * a doctor with no profile gets the form. Bad input or a wrong password starts no activity.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.model.LoginUser;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.AllianceFragment;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.HomeFragment;
import com.dorvivan.doctor.cloud.clinic.ui.message.MessageFragment;
import com.dorvivan.doctor.cloud.clinic.ui.mine.PersonalFragment;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PatientFragment;
import com.dorvivan.doctor.cloud.clinic.utils.PrefController;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void theLauncherShowsTheLoginScreen() {
		LoginActivity login = Screens.start();
		assertTrue(login.getApplication() instanceof DoctorApplication);
		assertTrue(login.findViewById(R.id.etAccount) instanceof EditText);
		assertTrue(login.findViewById(R.id.etPassword) instanceof EditText);
		assertTrue(login.findViewById(R.id.btnLogin) instanceof Button);
		assertTrue(((TextView) login.findViewById(R.id.tvForgetPassword)).isShown());
		assertTrue(((TextView) login.findViewById(R.id.tvRegister)).isShown());
	}

	@Test
	public void anApprovedDoctorLogsIntoTheFiveTabs() {
		MainActivity main = Screens.login("13800000001", "123456");
		LoginUser account = PrefController.getAccount();
		// The four account fields are joined into one string, so a failure shows them all at once.
		assertEquals("1 张明 1 doc1.jpg", account.id + " " + account.doctor_name + " " + account.check_flag + " " + account.img);
		Class<?>[] tabs = { HomeFragment.class, PatientFragment.class, AllianceFragment.class, MessageFragment.class,
				PersonalFragment.class };
		String[] tags = { "dynamic", "patient", "alliance", "msg", "mine" };
		for (int i = 0; i < tabs.length; i++) {
			// Each tag is paired with its fragment class by index; after switching tabs, the
			// fragment found under that tag must be an instance of the class.
			main.mTabHost.setCurrentTabByTag(tags[i]);
			Screens.waitFor(() -> true);
			assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(tags[i])));
		}
	}

	/** From the start, types the phone and the password and taps log in. */
	static LoginActivity tap(String mobile, String password) {
		LoginActivity login = Screens.start();
		Screens.type(login, R.id.etAccount, mobile);
		Screens.type(login, R.id.etPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	@Test
	public void aBadPhoneOrAShortPasswordIsRefusedOnTheScreen() {
		// A ten-digit phone is refused first; then a five-character password is refused. That
		// makes two toasts, and no activity is started.
		LoginActivity login = tap("1380000000", "123456");
		assertEquals(login.getString(R.string.input_right_number), ShadowToast.getTextOfLatestToast());
		Screens.type(login, R.id.etAccount, "13800000001");
		Screens.type(login, R.id.etPassword, "12345");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals(login.getString(R.string.input_right_password), ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void aWrongPasswordGetsTheStandInsMsg() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a capturing stream during the failed login and restored once
		// the toast is shown, so the printed text can be searched for the typed password.
		System.setOut(new PrintStream(printed, true));
		LoginActivity login = tap("13800000001", "654321");
		AccountSteps.toast("手机号或密码错误");
		System.setOut(out);
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse("the password is printed", printed.toString().contains("654321"));
	}

	@Test
	public void aPendingDoctorGetsTheAuditScreen() {
		// This account is waiting for the audit, so login opens the audit screen with the pending
		// wording.
		DataAuditActivity audit = Screens.next(tap("13800000002", "123456"), DataAuditActivity.class);
		assertTrue(Screens.texts(audit.findViewById(R.id.tv_content)).contains("审核中"));
	}

	@Test
	public void aRejectedDoctorGetsTheAuditScreenWithTheWayToRefill() {
		DataAuditActivity audit = Screens.next(tap("13800000003", "123456"), DataAuditActivity.class);
		// The rejected account reaches the audit screen with flag "2", and the refill button
		// passes its phone on to the form.
		assertEquals("2", audit.getIntent().getStringExtra("flag"));
		assertTrue(Screens.texts(audit.findViewById(R.id.tv_content)).contains("失败"));
		FillDoctorActivity fill = AccountSteps.open(audit, R.id.add_info, FillDoctorActivity.class);
		assertEquals("13800000003", fill.getIntent().getStringExtra("mobile"));
	}

	@Test
	public void aDoctorWithoutAProfileGetsTheForm() {
		// With no profile yet, login opens the form and passes the phone in the "mobile" extra.
		FillDoctorActivity fill = Screens.next(tap("13800000007", "123456"), FillDoctorActivity.class);
		assertEquals("13800000007", fill.getIntent().getStringExtra("mobile"));
	}
}
