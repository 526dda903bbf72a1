/*
 * Runs the app interactively inside the Robolectric Android environment, reading commands from
 * standard input and printing each screen. main runs this class through JUnit, so the runner
 * declared on the class prepares Android before run() is called. run() restores the saved data
 * directories and starts BelmeNo. It then loops: report intents sent outside the app, stop if no
 * activity is left, print and draw the screen, then read and dispatch one command. The screen
 * counter is shared by show() and png(), so each printed screen and its PNG carry the same number.
 */
package com.belmeno;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import stubserver.StubServer;

/**
 * Starts the app as a device would (see Device), with Robolectric as the host, prints each screen
 * and writes it as a PNG, and takes commands from standard input (tap TEXT, longtap TEXT, type TEXT,
 * back, gps LAT LON, quit). Run it with main(), not by mvn test (the name matches none of
 * surefire's includes). The data the app keeps (shared_prefs/ and databases/) is carried between
 * runs in target/launcher-state/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launcher {

	/**
	 * Relative to the working directory; saveState deletes this whole tree and rebuilds it on
	 * every normal exit.
	 */
	private static final File STATE = new File("target/launcher-state");
	private static final File SCREENS = new File("target/launcher");
	/**
	 * Only these two subdirectories of the app's data directory are carried between runs; anything
	 * else the app writes starts fresh.
	 */
	private static final String[] STATE_DIRS = { "shared_prefs", "databases" };

	private Application app;
	private Device device;
	/**
	 * Incremented before printing, so the first screen is 1; PNG names reuse these numbers, so a
	 * new run overwrites the files of an earlier one.
	 */
	private int screen = 0;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("launcher failed: " + failure.getTrace());
		}
		// Exit code 0 when the test passed, 1 when it failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		device = new Device(false);
		// Done before the start so the app reads the carried-over preferences and databases on its
		// first launch.
		restoreState();
		try {
			device.start(BelmeNo.class);
		} catch (Throwable t) {
			Device.error(t);
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		while (true) {
			// Reported before the top() check, so an intent that took the app away is still
			// printed in the same pass that ends the loop.
			for (Intent intent : device.outside()) {
				Device.out("intent: " + Device.describe(intent));
			}
			if (device.top() == null) {
				Device.out("app closed");
				break;
			}
			show();
			String line = in.readLine();
			// End of input ends the session like quit, so state is still saved.
			if (line == null) {
				break;
			}
			line = line.trim();
			Device.out("> " + line);
			if (line.equalsIgnoreCase("quit")) {
				break;
			}
			try {
				command(line);
			} catch (AssertionError e) {
				// Only the first line of the message is printed; String.valueOf turns a null
				// message into "null", so the split cannot fail.
				Device.out(String.valueOf(e.getMessage()).split("\n", 2)[0]);
			} catch (Throwable t) {
				Device.error(t);
				// Other errors are printed and the device settled, and the loop goes on to the
				// next command.
				device.settle();
			}
		}
		// Reached only when the loop breaks; an exception escaping run() skips the save.
		saveState();
		StubServer.stop();
	}

	private void command(String line) {
		// Limit 2 keeps the spaces inside TEXT: "tap   Live ships" gives verb "tap" and arg "Live
		// ships".
		String[] parts = line.split("\\s+", 2);
		String verb = parts[0].toLowerCase(Locale.ROOT);
		String arg = parts.length > 1 ? parts[1].trim() : "";
		if ((verb.equals("tap") || verb.equals("longtap")) && arg.length() == 0) {
			Device.out("usage: " + verb + " TEXT");
		} else if (verb.equals("tap")) {
			device.tap(arg);
		} else if (verb.equals("longtap")) {
			device.longTap(arg);
		} else if (verb.equals("type")) {
			device.type(arg);
		} else if (verb.equals("back")) {
			device.back();
		} else if (verb.equals("gps")) {
			// Spaces or commas separate the two numbers: "47.6, -2.8" gives ["47.6", "-2.8"]. A
			// non-number throws NumberFormatException, which run() prints as an error.
			String[] latLon = arg.split("[\\s,]+");
			if (latLon.length != 2) {
				Device.out("usage: gps LAT LON");
				return;
			}
			double lat = Double.parseDouble(latLon[0]);
			double lon = Double.parseDouble(latLon[1]);
			Device.out("position: " + lat + " " + lon);
			device.gps(lat, lon);
		} else {
			// Any other verb, including an empty line, prints this help.
			Device.out("commands: tap TEXT, longtap TEXT, type TEXT, back, gps LAT LON, quit"
					+ " (a check box without text: tap [CheckBox] TEXT BESIDE IT; an image: tap #ID)");
		}
	}

	private void show() {
		screen++;
		Device.out("");
		try {
			Device.out("== screen " + screen + ": " + device.screen());
			// A screen in the background is described but not drawn.
			if (!device.inBackground()) {
				Device.out("png: " + png(device.draw()));
			}
		} catch (Throwable t) {
			Device.error(t);
		}
	}

	/** The screen as target/launcher/screen-N.png. */
	private String png(Bitmap bitmap) throws IOException {
		SCREENS.mkdirs();
		File file = new File(SCREENS, "screen-" + screen + ".png");
		OutputStream os = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} finally {
			// Closed in finally so a failing compress does not leave the file open.
			os.close();
		}
		return file.getPath();
	}

	// ---- the data the app keeps between starts ----

	private void restoreState() throws IOException {
		// No saved state, as on a first run: the app starts with empty data.
		if (!STATE.isDirectory()) {
			return;
		}
		for (String dir : STATE_DIRS) {
			copy(new File(STATE, dir), new File(app.getDataDir(), dir));
		}
		Device.out("state restored from " + STATE.getPath());
	}

	private void saveState() throws IOException {
		// The old tree is deleted first, so files the app has since removed do not come back on
		// the next restore.
		delete(STATE);
		for (String dir : STATE_DIRS) {
			copy(new File(app.getDataDir(), dir), new File(STATE, dir));
		}
		Device.out("state saved to " + STATE.getPath());
	}

	/**
	 * Recursive. A missing source does nothing, existing files are replaced, and destination files
	 * absent from the source are left in place.
	 */
	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (String name : from.list()) {
				copy(new File(from, name), new File(to, name));
			}
		} else if (from.isFile()) {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
