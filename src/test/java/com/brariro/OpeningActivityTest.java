package com.brariro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brariro.api.Request;
import com.brariro.ui.MainActivity;
import com.brariro.utils.FileManager;
import com.hud.ProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start, which unpacks the data, and the data update. */
@RunWith(RobolectricTestRunner.class)
public class OpeningActivityTest {

	/**
	 * With the permission granted, the first dialog shown is the loading hud. Once the main screen
	 * is started, the hud is hidden, an image from the package exists in the unpacked folder, and
	 * the data holds two top entries.
	 */
	@Test
	public void launcherUnpacksTheDataBehindTheHudAndOpensTheMainScreen() throws Exception {
		Activity opening = App.launch(true);
		Intent next = App.next(opening);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(opening.isFinishing());
		Dialog hud = ShadowDialog.getShownDialogs().get(0);
		assertTrue(hud instanceof ProgressHUD);
		assertEquals("载入中\n", App.texts(hud.getWindow().getDecorView()));
		assertFalse(hud.isShowing());
		assertTrue(new File(FileManager.FILE_UNZIPED_DIR, "images/i1.png").isFile());
		assertEquals(2, FileManager.topSubMap.size());
		requestThreadsReturn();
	}

	/**
	 * Launching without the permission makes the screen ask for it. Nothing answers the request
	 * under Robolectric, so the denial is delivered by hand, and it must end in the toast and a
	 * finishing activity.
	 */
	@Test
	public void refusedPermissionFinishesWithAToast() throws Exception {
		Activity opening = App.launch(false);
		String[] asked = shadowOf(opening).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		opening.onRequestPermissionsResult(100, asked, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("权限请求失败, 请打开文件存储权限", ShadowToast.getTextOfLatestToast());
		assertTrue(opening.isFinishing());
	}

	@Test
	public void updateDownloadsTheNewPackageStoresItsDateAndIsNotOfferedAgain() throws Exception {
		// newPackage stamps this text as the zip's modification time, and the test expects the
		// same text back as the stored updateDate.
		String date = "2026-01-02 03:04:05";
		try (App.UpdateServer server = new App.UpdateServer(newPackage(date))) {
			Activity opening = App.launch(true);
			AlertDialog alert = updateAlert(opening);
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(MainActivity.class.getName(), App.next(opening).getComponent().getClassName());
			Dialog hud = ShadowDialog.getLatestDialog();
			// The hud last shows the downloaded size in megabytes with two fraction digits; this
			// small package stays within 0.00 to 0.09.
			assertTrue(App.texts(hud.getWindow().getDecorView()).matches("0\\.0\\dMB\n"));
			assertFalse(hud.isShowing());
			assertEquals("<p>新的数据包</p>", FileManager.getAbout());
			assertEquals(5, FileManager.getInsects().size());
			assertEquals(date, opening.getSharedPreferences("INSECT", 0).getString("updateDate", null));

			// A second launch must send the stored date with its update request and open the main
			// screen without a new alert, so the latest alert is still the first one.
			Activity again = App.launch(true);
			assertEquals(MainActivity.class.getName(), App.next(again).getComponent().getClassName());
			assertTrue(server.log.toString(), server.log.contains("update request with updateDate \"" + date + "\""));
			assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
			requestThreadsReturn();
		}
	}

	@Test
	public void failedDownloadOpensTheMainScreenWithTheOldDataAndStoresNoDate() throws Exception {
		File zip = newPackage("2026-01-02 03:04:05");
		try (App.UpdateServer server = new App.UpdateServer(zip)) {
			Activity opening = App.launch(true);
			AlertDialog alert = updateAlert(opening);
			// Deleting the served file after the offer but before it is accepted makes the
			// download fail.
			assertTrue(zip.delete());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(MainActivity.class.getName(), App.next(opening).getComponent().getClassName());
			assertTrue(FileManager.getAbout().contains("离线的昆虫野外手册"));
			assertNull(opening.getSharedPreferences("INSECT", 0).getString("updateDate", null));
		}
	}

	@Test
	public void cancelOpensTheMainScreenWithoutDownloading() throws Exception {
		try (App.UpdateServer server = new App.UpdateServer(newPackage("2026-01-02 03:04:05"))) {
			Activity opening = App.launch(true);
			updateAlert(opening).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertEquals(MainActivity.class.getName(), App.next(opening).getComponent().getClassName());
			assertTrue(FileManager.getAbout().contains("离线的昆虫野外手册"));
			assertNull(opening.getSharedPreferences("INSECT", 0).getString("updateDate", null));
		}
	}

	/** The update request's answer is handed to the main thread, and its worker thread goes on. */
	private static void requestThreadsReturn() throws Exception {
		// Scans the stack of every live thread; startsWith also catches nested classes such as
		// Request$1, so the wait ends only once no frame of Request code is running.
		App.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(Request.class.getName())));
	}

	private static AlertDialog updateAlert(Activity opening) throws Exception {
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms that the alert is the update offer and not some other dialog.
		assertEquals(opening.getString(R.string.alert_update), shadowOf(alert).getMessage().toString());
		return alert;
	}

	/** The bundled package with a new about text, dated as given. */
	private static File newPackage(String date) throws Exception {
		File zip = File.createTempFile("insect", ".zip");
		InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("insect.zip");
		try (ZipInputStream in = new ZipInputStream(asset);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				// A fresh entry holding just the name lets ZipOutputStream work out the sizes and
				// checksum itself, which the rewritten about.json needs because its length
				// changes.
				out.putNextEntry(new ZipEntry(entry.getName()));
				if (entry.getName().equals("zipDir/about.json")) {
					out.write("{\"content\": \"<p>新的数据包</p>\"}".getBytes("UTF-8"));
				} else {
					byte[] buffer = new byte[4096];
					// read stops at the end of the current entry, so each copy loop moves only one
					// entry.
					for (int len; (len = in.read(buffer)) > 0;) {
						out.write(buffer, 0, len);
					}
				}
			}
		}
		zip.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime());
		return zip;
	}
}
