/*
 * Covers the outbound order list screen: stepping the date, searching by day, order number or
 * order type, tapping an order to load its spec lines, and tapping a line to start the scan screen
 * with a bundle of that line's values. Each load runs behind a progress dialog, so tests use
 * clickAndWait or follow a row tap with waitForDialog before reading rows. The factory and the
 * logistics centre share this screen but call different server paths, which a Recorder checks. A
 * server that does not answer empties the lists, and coming back from the scan screen reloads the
 * lines.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Job 3: outbound of the factory or the logistics centre: orders by date, type or number, and an order's spec lines. */
public class FactoryChukuTest extends ChukuTestSupport {

	@Test
	public void ordersOfADayThenTheSpecLinesOfOneOpenTheScanScreen() {
		HankooktireActivity main = login(IMEI_GC);
		FactoryChukuActivity chuku = open(main, R.id.btn_chuku_gc, FactoryChukuActivity.class);
		// The date field starts at today's date in yyyy-MM-dd, so showDate may have to step
		// through many days to reach the test day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(chuku, R.id.et_factory_chuku_dateStart));
		showDate(chuku, "2026-12-14");
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		ListView orders = list(chuku, R.id.lv_factory_chukudan);
		assertEquals(Arrays.asList("GC20261214001", "GC20261214002"), rows(orders));

		tapRow(orders, "GC20261214001");
		waitForDialog();
		ListView lines = list(chuku, R.id.lv_factory_guige);
		assertEquals(Arrays.asList("1012345", "1012346"), rows(lines));

		tapRow(lines, "1012345");
		Intent next = shadowOf(chuku).getNextStartedActivity();
		assertEquals(FactoryChukuDetailActivity.class.getName(), next.getComponent().getClassName());
		// The scan screen takes everything from this value bundle; ordertype is empty for an order
		// without a cap, and the capped case is covered in the type filter test.
		Bundle b = next.getBundleExtra("value");
		assertEquals("GC20261214001", b.getString("ckdh"));
		assertEquals("2026-12-14", b.getString("ckrq"));
		assertEquals("4", b.getString("xqsl"));
		assertEquals("3", b.getString("sjsl"));
		assertEquals("WL01", b.getString("kunnr"));
		assertEquals("1012345", b.getString("ggcode"));
		assertEquals("", b.getString("ordertype"));
	}

	@Test
	public void numberModeNeedsANumberAndFindsOnlyThatOrder() {
		HankooktireActivity main = login(IMEI_GC);
		FactoryChukuActivity chuku = open(main, R.id.btn_chuku_gc, FactoryChukuActivity.class);
		showDate(chuku, "2026-12-16");
		// The toggle switches to number search; searching with an empty number field only shows a
		// toast.
		chuku.findViewById(R.id.fangdatishi).performClick();
		assertTrue(shown(chuku, R.id.ll_chaxun_ckd));
		chuku.findViewById(R.id.btn_factory_chuku_searchckd).performClick();
		assertEquals("请输入出库单号", ShadowToast.getTextOfLatestToast());

		EditText number = (EditText) chuku.findViewById(R.id.et_factory_chuku_ckdh);
		number.setText("GC20261215002");
		clickAndWait(chuku, R.id.btn_factory_chuku_searchckd);
		ListView orders = list(chuku, R.id.lv_factory_chukudan);
		assertEquals(Collections.singletonList("GC20261215002"), rows(orders));
		tapRow(orders, "GC20261215002");
		waitForDialog();
		assertEquals(Collections.singletonList("1012346"), rows(list(chuku, R.id.lv_factory_guige)));
		// Tapping the found order empties the number field.
		assertEquals("", number.getText().toString());

		number.setText("GC29991231001");
		clickAndWait(chuku, R.id.btn_factory_chuku_searchckd);
		// An unknown number shows a toast and clears both the order list and the line list.
		assertEquals("无出库单信息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, orders.getAdapter().getCount());
		assertEquals(0, list(chuku, R.id.lv_factory_guige).getAdapter().getCount());

		// back to date mode: the day in the date field is queried at once
		chuku.findViewById(R.id.fangdatishi).performClick();
		waitForDialog();
		assertTrue(shown(chuku, R.id.ll_chaxun_data));
		// Switching back queries 2026-12-16 at once, without the search button being pressed.
		assertEquals(Collections.singletonList("GC20261216001"), rows(orders));
	}

	@Test
	public void backInDateModeTheNumberSearchsOrderAndLinesAreGone() {
		FactoryChukuActivity chuku = open(login(IMEI_GC), R.id.btn_chuku_gc, FactoryChukuActivity.class);
		showDate(chuku, "2026-12-15");
		chuku.findViewById(R.id.fangdatishi).performClick();
		((EditText) chuku.findViewById(R.id.et_factory_chuku_ckdh)).setText("GC20261215002");
		clickAndWait(chuku, R.id.btn_factory_chuku_searchckd);
		ListView orders = list(chuku, R.id.lv_factory_chukudan);
		tapRow(orders, "GC20261215002");
		waitForDialog();

		// Back in date mode the day's orders are reloaded, and the lines left over from the number
		// search are cleared.
		chuku.findViewById(R.id.fangdatishi).performClick();
		waitForDialog();
		assertEquals(Arrays.asList("GC20261215001", "GC20261215002"), rows(orders));
		ListView lines = list(chuku, R.id.lv_factory_guige);
		assertEquals(0, lines.getAdapter().getCount());
		// the first row sits where the number search's order was: a tap loads its lines
		tapRow(orders, "GC20261215001");
		waitForDialog();
		assertEquals(Arrays.asList("1012347", "1012348"), rows(lines));
	}

	@Test
	public void aLinesQueryCancelledBeforeANewSearchIsDropped() {
		FactoryChukuActivity chuku = open(login(IMEI_GC), R.id.btn_chuku_gc, FactoryChukuActivity.class);
		showDate(chuku, "2026-12-14");
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		ListView orders = list(chuku, R.id.lv_factory_chukudan);
		tapRow(orders, "GC20261214001");
		// The progress dialog of the lines query is cancelled before a new order search, so its
		// reply must not fill the line list afterwards.
		ShadowDialog.getLatestDialog().cancel();
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		assertEquals(Arrays.asList("GC20261214001", "GC20261214002"), rows(orders));
		assertEquals(0, list(chuku, R.id.lv_factory_guige).getAdapter().getCount());
	}

	@Test
	public void theOrderTypeFromTheDownloadedDictionaryFiltersTheDay() {
		HankooktireActivity main = login(IMEI_GC);
		SettingActivity set = settings(main, "gc01set");
		// Downloading the code dictionary in settings is what fills the order-type spinner used
		// below.
		clickAndWait(set, R.id.btn_update_code);

		FactoryChukuActivity chuku = open(main, R.id.btn_chuku_gc, FactoryChukuActivity.class);
		Spinner type = (Spinner) chuku.findViewById(R.id.ckd_type);
		// Four entries: the first matches every type, as the last search below shows by returning
		// both orders.
		assertEquals(4, type.getAdapter().getCount());
		assertEquals("全部", type.getAdapter().getItem(0));
		showDate(chuku, "2026-12-14");
		// Each named type keeps one of the day's two orders, GC20261214002 here and GC20261214001
		// below.
		select(type, "定量订单");
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		ListView orders = list(chuku, R.id.lv_factory_chukudan);
		assertEquals(Collections.singletonList("GC20261214002"), rows(orders));
		tapRow(orders, "GC20261214002");
		waitForDialog();
		ListView lines = list(chuku, R.id.lv_factory_guige);
		// a capped line carries its order type on to the scan screen
		assertEquals("定量订单", cell(lines, 0, R.id.tv_ordertype));

		select(type, "普通订单");
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		assertEquals(Collections.singletonList("GC20261214001"), rows(orders));
		select(type, "全部");
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		assertEquals(2, orders.getAdapter().getCount());
	}

	/**
	 * Picks a spinner entry by its label; an unknown label fails the test instead of leaving the
	 * search unfiltered.
	 */
	private static void select(Spinner s, String label) {
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (label.equals(s.getAdapter().getItem(i))) {
				s.setSelection(i);
				return;
			}
		}
		throw new AssertionError("no type " + label);
	}

	@Test
	public void theLogisticsCentreAsksItsOwnPathsAndSeesItsOwnOrders() throws Exception {
		HankooktireActivity main = login(IMEI_WL);
		FactoryChukuActivity chuku = open(main, R.id.btn_chuku_wl, FactoryChukuActivity.class);
		showDate(chuku, "2026-12-14");
		// Recording starts after the date has been stepped, so each list request is captured
		// exactly once.
		Recorder rec = record();
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		ListView orders = list(chuku, R.id.lv_factory_chukudan);
		assertEquals(Arrays.asList("WL20261214001", "WL20261214002"), rows(orders));
		tapRow(orders, "WL20261214001");
		waitForDialog();
		assertEquals(Arrays.asList("1012345", "1012346"), rows(list(chuku, R.id.lv_factory_guige)));
		// The centre's list requests use the /ckwl paths with type 201 for orders and type 202 for
		// spec lines.
		assertTrue(rec.to("/ckwl/dockdlist").contains("type=201&"));
		assertTrue(rec.to("/ckwl/dockdgglist").contains("type=202&"));
	}

	@Test
	public void aServerThatDoesNotAnswerLeavesTheListsEmpty() throws Exception {
		HankooktireActivity main = login(IMEI_GC);
		FactoryChukuActivity chuku = open(main, R.id.btn_chuku_gc, FactoryChukuActivity.class);
		showDate(chuku, "2026-12-14");
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		ListView orders = list(chuku, R.id.lv_factory_chukudan);
		// The server goes away only after the orders are shown, so the lines query is the first
		// request to fail.
		serverGone();
		tapRow(orders, "GC20261214001");
		waitForDialog();
		assertEquals("网络异常或者服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(chuku, R.id.lv_factory_guige).getAdapter().getCount());
		// A new search then clears the order list as well.
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		assertEquals(0, orders.getAdapter().getCount());
		assertEquals("网络异常或者服务器异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backFromTheScanScreenTheLinesShowTheNewActualQuantity() {
		HankooktireActivity main = login(IMEI_GC);
		// start keeps the controller, so the list screen can be paused, stopped, restarted and
		// resumed around the scan.
		ActivityController<FactoryChukuActivity> c = start(main, R.id.btn_chuku_gc, FactoryChukuActivity.class);
		FactoryChukuActivity chuku = c.get();
		showDate(chuku, "2026-12-14");
		clickAndWait(chuku, R.id.btn_factory_chuku_search);
		FactoryChukuDetailActivity d = openLine(chuku, "GC20261214001", "1012345");
		// The list screen is stopped while the scan happens; restarting it reloads the lines
		// behind a progress dialog, and the line's actual count rises from 3 to 4.
		c.pause().stop();
		scan(d, "2612100005");
		c.restart().resume();
		waitForDialog();
		ListView lines = list(chuku, R.id.lv_factory_guige);
		assertEquals("4", cell(lines, 0, R.id.tv_ck_sjsl));
	}
}
