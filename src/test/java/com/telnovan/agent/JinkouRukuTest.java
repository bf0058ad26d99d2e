/*
 * Robolectric tests of the import inbound screens, driven through the UI against the test server
 * of AppTestSupport. openList logs in as the logistics device and opens the order list. query and
 * pickOrder search by number and load an order's spec lines, and openLine goes on to the scan
 * screen of the first line. freshDevice runs before each test so no database rows or static screen
 * state carry over from an earlier test, and scans are entered by setting the barcode field's
 * text.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 7: import inbound, orders, their spec lines and scanning against one line. */
public class JinkouRukuTest extends AppTestSupport {

	private static final String ORDER = "JK20261214001";

	@Before
	public void freshDevice() {
		// Deleting the database file makes the app start from its shipped database, so pending
		// rows and counts left by an earlier test are gone.
		new File(DBManager.DB_PATH, DBManager.DB_NAME).delete();
		// Static fields outlive an activity, so the chosen order index and the batch flag are put
		// back before each test.
		LogisticsJinkouRukuActivity.currentCkdhIndex = -1;
		Constants.FiveSubmitFlag = false;
	}

	@Test
	public void ordersSpecLinesThenScanningOne() {
		LogisticsJinkouRukuActivity list = openList();
		// Key code 137 (F7) steps the start date back one press at a time. The loop stops once the
		// field is no later than the seed's first day, compared as text, which works for a
		// year-month-day string.
		while (text(list, R.id.et_ruku_date_start).compareTo("2026-12-14") > 0) {
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 137));
		}
		list.findViewById(R.id.btn_ruku_chaxun).performClick();
		ListView orders = list.findViewById(R.id.lv_rukudan);
		waitFor(() -> orders.getAdapter().getCount() > 0);
		// only imports are listed here, not the centre's other receipts
		for (int i = 0; i < orders.getAdapter().getCount(); i++) {
			// Every listed number must carry the JK prefix of the import orders.
			assertEquals("JK", cell(orders, i, R.id.tv_rkdh).substring(0, 2));
		}
		// Row 0 must be ORDER, since pickOrder(list, 0) below opens it.
		assertEquals(ORDER, cell(orders, 0, R.id.tv_rkdh));

		ListView lines = pickOrder(list, 0);
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("1012345", cell(lines, 0, R.id.tv_ck_guige));
		assertEquals("3", cell(lines, 0, R.id.tv_ck_xqsl));
		assertEquals("1", cell(lines, 0, R.id.tv_ck_sjsl));
		assertEquals("0", cell(lines, 1, R.id.tv_ck_sjsl));

		lines.performItemClick(null, 0, 0);
		LogisticsJinkouRukuDetailActivity d = startedFrom(list, LogisticsJinkouRukuDetailActivity.class);
		// The scan screen opens on the chosen line, showing the order number, the line's spec code
		// and its tyre description.
		assertEquals(ORDER, text(d, R.id.rk_chukudanhao));
		assertEquals("1012345", text(d, R.id.rk_ggcode));
		assertEquals("205/55R16,91V,K415,KR,2026", text(d, R.id.rk_luntaiguige));
		// the header counts the whole order
		assertEquals("5", text(d, R.id.ru_tv_xqnum));
		assertEquals("1", text(d, R.id.ru_tv_sjnum));

		scan(d, "2642100002");
		// A new code of this line counts as a success and lifts the order's actual count from 1 to
		// 2.
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_sucnum)));
		assertEquals("2", text(d, R.id.ru_tv_sjnum));
		scan(d, "2642100001");
		// A code already received counts as a repeat, not as a success.
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_cfsl)));
		// on this order, but of the other spec line
		scan(d, "2642400001");
		// A code of the other spec line counts as needing confirmation, its toast names that
		// line's spec code, and the actual count stays at 2.
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_bbqrsl)));
		assertEquals("规格不符：轮胎规格1012348，需本部确认", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(d, R.id.ru_tv_sjnum));
	}

	@Test
	public void numberModeNeedsANumberAndListsOnlyImports() {
		LogisticsJinkouRukuActivity list = openList();
		ListView orders = list.findViewById(R.id.lv_rukudan);
		// fangdatishi switches the list to number mode, and searching with an empty number field
		// shows a toast.
		list.findViewById(R.id.fangdatishi).performClick();
		list.findViewById(R.id.btn_wuliu_ruku_searchckd).performClick();
		assertEquals("请输入入库单号", ShadowToast.getTextOfLatestToast());

		query(list, "JK20261216001");
		waitFor(() -> orders.getAdapter().getCount() == 1);
		assertEquals("3", cell(orders, 0, R.id.tv_xqsl));
		// a receipt of the centre that is no import
		query(list, "GC20261214001");
		// The number is a centre receipt, not an import, so the search ends with the empty-result
		// toast and no rows.
		waitFor(() -> "无此时间段的入库单信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, orders.getAdapter().getCount());
	}

	@Test
	public void withoutAnAnswerLinesStayEmptyAndScansWait() throws Exception {
		LogisticsJinkouRukuActivity list = openList();
		list.findViewById(R.id.fangdatishi).performClick();
		query(list, ORDER);
		ListView orders = list.findViewById(R.id.lv_rukudan);
		waitFor(() -> orders.getAdapter().getCount() == 1);
		// The live address is kept before the app is pointed at a host that does not answer, so
		// that it can be restored later.
		String live = "127.0.0.1:" + server.port();
		pointAppAt(deadHost());
		// Choosing the order asks the server for its spec lines; with no answer, the network-error
		// toast shows and the lines list stays empty.
		orders.performItemClick(null, 0, 0);
		waitFor(() -> "网络异常或者服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_ruku_guige)).getAdapter().getCount());

		pointAppAt(live);
		// With the server back, the order is searched again before its lines are loaded.
		query(list, ORDER);
		waitFor(() -> orders.getAdapter().getCount() == 1);
		ListView lines = pickOrder(list, 0);
		lines.performItemClick(null, 0, 0);
		LogisticsJinkouRukuDetailActivity d = startedFrom(list, LogisticsJinkouRukuDetailActivity.class);
		// The scan screen was opened while the server answered; only the scan itself goes to the
		// dead host.
		pointAppAt(deadHost());
		scan(d, "2642100002");
		// The barcode field clears once the failed send ends, and the code is kept as one pending
		// row.
		waitFor(() -> text(d, R.id.rk_et_barcode).isEmpty());
		assertEquals("1", text(d, R.id.ru_tv_wtj));

		// sent later from the pending list, as import receipts of this order
		pointAppAt(live);
		// Tapping the pending count starts the pending list, whose intent is built into an
		// activity by hand.
		d.findViewById(R.id.ru_tv_wtj).performClick();
		Intent toList = shadowOf(d).getNextStartedActivity();
		FactoryChukuNotSubmitActivity pending = Robolectric.buildActivity(FactoryChukuNotSubmitActivity.class, toList)
				.setup().get();
		pending.findViewById(R.id.wtj_btn_submit).performClick();
		waitFor(pending::isFinishing);
		// Robolectric does not return the list's result on its own, so it is fed to the scan
		// screen, which moves the row from pending to success.
		shadowOf(d).receiveResult(toList, shadowOf(pending).getResultCode(), shadowOf(pending).getResultIntent());
		assertEquals("1", text(d, R.id.ru_tv_sucnum));
		assertEquals("0", text(d, R.id.ru_tv_wtj));
	}

	@Test
	public void switchingModeOrAskingAgainDropsTheChosenOrder() {
		LogisticsJinkouRukuActivity list = openList();
		ListView orders = list.findViewById(R.id.lv_rukudan);
		list.findViewById(R.id.fangdatishi).performClick();
		query(list, ORDER);
		waitFor(() -> orders.getAdapter().getCount() == 1);
		ListView lines = pickOrder(list, 0);
		// back to date mode: the lines of the order chosen before go with it
		list.findViewById(R.id.fangdatishi).performClick();
		// Switching back to date mode empties the spec lines at once.
		assertEquals(0, lines.getAdapter().getCount());
		Dialog asking = ShadowDialog.getLatestDialog();
		// The latest dialog is waited on until it closes, so the next tap does not meet a dialog
		// still showing.
		waitFor(() -> !asking.isShowing());

		// the lines' query given up, another order asked for before its reply
		list.findViewById(R.id.fangdatishi).performClick();
		query(list, ORDER);
		waitFor(() -> orders.getAdapter().getCount() == 1);
		orders.performItemClick(null, 0, 0);
		// Cancelling the dialog shown while the lines load gives up that query.
		ShadowDialog.getLatestDialog().cancel();
		query(list, "JK20261216001");
		waitFor(() -> "JK20261216001".equals(cell(orders, 0, R.id.tv_rkdh)));
		// After the new order search, the given-up lines never appear, even once the new order is
		// listed.
		assertEquals(0, lines.getAdapter().getCount());
	}

	@Test
	public void theBackKeyAsksBeforeLeaving() {
		LogisticsJinkouRukuDetailActivity d = openLine();
		// The back key alone leaves the screen open; it closes only after the confirm dialog's
		// positive button is tapped.
		back(d);
		assertFalse(d.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
	}

	@Test
	public void anEnterAfterTheCodeIsNoSecondScan() {
		LogisticsJinkouRukuDetailActivity d = openLine();
		EditText et = d.findViewById(R.id.rk_et_barcode);
		// The code followed by an Enter must give exactly one success and no pending row.
		et.setText("2642100002");
		et.append("\n");
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_sucnum)));
		assertEquals("0", text(d, R.id.ru_tv_wtj));
		// A short code followed by more text before the reply is a second read, kept whole.
		et.setText("26421000");
		et.append("9");
		assertEquals("1", text(d, R.id.ru_tv_wtj));
		drainTasks();
	}

	@Test
	public void withoutAnAnswerATypedCodeWaitsAsTypedBesideEarlierOnes() throws Exception {
		LogisticsJinkouRukuDetailActivity d = openLine();
		// With the network off the scan queues at once, so the pending count is read without
		// waiting.
		networkOff();
		scan(d, "2642100002");
		assertEquals("1", text(d, R.id.ru_tv_wtj));
		networkOn();
		pointAppAt(deadHost());
		// fangdatishi opens manual entry on the scan screen, and the typed code goes to a host
		// that does not answer.
		d.findViewById(R.id.fangdatishi).performClick();
		((EditText) d.findViewById(R.id.et_barcode_autoprint)).setText("2642100003");
		d.findViewById(R.id.btn_autoprint).performClick();
		waitFor(() -> text(d, R.id.et_barcode_autoprint).isEmpty());
		// The typed code joins the scanned one: 1 + 1 = 2 pending.
		assertEquals("2", text(d, R.id.ru_tv_wtj));
		d.findViewById(R.id.ru_tv_wtj).performClick();
		ListView pending = list(startedFrom(d, FactoryChukuNotSubmitActivity.class), R.id.gc_ck_wtj_listinfo);
		// Pending rows keep the order of entry and each code exactly as entered.
		assertEquals("2642100002", cell(pending, 0, R.id.wtj_text));
		assertEquals("2642100003", cell(pending, 1, R.id.wtj_text));
	}

	/**
	 * Logs in with the logistics device, taps the import inbound menu and returns the list screen
	 * it starts.
	 */
	private LogisticsJinkouRukuActivity openList() {
		HankooktireActivity main = login(IMEI_WL);
		main.findViewById(R.id.btn_jinkouruku_wl).performClick();
		return startedFrom(main, LogisticsJinkouRukuActivity.class);
	}

	/**
	 * Taps the order in the given row and waits until at least one spec line is listed, so callers
	 * can use the lines at once.
	 */
	private static ListView pickOrder(Activity list, int row) {
		((ListView) list.findViewById(R.id.lv_rukudan)).performItemClick(null, row, row);
		ListView lines = list.findViewById(R.id.lv_ruku_guige);
		waitFor(() -> lines.getAdapter().getCount() > 0);
		return lines;
	}

	/**
	 * Callers switch the list to number mode first, where this field is used for the search.
	 */
	private static void query(Activity list, String no) {
		((EditText) list.findViewById(R.id.et_wuliu_ruku_ckdh0)).setText(no);
		list.findViewById(R.id.btn_wuliu_ruku_searchckd).performClick();
	}

	/** The first spec line of ORDER, found by its number. */
	private LogisticsJinkouRukuDetailActivity openLine() {
		LogisticsJinkouRukuActivity list = openList();
		list.findViewById(R.id.fangdatishi).performClick();
		query(list, ORDER);
		// The search must return exactly one order before row 0 is picked.
		waitFor(() -> list(list, R.id.lv_rukudan).getAdapter().getCount() == 1);
		pickOrder(list, 0).performItemClick(null, 0, 0);
		return startedFrom(list, LogisticsJinkouRukuDetailActivity.class);
	}

	/**
	 * Setting the text is the whole scan: the screen reacts to the edit, with no button pressed.
	 */
	private static void scan(Activity d, String code) {
		((EditText) d.findViewById(R.id.rk_et_barcode)).setText(code);
	}
}
