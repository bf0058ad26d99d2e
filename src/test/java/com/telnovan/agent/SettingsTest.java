/*
 * Drives the settings flow under Robolectric against the local PdaServer held in the inherited
 * server field. A gear tap opens a password popup, and a password the server accepts starts
 * SettingActivity. The settings screen then edits the server address and batch size, refreshes the
 * order-type dictionary and uploads logs. Helpers log in as the factory device, take the
 * application's latest popup window, and read stored config rows through a HankooktiredbManager
 * opened and closed per read. Tests that change the batch size put both its stored row and
 * Constants.MaxSubmitNum back in finally.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.db.HankooktiredbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pdaserver.PdaServer;

public class SettingsTest extends AppTestSupport {

	/**
	 * Main screen of the logged-in device, set by openSettings or by the test itself;
	 * passwordPopup needs it set before it can reach the gear button.
	 */
	private HankooktireActivity main;

	/** Taps the gear on the main screen and returns the password popup. */
	private PopupWindow passwordPopup() {
		main.findViewById(R.id.btn_setting).performClick();
		// The popup is taken as the application's most recently shown popup window, so this must
		// run right after the click, before any other popup opens.
		return shadowOf(app).getLatestPopupWindow();
	}

	private static void set(View root, int id, String value) {
		((TextView) root.findViewById(id)).setText(value);
	}

	private static String field(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean latestToast(String text) {
		// Compared with the literal as receiver, so when no toast has been shown yet the null
		// latest text gives false rather than an exception.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Logs in as the factory device and opens the settings with its department's password. */
	private SettingActivity openSettings() {
		main = login(IMEI_GC);
		View popup = passwordPopup().getContentView();
		set(popup, R.id.popup_password, "gc01set");
		popup.findViewById(R.id.popup_login).performClick();
		// The password check answers asynchronously, so the started activity is only peeked while
		// waiting; getNextStartedActivity then consumes it.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the intent and launches nothing, so the settings screen is
		// built from that intent and brought through its lifecycle with setup.
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private static String config(String dmz) {
		HankooktiredbManager db = new HankooktiredbManager();
		try {
			return db.getConfigByDmz(dmz);
		} finally {
			// Closed in finally so a failing query still releases the database before the next
			// helper or test opens another.
			db.closeDatabase();
		}
	}

	@Test
	public void settingsOpenOnlyWithThePasswordTheServerAccepts() {
		main = login(IMEI_GC);
		PopupWindow window = passwordPopup();
		View popup = window.getContentView();
		assertTrue(window.isShowing());
		// With the field empty the prompt toast appears at once, without a server round trip, so
		// no wait is needed.
		popup.findViewById(R.id.popup_login).performClick();
		assertTrue(latestToast("请输入密码"));

		// another department's password is not this device's
		set(popup, R.id.popup_password, "wl01set");
		popup.findViewById(R.id.popup_login).performClick();
		// A wrong password is refused only after the server replies, so the toast is awaited; no
		// activity may have started.
		waitFor(() -> latestToast("密码错误"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// no password is built in: the server checks the one the app used to let in by itself
		int toasts = ShadowToast.shownToastCount();
		set(popup, R.id.popup_password, "ADMIN_PASSWORD_PLACEHOLDER");
		popup.findViewById(R.id.popup_login).performClick();
		// The expected text is already the latest toast from the previous attempt, so the wait is
		// on the toast count growing instead of on the text.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(latestToast("密码错误"));
		assertNull(shadowOf(app).getNextStartedActivity());

		set(popup, R.id.popup_password, "gc01set");
		popup.findViewById(R.id.popup_login).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A successful login also dismisses the password popup.
		assertFalse(window.isShowing());
	}

	@Test
	public void settingsShowTheDeviceAndServer() {
		SettingActivity s = openSettings();
		// Values follow the factory device's login: its device code, the loopback address with the
		// test server's port, the IMEI, the app version and the current batch size.
		assertEquals("PDA-GC01-01", text(s, R.id.tv_setting_zdh));
		assertEquals("127.0.0.1:" + server.port(), text(s, R.id.et_serverIp));
		assertEquals(IMEI_GC, text(s, R.id.et_mac));
		assertEquals("1.0", text(s, R.id.et_version));
		assertEquals(String.valueOf(Constants.MaxSubmitNum), text(s, R.id.et_pltjnum));
	}

	@Test
	public void newServerAddressIsProbedThenStoredAndUsed() throws Exception {
		SettingActivity s = openSettings();
		// Port 0 lets the second server take a free port, so the new address differs from the
		// current one only in its port.
		PdaServer other = PdaServer.start(0);
		String address = "127.0.0.1:" + other.port();
		try {
			s.findViewById(R.id.et_serverIp).performClick();
			View popup = shadowOf(app).getLatestPopupWindow().getContentView();
			// The address popup splits the address into five fields, four octets then the port;
			// only the port field is changed here.
			assertEquals("127", field(popup, R.id.update_ip1));
			assertEquals("1", field(popup, R.id.update_ip4));
			assertEquals(String.valueOf(server.port()), field(popup, R.id.update_ip5));
			set(popup, R.id.update_ip5, String.valueOf(other.port()));
			popup.findViewById(R.id.update_ip_update).performClick();
			waitFor(() -> latestToast("服务器IP已更改，新服务器运行正常！"));
			// A successful probe updates the screen, the stored IP config row, the live
			// Constants.GENERAL and the download URL built from it.
			assertEquals(address, text(s, R.id.et_serverIp));
			assertEquals(address, config("IP"));
			assertEquals(address, Constants.GENERAL);
			assertTrue(Constants.URL_DOWNLOAD_ZMDCODE.startsWith("http://" + address + "/"));

			// with the first server gone, the next request must reach the new one
			server.stop();
			s.findViewById(R.id.btn_update_code).performClick();
			waitFor(() -> latestToast("已更新！"));
		} finally {
			other.stop();
		}
	}

	@Test
	public void unchangedOrUnreachableAddressIsNotStored() throws Exception {
		SettingActivity s = openSettings();
		String live = Constants.GENERAL;
		String stored = config("IP");

		s.findViewById(R.id.et_serverIp).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// Submitting the address unchanged is ignored, with no toast at all.
		popup.findViewById(R.id.update_ip_update).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());

		String dead = deadHost();
		s.findViewById(R.id.et_serverIp).performClick();
		popup = shadowOf(app).getLatestPopupWindow().getContentView();
		set(popup, R.id.update_ip5, dead.substring(dead.indexOf(':') + 1));
		popup.findViewById(R.id.update_ip_update).performClick();
		waitFor(() -> latestToast("!!! 注意：服务器无法访问,请重新设置！"));
		// After a failed probe the live address, the screen text and the stored row all keep the
		// values captured before the popup opened.
		assertEquals(live, Constants.GENERAL);
		assertEquals(live, text(s, R.id.et_serverIp));
		assertEquals(stored, config("IP"));
	}

	@Test
	public void batchSizeStepsWithinOneToTwenty() {
		SettingActivity s = openSettings();
		int start = Integer.parseInt(text(s, R.id.et_pltjnum));
		View plus = s.findViewById(R.id.btn_set_addnum), minus = s.findViewById(R.id.btn_set_plusnum);
		try {
			// Each step writes through at once to the screen, Constants.MaxSubmitNum and the
			// PLTJ_NUM config row.
			plus.performClick();
			assertEquals(String.valueOf(start + 1), text(s, R.id.et_pltjnum));
			assertEquals(start + 1, Constants.MaxSubmitNum);
			assertEquals(String.valueOf(start + 1), config("PLTJ_NUM"));

			// Twenty more taps pass the cap from any start of 1 or more, so the value ends at 20
			// and the last tap is refused; for start 5, the first tap gave 6, 14 taps reach 20 and
			// 6 are refused.
			for (int i = 0; i < 20; i++) {
				plus.performClick();
			}
			assertTrue(latestToast("已达最大值，无法再增加！"));
			assertEquals("20", text(s, R.id.et_pltjnum));
			assertEquals("20", config("PLTJ_NUM"));

			// Twenty taps down from 20 reach 1 after 19, and the twentieth is refused, so the
			// floor is 1.
			for (int i = 0; i < 20; i++) {
				minus.performClick();
			}
			assertTrue(latestToast("已达最小值，无法再减少！"));
			assertEquals("1", text(s, R.id.et_pltjnum));
			assertEquals(1, Constants.MaxSubmitNum);
			assertEquals("1", config("PLTJ_NUM"));
		} finally {
			// Both the stored row and the static field are restored, so the starting batch size
			// holds again for whatever runs next.
			HankooktiredbManager db = new HankooktiredbManager();
			db.updateConfigPltjNum(String.valueOf(start));
			db.closeDatabase();
			Constants.MaxSubmitNum = start;
		}
	}

	@Test
	public void orderTypeDictionaryIsReplacedByTheServersTypes() {
		SettingActivity s = openSettings();
		HankooktiredbManager db = new HankooktiredbManager();
		try {
			// An extra CKD_TYPE row is seeded first, so the assertion shows the refresh removes
			// rows the server did not send instead of only adding its own.
			db.addDictionaryCode("订单类型", "CKD_TYPE", "99", "旧类型", "9");
			s.findViewById(R.id.btn_update_code).performClick();
			waitFor(() -> latestToast("已更新！"));
			Map<String, String> expected = new HashMap<>();
			expected.put("普通订单", "01");
			expected.put("定量订单", "02");
			expected.put("进口订单", "03");
			// queryCkd_type maps each type name to its code; the map must hold exactly the
			// server's three types.
			assertEquals(expected, db.queryCkd_type());
		} finally {
			db.closeDatabase();
		}
	}

	@Test
	public void logFilesAreUploadedAndKept() {
		SettingActivity s = openSettings();
		HankookLog.info("测试", "待上传");
		// The files are listed before the upload; one toast per file is expected, so the wait
		// compares the toast count with the file count.
		File[] logs = new File(Constants.LogPath).listFiles();
		int before = ShadowToast.shownToastCount();
		s.findViewById(R.id.btn_backup).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == before + logs.length);
		assertTrue(latestToast("上传成功!!"));
		assertFalse(ShadowToast.showedToast("服务器异常！"));
		// Uploading leaves every local log file in place.
		for (File f : logs) {
			assertTrue(f.exists());
		}
	}

	@Test
	public void serverThatDoesNotAnswerGetsEachTasksErrorToast() throws Exception {
		SettingActivity s = openSettings();
		// pointAppAt switches the app to a host that does not answer, so each following network
		// action fails.
		pointAppAt(deadHost());
		s.findViewById(R.id.btn_update_code).performClick();
		waitFor(() -> latestToast(s.getString(R.string.net_error2)));
		s.findViewById(R.id.btn_backup).performClick();
		waitFor(() -> latestToast("服务器异常！"));

		// The password check also goes to the server, so even the department's correct password is
		// refused with the network error and no settings screen starts.
		View popup = passwordPopup().getContentView();
		set(popup, R.id.popup_password, "gc01set");
		popup.findViewById(R.id.popup_login).performClick();
		waitFor(() -> latestToast("网络或服务器异常"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
