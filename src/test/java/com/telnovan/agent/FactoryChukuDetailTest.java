/*
 * Exercises the scan screen of one outbound spec line, reached through factoryLine or line, which
 * log in, step the order list to a day and tap an order and then a spec. Codes enter through the
 * barcode field or the manual field, and each test reads the screen's counters, the latest toast,
 * and the STATUS or INPUTTYPE stored in BCM_DELIVERY_DETAIL for each scanned row. A Recorder
 * placed in front of the server shows the path and decoded body of the scan and exit requests.
 * Taking the server away shows that scans are kept as pending with STATUS 0 and that the screen
 * can still be closed.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telnovan.agent.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Job 4: outbound scanning on one spec line. */
public class FactoryChukuDetailTest extends ChukuTestSupport {

	/**
	 * This order line starts with requested 4 and actual 3, so a single successful scan raises
	 * actual to 4.
	 */
	private static final String ORDER = "GC20261214001", SPEC = "1012345";

	@Test
	public void aScanGoesOutAndTheExitSendsTheSummary() throws Exception {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		assertEquals(ORDER, text(d, R.id.ck_chukudanhao));
		assertEquals("2026-12-14", text(d, R.id.ck_chukuriqi));
		assertEquals("4", text(d, R.id.gcck_tv_xqnum));
		assertEquals("3", text(d, R.id.gcck_tv_sjnum));
		// The recorder starts only after the line is open, so the list requests are not captured
		// and to() finds exactly one scan request and one exit request.
		Recorder rec = record();
		scan(d, "2612100005");
		assertEquals("4", text(d, R.id.gcck_tv_sjnum));
		assertEquals("1", text(d, R.id.gcck_tv_sucnum));
		assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("1"), statuses(ORDER, SPEC, "2612100005"));
		// WL01 is the kunnr handed over by the list screen; inputtype 0 marks a scanned code,
		// where a typed one stores 1.
		assertTrue(rec.to("/ckgc/dockdck").contains("&tar_code=WL01&inputtype=0"));

		back(d);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(ask).getTitle().toString());
		assertEquals("确定要退出？", shadowOf(ask).getMessage().toString());
		// The negative button only dismisses the dialog; the screen stays open and no summary is
		// sent.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(d.isFinishing());
		back(d);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(d::isFinishing);
		String sent = rec.to("/bac/dosavecount");
		assertTrue(sent.contains("&ckdcode=GC20261214001&ggcode=1012345&ctype=gcck&"));
		// The recorder has already URL-decoded the body, so the JSON after clist= parses directly;
		// after one success the four values read 4, 4, 1 and 0.
		JSONObject counts = new JSONObject(sent.substring(sent.indexOf("clist=") + 6)).getJSONObject("clist");
		assertEquals("4", counts.getString("rq"));
		assertEquals("4", counts.getString("aq"));
		assertEquals("1", counts.getString("cgsl"));
		assertEquals("0", counts.getString("wtjsl"));
	}

	@Test
	public void theBackKeyLeavesTheChoiceToTheDialog() {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		// Back alone never finishes the screen; it only raises the confirm dialog and waits for a
		// button.
		back(d);
		assertFalse(d.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void singleScansTellSuccessRepeatNoInformationAndNeedsConfirmationApart() {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		scan(d, "2612100005");
		// An unknown barcode goes into the no-information counter and is stored with STATUS 3.
		scan(d, "2619999999");
		assertEquals("条码无情报", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(d, R.id.gcck_tv_ycsl));
		// The first code scanned again after a different one gets past the device and is stored a
		// second time with STATUS 2, unlike the same code twice in a row, which never leaves the
		// device.
		scan(d, "2612100005");
		assertEquals("该轮胎已在本单出库，重复扫描", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(d, R.id.gcck_tv_cfsl));
		assertEquals(Arrays.asList("1", "2"), statuses(ORDER, SPEC, "2612100005"));
		assertEquals(Collections.singletonList("3"), statuses(ORDER, SPEC, "2619999999"));
		// a tyre of another spec is for the head office to confirm: it does not count
		scan(d, "2612200003");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("需本部确认"));
		// Success and actual keep the values of the first scan, 1 and 4.
		assertEquals("1", text(d, R.id.gcck_tv_sucnum));
		assertEquals("4", text(d, R.id.gcck_tv_sjnum));
	}

	@Test
	public void shortCodesAndTheSameCodeTwiceInARowNeverReachTheServer() {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		// Tapping the pending counter with nothing pending only shows a toast.
		d.findViewById(R.id.gcck_tv_wtj).performClick();
		assertEquals("您没有未提交的轮胎信息", ShadowToast.getTextOfLatestToast());
		// A four-character code is rejected on the device, and the toast repeats the code.
		scan(d, "2612");
		assertEquals("2612条码格式不正确，请重新扫描！", ShadowToast.getTextOfLatestToast());
		scan(d, "2612100005");
		// The immediate repeat is caught on the device: the repeat counter stays 0 and only the
		// one STATUS 1 row exists.
		scan(d, "2612100005");
		assertEquals("与上条条码重复", ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(d, R.id.gcck_tv_cfsl));
		assertEquals(Collections.singletonList("1"), statuses(ORDER, SPEC, "2612100005"));
	}

	@Test
	public void anEnterBeforeTheReplyIsNoSecondScanButMoreTextAfterAShortCodeIs() {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		EditText et = d.findViewById(R.id.et_barcode);
		// Eight characters followed by Enter submit nothing, so pending stays 0; the extra
		// character then starts a submission, and pending shows 1 before any reply has come.
		et.setText("26121000");
		et.append("\n");
		assertEquals("0", text(d, R.id.gcck_tv_wtj));
		et.append("9");
		assertEquals("1", text(d, R.id.gcck_tv_wtj));
		// The request started above is allowed to finish so that it cannot spill into the next
		// test.
		drainTasks();
	}

	@Test
	public void aCappedLineTakesNoScanBeyondTheRequestedQuantity() {
		// This order line is already at its cap: requested and actual are both 2.
		FactoryChukuDetailActivity d = factoryLine("GC20261214002", SPEC);
		assertEquals("2", text(d, R.id.gcck_tv_xqnum));
		assertEquals("2", text(d, R.id.gcck_tv_sjnum));
		scan(d, "2612100007");
		// At the cap the scan is refused on the device, so no row is stored at all.
		assertEquals(Collections.emptyList(), statuses("GC20261214002", SPEC, "2612100007"));

		// the requested quantity can be raised on the device, not lowered below the actual one
		d.findViewById(R.id.gcck_tv_xqnum).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View p = popup.getContentView();
		// Back takes the popup's value from 2 to 1, which OK refuses, so 2 stays shown; two adds
		// then make 1 + 2 = 3, which OK accepts, and the popup closes.
		p.findViewById(R.id.changexqs_back).performClick();
		p.findViewById(R.id.changexqs_ok).performClick();
		assertEquals("2", text(d, R.id.gcck_tv_xqnum));
		p.findViewById(R.id.changexqs_add).performClick();
		p.findViewById(R.id.changexqs_add).performClick();
		p.findViewById(R.id.changexqs_ok).performClick();
		assertEquals("3", text(d, R.id.gcck_tv_xqnum));
		assertFalse(popup.isShowing());

		// now the server decides, and its order type caps the line at 2
		scan(d, "2612100008");
		// With requested now above actual, the scan goes to the server, which refuses it with the
		// cap toast and stores it with STATUS 2; actual and success stay at 2 and 0.
		assertEquals("已达需求数量，数量未增加", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("2"), statuses("GC20261214002", SPEC, "2612100008"));
		assertEquals("2", text(d, R.id.gcck_tv_sjnum));
		assertEquals("0", text(d, R.id.gcck_tv_sucnum));
	}

	@Test
	public void batchModeSendsEachBatchSizeScansAsOneBatch() {
		HankooktireActivity main = login(IMEI_GC);
		// Settings open only with the department password; one tap on the plus button sets the
		// batch size to 4.
		SettingActivity set = settings(main, "gc01set");
		set.findViewById(R.id.btn_set_plusnum).performClick();
		assertEquals(4, Constants.MaxSubmitNum);
		FactoryChukuDetailActivity d = line(main, R.id.btn_chuku_gc, "2026-12-15", "GC20261215001", "1012347");
		// Ticking the checkbox sets the static FiveSubmitFlag, which the support class resets
		// after every test.
		d.findViewById(R.id.checkbox_autosubmit).performClick();
		assertTrue(Constants.FiveSubmitFlag);

		scan(d, "2612300004");
		scan(d, "2619999999");
		scan(d, "2612300002");
		// In batch mode the first three scans are only kept on the device, as pending rows with
		// STATUS 0.
		assertEquals("3", text(d, R.id.gcck_tv_wtj));
		assertEquals(Collections.singletonList("0"), statuses("GC20261215001", "1012347", "2612300004"));
		scan(d, "2612100008");
		// The fourth scan reaches the batch size of 4, so all four go out together and each one
		// gets its own STATUS and counter from the reply.
		assertEquals("批量提交", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "0".equals(text(d, R.id.gcck_tv_wtj)));
		assertEquals("1", text(d, R.id.gcck_tv_sucnum));
		assertEquals("1", text(d, R.id.gcck_tv_ycsl));
		assertEquals("1", text(d, R.id.gcck_tv_cfsl));
		assertEquals("1", text(d, R.id.gcck_tv_xbbqr));
		assertEquals(Collections.singletonList("1"), statuses("GC20261215001", "1012347", "2612300004"));
		assertEquals(Collections.singletonList("3"), statuses("GC20261215001", "1012347", "2619999999"));
		assertEquals(Collections.singletonList("2"), statuses("GC20261215001", "1012347", "2612300002"));
		assertEquals(Collections.singletonList("4"), statuses("GC20261215001", "1012347", "2612100008"));

		// a batch leaves the actual quantity as it was; a tap asks the server
		assertEquals("2", text(d, R.id.gcck_tv_sjnum));
		// Tapping the actual count asks the server again, which now reports 3: the earlier 2 plus
		// the one success in the batch.
		clickAndWait(d, R.id.gcck_tv_sjnum);
		assertEquals("3", text(d, R.id.gcck_tv_sjnum));
	}

	@Test
	public void whenTheServerDoesNotAnswerScansWaitAsPendingAndTheScreenStillCloses() throws Exception {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		// From here requests get no answer, so each scan is stored as pending with STATUS 0 and
		// INPUTTYPE 0.
		serverGone();
		scan(d, "2612100005");
		assertEquals("网络异常或者服务器异常", ShadowToast.getTextOfLatestToast());
		scan(d, "2612100006");
		assertEquals("2", text(d, R.id.gcck_tv_wtj));
		assertEquals(Collections.singletonList("0"), statuses(ORDER, SPEC, "2612100006"));
		assertEquals(Collections.singletonList("0"), column("INPUTTYPE", ORDER, SPEC, "2612100006"));

		// a scan kept on the device offline is counted on with the next unanswered one
		networkOff();
		scan(d, "2612100007");
		networkOn();
		scan(d, "2612100008");
		// Two were pending before; the offline scan and the next unanswered one bring the count to
		// 4.
		assertEquals("4", text(d, R.id.gcck_tv_wtj));

		// Refreshing the actual count fails with its own toast and leaves the old value, 3, on the
		// screen.
		clickAndWait(d, R.id.gcck_tv_sjnum);
		assertEquals("网络或服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(d, R.id.gcck_tv_sjnum));
		back(d);
		// The positive answer still finishes the screen, even though the summary request gets no
		// answer and raises the same toast.
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(d::isFinishing);
		assertEquals("网络或服务器异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNoInformationAndReturnedCountsOpenTheServersLists() {
		// Spec 1012346 of this order starts with one tyre in the returned counter.
		FactoryChukuDetailActivity d = factoryLine(ORDER, "1012346");
		assertEquals("1", text(d, R.id.gcck_tv_xbbqr));
		d.findViewById(R.id.gcck_tv_xbbqr).performClick();
		waitForDialog();
		PopupWindow returned = shadowOf(app).getLatestPopupWindow();
		assertTrue(returned.isShowing());
		ListView rows = (ListView) returned.getContentView().findViewById(R.id.popup_tqlist);
		assertEquals(1, rows.getAdapter().getCount());
		// The barcode is shown exactly as it comes back, with asterisks in the middle, next to its
		// date.
		assertEquals("26****0002", cell(rows, 0, R.id.tv_ckdh));
		assertEquals("2026-12-14", cell(rows, 0, R.id.tv_ckrq));
		// asked again, the list is refilled, not added to
		d.findViewById(R.id.gcck_tv_xbbqr).performClick();
		waitForDialog();
		assertEquals(1, rows.getAdapter().getCount());

		scan(d, "2619999999");
		// After one unknown scan, the no-information dialog lists that single barcode with the
		// same message as its toast.
		clickAndWait(d, R.id.gcck_tv_ycsl);
		Dialog noInfo = ShadowDialog.getLatestDialog();
		assertTrue(noInfo.isShowing());
		ListView list = (ListView) noInfo.findViewById(R.id.factory_chuku_wqbsj_listvalue);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2619999999", cell(list, 0, R.id.factory_chuku_wqbsj_barcode));
		assertEquals("条码无情报", cell(list, 0, R.id.factory_chuku_wqbsj_msg));
		// The dialog's close view dismisses it.
		noInfo.findViewById(R.id.tv_close).performClick();
		assertFalse(noInfo.isShowing());
	}

	@Test
	public void manualEntryTakesExactlyTenCharacters() {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		// The toggle starts in scan mode; one tap shows the manual field and button and hides the
		// scan field and the batch checkbox.
		assertTrue(shown(d, R.id.fangdatishi));
		d.findViewById(R.id.fangdatishi).performClick();
		assertEquals("扫码提交", text(d, R.id.fangdatishi));
		assertTrue(shown(d, R.id.et_barcode_autoprint));
		assertFalse(shown(d, R.id.et_barcode));
		assertFalse(shown(d, R.id.checkbox_autosubmit));

		EditText manual = (EditText) d.findViewById(R.id.et_barcode_autoprint);
		// Empty input and nine characters are both refused by the button with a toast; only
		// exactly ten characters are submitted.
		d.findViewById(R.id.btn_autoprint).performClick();
		assertEquals("请输入条码号！", ShadowToast.getTextOfLatestToast());
		manual.setText("261210000");
		d.findViewById(R.id.btn_autoprint).performClick();
		assertEquals("条码长度为10位！", ShadowToast.getTextOfLatestToast());
		manual.setText("2612100005");
		d.findViewById(R.id.btn_autoprint).performClick();
		// A manual entry clears its field once it has been handled, like a scan, and it is stored
		// with INPUTTYPE 1.
		waitFor(() -> manual.getText().length() == 0);
		assertEquals("1", text(d, R.id.gcck_tv_sucnum));
		assertEquals(Collections.singletonList("1"), column("INPUTTYPE", ORDER, SPEC, "2612100005"));

		// A second tap returns to scan mode and shows the scan field again.
		d.findViewById(R.id.fangdatishi).performClick();
		assertEquals("手动提交", text(d, R.id.fangdatishi));
		assertTrue(shown(d, R.id.et_barcode));
	}

	@Test
	public void aManualEntryTheServerDoesNotAnswerWaitsAsPending() throws Exception {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		d.findViewById(R.id.fangdatishi).performClick();
		serverGone();
		EditText manual = (EditText) d.findViewById(R.id.et_barcode_autoprint);
		manual.setText("2612100005");
		d.findViewById(R.id.btn_autoprint).performClick();
		// A manual entry that gets no answer is kept as pending with STATUS 0, like an unanswered
		// scan.
		waitFor(() -> manual.getText().length() == 0);
		assertEquals("1", text(d, R.id.gcck_tv_wtj));
		assertEquals(Collections.singletonList("0"), statuses(ORDER, SPEC, "2612100005"));
	}

	@Test
	public void aDepartmentWithoutManualEntryHasNoManualButton() {
		// This device's department gets a scan screen without the manual toggle.
		FactoryChukuDetailActivity d = line(login("861000000000004"), R.id.btn_chuku_gc, "2026-12-15", "GC20261215101", "1012348");
		assertFalse(shown(d, R.id.fangdatishi));
	}

	@Test
	public void theLogisticsCentreScansOnItsOwnPathAndFlag() throws Exception {
		// The logistics centre opens the same scan screen from its own menu button.
		FactoryChukuDetailActivity d = line(login(IMEI_WL), R.id.btn_chuku_wl, "2026-12-16", "WL20261216001", "1012347");
		Recorder rec = record();
		scan(d, "2632300001");
		assertEquals("1", text(d, R.id.gcck_tv_sjnum));
		// Its scan goes to /ckwl/dockdck with type=103 and stores BC_FG 1021, and its exit summary
		// carries ctype wlck.
		assertTrue(rec.to("/ckwl/dockdck").contains("type=103&"));
		assertEquals(Collections.singletonList("1021"), column("BC_FG", "WL20261216001", "1012347", "2632300001"));
		back(d);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(d::isFinishing);
		assertTrue(rec.to("/bac/dosavecount").contains("&ctype=wlck&"));
	}
}
