package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorbetec.ende.utils.Utils;
import com.dorbetec.ende.utils.network.ApplicationController;
import services.HttpsStandIn;

import com.dorbetec.ende.control.WorkoutActivityControl;
import com.dorbetec.ende.control.WorkoutRunningControl;
import com.dorbetec.ende.provider.ChallengeSharedPreferencesProvider;
import com.dorbetec.ende.provider.CredentialsSharedPreferencesProvider;
import com.dorbetec.ende.provider.DataSharedPreferencesProvider;
import com.dorbetec.ende.provider.EventSharedPreferencesProvider;
import com.dorbetec.ende.provider.RunningSharedProvider;
import com.dorbetec.ende.provider.SharedPreferencesProvider;
import com.dorbetec.ende.provider.UserSharedPreferencesProvider;

/**
 * Runs the app as a person would: from the launcher, against the backend replacement that it starts on the
 * port the JVM's proxy setting names, following the activities each screen starts.
 */
public class AppDriver {

	private static BackendServer backend;
	private static ApplicationController previousApplication;

	/**
	 * Starts the backend replacement and the HTTPS stand-in once for the JVM, each on the port its proxy setting
	 * names, and sets the device's clock to automatic time. The app's singletons that hold the previous test's
	 * application (and the local broadcast receivers its screens registered) are dropped, as a new process would
	 * have none.
	 */
	public static void start() {
		// Robolectric runs every test in the same JVM, so static singletons would keep the
		// previous test's application and state. Clearing them makes the next getInstance build
		// anew.
		for (Class<?> type : new Class<?>[] { SharedPreferencesProvider.class, UserSharedPreferencesProvider.class,
				DataSharedPreferencesProvider.class, CredentialsSharedPreferencesProvider.class,
				ChallengeSharedPreferencesProvider.class, EventSharedPreferencesProvider.class, RunningSharedProvider.class,
				WorkoutRunningControl.class, WorkoutActivityControl.class, LocalBroadcastManager.class }) {
			for (Field field : type.getDeclaredFields()) {
				// Only a static field typed as its own class, the singleton instance, is cleared.
				// Constants and other statics keep their values.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					try {
						field.set(null, null);
					} catch (IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		try {
			// Started once per JVM and kept in a static field, so its data outlives each test.
			// That is why each test uses its own account names.
			if (backend == null) {
				backend = BackendServer.start(Integer.getInteger("http.proxyPort"));
			}
		} catch (RuntimeException e) {
			// A BindException means the port is already taken, for example by an earlier run in
			// this JVM. Any other failure fails the test.
			if (!(e.getCause() instanceof BindException)) {
				throw e;
			}
		}
		try {
			HttpsStandIn.start(Integer.getInteger("https.proxyPort"));
		} catch (RuntimeException e) {
			if (!(e.getCause() instanceof BindException)) {
				throw e;
			}
		}
		HomeActivity.isRunning = false;
		// A new process has no timeline reload pending from the previous test's comments or likes.
		Utils.isNeedRefresh = false;
		// The previous test's process is gone: its requests deliver nothing to this one's screens.
		RequestQueue previousQueue = queueOf(previousApplication);
		// Only when the application has changed. Otherwise this would cancel the current test's
		// own requests.
		if (previousQueue != null && previousApplication != ApplicationController.getInstance()) {
			previousQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			// Cancelling first and then stopping keeps late answers to old requests from reaching
			// this test's screens.
			previousQueue.stop();
		}
		previousApplication = ApplicationController.getInstance();
		// Automatic time is set to on for every test, whatever the previous test left.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AUTO_TIME, 1);
	}

	/** The backend replacement that {@link #start} started, whose state tests may read or set. */
	public static BackendServer backend() {
		return backend;
	}

	/** The launcher activity, created, started and resumed. */
	public static Activity launch() {
		return show(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/** Creates the activity and, as Android does, starts and resumes it only when it did not finish in onCreate. */
	public static <T extends Activity> T show(Class<T> type, Intent intent) {
		// Created first on its own, so that an activity that finishes in onCreate is never started
		// or resumed, as on a device.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		return controller.get();
	}

	/** The activity that {@code from} started last, created, started and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// This consumes the recorded intent, so a second call returns the activity started after
		// it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, intent != null);
		// The class names must match exactly, so a subclass of expected fails here.
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
		return show(expected, intent);
	}

	/** The activity that {@code from} started last, of whatever class, shown as in {@link #show}. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, intent != null);
		try {
			return show((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until {@code from} starts an activity, and shows it. */
	public static Activity awaitNext(final Activity from) {
		// Peek leaves the intent in place for next to take.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/**
	 * Signs in from the program's start with the Facebook stand-in as {@code account}; a new user completes the
	 * profile and passes the tutorial, as a person would. Ends on the home screen.
	 */
	public static HomeActivity signIn(String account) {
		// Launching while signed out opens the login screen. The next call asserts that it did.
		LoginActivity login = next(launch(), LoginActivity.class);
		com.facebook.Session.setAccountName(account);
		login.findViewById(R.id.iv_activity_login).performClick();
		return toHome(awaitNext(login), account);
	}

	/**
	 * Goes on from the screen that signing in as {@code account} opened: a new user completes the profile and
	 * passes the tutorial, as a person would. Ends on the home screen.
	 */
	public static HomeActivity toHome(Activity screen, String account) {
		if (screen instanceof EditUserProfileActivity) {
			EditUserProfileActivity edit = (EditUserProfileActivity) screen;
			((RadioButton) edit.findViewById(R.id.rb_edit_user_profile_male)).setChecked(true);
			((EditText) edit.findViewById(R.id.et_edit_user_profile_weight)).setText("70");
			((EditText) edit.findViewById(R.id.et_edit_user_profile_height)).setText("175");
			((EditText) edit.findViewById(R.id.et_edit_user_profile_email)).setText(account + "@mail.example");
			((EditText) edit.findViewById(R.id.et_edit_user_profile_phone)).setText("5550100");
			Calendar birthday = Calendar.getInstance();
			birthday.set(1990, Calendar.MAY, 17);
			edit.dateDialogFragmentDateSet(birthday);
			edit.findViewById(R.id.btn_edit_user_profile_save).performClick();
			screen = awaitNext(edit);
		}
		if (screen instanceof TutorialActivity) {
			screen.findViewById(R.id.btn_activity_tutorial).performClick();
			screen = next(screen);
		}
		assertTrue("ended on " + screen, screen instanceof HomeActivity);
		return (HomeActivity) screen;
	}

	/** The map of the screen's map fragment. */
	public static GoogleMap map(Activity screen, int fragment) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(fragment)).getMap();
	}

	/** The route the app handed the map: its one line's points, with the start and finish markers at its ends. */
	public static List<LatLng> route(GoogleMap map) {
		// Read by field name from the map that tests run against, which records what the app
		// added. Renaming those fields breaks this.
		List<PolylineOptions> lines = ReflectionHelpers.getField(map, "mPolylines");
		List<MarkerOptions> markers = ReflectionHelpers.getField(map, "mMarkers");
		assertEquals("the route's line", 1, lines.size());
		List<LatLng> points = lines.get(0).getPoints();
		assertEquals(2, markers.size());
		// The start marker must be added before the finish marker.
		assertEquals(R.drawable.map_start, markers.get(0).getIcon().getResourceId());
		assertEquals(points.get(0), markers.get(0).getPosition());
		assertEquals(R.drawable.map_finish, markers.get(1).getIcon().getResourceId());
		assertEquals(points.get(points.size() - 1), markers.get(1).getPosition());
		return points;
	}

	/** Runs the main looper until the condition holds: network answers arrive on it from Volley's threads. */
	public static void await(Condition condition) {
		// A 30-second deadline. Each round idles the main looper, then sleeps 20 ms so Volley's
		// threads can post answers.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			// Checked after the condition, so a condition met in the last round still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether every request the app queued has had its answer delivered. */
	public static boolean settled() {
		RequestQueue requestQueue = queueOf(ApplicationController.getInstance());
		if (requestQueue == null) {
			return true;
		}
		// Volley's set of unfinished requests. Its own threads change it under this lock, so it is
		// read under the same lock.
		Set<?> requests = ReflectionHelpers.getField(requestQueue, "mCurrentRequests");
		synchronized (requests) {
			return requests.isEmpty();
		}
	}

	private static RequestQueue queueOf(ApplicationController application) {
		return application == null ? null : ReflectionHelpers.<RequestQueue>getField(application, "mRequestQueue");
	}

	/**
	 * Sends the backend replacement a request as the app sends it, with {@code session} (none if null) and the JSON
	 * {@code body} (none if null); the connection, answered.
	 */
	public static HttpURLConnection request(String session, String method, String path, String body) {
		try {
			// For example, path "/challenges/" becomes "/v2/challenges/". Proxy.NO_PROXY sends the
			// request straight to the backend replacement.
			URL url = new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort") + "/v2" + path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			connection.setRequestMethod(method);
			if (session != null) {
				connection.setRequestProperty("X-SHealth-SessionId", session);
			}
			if (body != null) {
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			// Sends the request and waits for the status, so the connection is returned already
			// answered.
			connection.getResponseCode();
			return connection;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The text that the view {@code id} of the screen shows. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A new user of the backend, signed in as the app signs in; its session data (sessionId, userId). */
	public static JsonObject register(String account) {
		return call(null, "POST", "/providers/facebook/register", "{\"token\":\"facebook-token:" + account + "\"}").getAsJsonObject();
	}

	/** The "data" of the backend's answer to a {@link #request}, which must succeed. */
	public static JsonElement call(String session, String method, String path, String body) {
		HttpURLConnection connection = request(session, method, path, body);
		try {
			int status = connection.getResponseCode();
			String answer;
			// For statuses of 400 and up the body is on the error stream, and getInputStream would
			// throw.
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					Scanner scanner = new Scanner(in, "UTF-8")) {
				// "\\A" reads the whole body as one token. An empty body throws
				// NoSuchElementException.
				answer = scanner.useDelimiter("\\A").next();
			}
			// The message includes the body, so a failure shows the backend's own answer.
			assertEquals(method + " " + path + ": " + answer, 200, status);
			return new JsonParser().parse(answer).getAsJsonObject().get("data");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Plays the person's browser on Twitter's sign-in page, which the app shows in a dialog: approves as
	 * {@code account} on the HTTPS stand-in and hands the app the address Twitter sends the browser back to.
	 */
	public static void approveOnTwitter(String account) {
		// Waits for a dialog whose view tree holds a WebView at any depth.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
		WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		try {
			String token;
			try (Scanner page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
				String text = page.useDelimiter("\\A").next();
				assertTrue(text, text.contains("Authorize the app to use your account?"));
				// (?s) lets '.' match line breaks. If the field is absent, replaceAll returns the
				// whole page text unchanged.
				token = text.replaceAll("(?s).*name=\"oauth_token\" value=\"([^\"]*)\".*", "$1");
			}
			URL authorize = new URL("https://api.twitter.com/oauth/authorize");
			HttpURLConnection approve = (HttpURLConnection) authorize.openConnection();
			// Redirects are not followed, so the Location header can be handed to the app as the
			// browser's next address.
			approve.setInstanceFollowRedirects(false);
			approve.setDoOutput(true);
			try (OutputStream out = approve.getOutputStream()) {
				out.write(("oauth_token=" + URLEncoder.encode(token, "UTF-8") + "&account="
						+ URLEncoder.encode(account, "UTF-8") + "&allow=Authorize+app").getBytes("UTF-8"));
			}
			assertTrue("answered " + approve.getResponseCode(), approve.getResponseCode() == 302);
			// Calls the app's WebViewClient directly, because the shadow WebView navigates nowhere
			// by itself.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, approve.getHeaderField("Location"));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// Depth-first, so the first WebView found wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts a person sees on the screen. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view's whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public interface Condition {
		boolean met();
	}
}
