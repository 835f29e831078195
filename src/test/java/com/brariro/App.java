package com.brariro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brariro.utils.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.time.Duration;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person does, from the manifest's launcher intent, and waits for its
 * background work; runs the update server stand-in of stubs/ for the tests that need it.
 */
public class App {

	/** Runs the main looper until the condition holds, for at most 30 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The launcher activity, started with the storage permission granted (or refused). */
	public static Activity launch(boolean granted) throws Exception {
		FileManager.reset();
		Application app = RuntimeEnvironment.getApplication();
		if (granted) {
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** The next screen that the activity opens, once it has opened one. */
	public static Intent next(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** From the launcher to the main screen. */
	public static com.brariro.ui.MainActivity start() throws Exception {
		return open(next(launch(true)), com.brariro.ui.MainActivity.class);
	}

	/** Taps a row of a list as a person does. */
	public static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** Taps an insect row of an expandable list, whose group is expanded. */
	public static void tapChild(ExpandableListView list, int group, int child) {
		tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
	}

	/**
	 * Binds the row of the expanded group 0 again to the collapsed group 1, as the list does when
	 * it recycles a row; that changes no group.
	 */
	public static void recycleGroupRow(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		list.collapseGroup(1);
		list.expandGroup(0);
		adapter.getGroupView(1, false, adapter.getGroupView(0, true, null, list), list);
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
	}

	/** Every text that the view and its children show, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The update server stand-in of stubs/, on the port that the URL setting names. */
	public static class UpdateServer implements AutoCloseable {
		private final Process process;
		public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

		public UpdateServer(File zip) throws Exception {
			String java = System.getProperty("java.home") + "/bin/java";
			process = new ProcessBuilder(java, "stubs/server/UpdateServer.java", zip.getPath(),
					System.getProperty("update.port")).redirectErrorStream(true).start();
			final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null;) {
						log.add(line);
					}
				} catch (Exception ignored) {
				}
			});
			reader.setDaemon(true);
			reader.start();
			waitFor(() -> !log.isEmpty());
			assertTrue(log.toString(), log.get(0).startsWith("update server on"));
		}

		@Override
		public void close() {
			process.destroy();
		}
	}
}
