/*
 * Tests the outbound screen reached without a login. The launcher is rebuilt while the server is
 * down, the failed login shows the retry and offline buttons, and the offline button opens
 * UnloginFactoryChukuActivity once the server is back. That screen searches orders by date or by
 * order number, lists an order's lines and opens their scanning screen, using ChukuTestSupport
 * helpers such as clickAndWait, rows and openLine. Most tests log in once beforehand so the device
 * data the offline screen sends is known. The last test clears that data and restores it in
 * finally.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.telnovan.agent.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Job 13: outbound without login (the main screen's offline button). */
public class UnloginChukuTest extends ChukuTestSupport {

	/** The launcher opened again while the server does not answer: the login fails and offers the offline screen. */
	private UnloginFactoryChukuActivity offlineAfterAFailedLogin() throws Exception {
		serverGone();
		final HankooktireActivity main = Robolectric.buildActivity(HankooktireActivity.class).setup().get();
		// The wait ends when the failed login shows the retry button, and the offline button must
		// be shown with it.
		waitFor(() -> shown(main, R.id.btn_login_again));
		assertTrue(shown(main, R.id.btn_dounlogin));
		// The server returns only after the login has failed, so the offline screen's own queries
		// can be answered.
		serverBack();
		UnloginFactoryChukuActivity un = open(main, R.id.btn_dounlogin, UnloginFactoryChukuActivity.class);
		assertEquals("离线操作-工厂出库", text(un, R.id.titleName));
		return un;
	}

	@Test
	public void theOfflineScreenListsTheOrdersOfADayAndOpensScanning() throws Exception {
		login(IMEI_GC); // the device did log in earlier in this run of the app
		UnloginFactoryChukuActivity un = offlineAfterAFailedLogin();
		((EditText) un.findViewById(R.id.et_factory_chuku_dateStart)).setText("2026-12-14");
		clickAndWait(un, R.id.btn_factory_chuku_search);
		assertEquals(Arrays.asList("GC20261214001", "GC20261214002"), rows(list(un, R.id.lv_factory_chukudan)));

		FactoryChukuDetailActivity d = openLine(un, "GC20261214002", "1012347");
		assertEquals("GC20261214002", text(d, R.id.ck_chukudanhao));
		// Scanning one more tyre raises this line's scanned count from 1 to 2 and its success
		// count to 1.
		assertEquals("1", text(d, R.id.gcck_tv_sjnum));
		scan(d, "2612300004");
		assertEquals("2", text(d, R.id.gcck_tv_sjnum));
		assertEquals("1", text(d, R.id.gcck_tv_sucnum));
	}

	@Test
	public void numberModeNeedsANumberAndSendsIt() throws Exception {
		login(IMEI_GC);
		UnloginFactoryChukuActivity un = offlineAfterAFailedLogin();
		// Tapping fangdatishi switches the screen to order-number search, showing the
		// ll_chaxun_ckd panel.
		un.findViewById(R.id.fangdatishi).performClick();
		assertTrue(shown(un, R.id.ll_chaxun_ckd));
		un.findViewById(R.id.btn_factory_chuku_searchckd).performClick();
		assertEquals("请输入出库单号", ShadowToast.getTextOfLatestToast());
		((EditText) un.findViewById(R.id.et_factory_chuku_ckdh)).setText("GC20261215001");
		clickAndWait(un, R.id.btn_factory_chuku_searchckd);
		ListView orders = list(un, R.id.lv_factory_chukudan);
		assertEquals(Collections.singletonList("GC20261215001"), rows(orders));
		tapRow(orders, "GC20261215001");
		// Tapping an order starts a query for its lines behind a dialog; the lines are read only
		// after waitForDialog.
		waitForDialog();
		assertEquals(Arrays.asList("1012347", "1012348"), rows(list(un, R.id.lv_factory_guige)));
	}

	@Test
	public void aSpecQueryCancelledBeforeANewQueryIsDropped() throws Exception {
		login(IMEI_GC);
		UnloginFactoryChukuActivity un = offlineAfterAFailedLogin();
		((EditText) un.findViewById(R.id.et_factory_chuku_dateStart)).setText("2026-12-14");
		clickAndWait(un, R.id.btn_factory_chuku_search);
		ListView orders = list(un, R.id.lv_factory_chukudan);
		tapRow(orders, "GC20261214001");
		// Cancelling the dialog before the reply must drop that query: after a fresh order search
		// the spec list stays empty.
		ShadowDialog.getLatestDialog().cancel();
		clickAndWait(un, R.id.btn_factory_chuku_search);
		assertEquals(Arrays.asList("GC20261214001", "GC20261214002"), rows(orders));
		assertEquals(0, list(un, R.id.lv_factory_guige).getAdapter().getCount());
	}

	@Test
	public void aDeviceThatNeverLoggedInGetsTheNetworkErrorAndNoList() throws Exception {
		// as in a fresh start of the app: nothing but the IMEI is known
		String[] kept = { Constants.DEVICEID, Constants.DEPARTURE_CODE, Constants.DEPART_TYPE, Constants.DESTINATION };
		// Clearing these four statics makes the app act as if no login had happened in this
		// process.
		Constants.DEVICEID = Constants.DEPARTURE_CODE = Constants.DEPART_TYPE = Constants.DESTINATION = null;
		try {
			// The unknown IMEI is refused by the server, so the statics stay empty.
			HankooktireActivity main = login("861999999999999");
			assertEquals("设备未注册：861999999999999", ShadowToast.getTextOfLatestToast());
			UnloginFactoryChukuActivity un = open(main, R.id.btn_dounlogin, UnloginFactoryChukuActivity.class);
			clickAndWait(un, R.id.btn_factory_chuku_search);
			// With no device data known, the offline search fails with the network error and lists
			// no orders.
			assertEquals("网络异常或者服务器异常", ShadowToast.getTextOfLatestToast());
			assertEquals(0, list(un, R.id.lv_factory_chukudan).getAdapter().getCount());
		} finally {
			Constants.DEVICEID = kept[0];
			Constants.DEPARTURE_CODE = kept[1];
			Constants.DEPART_TYPE = kept[2];
			Constants.DESTINATION = kept[3];
		}
	}
}
