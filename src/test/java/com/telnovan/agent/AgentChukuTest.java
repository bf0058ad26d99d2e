/*
 * Robolectric tests that drive the agent outbound flow from login through AgentChukuActivity to
 * AgentChukuDetailActivity, against the PdaServer held by AppTestSupport. The helpers have to be
 * used in order: openStores sets the shared stores field, download fills the store data, pick
 * makes the choice and returns the intent for the detail screen, and openDetail or openS0101 waits
 * for the outbound number. Scans are typed into the barcode field, and the results are read from
 * toasts, dialogs and counter TextViews. Some tests change the network, the server address or the
 * server itself partway through.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.agent.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import pdaserver.PdaServer;

/**
 * Agent outbound (job 9): the store download and choice on AgentChukuActivity, then the outbound
 * number, scans, success list, pending scans, exit summary and auto-close alarm of
 * AgentChukuDetailActivity.
 */
public class AgentChukuTest extends AppTestSupport {

	/**
	 * The screen that lies under the detail screen; the alarm test checks that the auto-close
	 * notice is built on this very instance.
	 */
	private AgentChukuActivity stores;

	/**
	 * Logs in with the given device id, taps the outbound button, then builds and sets up the
	 * AgentChukuActivity from the intent that the main screen started.
	 */
	private AgentChukuActivity openStores(String imei) {
		HankooktireActivity main = login(imei);
		main.findViewById(R.id.btn_chuku_dls).performClick();
		stores = Robolectric.buildActivity(AgentChukuActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		return stores;
	}

	private String toastAfter(Runnable action) {
		// The reset comes first, so a toast left over from an earlier step cannot end the wait or
		// be returned.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void download() {
		ShadowToast.reset();
		stores.findViewById(R.id.btn_agent_download).performClick();
		// Only the exact 已更新 toast ends the wait; an error toast from the download does not.
		waitFor(() -> "已更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks the store type in its dialog and the store in the name list, as a user taps them. */
	private Intent pick(String type, String store) {
		stores.findViewById(R.id.spinner_zmdtype).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		// The type is chosen by its label's index in the dialog items, so a label that is missing
		// gives -1.
		shadowOf(types).clickOnItem(Arrays.asList(shadowOf(types).getItems()).indexOf(type));
		AutoCompleteTextView name = (AutoCompleteTextView) stores.findViewById(R.id.spinner_zmdname);
		// With no text typed, SearchAdapter lists every store of the chosen type, so the loop
		// below can reach any of them.
		name.performClick();
		waitFor(name::isPopupShowing);
		int i = 0;
		// There is no bound, so the store must be in the list; a missing name runs past the end
		// and fails in getItem.
		while (!store.equals(name.getAdapter().getItem(i))) {
			i++;
		}
		name.setListSelection(i);
		// Completion acts as a tap on the selected row; the screen answers by starting the detail
		// screen, and that intent is returned.
		name.performCompletion();
		return shadowOf(stores).getNextStartedActivity();
	}

	@Test
	public void typingNarrowsTheStoreNames() {
		openStores(IMEI_TP);
		download();
		stores.findViewById(R.id.spinner_zmdtype).performClick();
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types).clickOnItem(Arrays.asList(shadowOf(types).getItems()).indexOf("直营店"));
		AutoCompleteTextView name = (AutoCompleteTextView) stores.findViewById(R.id.spinner_zmdname);
		name.requestFocus();
		name.setText("二号");
		// 二号 is kept only by 甲二号店, because the filter keeps names that contain the typed text,
		// ignoring case.
		waitFor(() -> name.getAdapter().getCount() == 1);
		assertEquals("甲二号店", name.getAdapter().getItem(0));
	}

	/** Opens the detail screen and waits for its outbound number. */
	private AgentChukuDetailActivity openDetail(Intent intent) {
		AgentChukuDetailActivity d = Robolectric.buildActivity(AgentChukuDetailActivity.class, intent).setup().get();
		// The number comes from the server, so the screen is usable only once this field is
		// filled.
		waitFor(() -> text(d, R.id.tv_agent_ckdh).length() > 0);
		return d;
	}

	/** The latest dialog once it is not a progress dialog. */
	private static AlertDialog answerDialog() {
		// ProgressDialog extends AlertDialog, so without this check a loading dialog would be
		// taken for the answer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The detail screen of store S0101, reached by download and choice. */
	private AgentChukuDetailActivity openS0101() {
		openStores(IMEI_TP);
		download();
		return openDetail(pick("直营店", "甲一号店"));
	}

	/** Types a scan into the barcode field and waits until the screen has dealt with it. */
	private static void scan(AgentChukuDetailActivity d, String code) {
		TextView field = (TextView) d.findViewById(R.id.agent_ck_barcode);
		field.setText(code);
		// The screen clears the field once it has dealt with the code, which is what marks the
		// scan as finished.
		waitFor(() -> field.length() == 0);
	}

	@Test
	public void pickAStoreScanAndSeeTheSuccessList() {
		openStores(IMEI_TP);
		download();
		Intent intent = pick("直营店", "甲一号店");
		assertEquals("S0101", intent.getStringExtra("zmdcode"));
		AgentChukuDetailActivity d = openDetail(intent);
		// The outbound number is DLS followed by 11 digits.
		assertTrue(text(d, R.id.tv_agent_ckdh).matches("DLS\\d{11}"));
		assertEquals("甲一号店", text(d, R.id.tv_zmdname));
		assertEquals("0", text(d, R.id.tv_agent_number));

		scan(d, "2652200002");
		assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(d, R.id.agentck_tv_sucnum));

		// The reset ensures that answerDialog returns the success-list dialog and not an older
		// one.
		ShadowAlertDialog.reset();
		d.findViewById(R.id.tv_agent_number).performClick();
		ListView list = (ListView) shadowOf(answerDialog()).getView()
				.findViewById(R.id.agent_chuku_success_listvalue);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", text(d, R.id.tv_agent_number));

		// exit: confirm, the counts go to the server and the screen closes
		d.findViewById(R.id.back).performClick();
		// The positive button of the exit confirmation sends the counts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
	}

	@Test
	public void alarmClosesTheScreenAndTellsTheOneBelow() throws Exception {
		AgentChukuDetailActivity d = openS0101();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		// The alarm's PendingIntent carries tag 1 and the screen's outbound number as ckdcode.
		assertEquals(1, sent.getIntExtra("tag", 0));
		assertEquals(text(d, R.id.tv_agent_ckdh), sent.getStringExtra("ckdcode"));
		// the delay is the server's time to midnight, at most four hours
		Calendar night = Calendar.getInstance();
		night.set(Calendar.HOUR_OF_DAY, 23);
		night.set(Calendar.MINUTE, 59);
		night.set(Calendar.SECOND, 59);
		// For example, at 21:00 the expected delay is about 2 h 59 m 59 s, while at 10:00 it is
		// capped at 4 h; the 60 s tolerance absorbs the gap between the server's clock and the
		// test's clock.
		long expected = Math.min(night.getTimeInMillis() - System.currentTimeMillis(), 4 * 3600 * 1000L);
		assertTrue(Math.abs(alarm.triggerAtTime - SystemClock.elapsedRealtime() - expected) < 60000);

		ShadowAlertDialog.reset();
		// Sending the PendingIntent delivers what the alarm would deliver.
		alarm.operation.send();
		AlertDialog notice = answerDialog();
		assertTrue(d.isFinishing());
		assertEquals("长时间未操作，系统自动退出页面", shadowOf(notice).getMessage().toString());
		// The notice must sit on the store screen: the detail screen is still the top stack entry
		// right after it finishes, so secondLastActivity gives the store screen.
		assertTrue(((ContextWrapper) notice.getContext()).getBaseContext() == stores);
	}

	@Test
	public void leavingTheScreenCancelsTheAlarmAndSendsTheCounts() {
		openStores(IMEI_TP);
		download();
		ActivityController<AgentChukuDetailActivity> c = Robolectric.buildActivity(AgentChukuDetailActivity.class,
				pick("直营店", "甲一号店")).setup();
		waitFor(() -> text(c.get(), R.id.tv_agent_ckdh).length() > 0);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Opening the detail screen schedules exactly one alarm.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		// the back key only asks; confirming sends the counts and closes the screen
		back(c.get());
		assertFalse(c.get().isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(c.get()::isFinishing);
		// Once the finished screen has been paused and stopped, no alarm is left.
		c.pause().stop();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void theNotSubmittedListLeavesTheScreenOpen() throws Exception {
		openStores(IMEI_TP);
		download();
		ActivityController<AgentChukuDetailActivity> c = Robolectric.buildActivity(AgentChukuDetailActivity.class,
				pick("直营店", "甲一号店")).setup();
		AgentChukuDetailActivity d = c.get();
		waitFor(() -> text(d, R.id.tv_agent_ckdh).length() > 0);
		// The offline scan becomes a pending one, so the pending list has something to open.
		networkOff();
		scan(d, "2652100001");
		networkOn();
		d.findViewById(R.id.agentck_tv_wtj).performClick();
		Intent wtj = shadowOf(d).getNextStartedActivity();
		c.pause().stop();
		// The pending-list screen's return is simulated with result code 2 while the detail screen
		// is stopped, and then the screen comes back.
		shadowOf(d).receiveResult(wtj, 2, new Intent());
		c.restart().resume();
		// scanning goes on under the same number
		scan(d, "2652200002");
		assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
	}

	@Test
	public void serverVerdictsCountPerKind() {
		AgentChukuDetailActivity d = openS0101();
		scan(d, "2652200002");
		scan(d, "2659999999");
		assertEquals("条码无情报", ShadowToast.getTextOfLatestToast());
		scan(d, "2612200003");
		assertEquals("该轮胎不在本代理商库存，需本部确认", ShadowToast.getTextOfLatestToast());
		// booked out above, so the server calls it a repeat
		scan(d, "2652200002");
		assertEquals("该轮胎已在本单出库，重复扫描", ShadowToast.getTextOfLatestToast());
		// Each of the four scans above raised exactly one counter: success, no information,
		// head-office check and repeat.
		assertEquals("1", text(d, R.id.agentck_tv_sucnum));
		assertEquals("1", text(d, R.id.agentck_tv_ycsl));
		assertEquals("1", text(d, R.id.agentck_tv_bbxqrsl));
		assertEquals("1", text(d, R.id.agentck_tv_cfsl));
	}

	@Test
	public void repeatOfTheLastScanIsCountedWithoutTheServer() {
		AgentChukuDetailActivity d = openS0101();
		scan(d, "2652200002");
		ShadowToast.reset();
		// The same code as the previous scan is caught on the device, so only the repeat and
		// success counters change.
		scan(d, "2652200002");
		assertEquals("与上条条码重复", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(d, R.id.agentck_tv_cfsl));
		assertEquals("1", text(d, R.id.agentck_tv_sucnum));
	}

	@Test
	public void unansweredScansWaitAsPending() throws Exception {
		AgentChukuDetailActivity d = openS0101();
		String ckdh = text(d, R.id.tv_agent_ckdh);
		assertEquals("您没有未提交的轮胎信息", toastAfter(() -> d.findViewById(R.id.agentck_tv_wtj).performClick()));
		// The app now gets no answer from any server.
		pointAppAt(deadHost());
		ShadowToast.reset();
		scan(d, "2652200002");
		assertEquals("网络异常或者服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(d, R.id.agentck_tv_wtj));
		// the notice comes with the first failure in a row, then with every fifth
		ShadowToast.reset();
		scan(d, "2652200001");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(d, R.id.agentck_tv_wtj));
		assertEquals("0", text(d, R.id.agentck_tv_sucnum));

		d.findViewById(R.id.agentck_tv_wtj).performClick();
		Intent wtj = shadowOf(d).getNextStartedActivity();
		// The pending list is FactoryChukuNotSubmitActivity, and it gets this outbound number and
		// the type dlsck.
		assertEquals(FactoryChukuNotSubmitActivity.class.getName(), wtj.getComponent().getClassName());
		assertEquals(ckdh, wtj.getStringExtra("ckdh"));
		assertEquals("dlsck", wtj.getStringExtra("crktype"));

		// the exit summary gets no answer either; the screen still closes
		d.findViewById(R.id.back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
		// The exit summary also fails, but the screen has still finished.
		assertEquals("网络或服务器异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineAndSecondScanBeforeTheReplyArePending() {
		AgentChukuDetailActivity d = openS0101();
		TextView field = (TextView) d.findViewById(R.id.agent_ck_barcode);
		// a second code arrives while the first is still in the field and being sent
		field.setText("2652200002");
		// The second code is appended while the first is in flight; it goes to pending at once,
		// and the first is still booked as a success.
		field.setText("26522000022652200001");
		assertEquals("1", text(d, R.id.agentck_tv_wtj));
		waitFor(() -> field.length() == 0);
		assertEquals("1", text(d, R.id.agentck_tv_sucnum));
		// a trailing Enter is no second code; more text after a short code is one, kept whole
		field.setText("26522000");
		field.append("\n");
		assertEquals("1", text(d, R.id.agentck_tv_wtj));
		field.append("9");
		// Appending 9 to the 8-digit code plus Enter counts as a further code, so pending goes
		// from 1 to 2.
		assertEquals("2", text(d, R.id.agentck_tv_wtj));
		drainTasks();

		networkOff();
		ShadowToast.reset();
		scan(d, "2652100001");
		// The offline message differs from the one shown when a dead host gives no reply.
		assertEquals("网络异常，保存到未提交列表进行入库", ShadowToast.getTextOfLatestToast());
		assertEquals("3", text(d, R.id.agentck_tv_wtj));
		networkOn();
	}

	@Test
	public void manualEntryAndWrongLengths() {
		AgentChukuDetailActivity d = openS0101();
		// A 7-digit scan is rejected, and the message starts with the code itself.
		assertEquals("1234567条码格式不正确，请重新扫描！", toastAfter(() -> scan(d, "1234567")));
		TextView toggle = (TextView) d.findViewById(R.id.fangdatishi);
		// IMEI_TP is a device that has manual entry, so the toggle is visible.
		assertTrue(toggle.isShown());
		toggle.performClick();
		TextView typed = (TextView) d.findViewById(R.id.agentrk_et_barcode_autoprint);
		typed.setText("265220000");
		// Nine digits are refused by the print button before anything is sent.
		assertEquals("条码长度为10位！", toastAfter(() -> d.findViewById(R.id.btn_autoprint).performClick()));
		typed.setText("2652200002");
		d.findViewById(R.id.btn_autoprint).performClick();
		waitFor(() -> typed.length() == 0);
		assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(d, R.id.agentck_tv_sucnum));
	}

	@Test
	public void deviceWithoutManualEntryHasNoToggle() {
		openStores("861000000000006");
		download();
		AgentChukuDetailActivity d = openDetail(pick("直营店", "乙一号店"));
		assertFalse(d.findViewById(R.id.fangdatishi).isShown());
	}

	@Test
	public void storeChoiceNeedsDataAndAType() throws Exception {
		openStores(IMEI_TP);
		// Before any download the type dialog has no data.
		assertEquals("没有数据，请更新专卖店信息！",
				toastAfter(() -> stores.findViewById(R.id.spinner_zmdtype).performClick()));
		assertEquals("请选择专卖店类别", toastAfter(() -> stores.findViewById(R.id.spinner_zmdname).performClick()));
		pointAppAt(deadHost());
		assertEquals("网络异常或者服务器异常", toastAfter(() -> stores.findViewById(R.id.btn_agent_download).performClick()));
	}

	@Test
	public void aRefusedDownloadIsNotReportedAsDone() {
		openStores(IMEI_TP);
		download();
		// The registered values are saved, and the finally block restores them even if the
		// assertion fails, so later tests still run as a known device.
		String mac = Constants.MAC, code = Constants.DEPARTURE_CODE;
		// a device the server does not know
		Constants.MAC = "00:00:00:00:00:00";
		Constants.DEPARTURE_CODE = "XX01";
		try {
			assertEquals("设备未注册：00:00:00:00:00:00",
					toastAfter(() -> stores.findViewById(R.id.btn_agent_download).performClick()));
		} finally {
			Constants.MAC = mac;
			Constants.DEPARTURE_CODE = code;
		}
	}

	@Test
	public void aStoreOfAnotherAgentGetsNoNumber() {
		openStores(IMEI_TP);
		// The intent is built by hand, because S0201 is not offered to this agent by pick.
		Intent intent = new Intent(stores, AgentChukuDetailActivity.class)
				.putExtra("zmdname", "乙一号店").putExtra("zmdcode", "S0201");
		ShadowAlertDialog.reset();
		AgentChukuDetailActivity d = Robolectric.buildActivity(AgentChukuDetailActivity.class, intent).setup().get();
		AlertDialog failed = answerDialog();
		// The message, leading spaces included, must match exactly.
		assertEquals("  获取出库单号失败、重新获取", shadowOf(failed).getMessage().toString());
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
	}

	@Test
	public void aNumberTheServerNoLongerKnowsEndsTheScreen() throws Exception {
		AgentChukuDetailActivity d = openS0101();
		// the server restarts from its seed and has lost today's new outbound number
		server.stop();
		// Port 0 gets a free port, so the app is pointed at the new server's port.
		server = PdaServer.start(0);
		pointAppAt("127.0.0.1:" + server.port());
		ShadowAlertDialog.reset();
		scan(d, "2652200002");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("出库单不存在"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(error).getTitle().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(d::isFinishing);
		// The failed scan was not counted.
		assertEquals("0", text(d, R.id.agentck_tv_sucnum));
	}
}
