/*
 * In each test the ServiceProvider that the app started is found and run with Robolectric, and the
 * test acts as the watch. Requests go out as broadcasts on INTENT_FILTER_CODE_SFIT_GEAR with a
 * JSON body of trx and data. A receiver on INTENT_FILTER_CODE_SFIT appends every answer to
 * answers. ask sends a request and then next takes the matching answer, dropping any unmatched
 * answers before it, so answers are used in the order they arrive. data requires respCode 0, while
 * 910000 comes back when no account is signed in or the user is a guest. The GPS shadow registered
 * in Config lets GpsStatus listeners hear the GNSS engine's start and first fix.
 */
package com.dorbetec.ende;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.dorbetec.ende.provider.UserSharedPreferencesProvider;
import com.dorbetec.ende.wearable.CrashAnalyticUtils;
import com.dorbetec.ende.wearable.ServiceProvider;

/**
 * The watch companion service, started as the app starts it, with the test as the watch: it sends the watch's
 * broadcasts and reads the service's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsStatusLocationManager.class)
public class WearableTest {

	/** What the service sent the watch: each GEAR_DATA answer parsed, and acknowledgements as {"ack": id}. */
	private final List<JsonObject> answers = new ArrayList<JsonObject>();

	@Before
	public void setUp() {
		// Runs before every test, so each starts from AppDriver's starting state.
		AppDriver.start();
	}

	@Test
	public void signedOutTheWatchOpensSignInAndChecksTheNetworkWithOneAnswerEach() {
		Application app = RuntimeEnvironment.getApplication();
		// The boot broadcast, delivered by idling the looper, starts the service with no one
		// signed in; watch then finds that started service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		watch(app);

		send("openAuth", "null");
		// openAuth answers once with respCode 0 and no data, and also starts an activity.
		assertEquals("[{\"trx\":\"openAuth\",\"respCode\":0}]", answers.toString());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertTrue(opened.getBooleanExtra("clean_session", false));
		// The opened home screen, asked to clear the session, moves on to the login screen.
		AppDriver.next(AppDriver.show(HomeActivity.class, opened), LoginActivity.class);

		answers.clear();
		send("checkNetwork", "null");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the second checkNetwork reports haveNetwork false, while the
		// first, sent before this, reported true.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		send("checkNetwork", "null");
		assertEquals("[{\"trx\":\"checkNetwork\",\"data\":{\"haveNetwork\":true},\"respCode\":0}, "
				+ "{\"trx\":\"checkNetwork\",\"data\":{\"haveNetwork\":false},\"respCode\":0}]", answers.toString());

		answers.clear();
		send("lastAct", "null");
		// Asked for the last activity while signed out, the service refuses it with 910000.
		assertEquals("[{\"trx\":\"lastAct\",\"respCode\":910000}]", answers.toString());
	}

	@Test
	public void theGuestsWatchIsNotLetIn() {
		LoginActivity login = AppDriver.next(AppDriver.launch(), LoginActivity.class);
		login.findViewById(R.id.textBtnSkipLogin).performClick();
		HomeActivity guestHome = AppDriver.next(login, HomeActivity.class);
		watch(guestHome);
		// Each of these requests is refused for the guest with 910000.
		for (String trx : new String[] { "usrProfile", "session", "gpsStart" }) {
			assertEquals(910000, ask(trx, "null").get("respCode").getAsInt());
		}
	}

	@Test
	public void aWorkoutRecordedOnTheWatchReachesTheBackendTheFiguresAndTheHomeScreen() {
		HomeActivity home = AppDriver.signIn("wes");
		watch(home);
		// actStart returns the new activityId; the first summary completes that run, and the
		// second, carrying activityType instead of an id, records a walk.
		String started = data(ask("actStart", "{\"type\":\"RUN\"}")).get("activityId").getAsString();
		data(ask("summary", "{\"activityId\":" + started + ",\"distance\":5.2,\"duration\":1800000,\"calorie\":410}"));
		data(ask("summary", "{\"activityType\":\"WALK\",\"distance\":2.0,\"duration\":1200000,\"calorie\":90,\"steps\":2600}"));

		JsonObject profile = data(ask("usrProfile", "null"));
		// The totals add both workouts: 5.2 + 2.0 = 7.2 km and 410 + 90 = 500 calories; dob is the
		// stored birthday.
		assertEquals("{\"gender\":\"Male\",\"dob\":" + UserSharedPreferencesProvider.getInstance().getUserBirthday()
				+ ",\"height\":175,\"weight\":70,\"distance\":7.2,\"calorie\":500}", profile.toString());
		// The home screen shows the same 7.2 km total with two decimals.
		assertEquals("7.20", ((TextView) home.findViewById(R.id.total_distance)).getText().toString());
		assertEquals("{\"distance\":7.2,\"calorie\":500}", data(ask("lastAct", "null")).toString());

		JsonArray history = ask("histList", "{\"page\":0}").get("data").getAsJsonArray();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < history.size(); i++) {
			JsonObject row = history.get(i).getAsJsonObject();
			// Each row becomes "type distance isTheStartedRun", and sorting makes the check
			// independent of history order.
			rows.add(row.get("type").getAsString() + " " + row.get("distance").getAsString() + " " + row.get("activityId").getAsString().equals(started));
		}
		Collections.sort(rows);
		assertEquals("[RUN 5.2 true, WALK 2.0 false]", rows.toString());
	}

	@Test
	public void theWatchStartsPausesResumesAndStopsTheGpsAndHearsItsFixesAndState() {
		HomeActivity home = AppDriver.signIn("gina");
		watch(home);
		// A sticky battery broadcast with level 40 of scale 50, which gpsStart reports as 40 / 50
		// = 80.0 percent.
		home.getApplicationContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
		ShadowLocationManager gps = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));

		assertEquals("{\"batteryLevel\":80.0,\"gpsStatus\":2,\"gpsLevel\":1000}", data(ask("gpsStart", "null")).toString());
		// The shadow's GNSS start reaches the app as GPS_EVENT_STARTED through
		// ShadowGpsStatusLocationManager and is forwarded as gpsState 2001; the first fix below
		// gives 2000.
		gps.simulateGnssStatusStarted();
		assertEquals("{\"gpsState\":2001}", data(next("gpsState")).toString());
		gps.simulateGnssStatusFirstFix(1200);
		assertEquals("{\"gpsState\":2000}", data(next("gpsState")).toString());

		// Before gpsResume a fix yields gpsStatus 3 without coordinates; after it, fixes carry
		// latitude, longitude and speed with status 2.
		gps.simulateLocation(fix(-6.2, 106.8, 1));
		assertEquals("{\"gpsStatus\":3,\"gpsLevel\":1003}", data(next("gpsStatus")).toString());
		ask("gpsResume", "null");
		gps.simulateLocation(fix(-6.2001, 106.8, 2));
		assertEquals("{\"gpsStatus\":2,\"gpsLevel\":1003,\"latitude\":-6.2001,\"longitude\":106.8,\"speed\":3.0}",
				data(next("gpsStatus")).toString());
		ask("gpsPause", "null");
		gps.simulateLocation(fix(-6.2002, 106.8, 3));
		// After gpsPause the status is 3 again.
		assertEquals(3, data(next("gpsStatus")).get("gpsStatus").getAsInt());

		assertEquals("{\"gpsStatus\":0}", data(ask("gpsStop", "null")).toString());
		gps.simulateLocation(fix(-6.2003, 106.8, 4));
		// count idles the looper first, so a gpsStatus sent for this fix after gpsStop would have
		// been counted.
		assertEquals(0, count("gpsStatus"));
	}

	@Test
	public void theWatchGetsARouteImageItsSessionAndItsCrashReportIsPostedOrKept() throws IOException {
		HomeActivity home = AppDriver.signIn("mara");
		watch(home);
		// A three-point KML route, sent Base64-encoded in the summary's kmlFile field; history
		// then gives the path where it was stored.
		String route = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark>"
				+ "<LineString><coordinates>106.80,-6.20,0 106.81,-6.21,0 106.82,-6.20,0</coordinates></LineString></Placemark></Document></kml>";
		ask("summary", "{\"activityType\":\"RUN\",\"distance\":3.1,\"duration\":900000,\"kmlFile\":\""
				+ Base64.encodeToString(route.getBytes("UTF-8"), Base64.NO_WRAP) + "\"}");
		String kmlPath = ask("histList", "{\"page\":0}").get("data").getAsJsonArray().get(0).getAsJsonObject().get("kmlPath").getAsString();

		// The map answer is a Base64 image, decoded with ImageIO to check it has the requested 320
		// by 200 size.
		String image = ask("map", "{\"type\":\"HISTORY\",\"kmlPath\":\"" + kmlPath + "\",\"width\":320,\"height\":200}").get("data").getAsString();
		BufferedImage map = ImageIO.read(new ByteArrayInputStream(Base64.decode(image, Base64.NO_WRAP)));
		assertEquals(320, map.getWidth());
		assertEquals(200, map.getHeight());

		JsonObject session = data(ask("session", "null"));
		assertEquals(UserSharedPreferencesProvider.getInstance().getSessionId(), session.get("sessionId").getAsString());
		assertEquals(UserSharedPreferencesProvider.getInstance().getUserId(), session.get("userId").getAsString());

		// Crash reports that could not be posted are kept in these preferences.
		SharedPreferences kept = home.getSharedPreferences(CrashAnalyticUtils.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// crashData's data is a JSON string that itself holds JSON; it is answered at once, while
		// the post finishes later, as shown by the success log under the Ende tag.
		assertEquals(0, ask("crashData", "\"{\\\"error\\\":\\\"posted\\\"}\"").get("respCode").getAsInt());
		AppDriver.await(() -> ShadowLog.getLogsForTag("Ende").stream().anyMatch(log -> log.msg.startsWith("Success | tag : CRASH_ANALYTIC")));
		assertTrue(kept.getAll().isEmpty());

		String proxyPort = System.getProperty("https.proxyPort");
		// The socket closes at the end of this block, leaving the HTTPS proxy port with nothing
		// listening, so the next crash post cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			ask("crashData", "\"{\\\"error\\\":\\\"kept\\\"}\"");
			// The failed report is stored asynchronously, so the test waits until the preferences
			// are no longer empty.
			AppDriver.await(() -> !kept.getAll().isEmpty());
		} finally {
			System.setProperty("https.proxyPort", proxyPort);
		}
		// The kept value is the report text exactly as the watch sent it.
		assertEquals("[{\"error\":\"kept\"}]", kept.getAll().values().toString());
	}

	@Test
	public void acknowledgementsAreEchoedAndALostConnectionStopsTheGps() {
		HomeActivity home = AppDriver.signIn("aldo");
		watch(home);
		// An acknowledgement id sent by the watch comes back on the answer channel, which the
		// receiver records as {"ack": id}.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ServiceProvider.INTENT_FILTER_CODE_SFIT_GEAR)
				.putExtra(ServiceProvider.GEAR_ACKNOWLEDMENT, 4711L));
		assertEquals("{\"ack\":4711}", next("ack").toString());

		ask("gpsStart", "null");
		ask("gpsResume", "null");
		// The lost connection is delivered by idling the looper; after it a fix sends no
		// gpsStatus, just as after gpsStop.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ServiceProvider.INTENT_FILTER_CODE_SFIT_GEAR)
				.putExtra(ServiceProvider.GEAR_CONNECTION_LOST, true));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(-6.2, 106.8, 1));
		assertEquals(0, count("gpsStatus"));
	}

	@Test
	public void signedInButWithoutAProfileYetTheWatchStillGetsTheLastActivity() {
		Activity launcher = AppDriver.launch();
		LoginActivity login = AppDriver.next(launcher, LoginActivity.class);
		// Here the launcher is what started the service, so the watch is taken from it.
		watch(launcher);
		com.facebook.Session.setAccountName("lena");
		// Facebook sign-in with the account set above leads to the profile editor, since the new
		// user has no profile yet.
		login.findViewById(R.id.iv_activity_login).performClick();
		assertTrue(AppDriver.awaitNext(login) instanceof EditUserProfileActivity);
		// The last activity is already answered, with zero totals.
		assertEquals("{\"distance\":0.0,\"calorie\":0}", data(ask("lastAct", "null")).toString());
	}

	/** Runs the service that was started from the context, as Android would, and listens as the watch for its answers. */
	private void watch(ContextWrapper from) {
		// Takes the next service the context started, which must be ServiceProvider.
		Intent started = shadowOf(from).getNextStartedService();
		assertEquals(ServiceProvider.class.getName(), started.getComponent().getClassName());
		// Runs the service's create and its start with flags 0 and start id 1.
		Robolectric.buildService(ServiceProvider.class, started).create().startCommand(0, 1);
		// Answers without GEAR_DATA are recorded as acknowledgements, with -1 if the id extra is
		// missing.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra(ServiceProvider.GEAR_DATA)) {
					answers.add(new JsonParser().parse(intent.getStringExtra(ServiceProvider.GEAR_DATA)).getAsJsonObject());
				} else {
					JsonObject ack = new JsonObject();
					ack.addProperty("ack", intent.getLongExtra(ServiceProvider.GEAR_ACKNOWLEDMENT, -1));
					answers.add(ack);
				}
			}
		}, new IntentFilter(ServiceProvider.INTENT_FILTER_CODE_SFIT));
	}

	/** The watch sends a request. */
	private void send(String trx, String data) {
		// data is inserted into the body as it stands, so callers pass JSON text such as null or
		// an object.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ServiceProvider.INTENT_FILTER_CODE_SFIT_GEAR)
				.putExtra(ServiceProvider.GEAR_DATA, "{\"trx\":\"" + trx + "\",\"data\":" + data + "}"));
		// Idling delivers the broadcast so the service has handled it before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The watch sends a request and waits for its answer. */
	private JsonObject ask(String trx, String data) {
		send(trx, data);
		return next(trx);
	}

	/** Waits for the next answer of the kind, and takes it (with those before it) off the list. */
	private JsonObject next(String kind) {
		// The wait ensures a matching answer is in the list, so the loop below ends before the
		// list runs empty.
		AppDriver.await(() -> count(kind) > 0);
		while (true) {
			JsonObject answer = answers.remove(0);
			// An answer matches either by holding the kind as a key, as acknowledgements hold ack,
			// or by a trx equal to it.
			if (answer.has(kind) || answer.has("trx") && kind.equals(answer.get("trx").getAsString())) {
				return answer;
			}
		}
	}

	private int count(String kind) {
		// Idles first so answers still queued on the main looper are counted.
		shadowOf(Looper.getMainLooper()).idle();
		int n = 0;
		for (JsonObject answer : answers) {
			if (answer.has(kind) || answer.has("trx") && kind.equals(answer.get("trx").getAsString())) {
				n++;
			}
		}
		return n;
	}

	private static JsonObject data(JsonObject answer) {
		// The whole answer is the failure message, showing its respCode when that is not 0.
		assertEquals(answer.toString(), 0, answer.get("respCode").getAsInt());
		return answer.get("data").getAsJsonObject();
	}

	/** The {@code n}th GPS fix of a workout, fixes 6 s apart, 5 m accurate, at 3 m/s. */
	private static Location fix(double latitude, double longitude, int n) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setSpeed(3);
		// Fix n is n × 6000 ms after now, so fix 2 is 12 s later; the elapsed time uses the same
		// offset in nanoseconds.
		fix.setTime(System.currentTimeMillis() + n * 6000L);
		fix.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + n * 6000L) * 1000000L);
		return fix;
	}
}
