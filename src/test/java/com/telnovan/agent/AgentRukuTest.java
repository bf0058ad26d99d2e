package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Agent inbound (job 8): scanner broadcasts and manual entry on AgentRukuDetailActivity, opened
 * from the main screen of the agent device; the verdicts come from the server stand-in.
 */
public class AgentRukuTest extends AppTestSupport {

	private ActivityController<AgentRukuDetailActivity> screen;

	private AgentRukuDetailActivity open() {
		HankooktireActivity main = login(IMEI_TP);
		main.findViewById(R.id.btn_ruku_dls).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		screen = Robolectric.buildActivity(AgentRukuDetailActivity.class, intent).setup();
		return screen.get();
	}

	/** Sends one scan as the scanner does and returns the toast it brings, waiting for the server. */
	private String scan(String value) {
		ShadowToast.reset();
		app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", value));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends one scan that the server answers with a dialog and returns that dialog. */
	private AlertDialog scanToDialog(String value) {
		ShadowAlertDialog.reset();
		app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", value));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String manual(AgentRukuDetailActivity a, String code) {
		ShadowToast.reset();
		((TextView) a.findViewById(R.id.agentrk_et_barcode_autoprint)).setText(code);
		a.findViewById(R.id.btn_autoprint).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void scannedAndTypedBarcodesAreBookedIn() {
		AgentRukuDetailActivity a = open();
		assertEquals("TP01", text(a, R.id.agent_rk_chukudanhao));
		assertEquals("入库成功", scan("2632200001"));
		assertEquals("入库成功", manual(a, "2632200002"));
		// booked in by the typed entry above, so the server now has it in stock
		AlertDialog d = scanToDialog("2632200002");
		assertEquals("韩泰提示", shadowOf(d).getTitle().toString());
		assertEquals("该轮胎已入库，重复扫描", message(d));
	}

	@Test
	public void serverDialogBlocksScansUntilConfirmed() {
		open();
		AlertDialog d = scanToDialog("2659999999");
		assertEquals("条码不存在", message(d));
		assertEquals("请点击确定在扫码!!!", scan("2632200001"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the refused scan was not posted, so it is booked in only now
		assertEquals("入库成功", scan("2632200001"));
	}

	@Test
	public void aRepeatOfTheLastScanIsNotPosted() {
		open();
		assertEquals("入库成功", scan("2632200001"));
		ShadowAlertDialog.reset();
		assertEquals("与上条条码重复", scan("2632200001"));
		assertEquals("入库成功", scan("2632200002"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wrongBarcodesAreRefusedBeforeTheServer() {
		AgentRukuDetailActivity a = open();
		assertEquals("解码失败！", scan(""));
		assertEquals("条码错误", scan("26322000"));
		assertEquals("与上条条码重复", scan("26322000"));
		assertEquals("条码错误", scan("263220000A"));
		assertEquals("条码错误", scan("26322000011"));
		assertEquals("请输入条码号！", manual(a, ""));
		assertEquals("条码长度为10位！", manual(a, "263220001"));
		// none of them reached the server
		assertEquals("入库成功", scan("2632200001"));
	}

	@Test
	public void manualEntryTakesAnyTenCharacters() {
		AgentRukuDetailActivity a = open();
		ShadowAlertDialog.reset();
		((TextView) a.findViewById(R.id.agentrk_et_barcode_autoprint)).setText("ABCDEFGHIJ");
		a.findViewById(R.id.btn_autoprint).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("条码不存在", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void offlineScanIsDropped() {
		open();
		networkOff();
		assertEquals("网络异常", scan("2632200001"));
		networkOn();
		assertEquals("入库成功", scan("2632200002"));
		// nothing was kept of the offline scan: it is booked in only now
		assertEquals("入库成功", scan("2632200001"));
	}

	@Test
	public void aScanThatWasNotSentCanBeScannedAgain() throws Exception {
		open();
		pointAppAt(deadHost());
		assertEquals("网络异常或者服务器异常", scan("2632200001"));
		pointAppAt("127.0.0.1:" + server.port());
		assertEquals("入库成功", scan("2632200001"));
		networkOff();
		assertEquals("网络异常", scan("2632200002"));
		networkOn();
		assertEquals("入库成功", scan("2632200002"));
	}

	/** The screen's alert players, as the app makes them; a call in a wrong state fails as on a device. */
	private List<MediaPlayer> players() {
		List<MediaPlayer> made = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			made.add(player);
		});
		return made;
	}

	@Test
	public void theAlertSoundsAgainAfterAServerDialog() {
		List<MediaPlayer> made = players();
		open();
		scanToDialog("2659999999").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("入库成功", scan("2632200001"));
		assertEquals("与上条条码重复", scan("2632200001"));
		assertTrue(made.get(made.size() - 1).isPlaying());
	}

	@Test
	public void leavingWhileTheAlertSounds() {
		players();
		open();
		assertEquals("入库成功", scan("2632200001"));
		assertEquals("与上条条码重复", scan("2632200001"));
		screen.pause().stop().destroy();
	}

	@Test
	public void keysOfTheScanScreen() {
		AgentRukuDetailActivity a = open();
		press(a, KeyEvent.KEYCODE_F7);
		press(a, KeyEvent.KEYCODE_BACK);
		assertFalse(a.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出？", message(ask));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
	}

	private static void press(AgentRukuDetailActivity a, int key) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	@Test
	public void aSelectionOfAnEarlierDocumentListIsDroppedNotRead() {
		login(IMEI_TP);
		// a document was picked on the list of a screen since turned, whose new list is empty
		AgentRukuActivity.currentCkdhIndex = 0;
		try {
			AgentRukuActivity a = Robolectric.buildActivity(AgentRukuActivity.class).setup().get();
			assertEquals(0, list(a, R.id.lv_agentruku_rukudan).getCount());
		} finally {
			AgentRukuActivity.currentCkdhIndex = -1;
		}
	}
}
