package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import pdaserver.PdaServer;

/**
 * Shared set-up of the app's tests: the server stand-in started in-process on a free port, the app's
 * server setting pointed at it, and the device's IMEI set as the host would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestSupport {

	/** Devices the seed knows, by department type. */
	public static final String IMEI_GC = "861000000000001";
	public static final String IMEI_WL = "861000000000002";
	public static final String IMEI_TP = "861000000000003";

	protected PdaServer server;
	protected Application app;
	private NetworkInfo network;

	@Before
	public void startServer() throws Exception {
		server = PdaServer.start(0);
		pointAppAt("127.0.0.1:" + server.port());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setImei(IMEI_GC);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static void pointAppAt(String host) {
		Constants.IP_3G = host;
		Constants.IP_WIFI = host;
		Constants.setUrl(host);
	}

	protected void setImei(String imei) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
	}

	/** Starts the launcher as a device would and waits for the login reply. */
	protected HankooktireActivity login(String imei) {
		setImei(imei);
		ActivityController<HankooktireActivity> c = Robolectric.buildActivity(HankooktireActivity.class).setup();
		final HankooktireActivity main = c.get();
		waitFor(() -> text(main, R.id.deviceId).length() > 0);
		// the screen logs in again on resume; its reply sets the same globals, so it goes first too
		drainTasks();
		return main;
	}

	/** Waits until the background tasks queued so far have answered. */
	public static void drainTasks() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background tasks and the server work. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not reached in time");
	}

	/** Presses and releases the device's back key. */
	protected static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The device has no network at all, until networkOn. */
	protected void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Gives the device back the network networkOff took. */
	protected void networkOn() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	public static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** host:port of a local port nothing listens on: a server that does not answer. */
	public static String deadHost() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return "127.0.0.1:" + s.getLocalPort();
		}
	}

	/** The scan screens' alert sound plays as on a device: the MediaPlayer shadow knows any source. */
	@Before
	public void playableSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(
				source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Builds the screen the given one started last, after checking it is of the expected class. */
	public static <T extends Activity> T startedFrom(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The text of one view in the row a ListView's adapter makes for a position. */
	public static String cell(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * Every test starts from the shipped local database, as after a fresh install. DBManager.DB_PATH
	 * is fixed when the class loads, so without this the file outlives the test that wrote it; the
	 * login copies it again.
	 */
	@Before
	public void freshDatabase() {
		for (String end : new String[] { "", "-journal", "-wal", "-shm" }) {
			new File(DBManager.DB_PATH,
					DBManager.DB_NAME + end).delete();
		}
	}
}
