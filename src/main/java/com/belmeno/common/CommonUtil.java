/*
 * Static helpers shared by the app's screens: string checks, date parsing, file-name and YouTube
 * link extraction, screen size, connectivity, email, and reading and appending text. No method
 * keeps state between calls.
 */
package com.belmeno.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.pritetia.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

	private static final String ITENEARY_LOG_FILE = "iteneary_log.txt";

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Returns null when the date is missing or does not match the format.
	 */
	public static Date getDateForFormat(String date, String format) {
		if (isEmptyString(date)) {
			return null;
		}
		try {
			// A new formatter is made on each call. Parsing reads from the start of the text and
			// ignores anything after a match.
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * "http://host/icons/restaurant.png" gives "restaurant".
	 */
	public static String getFileNameWithoutExtFromUrl(String url) {
		// With no slash, lastIndexOf gives -1 and the whole text is kept. Only the last dot is
		// cut, so "a.b.png" gives "a.b".
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		int dot = fileName.lastIndexOf('.');
		if (dot != -1) {
			fileName = fileName.substring(0, dot);
		}
		return fileName;
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void clearMemoryAllocated() {
		System.gc();
	}

	/**
	 * Screen diagonal in inches.
	 */
	public static double getScreenInches(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots per inch give each side in inches. For 720 x 1280 pixels at 320
		// dpi that is 2.25 and 4, so the diagonal is about 4.59.
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}

	public static String loadStringResource(Context context, int resId) {
		return context.getString(resId);
	}

	/**
	 * Opens the mail chooser with a message to the given addresses.
	 */
	public static void sendEmail(Context context, String subject, String text, String[] to) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.btn_email)));
	}

	public static String removeSpaces(String str) {
		// Removes plain spaces only; tabs and line breaks stay.
		return str.replace(" ", "");
	}

	/**
	 * Returns the YouTube link in a text, a plain link or iframe markup:
	 * &lt;iframe src="//www.youtube.com/embed/abc"&gt; gives "http://www.youtube.com/embed/abc".
	 */
	public static String extractYoutubeurl(String text) {
		// Takes the first run of characters, bounded by whitespace, quotes or angle brackets, that
		// contains youtube. Without one, the text comes back unchanged.
		Matcher m = Pattern.compile("[^\\s\"'<>]*youtube[^\\s\"'<>]*").matcher(text);
		if (!m.find()) {
			return text;
		}
		String url = m.group();
		if (url.startsWith("//")) {
			url = "http:" + url;
		} else if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		return url;
	}

	public static boolean isIneternetAvailable(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Appends the line to the itinerary log in the app's files directory.
	 */
	public static void appendToLogFileForIteneary(String line, Context context) {
		try {
			// MODE_APPEND creates the file if needed. No line break is added, so callers supply
			// their own. Failures are printed and otherwise ignored.
			FileOutputStream out = context.openFileOutput(ITENEARY_LOG_FILE,
					Context.MODE_APPEND);
			out.write(line.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readFileasString(InputStream is) throws IOException {
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		// Reads 4096 characters at a time. Closing the reader in finally also closes the given
		// stream, even when a read fails.
		try {
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

}
