package com.brariro;

import android.app.Activity;
import android.app.AlertDialog;

import com.brariro.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, from the manifest's launcher intent, with the
 * update server stand-in of stubs/ serving the bundled package: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		try (App.UpdateServer server = new App.UpdateServer(new File("target/assets/insect.zip"))) {
			Activity opening = App.launch(true);
			System.out.println("started " + opening.getClass().getName());
			App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("dialog: " + shadowOf(alert).getMessage() + " -> " + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			MainActivity main = App.open(App.next(opening), MainActivity.class);
			App.waitFor(() -> true);
			System.out.println("server: " + server.log);
			System.out.println("now showing " + main.getClass().getName() + ":\n" + App.texts(main.getWindow().getDecorView()));
		}
	}
}
