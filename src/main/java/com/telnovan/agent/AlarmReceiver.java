/*
 * Handles the "com.alarm.justonce" broadcast. It first finishes the activity on top of
 * AppManager's stack, then acts on the "tag" extra: it logs or saves state and builds a notice
 * dialog on AppManager's second-to-last activity. Tag 2 writes the pending scan to the local
 * database before the dialog, so a scan made while the network failed is kept. Any other action
 * only shows a toast.
 */
package com.telnovan.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telnovan.agent.common.AppManager;
import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;

/**
 * 定时器广播接收器
 */
public class AlarmReceiver extends BroadcastReceiver {
	/** 日志记录标记 */
	private static String LogTag = "定时器定时退出、提交数据：";
	/**
	 * Closed at the end of every handled alarm, after any tag 2 writes.
	 */
	private HankooktiredbManager db = new HankooktiredbManager();
	AlertDialog.Builder ad = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.alarm.justonce")) {
			// 获取栈顶的actity
			Activity activity = AppManager.getAppManager().currentActivity();
			// Runs before any tag is checked, so the top screen is always finished, whatever the
			// tag.
			AppManager.getAppManager().finishActivity(activity);
			// 接受传递过来的测试信息
			String test = intent.getExtras().getString("test");
			// 获取启动该定时器的Activity所传递的标志，判断是哪里的定时器在工作
			int tag = intent.getIntExtra("tag", 0);
			// The tag defaults to 0 when the sender set none, which selects the generic timeout
			// message below.
			if (tag == 1) {
				// 获取传递的信息
				String zmdName = intent.getExtras().getString("zmdname");
				String currentZmdCode = intent.getExtras().getString(
						"CurrentZmdCode");
				String ckdCode = intent.getExtras().getString("ckdcode");
				HankookLog.info(LogTag, " 出库单号：" + ckdCode + ",目的地：" + currentZmdCode
						+ "：" + zmdName);
				// Not cancelable, unlike the other two dialogs, so only the button closes it.
				ad = new AlertDialog.Builder(AppManager.getAppManager()
						.secondLastActivity())
						.setMessage("长时间未操作，系统自动退出页面").setCancelable(false)
						.setPositiveButton("确定", null);
			}

			if (tag == 2) {
				// 获取扫描的条码
				String bar = intent.getExtras().getString("bar");
				// 获取扫描的规格码
				String ggCode = intent.getExtras().getString("ggcode");
				// 入库单号
				String currentCkdh = intent.getExtras().getString("currentCkdh");
				// 批次号
				String tarCode = intent.getExtras().getString("tar_code");
				// 用于更新已扫数量
				String tvSjnum = intent.getExtras().getString("tv_sjnum");
				String inputtype = intent.getExtras().getString("inputtype");
				// Stores the scan with flag Constants.BC_FG_DLSRK and status "0"; inputtype is
				// passed through unchanged.
				db.addDatatoBcmDetail(bar, ggCode, currentCkdh, tarCode,
						Constants.BC_FG_DLSRK, "0", "", "", "", inputtype);
				// tv_sjnum must hold a decimal integer string, otherwise Integer.parseInt throws
				// before anything is logged or shown. The row is stamped with the current time as
				// 14 digits in yyyyMMddHHmmss form.
				db.updateDeliveryAq(Integer.parseInt(tvSjnum),
						Tools.getFormatTime("yyyyMMddHHmmss"), currentCkdh,
						ggCode);

				HankookLog.info(LogTag, "条码扫描：" + bar + ",入库单号："
						+ currentCkdh + ",规格号：" + ggCode + "---网络异常未提交!");
				// The message is the sender's "test" extra, so the sender chooses the text.
				ad = new AlertDialog.Builder(AppManager.getAppManager()
						.secondLastActivity()).setMessage(test)
						.setPositiveButton("OK", null);
			}
			if (tag == 0) {
				ad = new AlertDialog.Builder(AppManager.getAppManager()
						.secondLastActivity()).setMessage("长时间未操作，自动退出")
						.setPositiveButton("确定", null);
			}
			ad.show();
			// 关闭数据库连接
			if (db != null) {
				db.closeDatabase();
			}
		} else {
			Toast.makeText(context, "repeating alarm", Toast.LENGTH_LONG).show();
		}
	}
}
