/*
 * Drives the agent's query screens end to end: each test logs in as the agent device, opens
 * AgentChaxunActivity from the main screen, starts one query screen from it, fills the date or
 * filter fields through the app's own pickers, clicks a query button and reads the rows back from
 * the list adapter. Both open and query end with settle, which waits for the progress dialog the
 * query shows, so the assertions run only after the reply has been applied. Later tests point the
 * app at a port nothing answers, a server that never replies, or feed a reply straight to
 * doQueryResult, to check that a failed query leaves the earlier rows in place and closes its
 * dialog.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

/**
 * Agent statistics (job 10): the query screens opened from AgentChaxunActivity, with the seed's
 * inbound and outbound records of agent TP01.
 */
public class AgentStatisticsTest extends AppTestSupport {

	/**
	 * The main screen of the latest login, kept so a test can start a second screen from the same
	 * launcher, as the outbound test does after its download.
	 */
	private HankooktireActivity main;

	/**
	 * Logs in as the agent device and builds the query menu from the intent the statistics button
	 * started; startedFrom fails the test if another screen was started.
	 */
	private AgentChaxunActivity menu() {
		main = login(IMEI_TP);
		main.findViewById(R.id.btn_tongji_dls).performClick();
		return startedFrom(main, AgentChaxunActivity.class);
	}

	/** Opens a query screen from the menu and waits for the query it runs on opening. */
	private <T extends Activity> T open(AgentChaxunActivity menu, int button, Class<T> cls) {
		menu.findViewById(button).performClick();
		T screen = startedFrom(menu, cls);
		// The screen runs a query as soon as it is set up, so waiting here keeps that opening
		// reply from landing while the test fills its own fields.
		settle();
		return screen;
	}

	/** Waits until the query's progress dialog is gone. */
	private static void settle() {
		// The latest dialog is taken once, before waiting: if no dialog was ever shown it is null
		// and the wait ends at once, and if the query has already answered it is no longer
		// showing.
		Dialog pd = ShadowDialog.getLatestDialog();
		waitFor(() -> pd == null || !pd.isShowing());
	}

	private static void query(Activity a, int button) {
		// Clearing the toasts first means a test reading the latest toast afterwards sees only
		// what this query said, or null when it said nothing.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		settle();
	}

	/** Chooses a date in the picker that the field opens; day 0 for a month-only picker. */
	private static void pickDate(Activity a, int field, int year, int month, int day) {
		// Resetting first makes getLatestAlertDialog return the picker this click opens, not one
		// left from an earlier pick.
		ShadowAlertDialog.reset();
		a.findViewById(field).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.np_date_year)).setValue(year);
		((NumberPicker) d.findViewById(R.id.np_date_month)).setValue(month);
		// Day 0 leaves the day picker untouched, so a month-only dialog is never asked for it.
		if (day > 0) {
			((NumberPicker) d.findViewById(R.id.np_date_day)).setValue(day);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm click posted, so the field shows the chosen date before the
		// caller reads it or queries.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inboundByMonthAndByInboundNumber() {
		AgentChaxunRKCXActivity rk = open(menu(), R.id.btn_agent_tjcx_rkcx, AgentChaxunRKCXActivity.class);
		pickDate(rk, R.id.et_agent_tj_month, 2026, 12, 0);
		assertEquals("2026-12", text(rk, R.id.et_agent_tj_month));
		// The month query lists two inbound records, and the sum line counts exactly the rows
		// shown.
		query(rk, R.id.btn_agent_tj_chaxunmonth);
		ListView lv = list(rk, R.id.agent_tj_rkcx_listvalue);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("总计：2", text(rk, R.id.agent_rkcx_sum));

		((TextView) rk.findViewById(R.id.et_agent_tj_rkd)).setText("WL20261214001");
		// A typed inbound number narrows the same list to one record; cell builds a fresh row view
		// for a position, so the columns are read from the adapter rather than from what is on
		// screen.
		query(rk, R.id.btn_agent_tj_chaxunrkd);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("总计：1", text(rk, R.id.agent_rkcx_sum));
		assertEquals("2632100001", cell(lv, 0, R.id.agent_rkcx_item_code));
		assertEquals("WL20261214001", cell(lv, 0, R.id.agent_rkcx_item_delivery));
	}

	@Test
	public void outboundByMonthAndStore() {
		// the store list comes from the outbound screen's download
		main = login(IMEI_TP);
		// The download must finish, shown by its updated toast, before the statistics menu is
		// opened, since the store choices come from it.
		main.findViewById(R.id.btn_chuku_dls).performClick();
		AgentChukuActivity stores = startedFrom(main, AgentChukuActivity.class);
		stores.findViewById(R.id.btn_agent_download).performClick();
		waitFor(() -> "已更新".equals(ShadowToast.getTextOfLatestToast()));
		// The same main screen opens the menu, so the outbound query screen is started after the
		// download and within one login.
		main.findViewById(R.id.btn_tongji_dls).performClick();
		AgentChaxunActivity menu = startedFrom(main, AgentChaxunActivity.class);
		AgentChaxunCKCXActivity ck = open(menu, R.id.btn_agent_tjcx_ckcx, AgentChaxunCKCXActivity.class);

		pickDate(ck, R.id.et_agent_tj_month, 2026, 12, 0);
		query(ck, R.id.btn_agent_tj_chaxunmonth);
		ListView lv = list(ck, R.id.agent_tj_ckcx_listvalue);
		// With no store type or store chosen the month holds three outbound rows.
		assertEquals(3, lv.getAdapter().getCount());
		// Clicking the store name before any store type is chosen only asks for the type by toast
		// and opens no list.
		ck.findViewById(R.id.spinner_zmdname).performClick();
		assertEquals("请选择专卖店类别", ShadowToast.getTextOfLatestToast());

		ck.findViewById(R.id.spinner_zmdtype).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// The type is picked by finding its label among the dialog's items, so the test does not
		// depend on the order the types are listed in.
		shadowOf(types).clickOnItem(Arrays.asList(shadowOf(types).getItems()).indexOf("直营店"));
		AutoCompleteTextView name = (AutoCompleteTextView) ck.findViewById(R.id.spinner_zmdname);
		name.performClick();
		// Waiting for the popup makes sure the store list has been filled for the chosen type
		// before its count is read.
		waitFor(name::isPopupShowing);
		// the store list holds the chosen type's stores
		assertEquals(2, name.getAdapter().getCount());
		// The two stores can come in either order, so the wanted one's index is looked up before
		// it is selected and completed into the field.
		int i = "甲一号店".equals(name.getAdapter().getItem(0)) ? 0 : 1;
		name.setListSelection(i);
		name.performCompletion();
		assertEquals("甲一号店", name.getText().toString());

		// With the store chosen the same month drops to two rows, and the first row's store, code,
		// size and quantity columns are checked.
		query(ck, R.id.btn_agent_tj_chaxunmonth);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("甲一号店", cell(lv, 0, R.id.agent_ckcx_item_lsd));
		assertEquals("S0101", cell(lv, 0, R.id.agent_ckcx_item_lsdcode));
		assertEquals("205/55R16,K415", cell(lv, 0, R.id.agent_ckcx_item_guige));
		assertEquals("3", cell(lv, 0, R.id.agent_ckcx_item_sl));

		// another type clears the store, and the query is for all stores again
		ck.findViewById(R.id.spinner_zmdtype).performClick();
		types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types).clickOnItem(Arrays.asList(shadowOf(types).getItems()).indexOf("加盟店"));
		assertEquals("", name.getText().toString());
		query(ck, R.id.btn_agent_tj_chaxunmonth);
		assertEquals(3, lv.getAdapter().getCount());
	}

	@Test
	public void dailyReportOfAChosenDay() {
		// This screen's field takes a full date, so the day is picked too; the second row of that
		// day's report is then checked by column.
		AgentChaxunRBCXActivity rb = open(menu(), R.id.btn_agent_tjcx_rbcx, AgentChaxunRBCXActivity.class);
		pickDate(rb, R.id.et_agent_tj_date, 2026, 12, 15);
		assertEquals("2026-12-15", text(rb, R.id.et_agent_tj_date));
		query(rb, R.id.btn_agent_tj_chaxunmonth);
		ListView lv = list(rb, R.id.agent_tj_rbcx_listvalue);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("S0101", cell(lv, 1, R.id.agent_rbcx_item_lsdcode));
		assertEquals("195/65R15,H308", cell(lv, 1, R.id.agent_rbcx_item_guige));
		assertEquals("1", cell(lv, 1, R.id.agent_rbcx_item_sl));
	}

	@Test
	public void abnormalInboundAndOutboundOfADay() {
		AgentChaxunActivity menu = menu();
		// Both abnormal screens are opened from the same menu in turn, and each needs its own date
		// pick and query.
		AgentChaxunYCRKCXActivity in = open(menu, R.id.btn_agent_tjcx_ycrkcx, AgentChaxunYCRKCXActivity.class);
		pickDate(in, R.id.et_agent_tj_date, 2026, 12, 15);
		query(in, R.id.btn_agent_tj_chaxunmonth);
		ListView lv = list(in, R.id.agent_tj_ycrkcx_listvalue);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("2659999991", cell(lv, 0, R.id.agent_ycrkcx_item_barcode));
		// The scan time column shows month, day and time only, with no year.
		assertEquals("12-15 10:02", cell(lv, 0, R.id.agent_ycrkcx_item_scsj));
		assertEquals("条码不存在", cell(lv, 0, R.id.agent_ycrkcx_item_ycqk));
		assertEquals("该轮胎已入库，重复扫描", cell(lv, 1, R.id.agent_ycrkcx_item_ycqk));

		AgentChaxunYCCKCXActivity out = open(menu, R.id.btn_agent_tjcx_ycckcx, AgentChaxunYCCKCXActivity.class);
		pickDate(out, R.id.et_agent_tj_date, 2026, 12, 15);
		query(out, R.id.btn_agent_tj_chaxunmonth);
		lv = list(out, R.id.agent_tj_ycckcx_listvalue);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("2659999992", cell(lv, 0, R.id.agent_ycckcx_item_barcode));
		assertEquals("条码无情报", cell(lv, 0, R.id.agent_ycckcx_item_ycqk));
	}

	@Test
	public void headerScrollMovesTheRows() {
		AgentChaxunYCRKCXActivity in = open(menu(), R.id.btn_agent_tjcx_ycrkcx, AgentChaxunYCRKCXActivity.class);
		pickDate(in, R.id.et_agent_tj_date, 2026, 12, 15);
		query(in, R.id.btn_agent_tj_chaxunmonth);
		ListView lv = list(in, R.id.agent_tj_ycrkcx_listvalue);
		// Idling runs the pending layout, so the list has a child view for each of its two rows
		// before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lv.getChildCount());
		HorizontalScrollView head = (HorizontalScrollView) in.findViewById(R.id.agent_tj_ycrkcx_head)
				.findViewById(R.id.horizontalScrollView1);
		// Only the header is scrolled; letting a second pass on the main looper runs the work that
		// carries the offset to every row's scroll view of the same id.
		head.scrollTo(80, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < lv.getChildCount(); i++) {
			HorizontalScrollView row = (HorizontalScrollView) lv.getChildAt(i).findViewById(R.id.horizontalScrollView1);
			// the rows scroll smoothly: let the animation end
			row.computeScroll();
			assertEquals(80, row.getScrollX());
		}
	}

	@Test
	public void inboundQueryChecksItsFieldsAndEmptyMonths() {
		AgentChaxunRKCXActivity rk = open(menu(), R.id.btn_agent_tjcx_rkcx, AgentChaxunRKCXActivity.class);
		// Querying by inbound number with the field empty is refused by toast before any request.
		query(rk, R.id.btn_agent_tj_chaxunrkd);
		assertEquals("请先输入入库单！", ShadowToast.getTextOfLatestToast());
		((TextView) rk.findViewById(R.id.et_agent_tj_month)).setText("");
		// With the month field cleared the month query is refused with its own toast.
		query(rk, R.id.btn_agent_tj_chaxunmonth);
		assertEquals("请先选择月份！", ShadowToast.getTextOfLatestToast());

		// A month with records is queried first, so the empty month after it has to clear two
		// shown rows and reset the sum to zero.
		pickDate(rk, R.id.et_agent_tj_month, 2026, 12, 0);
		query(rk, R.id.btn_agent_tj_chaxunmonth);
		pickDate(rk, R.id.et_agent_tj_month, 2026, 11, 0);
		query(rk, R.id.btn_agent_tj_chaxunmonth);
		assertEquals("查询不到信息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(rk, R.id.agent_tj_rkcx_listvalue).getAdapter().getCount());
		assertEquals("总计：0", text(rk, R.id.agent_rkcx_sum));
	}

	@Test
	public void unansweredQueryKeepsTheRowsShown() throws Exception {
		AgentChaxunRBCXActivity rb = open(menu(), R.id.btn_agent_tjcx_rbcx, AgentChaxunRBCXActivity.class);
		pickDate(rb, R.id.et_agent_tj_date, 2026, 12, 15);
		query(rb, R.id.btn_agent_tj_chaxunmonth);
		// After a good query the app is pointed at a port nothing listens on, so the next query
		// fails with the network error toast while the earlier two rows stay in the adapter.
		pointAppAt(deadHost());
		pickDate(rb, R.id.et_agent_tj_date, 2026, 12, 16);
		query(rb, R.id.btn_agent_tj_chaxunmonth);
		assertEquals("网络异常或者服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list(rb, R.id.agent_tj_rbcx_listvalue).getAdapter().getCount());
	}

	@Test
	public void replyWithAnUnreadableRecordKeepsTheRowsShown() {
		AgentChaxunRBCXActivity rb = open(menu(), R.id.btn_agent_tjcx_rbcx, AgentChaxunRBCXActivity.class);
		pickDate(rb, R.id.et_agent_tj_date, 2026, 12, 15);
		query(rb, R.id.btn_agent_tj_chaxunmonth);
		// the second record has a field the row does not know
		rb.doQueryResult("{\"status\":\"success\",\"data\":[{\"lsd\":\"甲一号店\",\"lsdcode\":\"S0101\","
				+ "\"guige\":\"205/55R16,K415\",\"sl\":\"5\"},{\"lsd\":\"乙二号店\",\"bz\":\"-\"}]}");
		// The reply is handed straight to doQueryResult; one unreadable record rejects the whole
		// reply with the same error toast, and the list keeps the earlier rows rather than showing
		// the first readable record.
		assertEquals("网络异常或者服务器异常", ShadowToast.getTextOfLatestToast());
		ListView lv = list(rb, R.id.agent_tj_rbcx_listvalue);
		assertEquals(2, lv.getAdapter().getCount());
		// The second row's quantity is still the one from the earlier day's reply.
		assertEquals("1", cell(lv, 1, R.id.agent_rbcx_item_sl));
	}

	@Test
	public void turningTheScreenDuringAQueryClosesItsDialog() throws Exception {
		// A listening socket that is never accepted: the connection can be made and the request
		// sent, but no reply ever comes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// a server that takes the query and does not answer while the screen turns
			pointAppAt("127.0.0.1:" + silent.getLocalPort());
			// Setting up the screen starts its opening query against the silent socket; the dialog
			// it shows is captured before the screen turns.
			ActivityController<AgentChaxunYCCKCXActivity> c = Robolectric.buildActivity(AgentChaxunYCCKCXActivity.class).setup();
			Dialog pd = ShadowDialog.getLatestDialog();
			ShadowToast.reset();
			// recreate destroys this screen and builds a new one, which runs its own query; the
			// old screen's dialog has to be closed by then.
			c.recreate();
			assertFalse(pd.isShowing());
		}
		// Once the try block has closed the socket, the unanswered requests end, and settle waits
		// for the new screen's dialog to go.
		settle();
		// only the new screen reports the failed query
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void removedQueriesOnlySaySo() {
		AgentChaxunActivity menu = menu();
		ShadowToast.reset();
		// The stock query button only toasts that the function was removed.
		menu.findViewById(R.id.btn_agent_tjcx_kccx).performClick();
		assertEquals("该功能已经被移除！！", ShadowToast.getTextOfLatestToast());
		// The combined inbound and outbound button starts no screen at all.
		menu.findViewById(R.id.btn_agent_tjcx_crkcx).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
