/*
 * Covers a doctor whom the auditor turned down. The doctor is inserted straight into Backend with
 * check_flag "2" and logs in, which opens the audit screen with the failure wording. The refill
 * button opens the profile form, and AccountSteps.fill submits it. The audit screen then shows the
 * pending wording.
 */
package com.dorvivan.doctor.cloud.clinic.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvivan.doctor.cloud.clinic.Screens;
import com.dorvivan.yiyuntong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DataAuditActivityTest {
	@Test
	public void aRejectedDoctorRefillsTheProfileAndResubmits() throws Exception {
		Backend.start();
		// a doctor of this test's own, whose profile the auditor has turned down
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("mobile", "17700000061");
		d.put("password", "abc123");
		d.put("doctor_name", "郑医生");
		d.put("check_flag", "2");
		Backend.insert("doctor", d);
		DataAuditActivity rejected = Screens.next(LoginActivityTest.tap("17700000061", "abc123"), DataAuditActivity.class);
		assertTrue(Screens.texts(rejected.findViewById(R.id.tv_content)).contains("失败"));
		FillDoctorActivity fill = AccountSteps.open(rejected, R.id.add_info, FillDoctorActivity.class);
		DataAuditActivity pending = AccountSteps.fill(fill, "郑医生");
		assertTrue(Screens.texts(pending.findViewById(R.id.tv_content)).contains("审核中"));
		// The map given to Backend.insert is checked, not a fresh read, so the resubmission must
		// update that same stored map to "0".
		assertEquals("0", d.get("check_flag"));
	}
}
