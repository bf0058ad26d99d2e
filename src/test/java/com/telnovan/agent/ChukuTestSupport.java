package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.db.HankooktiredbManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Steps shared by the outbound tests (factory / logistics centre): the order list, a spec line's scan
 * screen, scans, the local barcode table, and a server that does not answer.
 */
public abstract class ChukuTestSupport extends AppTestSupport {

	private Recorder recorder;

	@After
	public void clearBatchModeAndRecorder() {
		// the flag is static; a screen left open by a test would keep it for the next one
		Constants.FiveSubmitFlag = false;
		if (recorder != null) {
			recorder.http.stop(0);
		}
	}

	/** From now on the app's requests pass through a recorder on their way to the stand-in. */
	protected Recorder record() throws Exception {
		recorder = new Recorder(server.port());
		pointAppAt("127.0.0.1:" + recorder.http.getAddress().getPort());
		return recorder;
	}

	/** Taps a button that starts a screen, and builds that screen. */
	protected <T extends Activity> T open(Activity from, int buttonId, Class<T> cls) {
		return start(from, buttonId, cls).get();
	}

	protected <T extends Activity> ActivityController<T> start(Activity from, int buttonId, Class<T> cls) {
		from.findViewById(buttonId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Settings, reached as the program does: the gear, then the department's password, checked by the server. */
	protected SettingActivity settings(HankooktireActivity main, String password) {
		main.findViewById(R.id.btn_setting).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.popup_password)).setText(password);
		clickAndWait(popup, R.id.popup_login);
		return startedFrom(main, SettingActivity.class);
	}

	/** Clicks a view whose task shows a progress dialog, and waits for the reply to close it. */
	protected static void clickAndWait(Activity a, int id) {
		clickAndWait(a.getWindow().getDecorView(), id);
	}

	protected static void clickAndWait(View root, int id) {
		root.findViewById(id).performClick();
		waitForDialog();
	}

	protected static void waitForDialog() {
		final Dialog pd = ShadowDialog.getLatestDialog();
		waitFor(() -> pd == null || !pd.isShowing());
	}

	/** Taps the row whose first column shows the text (order number, or spec code). */
	protected static void tapRow(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (rowText(lv, i).equals(text)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The first column of a row: the order number, or the spec code. */
	protected static String rowText(ListView lv, int i) {
		return cell(lv, i, lv.getId() == R.id.lv_factory_chukudan ? R.id.tv_ckdh : R.id.tv_ck_guige);
	}

	/** All rows' first columns. */
	protected static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(rowText(lv, i));
		}
		return out;
	}

	/** On the order list screen: taps the order, then the spec line. */
	protected FactoryChukuDetailActivity openLine(Activity listScreen, String order, String spec) {
		ListView orders = list(listScreen, R.id.lv_factory_chukudan);
		tapRow(orders, order);
		waitForDialog();
		tapRow(list(listScreen, R.id.lv_factory_guige), spec);
		return startedFrom(listScreen, FactoryChukuDetailActivity.class);
	}

	/** Logs in as the factory, opens outbound, shows 2026-12-14 and opens one spec line. */
	protected FactoryChukuDetailActivity factoryLine(String order, String spec) {
		return line(login(IMEI_GC), R.id.btn_chuku_gc, "2026-12-14", order, spec);
	}

	/** From the main screen: outbound, the orders of a day, then one spec line. */
	protected FactoryChukuDetailActivity line(HankooktireActivity main, int menu, String day, String order, String spec) {
		FactoryChukuActivity chuku = open(main, menu, FactoryChukuActivity.class);
		showDate(chuku, day);
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		return openLine(chuku, order, spec);
	}

	/** Taps a button of the latest alert dialog; its listener runs on the main looper. */
	protected static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Steps the list screen's date with its previous / next day buttons until it shows the day. */
	protected static void showDate(Activity listScreen, String day) {
		// the two buttons have no id: they sit left and right of the date field
		ViewGroup row = (ViewGroup) listScreen.findViewById(R.id.et_factory_chuku_dateStart).getParent();
		for (int i = 0; i < 4000 && !day.equals(text(listScreen, R.id.et_factory_chuku_dateStart)); i++) {
			boolean back = day.compareTo(text(listScreen, R.id.et_factory_chuku_dateStart)) < 0;
			row.getChildAt(back ? 0 : 2).performClick();
		}
		assertTrue(day.equals(text(listScreen, R.id.et_factory_chuku_dateStart)));
	}

	/** Types a scan into the barcode field and waits until the screen has dealt with it (field cleared). */
	protected static void scan(Activity a, String code) {
		final EditText et = (EditText) a.findViewById(R.id.et_barcode);
		et.setText(code);
		waitFor(() -> et.getText().length() == 0);
	}

	/** The local STATUS of each row of a barcode on one order line, in insert order. */
	protected static List<String> statuses(String delivery, String matrn, String barcode) {
		return column("STATUS", delivery, matrn, barcode);
	}

	protected static List<String> column(String column, String delivery, String matrn, String barcode) {
		HankooktiredbManager db = new HankooktiredbManager();
		List<String> out = new ArrayList<String>();
		Cursor c = db.db.rawQuery("select " + column + " from BCM_DELIVERY_DETAIL where DELIVERY=? and MATRN=? and BARCODE=?"
				+ " order by rowid", new String[] { delivery, matrn, barcode });
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		db.closeDatabase();
		return out;
	}

	protected void serverGone() throws Exception {
		pointAppAt(deadHost());
	}

	protected void serverBack() {
		pointAppAt("127.0.0.1:" + server.port());
	}

	/** Sits between the app and the stand-in: forwards each POST as it is and keeps its path and decoded body. */
	protected static final class Recorder {
		private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		private final HttpServer http;

		private Recorder(final int target) throws Exception {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", ex -> {
				byte[] body = ex.getRequestBody().readAllBytes();
				seen.add(ex.getRequestURI().getPath() + "?" + URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8"));
				HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + target + ex.getRequestURI()).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				try (OutputStream o = c.getOutputStream()) {
					o.write(body);
				}
				byte[] reply;
				try (InputStream in = c.getInputStream()) {
					reply = in.readAllBytes();
				}
				ex.getResponseHeaders().set("Content-Type", c.getContentType());
				ex.sendResponseHeaders(c.getResponseCode(), reply.length);
				try (OutputStream o = ex.getResponseBody()) {
					o.write(reply);
				}
			});
			http.start();
		}

		/** The one request sent to a path. */
		String to(String path) {
			List<String> hits = new ArrayList<String>();
			synchronized (seen) {
				for (String s : seen) {
					if (s.startsWith("/hankookpda" + path + "?")) {
						hits.add(s);
					}
				}
			}
			assertEquals(path, 1, hits.size());
			return hits.get(0);
		}
	}
}
