/*
 * Exercises HankooktirePDAService and the boot broadcast against the local server: tests store
 * pending scans straight into the local BCM_DELIVERY_DETAIL table, create the service, and wait
 * until its threads change each row's STATUS and SUBMIT_TYPE or move log files into the backup
 * folder. The flags Constants.FiveSubmitFlag and Constants.service_status steer those threads, so
 * stopServiceThreads ends the threads after each test and resets the flags to false and true. The
 * database handle is opened lazily, after login has put the shipped database file in place.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BackgroundTest extends AppTestSupport {

	/** Opened after login, which puts the shipped database in place. */
	private HankooktiredbManager db;

	/** Ends the service's two threads: they loop on the shared flags and sleep for minutes. */
	@After
	public void stopServiceThreads() throws InterruptedException {
		// Setting both flags lets the threads' loops end, and the interrupt wakes them from their
		// long sleep.
		Constants.FiveSubmitFlag = true;
		Constants.service_status = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			long end = System.currentTimeMillis() + 10000;
			// Each live thread whose class is nested in the service class is interrupted and
			// joined in 50 ms steps for at most 10 seconds, so a thread that will not stop cannot
			// hang the suite.
			while (t.getClass().getName().startsWith(HankooktirePDAService.class.getName() + "$") && t.isAlive()
					&& System.currentTimeMillis() < end) {
				t.interrupt();
				t.join(50);
			}
		}
		// The next test starts with batch mode off and the service status on.
		Constants.FiveSubmitFlag = false;
		Constants.service_status = true;
		if (db != null) {
			db.closeDatabase();
		}
	}

	/** A scan stored as pending, as the scan screens store it when they do not submit it. */
	private void pending(String barcode, String matrn) {
		if (db == null) {
			db = new HankooktiredbManager();
		}
		// The row is written as not yet submitted; state reads it back as 0/ until the service
		// posts it.
		db.addDatatoBcmDetail(barcode, matrn, "GC20261214001", "WL01", Constants.BC_FG_GCCK, "0", "", "", "", "0");
	}

	/** STATUS and SUBMIT_TYPE of the barcode's latest local row. */
	private String state(String barcode) {
		// Ordering by rowid descending reads the newest row, so a barcode stored twice reports its
		// latest state; a barcode with no row gives null.
		Cursor c = db.db.rawQuery("select STATUS, SUBMIT_TYPE from BCM_DELIVERY_DETAIL where BARCODE=? order by rowid desc limit 1",
				new String[] { barcode });
		try {
			return c.moveToNext() ? c.getString(0) + "/" + c.getString(1) : null;
		} finally {
			c.close();
		}
	}

	/** The server's count of tyres shipped on the factory order's line 1012345. */
	private int shipped() throws Exception {
		// The request goes through the app's own NetHelper, so it reaches whatever host pointAppAt
		// set; the count is AQ of the first data entry.
		String reply = NetHelper.httpStringPost(Constants.URL_UPDATE_SJSL,
				"type=901&mac=" + IMEI_GC + "&ckdcode=GC20261214001&ggcode=1012345");
		return new JSONObject(reply).getJSONArray("data").getJSONObject(0).getInt("AQ");
	}

	@Test
	public void servicePostsPendingBarcodesAsOneBatch() throws Exception {
		login(IMEI_GC);
		// Login asks for the service, but the test builds it from that intent only after storing
		// the pending row, so the first batch includes it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(HankooktirePDAService.class.getName(), started.getComponent().getClassName());
		assertEquals(3, shipped());
		pending("2612100005", "1012345");
		Robolectric.buildService(HankooktirePDAService.class, started).create();
		// Once the row leaves 0/ it must read 1/2, and the server's shipped count goes from three
		// to four.
		waitFor(() -> !"0/".equals(state("2612100005")));
		assertEquals("1/2", state("2612100005"));
		assertEquals(4, shipped());
	}

	@Test
	public void batchOutcomesSetEachRowAndBatchModeHoldsTheService() throws InterruptedException {
		login(IMEI_GC);
		pending("2612100001", "1012345");
		pending("2619999999", "1012345");
		// a quote in a scanned code is taken as text, and the other codes of its list are set too
		pending("2619'99999", "1012345");
		pending("2612200003", "1012345");
		// With FiveSubmitFlag set the service holds the pending rows, so a second later the first
		// one is still 0/.
		Constants.FiveSubmitFlag = true;
		Robolectric.buildService(HankooktirePDAService.class).create();
		Thread.sleep(1000);
		assertEquals("0/", state("2612100001"));

		// Clearing the flag lets the batch go; each row gets its own STATUS while all of them get
		// SUBMIT_TYPE 2.
		Constants.FiveSubmitFlag = false;
		waitFor(() -> !"0/".equals(state("2612200003")));
		assertEquals("2/2", state("2612100001"));
		assertEquals("3/2", state("2619999999"));
		assertEquals("3/2", state("2619'99999"));
		assertEquals("4/2", state("2612200003"));
	}

	@Test
	public void serviceUploadsLogFilesAndMovesThemToTheBackupFolder() throws Exception {
		login(IMEI_GC);
		HankookLog.info("后台测试", "今天的");
		String mac = Constants.MAC;
		Constants.MAC = "bg:01";
		try {
			HankookLog.info("后台测试", "待备份");
		} finally {
			Constants.MAC = mac;
		}
		// A log written while MAC is bg:01 goes to a file starting BG01_, while the device's own
		// file is named after its IMEI.
		String name = "BG01_" + Tools.getCurrentDate() + "_log_0.txt", today = IMEI_GC + "_" + Tools.getCurrentDate() + "_log_0";
		File log = new File(Constants.LogPath, name), bak = new File(Constants.LogPathBak, name);
		// Removing any earlier backup makes the wait below pass only once this upload has moved
		// the file.
		bak.delete();
		Constants.FiveSubmitFlag = true;
		Robolectric.buildService(HankooktirePDAService.class).create();
		waitFor(bak::exists);
		// Waiting until the upload thread sleeps ensures its pass, including the line it logs on
		// backing up, is finished before the files are read.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof HankooktirePDAService.UploadFileThread
				&& t.getState() == Thread.State.TIMED_WAITING));
		assertFalse(log.exists());
		assertTrue(new String(Files.readAllBytes(bak.toPath()), StandardCharsets.UTF_8).contains("后台测试 待备份"));
		// this device's file of today is still written to: it stays in Log/ and is not posted
		String own = new String(Files.readAllBytes(new File(Constants.LogPath, today + ".txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(own.contains("后台测试 今天的") && own.contains("系统日志备份成功！BG01_"));
		assertFalse(own.contains("系统日志备份成功！" + today));
		assertFalse(new File(Constants.LogPathBak, today + ".txt").exists());
	}

	@Test
	public void bootStartsTheServiceAndTheMainScreen() {
		// Clearing the status first shows that the boot broadcast is what sets it again.
		Constants.service_status = false;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertTrue(Constants.service_status);
		assertEquals(HankooktirePDAService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(HankooktireActivity.class.getName(), main.getComponent().getClassName());
		// Starting an activity from a broadcast, outside any activity, needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void destroyedServiceIsStartedAgainWithoutTheMainScreen() {
		// Batch mode is set so the threads that create starts hold any pending scans.
		Constants.FiveSubmitFlag = true;
		ServiceController<HankooktirePDAService> service = Robolectric.buildService(HankooktirePDAService.class).create();
		// the system brings it back after a kill too, however often it was started
		assertEquals(Service.START_STICKY, service.get().onStartCommand(new Intent(), 0, 3));
		// Destroying the service starts it again, but unlike boot it does not open the main
		// screen.
		service.destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(HankooktirePDAService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
