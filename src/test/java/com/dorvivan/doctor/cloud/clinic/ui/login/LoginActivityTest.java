package com.dorvivan.doctor.cloud.clinic.ui.login;

import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivan.doctor.cloud.clinic.DoctorApplication;
import com.dorvivan.doctor.cloud.clinic.MainActivity;
import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.doctor.cloud.clinic.ui.alliance.AllianceFragment;
import com.dorvivan.doctor.cloud.clinic.ui.dynamic.HomeFragment;
import com.dorvivan.doctor.cloud.clinic.ui.message.MessageFragment;
import com.dorvivan.doctor.cloud.clinic.ui.mine.PersonalFragment;
import com.dorvivan.doctor.cloud.clinic.ui.patient.PatientFragment;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		Class<?>[] tabs = { HomeFragment.class, PatientFragment.class, AllianceFragment.class, MessageFragment.class,
				PersonalFragment.class };
		String[] tags = { "dynamic", "patient", "alliance", "msg", "mine" };
		for (int i = 0; i < tabs.length; i++) {
			main.mTabHost.setCurrentTabByTag(tags[i]);
			Screens.waitFor(() -> true);
			assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentByTag(tags[i])));
		}
	}
}
