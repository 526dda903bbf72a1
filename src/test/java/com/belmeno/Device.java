package com.belmeno;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmeno.common.CommonStateParams;
import com.belmeno.config.PlacemarkOpenner;
import com.belmeno.custom.NewMapViewer;
import com.belmeno.db.DBSaveManager;
import com.belmeno.inappv3.IabHelper;
import com.pritetia.R;

import stubserver.StubServer;

/**
 * The device the app runs on, with Robolectric as the host, for the launcher and the tests: an
 * activity stack that follows the activities the app starts and finishes, the services it starts run
 * at once, the app's background work settled, and the user's part (tap and long tap a view by its
 * text, type, back, a GPS position). The screen reads as text (screen()) and draws as a bitmap
 * (draw()); the intents handed to other apps are kept (outside()). Use it inside a Robolectric test.
 */
public class Device {

	/** How long the app must rest before settle() returns, and the most that settle() waits. */
	private static final long QUIET = 500;
	/**
	 * Fifteen seconds: settle() returns then even when the app keeps working, so a repeating timer
	 * cannot hang a test.
	 */
	private static final long LIMIT = 15000;

	/** An activity of the stack and where its lifecycle stands. */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		/**
		 * Activities are built with setup(), so an entry starts resumed and not stopped.
		 */
		boolean resumed = true;
		boolean stopped = false;

		Entry(ActivityController<? extends Activity> controller) {
			this.controller = controller;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final Application app;
	private int toasts = 0;
	private boolean background = false;
	/**
	 * Keyed by the view instance; holds the last address each WebView was seen to load.
	 */
	private final Map<WebView, String> pages = new IdentityHashMap<WebView, String>();
	private final List<Intent> outside = new ArrayList<Intent>();
	/** The device of the test before, whose screens end when a new device starts. */
	private static Device last;

	/**
	 * A device with the app's static state as at its first start (Robolectric keeps the app's
	 * classes between the tests of one JVM) and the stand-in server running.
	 */
	public Device() {
		this(true);
	}

	/** For the launcher: with serverRequired off, a server that cannot start is told, not thrown. */
	Device(boolean serverRequired) {
		// The app of the test before ends as its process would, so its timers stop with its screens.
		// What fails there (its receivers went with its application) is of no matter.
		if (last != null) {
			// Each step is taken only when the flags show it is still due, so no activity is
			// paused or stopped twice.
			for (Entry entry : last.stack) {
				try {
					if (entry.resumed) {
						entry.controller.pause();
					}
					if (!entry.stopped) {
						entry.controller.stop();
					}
					entry.controller.destroy();
				} catch (Throwable t) {
				}
			}
		}
		last = this;
		app = RuntimeEnvironment.getApplication();
		CommonStateParams.dbConnection = null;
		CommonStateParams.PERSONALIZE_VISITOR = true;
		CommonStateParams.DEACTIVATE_COMMERCIAL_OFFER_YES = true;
		CommonStateParams.REGISTER_APPLICATION_YES = true;
		CommonStateParams.MAP_SATELLITE = true;
		CommonStateParams.MAP_IN_KM = true;
		CommonStateParams.SEARCH_PERSONALIZE_VISITOR = true;
		CommonStateParams.flyToMe = false;
		CommonStateParams.phone_resolution = "";
		CommonStateParams.BELMENO_APP = false;
		CommonStateParams.app_name = "pritetia";
		CommonStateParams.rootCatOrPlace = new CatOrPlace();
		CommonStateParams.searchList = null;
		CommonStateParams.bannersList = null;
		CommonStateParams.meOverlay = null;
		CommonStateParams.url = null;
		CommonStateParams.owner_id = null;
		CommonStateParams.selectedCat = null;
		CommonStateParams.ENABLE_POWER_DISPLAY = false;
		CommonStateParams.LEAVE_CHECKFOR_PAID = false;
		CommonStateParams.SHOW_ME = false;
		CommonStateParams.TEST_ENVIORNMENT = false;
		CommonStateParams.FROM_LIVE_SHIP_CLICK = false;
		CommonStateParams.BILLING_CONSUME = false;
		CommonStateParams.CHECK_TEST_DATA = false;
		// Cleared so the stores keep nothing of the application of the test before.
		ReflectionHelpers.setStaticField(DBSaveManager.class, "app_preferences", null);
		ReflectionHelpers.setStaticField(DBSaveManager.class, "editor", null);
		PlacemarkOpenner.openCtr = 0;
		CatOrPlace.deviceLang = "en";
		IabHelper.succeedPurchasesForTest(false);
		DistanceArrayItem.routeBounds = null;
		ReflectionHelpers.setStaticField(NewMapViewer.class, "myLatestLoc", null);
		ReflectionHelpers.setStaticField(NewMapViewer.class, "zoomToItenary", false);
		NewMapViewer.trc = "";
		NewMapViewer.CHECKBOX_ICONS_ADDED = 0;
		NewMapViewer.PLACEMARK_ICONS_ADDED = 0;
		ListingActivity.myMenu = null;
		ListingActivity.et_search = null;
		// Toasts from earlier tests are counted as seen, so screen() reports only those of this
		// device.
		toasts = ShadowToast.shownToastCount();
		try {
			StubServer.start();
		} catch (RuntimeException e) {
			if (serverRequired) {
				throw e;
			}
			// The launcher goes on without the server; only a test fails here.
			out("stub server not started: " + e.getMessage());
		}
	}

	/** Starts an activity of the app (BelmeNo as from the home screen) and settles; returns the top activity. */
	public Activity start(Class<? extends Activity> cls) {
		Intent intent;
		if (cls == BelmeNo.class) {
			// As the home screen sends it, with the main action and the launcher category.
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(app, cls.getName());
		} else {
			intent = new Intent(app, cls);
		}
		return start(intent);
	}

	/** Starts the activity of the app that the intent names and settles; returns the top activity. */
	public Activity start(Intent intent) {
		Class<?> cls = appClass(intent, Activity.class);
		if (cls == null) {
			throw new IllegalArgumentException("no activity of the app: " + describe(intent));
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) cls;
		push(activityClass, intent);
		settle();
		return top();
	}

	/** The top activity, or null when the app has closed. */
	public Activity top() {
		return stack.isEmpty() ? null : topEntry().activity();
	}

	/** The top activity, which must be of the class cls. */
	public <T extends Activity> T top(Class<T> cls) {
		Activity activity = top();
		if (!cls.isInstance(activity)) {
			throw new AssertionError("the top activity is not " + cls.getName() + ":\n" + screen(false));
		}
		return cls.cast(activity);
	}

	// ---- the user's part ----

	/** Taps the view with that text (see findByText) and settles. */
	public void tap(String text) {
		touch(text, false);
	}

	/** Long-taps the view with that text (see findByText) and settles. */
	public void longTap(String text) {
		touch(text, true);
	}

	private void touch(String text, boolean longTap) {
		front();
		View view = findByText(text, longTap);
		if (view == null) {
			throw new AssertionError("no view with text \"" + text + "\"\n" + screen(false));
		}
		// A text in a list row is usually not clickable itself; the click goes to the nearest
		// ancestor that takes one, such as the row.
		View target = touchable(view, longTap);
		if (target == null) {
			// With no such ancestor the view itself gets the click.
			target = view;
		}
		// A disabled target fails the test instead of ignoring the tap.
		if (!target.isEnabled()) {
			throw new AssertionError("\"" + text + "\" is not enabled\n" + screen(false));
		}
		if (longTap) {
			target.performLongClick();
		} else {
			target.performClick();
		}
		settle();
	}

	/** Puts the text in the first text box of the topmost window and settles. */
	public void type(String text) {
		front();
		EditText edit = null;
		for (View root : roots()) {
			edit = findEditText(root);
			if (edit != null) {
				break;
			}
		}
		if (edit == null) {
			throw new AssertionError("no text box\n" + screen(false));
		}
		// Focused first, as a user's typing would be, before the text changes.
		edit.requestFocus();
		edit.setText(text);
		settle();
	}

	/** The back key, to the topmost dialog or else the top activity; then settles. */
	public void back() {
		front();
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			Activity activity = top();
			// Both key down and key up are sent, because the platform handles back on the key up
			// that follows a tracked key down.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** The GPS (and network) provider reports this position; then settles. */
	public void gps(double lat, double lon) {
		front();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager slm = shadowOf(lm);
		// Location and both providers are switched on, so a request for either gets this fix.
		slm.setLocationEnabled(true);
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		// Stamped with the current wall and elapsed times, as a fresh fix would be.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		slm.simulateLocation(location);
		settle();
	}

	/** A command to an app in the background brings it back first, as a start from the home screen. */
	private void front() {
		if (background) {
			toFront();
		}
	}

	/**
	 * The topmost dialog first, then the activity: a view whose text equals TEXT, else contains it;
	 * one that can be touched (through itself or an ancestor) before one that cannot.
	 */
	private View findByText(String text, boolean longTap) {
		// Trimmed and lower-cased with Locale.ROOT, so matching does not change with the default
		// locale.
		String wanted = text.trim().toLowerCase(Locale.ROOT);
		for (View root : roots()) {
			List<View> views = new ArrayList<View>();
			collect(root, views);
			View found = null;
			// Passes: 0 equal text and touchable, 1 containing and touchable, 2 equal, 3
			// containing. So "Back" finds a button "Back" before a label "Back to map".
			for (int pass = 0; pass < 4; pass++) {
				for (View v : views) {
					// A wanted text that starts with "#" matches the resource id name instead, as
					// "#iv_fav".
					String has = (wanted.startsWith("#") ? "#" + idName(v) : textOf(v)).trim().toLowerCase(Locale.ROOT);
					if ((pass % 2 == 0 ? has.equals(wanted) : has.contains(wanted))
							&& (pass >= 2 || touchable(v, longTap) != null)) {
						found = v;
						break;
					}
				}
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The name of a view's resource id, or "" when it has none. */
	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return "";
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The view or its nearest ancestor that takes a click (or a long click). */
	private static View touchable(View view, boolean longTap) {
		View target = view;
		// At the top, getParent() is not a View, so the climb ends there with null.
		while (target != null && !(longTap ? target.isLongClickable() : target.isClickable())) {
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		}
		return target;
	}

	/**
	 * A view's text, else its content description; a check box with neither is named by its kind and
	 * the texts beside it, as "[CheckBox] Beaches".
	 */
	private static String textOf(View v) {
		String text = "";
		if (v instanceof TextView && ((TextView) v).getText() != null) {
			text = ((TextView) v).getText().toString();
		}
		if (text.trim().length() == 0 && v.getContentDescription() != null) {
			text = v.getContentDescription().toString();
		}
		if (text.trim().length() == 0 && v instanceof CompoundButton) {
			List<String> beside = new ArrayList<String>();
			View p = v;
			// Climbs until a level gives other text, but never above a list row, so a box in a row
			// is named by that row's texts only.
			while (beside.isEmpty() && p.getParent() instanceof View && !(p.getParent() instanceof AdapterView)) {
				p = (View) p.getParent();
				lines(p, beside);
				// The box's own line, such as "[CheckBox off]", is not text beside it.
				beside.remove(line(v));
			}
			text = "[" + v.getClass().getSimpleName() + "] " + join(beside);
		}
		return text;
	}

	/** The visible views under root, in drawing order. */
	private static void collect(View v, List<View> views) {
		// A view that is not visible hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		views.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children hidden under a later sibling are left out, as they cannot be seen or
				// touched.
				if (!covered(group, i)) {
					collect(group.getChildAt(i), views);
				}
			}
		}
	}

	/** Whether a later child with an opaque background hides the whole of child i. */
	private static boolean covered(ViewGroup group, int i) {
		View under = group.getChildAt(i);
		for (int j = i + 1; j < group.getChildCount(); j++) {
			View over = group.getChildAt(j);
			Drawable background = over.getBackground();
			// Only an opaque background hides; the bounds are compared in the parent's coordinates
			// and must enclose child i entirely.
			if (over.getVisibility() == View.VISIBLE && background != null
					&& background.getOpacity() == PixelFormat.OPAQUE
					&& over.getLeft() <= under.getLeft() && over.getTop() <= under.getTop()
					&& over.getRight() >= under.getRight() && over.getBottom() >= under.getBottom()) {
				return true;
			}
		}
		return false;
	}

	private static EditText findEditText(View root) {
		List<View> views = new ArrayList<View>();
		collect(root, views);
		for (View v : views) {
			if (v instanceof EditText) {
				return (EditText) v;
			}
		}
		return null;
	}

	// ---- the device's part ----

	/**
	 * Runs the main looper as time passes, and handles what the app starts, until the app rests: the
	 * looper idle, no thread of the app or AsyncTask running and the screen unchanged for QUIET ms.
	 */
	public void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long start = System.currentTimeMillis();
		long last = start;
		long quietSince = start;
		String before = null;
		while (true) {
			long now = System.currentTimeMillis();
			// Pending messages or running work count as a change.
			boolean changed = !looper.isIdle() || working();
			try {
				// The looper's clock moves by the real time since the last round, never less than
				// zero, so app timers fire as they would on a device.
				looper.idleFor(Math.max(0, now - last), TimeUnit.MILLISECONDS);
			} catch (Throwable t) {
				// An app exception is printed instead of stopping settle(), so the test sees the
				// screen it left.
				error(t);
			}
			last = now;
			try {
				changed |= handleStarted();
			} catch (Throwable t) {
				error(t);
				changed = true;
			}
			if (stack.isEmpty()) {
				// A closed app has nothing left to wait for.
				return;
			}
			// The screen signature catches changes that leave the looper idle, such as a thread
			// that posted its result and ended.
			String sig = signature();
			if (!sig.equals(before)) {
				changed = true;
				before = sig;
			}
			if (changed) {
				quietSince = now;
			}
			// The app must stay unchanged for 500 ms; a busy app still returns after 15000 ms.
			if (now - quietSince >= QUIET || now - start >= LIMIT) {
				return;
			}
			try {
				// Waits in real time so the app's threads can run between rounds.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Whether an AsyncTask or a checkbox store runs, or a thread the app started (by new Thread, so
	 * named "Thread-N", from this sandbox) is alive.
	 */
	private static boolean working() {
		// AsyncTask's default pool is a ThreadPoolExecutor, so its active count can be read.
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			return true;
		}
		ThreadPoolExecutor stores = (ThreadPoolExecutor) CatOrPlaceAdaptar.CHECKBOX_STORES;
		// Queued stores count as work, not only running ones.
		if (stores.getActiveCount() > 0 || !stores.getQueue().isEmpty()) {
			return true;
		}
		ClassLoader sandbox = Device.class.getClassLoader();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// "Thread-N" is Java's default name for an unnamed new Thread; the class loader check
			// leaves out threads of the test runner and the JVM.
			if (t.isAlive() && t.getName().startsWith("Thread-") && t.getContextClassLoader() == sandbox) {
				return true;
			}
		}
		return false;
	}

	/** Builds the activity over the stack, pausing and stopping the one below. */
	private void push(Class<? extends Activity> cls, Intent intent) {
		Entry below = stack.isEmpty() ? null : topEntry();
		// Same order as Android: the one below pauses, the new one is created and resumed, then
		// the one below stops.
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup()));
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
	}

	/** The activities and services the app started, finished activities and a task sent to the back. */
	private boolean handleStarted() {
		boolean handled = false;
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent;
		// Drains every activity start recorded since the last call, in order.
		while ((intent = shadowApp.getNextStartedActivity()) != null) {
			handled = true;
			Class<?> cls = appClass(intent, Activity.class);
			if (cls == null) {
				// A start of no class of the app is kept for outside().
				outside.add(intent);
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> activityClass = (Class<? extends Activity>) cls;
			push(activityClass, intent);
		}
		while ((intent = shadowApp.getNextStartedService()) != null) {
			handled = true;
			Class<?> cls = appClass(intent, Service.class);
			if (cls == null) {
				out("service intent: " + describe(intent));
			} else if (IntentService.class.isAssignableFrom(cls)) {
				out("service: " + cls.getName());
				@SuppressWarnings("unchecked")
				Class<? extends IntentService> serviceClass = (Class<? extends IntentService>) cls;
				// An IntentService handles its one intent at once and is then destroyed.
				Robolectric.buildIntentService(serviceClass, intent).create().handleIntent().destroy();
			} else {
				out("service: " + cls.getName());
				@SuppressWarnings("unchecked")
				Class<? extends Service> serviceClass = (Class<? extends Service>) cls;
				// Started with flags 0 and start id 1.
				Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
			}
		}
		// Walks from the top down, so removing an entry leaves the indexes still to visit
		// unchanged.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.activity().isFinishing()) {
				continue;
			}
			handled = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (entry.resumed) {
				entry.controller.pause();
			}
			if (!entry.stopped) {
				entry.controller.stop();
			}
			entry.controller.destroy();
			// Only when the top one finishes does the one below come forward; an app in the
			// background stays there.
			if (wasTop && !stack.isEmpty() && !background) {
				toFront();
			}
		}
		if (!stack.isEmpty()) {
			// Only the top activity's window has its pages loaded.
			handled |= loadPages(top().getWindow().getDecorView());
		}
		if (!stack.isEmpty()) {
			ShadowActivity shadow = shadowOf(top());
			if (shadow.isTaskMovedToBack()) {
				handled = true;
				// The flag is cleared, so the same move is not handled again on the next round.
				ReflectionHelpers.setField(shadow, "isTaskMovedToBack", false);
				out("app in background");
				Entry entry = topEntry();
				if (entry.resumed) {
					entry.controller.pause();
					entry.resumed = false;
				}
				if (!entry.stopped) {
					entry.controller.stop();
					entry.stopped = true;
				}
				background = true;
			}
		}
		return handled;
	}

	/** A WebView with a new address has its page loaded: its client hears that the page started and finished. */
	private boolean loadPages(View v) {
		boolean loaded = false;
		if (v instanceof WebView) {
			WebView web = (WebView) v;
			String url = web.getUrl();
			// A null address or the one already loaded for this view gives nothing new.
			if (url != null && !url.equals(pages.get(web))) {
				pages.put(web, url);
				WebViewClient client = shadowOf(web).getWebViewClient();
				if (client != null) {
					// The page started with no favicon.
					client.onPageStarted(web, url, null);
					client.onPageFinished(web, url);
				}
				loaded = true;
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				loaded |= loadPages(group.getChildAt(i));
			}
		}
		return loaded;
	}

	/** Brings the top activity back to the front, as after a return to it or a start from the home screen. */
	private void toFront() {
		Entry entry = topEntry();
		if (background) {
			out("app in foreground");
			background = false;
		}
		if (entry.stopped) {
			entry.controller.restart();
			entry.stopped = false;
		}
		if (!entry.resumed) {
			entry.controller.resume();
			entry.resumed = true;
		}
	}

	/** Whether the app moved its task to the back (the next command brings it back). */
	public boolean inBackground() {
		return background;
	}

	/** The intents handed to other apps since the last call, in order. */
	public List<Intent> outside() {
		List<Intent> handed = new ArrayList<Intent>(outside);
		outside.clear();
		return handed;
	}

	/** The class of the app an explicit intent names, when it is a kind of base; else null. */
	private static Class<?> appClass(Intent intent, Class<?> base) {
		if (intent.getComponent() == null) {
			// An implicit intent names no component, so it never gives an app class here.
			return null;
		}
		try {
			// Loaded without being initialised, through the class loader the test runs in.
			Class<?> cls = Class.forName(intent.getComponent().getClassName(), false, Device.class.getClassLoader());
			return base.isAssignableFrom(cls) ? cls : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder();
		sb.append(intent.getAction());
		if (intent.getComponent() != null) {
			sb.append(" ").append(intent.getComponent().flattenToShortString());
		}
		if (intent.getData() != null) {
			sb.append(" ").append(intent.getData());
		}
		if (intent.getType() != null) {
			sb.append(" type=").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if (extras != null && !extras.isEmpty()) {
			sb.append(" {");
			String sep = "";
			// Keys are sorted so the description is the same from run to run.
			for (String key : new TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				sb.append(sep).append(key).append("=");
				if (value instanceof Intent) {
					sb.append("(").append(describe((Intent) value)).append(")");
				} else if (value instanceof Object[]) {
					// Arrays are printed by their contents.
					sb.append(Arrays.toString((Object[]) value));
				} else {
					sb.append(value);
				}
				sep = ", ";
			}
			sb.append("}");
		}
		return sb.toString();
	}

	// ---- the screen ----

	private Entry topEntry() {
		return stack.get(stack.size() - 1);
	}

	/** The showing dialogs of the top activity (or of no activity), topmost last. */
	private List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Activity owner = dialog.getOwnerActivity();
			Context context = dialog.getContext();
			// A dialog's context may wrap the activity; it is unwrapped until an activity turns
			// up.
			while (owner == null && context instanceof ContextWrapper) {
				if (context instanceof Activity) {
					owner = (Activity) context;
				}
				context = ((ContextWrapper) context).getBaseContext();
			}
			// A dialog with no owner found is shown whatever activity is on top.
			if (dialog.isShowing() && (owner == null || owner == top())) {
				showing.add(dialog);
			}
		}
		return showing;
	}

	/** The topmost showing dialog of the top activity, or null. */
	public Dialog dialog() {
		List<Dialog> showing = dialogs();
		return showing.isEmpty() ? null : showing.get(showing.size() - 1);
	}

	/** The topmost dialog first, the activity last. */
	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		List<Dialog> showing = dialogs();
		for (int i = showing.size() - 1; i >= 0; i--) {
			// Dialogs are laid out at most the screen size and the activity exactly at it, so
			// sizes and children reflect the current state.
			roots.add(layOut(showing.get(i).getWindow().getDecorView(), false));
		}
		// The activity's window always comes last in the list.
		roots.add(layOut(top().getWindow().getDecorView(), true));
		return roots;
	}

	/** Measures and lays out a window's views (full screen, or as a dialog at most the screen's size). */
	private View layOut(View decor, boolean fullScreen) {
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		int mode = fullScreen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
		decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		return decor;
	}

	private String signature() {
		StringBuilder sb = new StringBuilder();
		for (Entry entry : stack) {
			// The stack and each resumed flag are part of the signature, so a start, a finish or a
			// pause counts as a change.
			sb.append(entry.activity().getClass().getName()).append(entry.resumed).append('\n');
		}
		try {
			for (View root : roots()) {
				List<String> lines = new ArrayList<String>();
				lines(root, lines);
				sb.append(lines).append('\n');
			}
		} catch (Throwable t) {
			// A screen that fails to lay out is recorded in the signature instead of ending
			// settle().
			sb.append(t);
		}
		return sb.toString();
	}

	/**
	 * The screen as text: the top activity's class, its title, a line per view that shows something
	 * (a list row is one line), the dialogs, and the latest toast when one was shown since the last call.
	 */
	public String screen() {
		return screen(true);
	}

	private String screen(boolean newToasts) {
		if (stack.isEmpty()) {
			return "app closed";
		}
		if (background) {
			return "app in background (the next command brings it back)";
		}
		Activity activity = top();
		StringBuilder sb = new StringBuilder(activity.getClass().getName());
		List<View> roots = roots();
		// The title is read on its own; lines() leaves it out, so it is not printed twice.
		View title = activity.findViewById(R.id.myText);
		if (title instanceof TextView && title.getVisibility() == View.VISIBLE) {
			sb.append("\ntitle: ").append(((TextView) title).getText());
		}
		List<String> lines = new ArrayList<String>();
		// The activity's window is the last root.
		lines(roots.get(roots.size() - 1), lines);
		for (String line : lines) {
			sb.append("\n  ").append(line);
		}
		int showing = roots.size() - 1;
		for (int i = 0; i < showing; i++) {
			sb.append("\ndialog ").append(i + 1).append(":");
			lines = new ArrayList<String>();
			// Roots run topmost first, so "dialog 1" is the lowest dialog and the topmost comes
			// last.
			lines(roots.get(showing - 1 - i), lines);
			for (String line : lines) {
				sb.append("\n  ").append(line);
			}
		}
		int count = ShadowToast.shownToastCount();
		// Failure messages pass false, so a toast is not used up before the test reads it.
		if (newToasts && count > toasts) {
			toasts = count;
			sb.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
		}
		return sb.toString();
	}

	/** One line per visible view that shows something; a list row is one line. */
	private static void lines(View v, List<String> lines) {
		if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.myText) {
			return;
		}
		String line = line(v);
		if (line != null) {
			lines.add(line);
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (covered(group, i)) {
					continue;
				}
				if (v instanceof AdapterView) {
					List<String> row = new ArrayList<String>();
					lines(child, row);
					if (!row.isEmpty()) {
						lines.add("row: " + join(row));
					}
				} else {
					lines(child, lines);
				}
			}
		}
	}

	private static String line(View v) {
		if (v instanceof EditText) {
			EditText edit = (EditText) v;
			String text = "EditText \"" + edit.getText() + "\"";
			if (edit.getText().length() == 0 && edit.getHint() != null) {
				text += " (" + edit.getHint() + ")";
			}
			return text;
		}
		if (v instanceof CompoundButton) {
			CompoundButton box = (CompoundButton) v;
			String text = box.getText() == null ? "" : box.getText().toString().trim();
			return "[" + v.getClass().getSimpleName() + (box.isChecked() ? " on]" : " off]") + (text.length() > 0 ? " " + text : "");
		}
		if (v instanceof Button) {
			return "[Button] " + ((Button) v).getText();
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			// An empty or blank text gives no line.
			return text == null || text.toString().trim().length() == 0 ? null : text.toString();
		}
		if (v instanceof ImageView && v.getContentDescription() != null && v.getContentDescription().length() > 0) {
			return "[Image] " + v.getContentDescription();
		}
		// A clickable image with no description is named by its id, as "[Image #myBtn]".
		if (v instanceof ImageView && v.isClickable() && idName(v).length() > 0) {
			return "[Image #" + idName(v) + "]";
		}
		if (v instanceof WebView) {
			return "[WebView] " + ((WebView) v).getUrl();
		}
		return null;
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append(" | ");
			}
			sb.append(part);
		}
		return sb.toString();
	}

	/** The top activity's window, with the showing dialogs drawn over it (the topmost last). */
	public Bitmap draw() {
		List<View> roots = roots();
		View decor = roots.get(roots.size() - 1);
		// The bitmap has the activity window's size, as laid out by roots().
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (int i = roots.size() - 2; i >= 0; i--) {
			View dialog = roots.get(i);
			// Each dialog dims everything drawn so far; two dialogs dim the activity twice.
			canvas.drawColor(0x99000000);
			canvas.save();
			// Each dialog is centred on the activity's window.
			canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	static void error(Throwable t) {
		out("error: " + t);
		t.printStackTrace(System.out);
	}

	static void out(String line) {
		System.out.println(line);
		// Flushed so the line appears before a later stack trace.
		System.out.flush();
	}
}
