/*
 * Base for the app's screens. Each instance registers itself with AppManager's activity stack in
 * onCreate and is removed again in onDestroy, which lets AlarmReceiver find the current and
 * second-to-last screens. It also offers shared helpers that subclasses call directly: toasts,
 * starting another screen with optional extras, device and version lookups, making an EditText
 * read-only, shortening a spec string and network checks. The static TAG and Gson instance are
 * shared by all subclasses and their inner tasks.
 */
package com.telnovan.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telnovan.agent.common.AppManager;
import com.telnovan.agent.common.Constants;

/**
 * 基类，全局属性，如TAG,方法等
 */
public class BaseActivity extends Activity {
	// 调试标识
	public static String TAG = "Hankook-BaseActivity";
	protected int BARCODE_LENGTH = 10;
	// 用于JSON解析
	public static Gson gson = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(BaseActivity.this);
	}

	/**
	 * 初始化KeyCode,把可以使用扫描枪的按键放入集合，对不是扫描枪按键的keyCode过滤掉!
	 */
	public void initKeyboardList() {
		// Key codes are stored as decimal strings, so a lookup must compare
		// String.valueOf(keyCode). Each call appends the ten codes again to the shared
		// Constants.listkeyboard.
		Constants.listkeyboard.add("82");// 键盘Menu
		Constants.listkeyboard.add("135");// 出库
		Constants.listkeyboard.add("19");// 盘点
		Constants.listkeyboard.add("136");// 入库

		Constants.listkeyboard.add("20");// 下
		Constants.listkeyboard.add("21");// 左
		Constants.listkeyboard.add("22");// 右
		Constants.listkeyboard.add("66");// 回车
		Constants.listkeyboard.add("67");// 输入框删除键
		Constants.listkeyboard.add("204");// 小键盘切换
	}

	/**
	 * 显示屏幕的分辨率高和宽
	 */
	public void showMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Toast.makeText(this, dm.widthPixels + "," + dm.heightPixels,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * 提示信息
	 */
	public void showToast(String msg, int time) {
		// time goes straight to Toast.makeText as the duration, so callers pass 0
		// (Toast.LENGTH_SHORT) or 1 (Toast.LENGTH_LONG).
		Toast.makeText(BaseActivity.this, msg, time).show();
	}

	/**
	 * 提示信息
	 */
	public void showToast(int msgId, int time) {
		Toast.makeText(BaseActivity.this, msgId, time).show();
	}

	/**
	 * 打开Activity
	 * 
	 * @param targetActivity
	 *            目标Activity
	 * @param data
	 *            传递的数据
	 */
	public void startSubActivity(Class targetActivity, Bundle data) {
		Intent intent = new Intent();
		intent.setClass(BaseActivity.this, targetActivity);
		// Extras are copied only when data is non-null; a null Bundle starts the target with no
		// extras.
		if (data != null) {
			intent.putExtras(data);
		}
		startActivity(intent);
	}

	/**
	 * 获取当前设备的标识（IMEI）
	 * 
	 * @return
	 */

	public String getLocalMacAddress() {
		// Despite the name, returns the telephony device ID from getImieStatus, not a network MAC
		// address.
		return getImieStatus(this);
	}

	/**
	 * 获取手机状态信息
	 * 
	 * @return
	 */

	public static String getImieStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId can return null, for example on a device without telephony,
		// so callers must handle null.
		String deviceId = tm.getDeviceId();

		return deviceId;

	}

	/**
	 * 取当前版本
	 */
	public String getCurrentVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to the fixed string "V2.0.0" when the package lookup fails; getVersion below
		// does the same but catches any Exception.
		return "V2.0.0";
	}

	public String getVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "V2.0.0";
	}

	/**
	 * EditText 设置为只读模式，不能获取焦点，不能编辑
	 * 
	 * @param editText
	 */
	public void setTextReadOnly(EditText editText) {
		// 不可编辑
		editText.setCursorVisible(false);
		// 不可获取焦点
		editText.setFocusable(false);
		// Both focus flags are cleared so neither keys nor touch can focus the field, which keeps
		// the cursor and soft keyboard away.
		editText.setFocusableInTouchMode(false);
	}

	/**
	 * 返回上一个界面
	 * 
	 * @param v
	 */
	public void onClickBack(View v) {
		finish();
	}

	/**
	 * 规格弹出框内容截取
	 */
	public static String getGuigeStr(String guige) {
		// Example: "a,b,c,d,e,f" gives "a,b,c,e,f". With exactly three items, "a,b,c", the last
		// two overlap the first three and give "a,b,c,b,c". Null or empty input, or fewer than
		// three items, returns null. split drops trailing empty items, so "a,b,,," counts as two.
		if (guige != null && !"".equals(guige)) {
			String str = "";
			String[] arr = guige.split(",");
			// 截取前三项和最后两项
			if (arr.length >= 3) {
				str = arr[0] + "," + arr[1] + "," + arr[2] + ","
						+ arr[arr.length - 2] + "," + arr[arr.length - 1];
				return str;
			}
		} else {
			return null;
		}
		return null;
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		// True while the active network is connected or still connecting; no active network gives
		// false.
		return (info != null && info.isConnectedOrConnecting());

	}

	/**
	 * 判断WIFI网络是否可用
	 * 
	 * @return
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// isAvailable reports that Wi-Fi could be used, not that it is connected. A device without
		// Wi-Fi gets null here and so returns false.
		return (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable());
	}

	/**
	 * 判断MOBILE网络是否可用
	 * 
	 * @return
	 */
	public boolean isMobileConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Same test as isWifiConnected, applied to the mobile network.
		return (mobileNetworkInfo != null && mobileNetworkInfo.isAvailable());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager's stack so AlarmReceiver no longer sees it.
		AppManager.getAppManager().finishActivity(this);
	}
}
