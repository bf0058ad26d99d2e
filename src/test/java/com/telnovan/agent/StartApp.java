/*
 * Starts a PdaServer on the stub.port system property, or 8083, and points the app at it. It then
 * grants the phone-state permission, gives the telephony shadow an IMEI from start.imei or the
 * factory default, and launches the main screen. Once the device code shows, it prints the
 * department, the device code and the visible button labels. It renders the window at 480 by 800
 * into target/main-screen.png and stops the server in finally.
 */
package com.telnovan.agent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import pdaserver.PdaServer;

/**
 * The README's start: the server stand-in on this machine, then the launcher screen under Robolectric as a
 * device would start it (the host's part only: the device's IMEI and the app's server setting).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		PdaServer server = PdaServer.start(Integer.getInteger("stub.port", 8083));
		try {
			AppTestSupport.pointAppAt("127.0.0.1:" + server.port());
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setDeviceId(System.getProperty("start.imei", AppTestSupport.IMEI_GC));
			final HankooktireActivity main = Robolectric.buildActivity(HankooktireActivity.class).setup().get();
			// The device code is filled only after the login reply arrives, so this wait marks the
			// end of start-up before anything is read.
			AppTestSupport.waitFor(() -> AppTestSupport.text(main, R.id.deviceId).length() > 0);

			System.out.println("department: " + AppTestSupport.text(main, R.id.departName));
			System.out.println("device code: " + AppTestSupport.text(main, R.id.deviceId));
			StringBuilder menus = new StringBuilder();
			listButtons(main.getWindow().getDecorView(), menus);
			System.out.println("menu buttons:" + menus);

			View root = main.getWindow().getDecorView();
			// Drawing uses the sizes set by measure and layout, so the tree is given a fixed 480
			// by 800 size to produce the same image each run.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: target/main-screen.png");
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the view tree depth first, appending each shown Button's text in tree order; isShown
	 * also requires every ancestor to be visible, so hidden menus are left out.
	 */
	private static void listButtons(View v, StringBuilder out) {
		if (v instanceof Button && v.isShown()) {
			out.append(" [").append(((Button) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				listButtons(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
