/*
 * Starts the login screen through Screens, prints every visible text of its window between two
 * marker lines, and writes a rendered picture of its decor view to a file. The test asserts
 * nothing, so it fails only if one of these steps throws.
 */
package com.dorvivan.doctor.cloud.clinic;

import android.view.View;

import com.dorvivan.doctor.cloud.clinic.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start (see README): the backend stand-in, the launcher activity under Robolectric, the texts on its screen, and
 * a picture of it in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		LoginActivity login = Screens.start();
		View screen = login.getWindow().getDecorView();
		System.out.println("---- screen ----\n" + Screens.texts(screen) + "----------------");
		// The relative path resolves against the working directory of the test run.
		Screens.picture(screen, new File("target/screen.png"));
	}
}
