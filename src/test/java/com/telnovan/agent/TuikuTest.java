package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: a tyre shipped by this department is looked up, confirmed and taken back. */
public class TuikuTest extends AppTestSupport {

	@Test
	public void lookUpConfirmAndReturnLowersTheLine() {
		HankooktireActivity main = login(IMEI_GC);
		FactoryTuikuActivity tk = open(main);
		ListView lv = lookUp(tk, "2612100004");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("GC20261214002", cell(lv, 0, R.id.tv_tk_delivery));
		assertEquals("1012345", cell(lv, 0, R.id.tv_tk_matrn));
		assertEquals("2026-12-14", cell(lv, 0, R.id.tv_tk_date));

		lv.performItemClick(null, 0, 0);
		tk.findViewById(R.id.btn_factory_tuiku).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("条码：2612100004\n单号：GC20261214002\n\n确认该条码要退货吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "退库成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lv.getAdapter().getCount());

		// the order's line now has one tyre less out and one returned
		main.findViewById(R.id.btn_ck_chaxun).performClick();
		ChaxunActivity cx = startedFrom(main, ChaxunActivity.class);
		((EditText) cx.findViewById(R.id.chaxun_dh)).setText("GC20261214002");
		cx.findViewById(R.id.btn_chaxun_searchckd).performClick();
		ListView lines = cx.findViewById(R.id.chaxun_lv);
		waitFor(() -> lines.getAdapter().getCount() == 2);
		assertEquals("1012345", cell(lines, 0, R.id.tv_cx_guige));
		assertEquals("1", cell(lines, 0, R.id.tv_cx_sjsl));
		assertEquals("1", cell(lines, 0, R.id.tv_cx_thsl));

		// and the tyre has no shipment left to return
		lookUpNothing(open(main), "2612100004");
	}

	@Test
	public void theReturnButtonNeedsALookedUpAndSelectedRow() {
		FactoryTuikuActivity tk = open(login(IMEI_GC));
		tk.findViewById(R.id.btn_factory_tuiku).performClick();
		assertEquals("没有要退货的数据！", ShadowToast.getTextOfLatestToast());
		ListView lv = lookUp(tk, "2612100003");
		tk.findViewById(R.id.btn_factory_tuiku).performClick();
		assertEquals("请选择要退货的数据！", ShadowToast.getTextOfLatestToast());

		// declining the confirmation sends nothing: the tyre can still be returned
		lv.performItemClick(null, 0, 0);
		tk.findViewById(R.id.btn_factory_tuiku).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tk.findViewById(R.id.btn_factory_tuiku_cacel).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		lookUpNothing(tk, "2612100008");
		lookUp(tk, "2612100003");
	}

	@Test
	public void unknownShortLongAndRepeatedCodes() {
		FactoryTuikuActivity tk = open(login(IMEI_GC));
		// a tyre this factory never shipped
		lookUpNothing(tk, "2612100008");
		EditText field = tk.findViewById(R.id.tk_et_barcode);
		assertEquals("", field.getText().toString());
		field.setText("2612100008");
		assertEquals("与上条条码重复", ShadowToast.getTextOfLatestToast());

		// fewer than 8 characters is held but not looked up; Cancel lets the next scan through
		int toasts = ShadowToast.shownToastCount();
		field.setText("2612100");
		field.append("4");
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		tk.findViewById(R.id.btn_factory_tuiku_cacel).performClick();
		// a longer code is looked up by its last ten characters
		ListView lv = lookUp(tk, "XY2612100004");
		assertEquals("GC20261214002", cell(lv, 0, R.id.tv_tk_delivery));
	}

	@Test
	public void aLogisticsCentreReturnsByItsOwnShipment() {
		HankooktireActivity main = login(IMEI_WL);
		FactoryTuikuActivity tk = open(main);
		ListView lv = lookUp(tk, "2632100002");
		assertEquals("WL20261214001", cell(lv, 0, R.id.tv_tk_delivery));
		assertEquals("2026-12-14", cell(lv, 0, R.id.tv_tk_date));
		lv.performItemClick(null, 0, 0);
		tk.findViewById(R.id.btn_factory_tuiku).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "退库成功！".equals(ShadowToast.getTextOfLatestToast()));
		lookUpNothing(open(main), "2632100002");
	}

	@Test
	public void anAgentSeesItsOwnShipmentInTheRows() {
		FactoryTuikuActivity tk = open(login(IMEI_TP));
		ListView lv = lookUp(tk, "2652100001");
		assertEquals("DLS20261215001", cell(lv, 0, R.id.tv_tk_delivery));
		assertEquals("2026-12-15", cell(lv, 0, R.id.tv_tk_date));
	}

	@Test
	public void offlineOrUnansweredNothingIsLost() throws Exception {
		FactoryTuikuActivity tk = open(login(IMEI_GC));
		networkOff();
		EditText field = tk.findViewById(R.id.tk_et_barcode);
		field.setText("2612100004");
		assertEquals("网络异常，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertEquals("", field.getText().toString());

		networkOn();
		// the code the network missed is looked up when scanned again
		assertEquals("GC20261214002", cell(lookUp(tk, "2612100004"), 0, R.id.tv_tk_delivery));
		ListView lv = lookUp(tk, "2612100003");
		lv.performItemClick(null, 0, 0);
		String live = "127.0.0.1:" + server.port();
		pointAppAt(deadHost());
		tk.findViewById(R.id.btn_factory_tuiku).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "网络异常或者服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		// the row stays chosen, so the return can be sent again
		pointAppAt(live);
		tk.findViewById(R.id.btn_factory_tuiku).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "退库成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static FactoryTuikuActivity open(HankooktireActivity main) {
		main.findViewById(R.id.btn_tuiku_gc).performClick();
		return startedFrom(main, FactoryTuikuActivity.class);
	}

	/** Scans a code into the emptied field and waits for its rows. */
	private static ListView lookUp(Activity tk, String code) {
		ListView lv = tk.findViewById(R.id.lv_tuiku_barcode);
		((EditText) tk.findViewById(R.id.tk_et_barcode)).setText("");
		((EditText) tk.findViewById(R.id.tk_et_barcode)).setText(code);
		// the rows of an earlier code may still be shown: the reply to this one is waited for first
		drainTasks();
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static void lookUpNothing(Activity tk, String code) {
		((EditText) tk.findViewById(R.id.tk_et_barcode)).setText("");
		((EditText) tk.findViewById(R.id.tk_et_barcode)).setText(code);
		waitFor(() -> ("条码:" + code + ",信息不存在！").equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
