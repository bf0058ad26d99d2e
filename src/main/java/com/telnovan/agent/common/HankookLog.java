/*
 * Appends timestamped lines to per-device, per-day numbered text files under Constants.LogPath. It
 * starts a new numbered file once the newest one reaches 1.9 MB. The device tag is Constants.MAC
 * when it is set, otherwise t_mac from settmac, which defaults to "ERROR". IOExceptions are
 * printed rather than thrown, so logging never interrupts the caller.
 */
package com.telnovan.agent.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class HankookLog {

	public static String t_mac = "ERROR";

	public static void settmac(String mac) {
		// For example "aa:bb:cc" becomes "AABBCC"; a null mac throws NullPointerException.
		t_mac = mac.toUpperCase().replace(":","");
	}

	/**
	 * 输出Info信息到本地日志
	 */
	public static void info(String Step, String Message) {
		try {
			// 判断本地路径是否存在,不存在则直接创建一个
			File zmdfile = new File(Constants.LogPath);
			if (!zmdfile.exists()) {
				zmdfile.mkdirs();
			}
			String tmpMac;
			// Constants.MAC takes precedence over t_mac whenever it is non-null.
			if (Constants.MAC != null) {
				tmpMac = Constants.MAC.toUpperCase().replace(":", "");
			} else {
				tmpMac = t_mac;
			}
			String filepath = Constants.LogPath + tmpMac + "_"
					+ Tools.getCurrentDate() + "_log";
			Integer log_num = 0;
			File myfile = new File(filepath + "_" + log_num + ".txt");// 输入的文件路径
			// Finds the first unused index: if _0 and _1 exist, log_num ends at 2 and the branch
			// below writes to _1, unless _1 has reached 1.9 MB (about 1,992,294 bytes), in which
			// case _2 is created.
			while (myfile.exists()) {
				log_num += 1;
				myfile = new File(filepath + "_" + log_num + ".txt");
			}

			if (log_num == 0) {
				try {
					myfile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// 继续写入最后一个日志文件,超过1.9MB时新建下一个
				myfile = new File(filepath + "_"
						+ (log_num - 1) + ".txt");
				float f = myfile.length() / (float) (1024 * 1024);
				if (f >= 1.9) {
					myfile = new File(filepath + "_" + log_num + ".txt");
					try {
						myfile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The writer opens in append mode and is closed on each call, so no file handle is
			// held between log calls.
			FileWriter filerWriter = new FileWriter(myfile, true);
			PrintWriter outPut = new PrintWriter(filerWriter);
			outPut.println(Tools.getFormatTime("yyyy/MM/dd HH:mm:ss")
					+ " "
					+ Step
					+ " "
					+ Message + "\r");
			outPut.flush();
			filerWriter.flush();
			outPut.close();
			filerWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
