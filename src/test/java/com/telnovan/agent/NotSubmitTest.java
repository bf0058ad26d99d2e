/*
 * Robolectric tests of the factory outbound pending list, built on the factoryLine and scan
 * helpers of ChukuTestSupport. Codes are scanned while the server or network is down so that they
 * pend. pendingList then opens the list from the pending count and keeps its intent, and returnTo
 * hands the list's result back to the scan screen so its counters update. The checked status
 * values are 0 while pending, 1 to 4 after a batch send and -1 after revoke.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Job 5: the pending list of a spec line: submit all as one batch, or revoke the selected. */
public class NotSubmitTest extends ChukuTestSupport {

	private static final String ORDER = "GC20261214001", SPEC = "1012345";

	/**
	 * Set by pendingList so that returnTo can pass the same intent to receiveResult.
	 */
	private Intent opened;

	/** Opens the pending list from the scan screen's pending count. */
	private FactoryChukuNotSubmitActivity pendingList(FactoryChukuDetailActivity d) {
		d.findViewById(R.id.gcck_tv_wtj).performClick();
		opened = shadowOf(d).getNextStartedActivity();
		assertEquals(FactoryChukuNotSubmitActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("gcck", opened.getStringExtra("crktype"));
		return Robolectric.buildActivity(FactoryChukuNotSubmitActivity.class, opened).setup().get();
	}

	/** Hands the pending list's result back to the scan screen, as the system does when the list closes. */
	private void returnTo(FactoryChukuDetailActivity d, FactoryChukuNotSubmitActivity ns) {
		ShadowActivity s = shadowOf(ns);
		// Each path in these tests closes the list with result code 2: submit, revoking the last
		// row, and back.
		assertEquals(2, s.getResultCode());
		shadowOf(d).receiveResult(opened, s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void submitAllSendsEveryPendingRowAsOneBatch() throws Exception {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		serverGone();
		// All five codes pend while the server is gone.
		for (String bc : new String[] { "2612100005", "2619999999", "2612200003", "2612200004", "2612100001" }) {
			scan(d, bc);
		}
		assertEquals("5", text(d, R.id.gcck_tv_wtj));
		serverBack();

		FactoryChukuNotSubmitActivity ns = pendingList(d);
		assertEquals("出库单号：", text(ns, R.id.tv_dhdesc));
		assertEquals(ORDER, text(ns, R.id.wtj_chukudanhao));
		assertEquals("全部出库", text(ns, R.id.wtj_btn_submit));
		assertEquals(5, list(ns, R.id.gc_ck_wtj_listinfo).getAdapter().getCount());
		ns.findViewById(R.id.wtj_btn_submit).performClick();
		waitFor(ns::isFinishing);
		// Sent as one batch: one success, one repeat, one unknown and two needing confirmation, 1
		// + 1 + 1 + 2 = 5.
		assertEquals("成功1条,重复1条,无情报1条,需确认2条", ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(ns).getResultIntent();
		assertEquals(1, result.getIntExtra("oknum", -1));
		assertEquals(1, result.getIntExtra("repeatnum", -1));
		assertEquals(1, result.getIntExtra("errnum", -1));
		assertEquals(2, result.getIntExtra("badnum", -1));
		// Status 1 marks the success, 3 the unknown, 4 the two needing confirmation and 2 the
		// repeat.
		assertEquals(Collections.singletonList("1"), statuses(ORDER, SPEC, "2612100005"));
		assertEquals(Collections.singletonList("3"), statuses(ORDER, SPEC, "2619999999"));
		assertEquals(Collections.singletonList("4"), statuses(ORDER, SPEC, "2612200003"));
		assertEquals(Collections.singletonList("4"), statuses(ORDER, SPEC, "2612200004"));
		assertEquals(Collections.singletonList("2"), statuses(ORDER, SPEC, "2612100001"));

		returnTo(d, ns);
		// The scan screen's counters take the batch result, with pending back to 0.
		assertEquals("0", text(d, R.id.gcck_tv_wtj));
		assertEquals("1", text(d, R.id.gcck_tv_sucnum));
		assertEquals("1", text(d, R.id.gcck_tv_cfsl));
		assertEquals("1", text(d, R.id.gcck_tv_ycsl));
		assertEquals("2", text(d, R.id.gcck_tv_xbbqr));
	}

	@Test
	public void revokeNeedsASelectionAndSelectAllTakesTheFirstTenRows() {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		networkOff();
		for (int i = 0; i < 11; i++) {
			// The %02d format gives 2612110000 to 2612110010, eleven codes; the first scan shows
			// the network toast.
			scan(d, String.format("26121100%02d", i));
			if (i == 0) {
				assertEquals("抱歉，网络异常，请到未提交列表进行入库", ShadowToast.getTextOfLatestToast());
			}
		}
		assertEquals("11", text(d, R.id.gcck_tv_wtj));

		FactoryChukuNotSubmitActivity ns = pendingList(d);
		ListView rows = list(ns, R.id.gc_ck_wtj_listinfo);
		ns.findViewById(R.id.wtj_btn_cancle).performClick();
		// Revoking with nothing selected shows a toast.
		assertEquals("请选择要撤销的条码", ShadowToast.getTextOfLatestToast());

		ns.findViewById(R.id.wtj_allchoicecb).performClick();
		ns.findViewById(R.id.wtj_btn_cancle).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定撤销选择的条码？", shadowOf(ask).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Select all takes rows 0 to 9, so the eleventh code, 2612110010, is the one row left.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("2612110010", rows.getAdapter().getItem(0));
		// A revoked code's status becomes -1.
		assertEquals(Collections.singletonList("-1"), statuses(ORDER, SPEC, "2612110009"));

		// A row view is passed so that the click selects that row.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ns.findViewById(R.id.wtj_btn_cancle).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Revoking the last row closes the list.
		assertTrue(ns.isFinishing());
		assertEquals(Collections.singletonList("-1"), statuses(ORDER, SPEC, "2612110010"));
		returnTo(d, ns);
		assertEquals("0", text(d, R.id.gcck_tv_wtj));
	}

	@Test
	public void withoutAnAnswerTheRowsStayAndBackReturnsToTheLine() throws Exception {
		FactoryChukuDetailActivity d = factoryLine(ORDER, SPEC);
		serverGone();
		scan(d, "2612100005");
		FactoryChukuNotSubmitActivity ns = pendingList(d);
		// The toast count is taken first, so the wait ends on a new toast whatever the previous
		// one said.
		int toasts = ShadowToast.shownToastCount();
		ns.findViewById(R.id.wtj_btn_submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("网络异常或者服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(ns, R.id.gc_ck_wtj_listinfo).getAdapter().getCount());
		// The failed submit leaves the row pending, with status 0.
		assertEquals(Collections.singletonList("0"), statuses(ORDER, SPEC, "2612100005"));

		ns.findViewById(R.id.back).performClick();
		assertTrue(ns.isFinishing());
		returnTo(d, ns);
		// Back keeps the row pending: 1 pending, 0 successes.
		assertEquals("1", text(d, R.id.gcck_tv_wtj));
		assertEquals("0", text(d, R.id.gcck_tv_sucnum));
	}
}
