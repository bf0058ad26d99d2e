/*
 * Tests the in-app update offer and the naming of log files. serverOffering restarts the test
 * server from an edited copy of seed.json whose version entry names version 1.1 and its APK, then
 * points the app at it. A login then shows a non-cancelable offer whose positive button downloads
 * the APK into Constants.UpdateAPK and starts an install intent. The log tests set Constants.MAC
 * or the service id, write through HankookLog and read back the file named from the device,
 * today's date and an index, restoring the static fields in finally.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import pdaserver.PdaServer;

public class UpdateTest extends AppTestSupport {

	/** Replaces the stand-in by one whose seed offers another version of the app. */
	private void serverOffering(String ver, String name, String descr) throws Exception {
		// The seed path is tried relative to the working directory first, with the basedir
		// property as the fallback.
		File seed = new File("stubs/server/seed.json");
		if (!seed.isFile()) {
			seed = new File(System.getProperty("basedir"), "stubs/server/seed.json");
		}
		JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		JsonObject v = s.getAsJsonObject("version");
		v.addProperty("VER", ver);
		v.addProperty("NAME", name);
		v.addProperty("DESCR", descr);
		File copy = File.createTempFile("seed", ".json");
		copy.deleteOnExit();
		Files.write(copy.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		// stub.seed is set only around the start call and cleared in finally, so servers started
		// later use the default seed.
		System.setProperty("stub.seed", copy.getPath());
		try {
			server = PdaServer.start(0);
		} finally {
			System.clearProperty("stub.seed");
		}
		pointAppAt("127.0.0.1:" + server.port());
		// the download is written to the device's external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		serverOffering("1.1", "pda-1.1.apk", "1.1: 新增退库查询");
		login(IMEI_GC);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本升级", shadowOf(offer).getTitle().toString());
		assertEquals("1.1: 新增退库查询", shadowOf(offer).getMessage().toString());
		// The offer cannot be dismissed with back; the user has to choose a button.
		assertFalse(shadowOf(offer).isCancelable());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background, so the install intent is awaited.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(Constants.UpdateAPK, "pda-1.1.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Opening the file as a zip and finding a known entry shows the whole archive was written.
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("stand-in.txt"));
		}
	}

	@Test
	public void sameVersionBringsNothing() {
		login(IMEI_GC);
		// drainTasks lets the version check finish, so an absent dialog and zero toasts mean none
		// was ever raised.
		drainTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void downloadFromAServerThatStoppedAnsweringFails() throws Exception {
		serverOffering("1.1", "pda-1.1.apk", "1.1");
		login(IMEI_GC);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Stopping the server after the offer appears but before the click makes only the download
		// fail.
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logLinesGoToTodaysFileOfTheDevice() throws Exception {
		String mac = Constants.MAC;
		Constants.MAC = "ab:cd:01";
		// The MAC, upper-cased with its colons removed, names the file: ab:cd:01 gives ABCD01_,
		// then today's date and _log_0.txt.
		File f = new File(Constants.LogPath + "ABCD01_" + Tools.getCurrentDate() + "_log_0.txt");
		try {
			// Deleted first so the file holds only this test's two lines.
			f.delete();
			HankookLog.info("步骤", "第一行");
			HankookLog.info("步骤", "第二行");
		} finally {
			Constants.MAC = mac;
		}
		String[] lines = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n");
		assertEquals(2, lines.length);
		// Each line is the date, a time, the tag and the message, ending in a carriage return
		// before the newline the split removed.
		assertTrue(lines[0], lines[0].matches(Tools.getFormatTime("yyyy/MM/dd") + " \\d\\d:\\d\\d:\\d\\d 步骤 第一行\r"));
		assertTrue(lines[1].endsWith(" 步骤 第二行\r"));
	}

	@Test
	public void fullLogFileRollsOverAndWithoutMacTheServiceIdNamesIt() throws Exception {
		String mac = Constants.MAC, tmac = HankookLog.t_mac;
		// With Constants.MAC null, the id set through settmac names the file instead, ef:01:02
		// becoming EF0102.
		String base = Constants.LogPath + "EF0102_" + Tools.getCurrentDate() + "_log_";
		File full = new File(base + "0.txt"), next = new File(base + "1.txt");
		next.delete();
		full.getParentFile().mkdirs();
		try (RandomAccessFile r = new RandomAccessFile(full, "rw")) {
			// An index-0 file padded to 2 MiB counts as full, so the next line must go to index 1.
			r.setLength(2 * 1024 * 1024);
		}
		Constants.MAC = null;
		HankookLog.settmac("ef:01:02");
		try {
			HankookLog.info("步骤", "新文件");
		} finally {
			Constants.MAC = mac;
			// t_mac is reset directly, and the padded file is deleted so it does not stay in the
			// log folder.
			HankookLog.t_mac = tmac;
			full.delete();
		}
		assertTrue(new String(Files.readAllBytes(next.toPath()), StandardCharsets.UTF_8).contains("步骤 新文件"));
		next.delete();
	}
}
