/*
 * Robolectric tests of logistics inbound: the receipt list, searched by date or by number, and the
 * scan screen of one receipt. openList logs in as the logistics device and opens the list, and
 * openReceipt searches one number and opens its scan screen. scan and type enter a code through
 * the barcode field or through manual entry. Tests read the screen counters for success, repeat,
 * unknown, needing-confirmation and pending scans, and send pending rows from the pending list
 * once the server is back.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.db.DBManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 6: logistics inbound, the receipt list and scanning against one receipt. */
public class LogisticsRukuTest extends AppTestSupport {

	/**
	 * RECEIPT needs 7 tyres and has 2 received before any test scans.
	 */
	private static final String RECEIPT = "GC20261214001";

	/** A device fresh from install: the shipped database, no screen state kept from an earlier test. */
	@Before
	public void freshDevice() {
		new File(DBManager.DB_PATH, DBManager.DB_NAME).delete();
		// Static fields outlive an activity, so the chosen row index and the batch flag are reset.
		LogisticsRukuActivity.currentCkdhIndex = -1;
		Constants.FiveSubmitFlag = false;
	}

	@Test
	public void receiptsByDateThenScanningOne() {
		LogisticsRukuActivity list = openList();
		// the start date steps back by the F7 key until the seed's receipts are in range
		while (text(list, R.id.et_ruku_date_start).compareTo("2026-12-14") > 0) {
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 137));
		}
		list.findViewById(R.id.btn_ruku_chaxun).performClick();
		ListView lv = list.findViewById(R.id.lv_rukudan);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		// The receipt's row is looked up by number, so the tests do not rely on the list's order.
		int row = row(lv, RECEIPT);
		// WL01 receives three outbound orders; the one sent to an agent and the imports are not listed
		assertEquals(-1, row(lv, "GC20261214002"));
		assertEquals(-1, row(lv, "JK20261214001"));
		assertEquals("7", cell(lv, row, R.id.tv_xqsl));
		assertEquals("2", cell(lv, row, R.id.tv_sjsl));

		lv.performItemClick(null, row, row);
		LogisticsRukuDetailActivity d = startedFrom(list, LogisticsRukuDetailActivity.class);
		assertEquals(RECEIPT, text(d, R.id.rk_chukudanhao));
		assertEquals("7", text(d, R.id.ru_tv_xqnum));

		scan(d, "2612100006");
		// A new code gives one success and raises actual from 2 to 3.
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_sucnum)));
		assertEquals("3", text(d, R.id.ru_tv_sjnum));
		assertEquals("入库成功", ShadowToast.getTextOfLatestToast());

		scan(d, "2612100001");
		// A code received earlier counts as a repeat, not as a success.
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_cfsl)));
		assertEquals("该轮胎已入库，重复扫描", ShadowToast.getTextOfLatestToast());

		// on its way to an agent, not on this receipt
		scan(d, "2612100003");
		// The code is counted as needing confirmation and leaves actual at 3 and success at 1.
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_bbqrsl)));
		assertEquals("3", text(d, R.id.ru_tv_sjnum));
		assertEquals("1", text(d, R.id.ru_tv_sucnum));

		// leaving saves the counts; the list asked again shows the new actual quantity
		d.findViewById(R.id.back).performClick();
		// The back button asks first, and confirming closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
		list.findViewById(R.id.btn_ruku_chaxun).performClick();
		// Searching again shows the saved actual of 3 on the receipt's row.
		waitFor(() -> "3".equals(cell(lv, row(lv, RECEIPT), R.id.tv_sjsl)));
	}

	@Test
	public void numberModeNeedsANumberAndFindsOnlyThatReceipt() {
		LogisticsRukuActivity list = openList();
		ListView lv = list.findViewById(R.id.lv_rukudan);
		list.findViewById(R.id.fangdatishi).performClick();
		// Number mode shows its search panel.
		assertTrue(shown(list, R.id.wlrk_ll_chaxun_ckd));
		list.findViewById(R.id.btn_wuliu_ruku_searchckd).performClick();
		assertEquals("请输入入库单号", ShadowToast.getTextOfLatestToast());

		query(list, "GC20261215101");
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("GC20261215101", cell(lv, 0, R.id.tv_rkdh));
		// The number field is cleared after a search finds the receipt.
		assertEquals("", text(list, R.id.et_wuliu_ruku_ckdh));

		// an order this centre sends out is no receipt of it
		query(list, "WL20261214001");
		// The empty-result toast shows and the list has no rows.
		waitFor(() -> "无此时间段的入库单信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void backFromAReceiptFoundByNumberAndTurningTheScreen() {
		HankooktireActivity main = login(IMEI_WL);
		main.findViewById(R.id.btn_ruku_wl).performClick();
		ActivityController<LogisticsRukuActivity> c = Robolectric
				.buildActivity(LogisticsRukuActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		LogisticsRukuActivity list = c.get();
		ListView lv = list.findViewById(R.id.lv_rukudan);
		list.findViewById(R.id.fangdatishi).performClick();
		query(list, "GC20261215101");
		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		// back from the receipt, the list asks again for the number searched
		c.pause().resume();
		Dialog asking = ShadowDialog.getLatestDialog();
		// The repeated search's dialog is waited on until it closes before rows are read.
		waitFor(() -> !asking.isShowing());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("GC20261215101", cell(lv, 0, R.id.tv_rkdh));
		// turned while a row is chosen: the new screen starts without rows
		c.recreate();
		// Recreating the activity, as for a rotation, gives a list with no rows.
		assertEquals(0, list(c.get(), R.id.lv_rukudan).getAdapter().getCount());
	}

	@Test
	public void shortUnknownAndTwiceScannedCodes() {
		LogisticsRukuDetailActivity d = openReceipt(RECEIPT);
		// A seven-character code is refused on the device with a format toast, and the field is
		// cleared.
		scan(d, "2612106");
		assertEquals("2612106条码格式不正确，请重新扫描！", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(d, R.id.rk_et_barcode));

		scan(d, "2619999999");
		// A code the server does not know is counted as unknown.
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_ycsl)));
		assertEquals("条码无情报", ShadowToast.getTextOfLatestToast());

		// the same code straight again is refused on the device; the server is not asked
		scan(d, "2619999999");
		assertEquals("与上条条码重复", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(d, R.id.rk_et_barcode));
		// A different code is sent next; the unknown count stays at 1, so the refused duplicate
		// was never counted.
		scan(d, "2612200001");
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_sucnum)));
		assertEquals("1", text(d, R.id.ru_tv_ycsl));
	}

	@Test
	public void manualEntryNeedsTenCharacters() {
		LogisticsRukuDetailActivity d = openReceipt(RECEIPT);
		// WL01 may type codes (SGSR_FG 1)
		d.findViewById(R.id.fangdatishi).performClick();
		d.findViewById(R.id.btn_autoprint).performClick();
		assertEquals("请输入条码号！", ShadowToast.getTextOfLatestToast());
		// A nine-character code is refused with the length toast, and ten characters are accepted.
		type(d, "261210000");
		assertEquals("条码长度为10位！", ShadowToast.getTextOfLatestToast());
		type(d, "2612100006");
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_sucnum)));
		// A successful typed code clears the entry field.
		assertEquals("", text(d, R.id.et_barcode_autoprint));
	}

	@Test
	public void batchModeSendsTheQueuedScansAtTheBatchSize() {
		LogisticsRukuDetailActivity d = openReceipt(RECEIPT);
		((CheckBox) d.findViewById(R.id.checkbox_autosubmit)).setChecked(true);
		// With auto-submit checked, scans queue until MaxSubmitNum, here 5, are pending.
		assertEquals(5, Constants.MaxSubmitNum);
		for (String c : new String[] { "2612100006", "2612200001", "2612100001", "2619999999" }) {
			scan(d, c);
		}
		// Four scans are held as 4 pending, and nothing is sent yet.
		assertEquals("4", text(d, R.id.ru_tv_wtj));
		assertEquals("0", text(d, R.id.ru_tv_sucnum));
		scan(d, "2612100003");
		// The fifth scan sends all five: 2 successes, 1 repeat, 1 unknown and 1 needing
		// confirmation, and pending drops to 0.
		waitFor(() -> "0".equals(text(d, R.id.ru_tv_wtj)));
		assertEquals("2", text(d, R.id.ru_tv_sucnum));
		assertEquals("1", text(d, R.id.ru_tv_cfsl));
		assertEquals("1", text(d, R.id.ru_tv_ycsl));
		assertEquals("1", text(d, R.id.ru_tv_bbqrsl));
	}

	@Test
	public void unansweredScansWaitAndAreSentFromThePendingList() throws Exception {
		LogisticsRukuDetailActivity d = openReceipt(RECEIPT);
		pointAppAt(deadHost());
		scan(d, "2612100006");
		// A send that gets no answer shows the network-error toast and keeps the code as pending.
		waitFor(() -> "网络异常或者服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", text(d, R.id.ru_tv_wtj));

		pointAppAt("127.0.0.1:" + server.port());
		d.findViewById(R.id.ru_tv_wtj).performClick();
		Intent toList = shadowOf(d).getNextStartedActivity();
		// The intent's crktype tells the pending list which job its rows belong to.
		assertEquals("wlrk", toList.getStringExtra("crktype"));
		FactoryChukuNotSubmitActivity pending = Robolectric.buildActivity(FactoryChukuNotSubmitActivity.class, toList)
				.setup().get();
		assertEquals(1, ((ListView) pending.findViewById(R.id.gc_ck_wtj_listinfo)).getAdapter().getCount());
		pending.findViewById(R.id.wtj_btn_submit).performClick();
		waitFor(pending::isFinishing);
		// Robolectric does not deliver the result by itself, so it is handed to the scan screen,
		// which turns the pending row into a success.
		shadowOf(d).receiveResult(toList, shadowOf(pending).getResultCode(), shadowOf(pending).getResultIntent());
		assertEquals("0", text(d, R.id.ru_tv_wtj));
		assertEquals("1", text(d, R.id.ru_tv_sucnum));
	}

	@Test
	public void theBackKeyAsksBeforeLeaving() {
		LogisticsRukuDetailActivity d = openReceipt(RECEIPT);
		back(d);
		assertFalse(d.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
	}

	@Test
	public void anEnterAfterTheCodeIsNoSecondScan() {
		LogisticsRukuDetailActivity d = openReceipt(RECEIPT);
		EditText et = d.findViewById(R.id.rk_et_barcode);
		et.setText("2612100006");
		et.append("\n");
		// Code plus Enter gives one success and nothing pending.
		waitFor(() -> "1".equals(text(d, R.id.ru_tv_sucnum)));
		assertEquals("0", text(d, R.id.ru_tv_wtj));
		// A short code followed by more text before the reply is a second read, kept whole.
		et.setText("26121000");
		et.append("9");
		// The pending count is read without waiting, so the nine-character text must already be
		// queued when append returns.
		assertEquals("1", text(d, R.id.ru_tv_wtj));
		drainTasks();
	}

	@Test
	public void aTypedCodeWithoutAnAnswerWaitsAsTyped() throws Exception {
		LogisticsRukuDetailActivity d = openReceipt(RECEIPT);
		pointAppAt(deadHost());
		d.findViewById(R.id.fangdatishi).performClick();
		type(d, "2612100006");
		// The entry field clears once the failed send ends.
		waitFor(() -> text(d, R.id.et_barcode_autoprint).isEmpty());
		d.findViewById(R.id.ru_tv_wtj).performClick();
		FactoryChukuNotSubmitActivity pending = startedFrom(d, FactoryChukuNotSubmitActivity.class);
		// The pending row holds the code exactly as typed.
		assertEquals("2612100006", cell(list(pending, R.id.gc_ck_wtj_listinfo), 0, R.id.wtj_text));
	}

	private LogisticsRukuActivity openList() {
		HankooktireActivity main = login(IMEI_WL);
		main.findViewById(R.id.btn_ruku_wl).performClick();
		return startedFrom(main, LogisticsRukuActivity.class);
	}

	/**
	 * Switches the list to number mode, searches no, waits for exactly one row and opens it.
	 */
	private LogisticsRukuDetailActivity openReceipt(String no) {
		LogisticsRukuActivity list = openList();
		list.findViewById(R.id.fangdatishi).performClick();
		query(list, no);
		ListView lv = list.findViewById(R.id.lv_rukudan);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		return startedFrom(list, LogisticsRukuDetailActivity.class);
	}

	/**
	 * Callers switch the list to number mode first, where this field is used for the search.
	 */
	private static void query(Activity list, String no) {
		((EditText) list.findViewById(R.id.et_wuliu_ruku_ckdh)).setText(no);
		list.findViewById(R.id.btn_wuliu_ruku_searchckd).performClick();
	}

	/**
	 * Setting the text alone starts the scan, with no button pressed.
	 */
	private static void scan(Activity d, String code) {
		((EditText) d.findViewById(R.id.rk_et_barcode)).setText(code);
	}

	/**
	 * Fills the manual entry field and taps its button; callers open manual entry first.
	 */
	private static void type(Activity d, String code) {
		((EditText) d.findViewById(R.id.et_barcode_autoprint)).setText(code);
		d.findViewById(R.id.btn_autoprint).performClick();
	}

	/**
	 * Searches the number column row by row and returns -1 when no row matches.
	 */
	private static int row(ListView lv, String no) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (no.equals(cell(lv, i, R.id.tv_rkdh))) {
				return i;
			}
		}
		return -1;
	}
}
