/*
 * Drives the order query screen, which is reached from the main menu's outbound or inbound query
 * button. Each test types an order number, taps search and reads the cells of the result list. The
 * list is filled after the click returns, so every check first waits on the adapter count, a cell
 * or a toast. The open helper returns the screen, and query returns its list, so one list
 * reference can be kept across repeated searches. Pointing the app at a host that does not answer
 * exercises the failure path.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 12: an outbound (crk_type 1) or inbound (crk_type 2) number to its tyre lines. */
public class ChaxunTest extends AppTestSupport {

	@Test
	public void outboundNumberToItsLines() {
		ChaxunActivity cx = open(login(IMEI_GC), R.id.btn_ck_chaxun);
		assertEquals("出库查询", text(cx, R.id.titleName));
		ListView lv = query(cx, "GC20261214001");
		// The reply comes in after performClick returns, so the row count is polled instead of
		// being read at once.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("1012345", cell(lv, 0, R.id.tv_cx_guige));
		assertEquals("4", cell(lv, 0, R.id.tv_cx_xqsl));
		assertEquals("3", cell(lv, 0, R.id.tv_cx_sjsl));
		assertEquals("0", cell(lv, 0, R.id.tv_cx_thsl));
		assertEquals("205/55R16,91V,K415,KR,2026", cell(lv, 0, R.id.tv_cx_ggdesrc));
		// one tyre of the second line went out and came back
		assertEquals("1", cell(lv, 1, R.id.tv_cx_sjsl));
		assertEquals("1", cell(lv, 1, R.id.tv_cx_thsl));
	}

	@Test
	public void inboundNumberCountsWhatArrived() {
		ChaxunActivity cx = open(login(IMEI_WL), R.id.btn_rk_chaxun);
		assertEquals("入库查询", text(cx, R.id.titleName));
		ListView lv = query(cx, "GC20261214001");
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// The same order number queried as inbound shows 2 and 0 here, where outbound showed 3 and
		// 1, so the two directions count different things.
		assertEquals("2", cell(lv, 0, R.id.tv_cx_sjsl));
		assertEquals("0", cell(lv, 1, R.id.tv_cx_sjsl));
		// an import order is a receipt too
		query(cx, "JK20261214001");
		// The list view is reused for the second search, so the wait keys on the second row's spec
		// changing rather than on the count, which need not change.
		waitFor(() -> "1012348".equals(cell(lv, 1, R.id.tv_cx_guige)));
		assertEquals("1", cell(lv, 0, R.id.tv_cx_sjsl));
	}

	@Test
	public void emptyOrUnknownNumbersAndNoAnswer() throws Exception {
		ChaxunActivity cx = open(login(IMEI_GC), R.id.btn_ck_chaxun);
		ListView lv = query(cx, "  ");
		// No wait is used here: blank input is answered on the click itself with this toast.
		assertEquals("请输入要查询的单号！", ShadowToast.getTextOfLatestToast());
		query(cx, "GC29991231001");
		waitFor(() -> "单号不存在：GC29991231001".equals(ShadowToast.getTextOfLatestToast()));

		// A good search fills two rows first, so that the failed search below can be seen to empty
		// the list.
		query(cx, "GC20261214001");
		waitFor(() -> lv.getAdapter().getCount() == 2);
		pointAppAt(deadHost());
		query(cx, "GC20261214001");
		waitFor(() -> "网络异常或者服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void aSwipeAcrossTheScreenClosesIt() {
		ChaxunActivity cx = open(login(IMEI_GC), R.id.btn_ck_chaxun);
		View root = cx.findViewById(R.id.activity_chaxun_id);
		int w = root.getWidth();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + w / 4, 202, 0));
		// A move of only a quarter of the width is not enough to finish the screen; the up event
		// near the far edge is what closes it.
		assertFalse(cx.isFinishing());
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w - 10, 205, 0));
		assertTrue(cx.isFinishing());
	}

	/**
	 * The same activity class serves both query buttons, and the title read after opening tells
	 * the two directions apart.
	 */
	private static ChaxunActivity open(HankooktireActivity main, int menu) {
		main.findViewById(menu).performClick();
		return startedFrom(main, ChaxunActivity.class);
	}

	/**
	 * The list returned here is the one the screen keeps, so a caller may hold it and read it
	 * again after later searches.
	 */
	private static ListView query(ChaxunActivity cx, String no) {
		((EditText) cx.findViewById(R.id.chaxun_dh)).setText(no);
		cx.findViewById(R.id.btn_chaxun_searchckd).performClick();
		return cx.findViewById(R.id.chaxun_lv);
	}
}
