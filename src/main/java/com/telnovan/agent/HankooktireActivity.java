/*
 * Acts as the main menu screen. On creation it loads the server address and settings from the
 * local database, upgrades the schema if needed, then posts the device MAC to the login URL on a
 * background task. The login reply decides which menu buttons are shown and fills shared static
 * fields in Constants. Each menu button opens a sub-screen, and the settings button opens a
 * password popup whose password is checked against a locally stored value or, failing that, by the
 * server. Login repeats on every resume, and a manual retry can switch the server address between
 * the WIFI and 3G entries based on connectivity and retry counts.
 */
package com.telnovan.agent;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.agent.common.Constants;
import com.telnovan.agent.common.HankookLog;
import com.telnovan.agent.common.Tools;
import com.telnovan.agent.db.HankooktiredbManager;
import com.telnovan.agent.db.NetHelper;
import com.telnovan.agent.utils.UpdateOnlineApp;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HankooktireActivity extends BaseActivity {

	/**
	 * 韩泰日志
	 */
	private static String LogTag = "韩泰主程序";
	public static String TAG = "HankooktireActivity";
	// 按钮
	private TextView tv_appversion = null, tv_departName = null,
			tv_deviceId = null;
	/**
	 * Ten of these are menu entries whose visibility comes from the login reply; btn_login_again
	 * and btn_dounlogin are hidden after a successful login and the retry button is shown again
	 * after a failed one.
	 */
	private Button btn_chuku_gc = null, btn_ruku_wl = null,
			btn_jinkouruku_wl = null, btn_chuku_wl = null, btn_ruku_dls = null,
			btn_chuku_dls = null, btn_login_again = null, btn_dounlogin = null,
			btn_tongji_dls = null, btn_tuiku_gc = null, btn_ck_chaxun = null,
			btn_rk_chaxun = null, new_put = null;
	private ImageButton btn_setting = null;

	/**
	 * Assigned only when login succeeds and the service is not already running.
	 */
	private Intent serviceIntent = null;
	
	private LinearLayout ll_layout;
	/**
	 * Created lazily by initpopupPassword and set back to null after cancel or a verified
	 * password, so the next settings click builds a fresh popup with empty fields.
	 */
	private PopupWindow popupPassword;
	private HankooktiredbManager dbManager = null;

	/**
	 * Chooses what a verified password does: 0 opens the settings screen, any other value finishes
	 * the activity and exits the process. The settings button sets it to 0.
	 */
	private int flag = 0;
	/**
	 * 1 after a login request gets no reply, 0 after a reply was handed to login(), whether or not
	 * that login succeeded.
	 */
	private int loginflag = 1;
	private int judgeonstop = 0;
	/**
	 * Consecutive login attempts on the current address kind, counted in LoginAsyncTask;
	 * loginAgain switches kind once the count exceeds 3. Both counters are reset in onResume.
	 */
	private int LOGIN_3G_TIME = 0;
	private int LOGIN_WIFI_TIME = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initKeyboardList();// 键盘监听
		dbManager = new HankooktiredbManager(this);
		// 读取配置的服务器IP
		String config_ip = onConfigIP();
		// Null means no address is stored, and Constants keeps its current URL.
		if (config_ip != null) {
			Constants.setUrl(config_ip);
		}
		// 检查数据库版本
		checkDbVersion();
		// Read after the schema check and cached in the static Constants field.
		Constants.MaxSubmitNum = dbManager.getConfigMaxSubmitNum();
		// 清理本地数据
		dbManager.clearDbData();
		btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		btn_setting.setFocusable(false);
		tv_departName = (TextView) findViewById(R.id.departName);
		tv_appversion = (TextView) findViewById(R.id.tv_appversion);
		tv_appversion.setText("系统版本号：" + getVersion());
		tv_appversion.setFocusable(true);
		tv_deviceId = (TextView) findViewById(R.id.deviceId);
		btn_chuku_gc = (Button) findViewById(R.id.btn_chuku_gc);
		btn_ruku_wl = (Button) findViewById(R.id.btn_ruku_wl);
		btn_jinkouruku_wl = (Button) findViewById(R.id.btn_jinkouruku_wl);
		btn_chuku_wl = (Button) findViewById(R.id.btn_chuku_wl);
		btn_ruku_dls = (Button) findViewById(R.id.btn_ruku_dls);
		btn_ruku_dls.setFocusable(false);
		btn_chuku_dls = (Button) findViewById(R.id.btn_chuku_dls);
		btn_chuku_dls.setFocusable(false);
		btn_login_again = (Button) findViewById(R.id.btn_login_again);
		btn_dounlogin = (Button) findViewById(R.id.btn_dounlogin);
		btn_tongji_dls = (Button) findViewById(R.id.btn_tongji_dls);
		btn_tongji_dls.setFocusable(false);
		btn_tuiku_gc = (Button) findViewById(R.id.btn_tuiku_gc);
		btn_ck_chaxun = (Button) findViewById(R.id.btn_ck_chaxun);
		btn_rk_chaxun = (Button) findViewById(R.id.btn_rk_chaxun);
		ll_layout =(LinearLayout) findViewById(R.id.ll_layout);
		// Login posts this MAC, so when it cannot be read no login is attempted and only an error
		// is shown; onResume also skips login while it stays null.
		Constants.MAC = getLocalMacAddress();
		if (Constants.MAC == null) {
			showToast(R.string.net_error1, Toast.LENGTH_SHORT);
		} else {
			LoginAsyncTask loginL = new LoginAsyncTask();
			loginL.execute();
		}
	}

	/**
	 * 重新登录
	 */
	public void loginAgain() {
		// Compares Constants.GENERAL with the WIFI and 3G addresses to learn which one is in use.
		// Example with WIFI in use: after four WIFI attempts LOGIN_WIFI_TIME is 4, which is > 3,
		// so the 3G address is set and persisted before the new attempt. If WIFI is down but
		// mobile data is up, it switches to 3G at once.
		boolean isWifi = isWifiConnected();
		boolean is3G = isMobileConnected();
		if (Constants.GENERAL.equals(Constants.IP_WIFI)) {
			// wifi在前，判断wifi
			if (isWifi) {
				if (LOGIN_WIFI_TIME > 3) {
					// 如果WIFI重连超过三次即切换到3G
					Constants.setUrl(Constants.IP_3G);
					dbManager.updateConfigIP(Constants.IP_3G);
				}
				LoginAsyncTask loginL1 = new LoginAsyncTask();
				loginL1.execute();
			} else {
				// 判断3G
				if (is3G) {
					// 3G可用，直接切换
					Constants.setUrl(Constants.IP_3G);
					dbManager.updateConfigIP(Constants.IP_3G);
					LoginAsyncTask loginL1 = new LoginAsyncTask();
					loginL1.execute();
				} else {
					// 既不可用3G也不可用WIFI，提示
					showToast("网络未连接！请先连接WIFI或3G网络重新登录！", Toast.LENGTH_LONG);
				}
			}

		} else {
			// 3G在前，判断3G
			if (Constants.GENERAL.equals(Constants.IP_3G)) {
				// With 3G in use and WIFI up, it switches to WIFI only after more than three 3G
				// attempts; with only mobile data, it retries on 3G unchanged.
				if (isWifi) {
					if (LOGIN_3G_TIME > 3) {
						Constants.setUrl(Constants.IP_WIFI);
						dbManager.updateConfigIP(Constants.IP_WIFI);
					}
					LoginAsyncTask loginL1 = new LoginAsyncTask();
					loginL1.execute();
				} else {
					if (is3G) {
						LoginAsyncTask loginL1 = new LoginAsyncTask();
						loginL1.execute();
					} else {
						showToast("网络未连接！请先连接WIFI或3G网络重新登录！", Toast.LENGTH_LONG);
					}
				}

			} else {
				// 其他情况，直接登录
				LoginAsyncTask loginL1 = new LoginAsyncTask();
				loginL1.execute();
			}
		}
	}
	
	/**
	 * 判断数据库版本
	 */
	public void checkDbVersion() {
		// A null stored version means no version row exists, and nothing is upgraded.
		// Integer.parseInt throws NumberFormatException on a non-numeric value.
		String dbversion = dbManager.getConfigDbVersion();
		if (dbversion != null) {
			if (Integer.parseInt(dbversion) < Constants.dbversion) {
				String sql = "ALTER TABLE BCM_DELIVERY_DETAIL ADD INPUTTYPE CHAR(2)";
				// The stored version is raised only when the ALTER succeeds, so a failed ALTER is
				// tried again on the next start.
				if (dbManager.ExecSQL(sql)) {
					dbManager.updateConfigDbVersion(Constants.dbversion + "");
				}
			}
		}
	}

	/**
	 * 点击主页按钮
	 * 
	 * @param view
	 */
	public void onClickMenu(View view) {
		Bundle bundle = null;
		// Dispatches on the clicked view id. The two query buttons open the same screen and differ
		// only in the crk_type extra: "1" for outbound, "2" for inbound.
		switch (view.getId()) {
		case R.id.btn_chuku_gc:// 厂库出库
			startSubActivity(FactoryChukuActivity.class, null);
			break;
		case R.id.btn_ruku_wl:// 物流入库
			startSubActivity(LogisticsRukuActivity.class, null);
			break;
		case R.id.btn_jinkouruku_wl:// 进口入库
			startSubActivity(LogisticsJinkouRukuActivity.class, null);
			break;
		case R.id.btn_chuku_wl:// 物流出库
			startSubActivity(FactoryChukuActivity.class, null);
			break;
		case R.id.btn_ruku_dls:// 代理商入库
			startSubActivity(AgentRukuDetailActivity.class, null);
			break;
		case R.id.btn_chuku_dls:// 代理商出库
			startSubActivity(AgentChukuActivity.class, null);
			break;
		case R.id.btn_tuiku_gc:// 退库操作
			startSubActivity(FactoryTuikuActivity.class, null);
			break;
		case R.id.btn_rk_chaxun:// 入库查询
			bundle = new Bundle();
			bundle.putString("crk_type", "2");
			startSubActivity(ChaxunActivity.class, bundle);
			break;
		case R.id.btn_ck_chaxun:// 出库查询
			bundle = new Bundle();
			bundle.putString("crk_type", "1");
			startSubActivity(ChaxunActivity.class, bundle);
			break;
		case R.id.btn_tongji_dls:// 商品统计
			startSubActivity(AgentChaxunActivity.class, null);
			break;
		case R.id.btn_setting:
			// 服务器设置
			flag = 0;
			getPopupInstance();
			// showAtLocation borrows the anchor view's window; Gravity.CENTER with zero offsets
			// centers the popup on screen.
			popupPassword.showAtLocation((View) findViewById(R.id.btn_login_again),
					Gravity.CENTER, 0, 0);
			popupPassword.setOutsideTouchable(true);
			popupPassword.setFocusable(true);

			break;
		case R.id.btn_login_again:
			// 重新登录
			loginAgain();
			break;
		case R.id.btn_dounlogin:
			startSubActivity(UnloginFactoryChukuActivity.class, null);
			break;
		}
	}

	public void getPopupInstance() {
		// An existing popup is dismissed so the caller can show it again; otherwise a new one is
		// built. Either way popupPassword is non-null on return.
		if (popupPassword != null) {
			popupPassword.dismiss();
		} else {
			initpopupPassword();
		}
	}

	/**
	 * PopupWindow输入
	 */
	public void initpopupPassword() {
		View popupView = LayoutInflater.from(HankooktireActivity.this).inflate(
				R.layout.popup_setpassword, null);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		final EditText username = (EditText) popupView
				.findViewById(R.id.popup_username);
		final EditText password = (EditText) popupView
				.findViewById(R.id.popup_password);
		final Button logincancle = (Button) popupView
				.findViewById(R.id.popup_logincancle);
		final Button login = (Button) popupView.findViewById(R.id.popup_login);
		logincancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Dropping the instance makes the next settings click rebuild the popup with empty
				// fields.
				popupPassword.dismiss();
				popupPassword = null;
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String pwd = password.getText().toString().trim();
				// Empty input never reaches the server. A match with the locally configured
				// SETTING_PWD skips the network check; any other value goes to JudgePWTask, which
				// then acts on flag the same way.
				if ("".equals(pwd)) {
					showToast("请输入密码", Toast.LENGTH_LONG);
				} else if (pwd.equals(dbManager.getConfigByDmz("SETTING_PWD"))) {
					// 本地配置表中设置的密码（SETTING_PWD，默认没有），其余由服务器验证
					if (flag == 0) {
						startSubActivity(SettingActivity.class, null);
						popupPassword.dismiss();
						popupPassword = null;
					} else {
						finish();
						System.exit(0);
					}
				} else {
					// 查询密码是否正确
					JudgePWTask judgeSet = new JudgePWTask();
					judgeSet.execute(pwd);
				}

			}
		});
		// 第二步 创建PopupWindow
		popupPassword = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 第三步 配置PopupWindow的窗口
		popupPassword.setFocusable(true);
		popupPassword.setBackgroundDrawable(new BitmapDrawable());// 设置空的背景解决点击外部PopupWindow无法消失
		popupPassword.setOutsideTouchable(true);
		// Resizes the popup window when the soft keyboard opens, so the input fields stay visible.
		popupPassword.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	/**
	 * 读取配置的IP，不是3G地址时重置为3G地址
	 */
	public String onConfigIP() {
		String config_ip = dbManager.getConfigIP();
		if (config_ip != null && config_ip != ""
				&& !config_ip.equals(Constants.IP_3G)
				&& config_ip != Constants.IP_3G) {
			dbManager.updateConfigIP(Constants.IP_3G);
			// The address is re-read after the update, so the returned value is whatever the
			// database now holds.
			config_ip = dbManager.getConfigIP();
		}
		return config_ip;
	}

	/**
	 * Parses the login reply. A success status with a data object shows only the menus listed in
	 * data.menus, stores the device and department fields in Constants and starts the background
	 * service if needed. Any other status hides every menu, shows the server's data text and
	 * offers a retry. Example: menus [{"MENU":"MENU_CKCX"}] shows only the outbound query button.
	 */
	public void login(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			String status = obj.getString("status");

			if ("success".equals(status)) {
				btn_login_again.setVisibility(View.GONE);
				btn_dounlogin.setVisibility(View.GONE);
				// Any missing key makes getString throw JSONException. The catch below treats that
				// as a failed login and shows the retry button again, even though it was hidden
				// above.
				JSONObject data = obj.getJSONObject("data");
				String departureName = data.getString("DESTINATION");
				String departureCode = data.getString("DEPARTURE_CODE");
				String deviceId = data.getString("CODE");
				String departType = data.getString("DEPART_TYPE");
				String ISSDSR = data.getString("SGSR_FG");
				// 改造菜单
				JSONArray menuArray=data.getJSONArray("menus");
				if(menuArray!=null){
					// All menus are hidden first so that menus from an earlier login do not stay
					// visible; unknown menu codes are ignored.
					clearMenu();
					for(int i=0;i<menuArray.length();i++){
						JSONObject obj2=menuArray.getJSONObject(i);
						String menu=obj2.getString("MENU");
						Log.i("HYJ", "login: "+menu);
						if("MENU_CK_GC".equals(menu))
							btn_chuku_gc.setVisibility(View.VISIBLE);
						if("MENU_CK_WL".equals(menu))
							btn_chuku_wl.setVisibility(View.VISIBLE);
						if("MENU_JKRK_WL".equals(menu))
							btn_jinkouruku_wl.setVisibility(View.VISIBLE);
						if("MENU_RK_WL".equals(menu))
							btn_ruku_wl.setVisibility(View.VISIBLE);
						if("MENU_CK_DLS".equals(menu))
							btn_chuku_dls.setVisibility(View.VISIBLE);
						if("MENU_RK_DLS".equals(menu))
							btn_ruku_dls.setVisibility(View.VISIBLE);
						if("MENU_TONGJI_DLS".equals(menu))
							btn_tongji_dls.setVisibility(View.VISIBLE);
						if("MENU_TK_GC".equals(menu))
							btn_tuiku_gc.setVisibility(View.VISIBLE);
						if("MENU_CKCX".equals(menu))
							btn_ck_chaxun.setVisibility(View.VISIBLE);
						if("MENU_RKCX".equals(menu))
							btn_rk_chaxun.setVisibility(View.VISIBLE);
					}
						
				}
				Constants.DEPARTURE_CODE = departureCode;
				// The MAC from the reply overwrites the one read locally.
				Constants.MAC = data.getString("MAC");
				Constants.DESTINATION = departureName;
				Constants.DEVICEID = deviceId;
				Constants.DEPART_TYPE = departType;
				Constants.ISSDSR = ISSDSR;
				tv_departName.setText(departureName);
				tv_deviceId.setText(deviceId);
				// 部署服务
				if (!serviceIsRun()) {
					serviceIntent = new Intent(this,
							HankooktirePDAService.class);
					Constants.service_status=true;
					startService(serviceIntent);
				}
				
				
				HankookLog.info(LogTag, Constants.MAC + "登录成功!");
			} else {
				clearMenu();
				HankookLog.info(LogTag,
						Constants.MAC + "登录失败!" + obj.getString("data"));
				showToast(obj.getString("data"), Toast.LENGTH_SHORT);
				btn_login_again.setVisibility(View.VISIBLE);
				tv_deviceId.setText(Constants.MAC);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// 返回信息不全或格式错误，按登录失败处理
			clearMenu();
			showToast(R.string.net_error2, Toast.LENGTH_SHORT);
			btn_login_again.setVisibility(View.VISIBLE);
			tv_deviceId.setText(Constants.MAC);
		}
	}
	
	/**
	 * 隐藏菜单
	 */
	private void clearMenu(){
		// Hides the ten menu buttons; callers handle the retry buttons themselves.
		btn_chuku_gc.setVisibility(View.GONE);
		btn_chuku_wl.setVisibility(View.GONE);
		btn_ruku_wl.setVisibility(View.GONE);
		btn_jinkouruku_wl.setVisibility(View.GONE);
		btn_chuku_dls.setVisibility(View.GONE);
		btn_ruku_dls.setVisibility(View.GONE);
		btn_tongji_dls.setVisibility(View.GONE);
		btn_tuiku_gc.setVisibility(View.GONE);
		btn_ck_chaxun.setVisibility(View.GONE);
		btn_rk_chaxun.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarting the counters means loginAgain's WIFI/3G switch counts only attempts made
		// since the screen came back.
		LOGIN_WIFI_TIME = 0;
		LOGIN_3G_TIME = 0;
		if (isOnline()) {
			new UpdateOnlineApp(this, 0).Start();
		} else {
			Toast toast = Toast.makeText(HankooktireActivity.this,
					"网络没有连接，请打开网络连接再试！", Toast.LENGTH_SHORT);
			toast.show();
		}
		// Logs in again on each return to this screen, so the menu follows the server's current
		// answer.
		if (Constants.MAC != null) {
			LoginAsyncTask loginAsyns = new LoginAsyncTask();
			loginAsyns.execute();
		}
	}
	
	/**
	 * 判断service是否已经部署
	 * @return
	 */
	public Boolean serviceIsRun(){
		Boolean isRun=false;
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		// Looks at no more than 100 running services and matches the fully qualified class name of
		// the service started in login.
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager .getRunningServices(100);
		for (int i = 0; i < mServiceList.size(); i++) {
			if("com.telnovan.agent.HankooktirePDAService".equals(mServiceList.get(i).service.getClassName().trim())){
				isRun=true;
				break;
			}
		}
		return isRun;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		judgeonstop = 1;
	}

	@Override
	protected void onStop() {
		super.onStop();
		judgeonstop = 1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			// Closes the database before System.exit ends the whole process, including any
			// background tasks still running.
			dbManager.closeDatabase();
		}
		System.exit(0);
	}

	/**
	 * Posts the MAC as form data to the login URL on a background thread, then hands the reply to
	 * login() on the UI thread.
	 */
	class LoginAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// 获取配置信息
			onConfigIP();
			// Counts attempts per address kind and zeroes the other counter, so each counter holds
			// consecutive attempts on the current kind.
			if (Constants.GENERAL.equals(Constants.IP_WIFI)) {
				LOGIN_WIFI_TIME += 1;
				LOGIN_3G_TIME = 0;
			} else {
				LOGIN_WIFI_TIME = 0;
				LOGIN_3G_TIME += 1;
			}
			try {
				StringBuffer businessData = new StringBuffer();
				businessData.append("mac="
						+ URLEncoder.encode(Constants.MAC, "UTF-8"));
				result = NetHelper.httpStringPost(Constants.URL_LOGIN,
						businessData.toString());
			} catch (Exception e) {
				// Any failure leaves result null, which onPostExecute treats as no reply.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply is handled like a network failure: menus hidden, retry button shown,
			// MAC displayed in place of the device id.
			if (result == null || "".equals(result)) {
				clearMenu();
				Toast toast = Toast.makeText(HankooktireActivity.this,
						R.string.net_error2, Toast.LENGTH_LONG);
				toast.show();
				btn_login_again.setVisibility(View.VISIBLE);
				tv_deviceId.setText(Constants.MAC);
				loginflag = 1;
			} else {
				login(result);
				loginflag = 0;
			}

		}
	}

	/**
	 * Verifies the settings password with the server while a non-cancelable progress dialog blocks
	 * the screen.
	 */
	class JudgePWTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(HankooktireActivity.this);
			pd.setMessage("验证中...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {

				StringBuffer businessData = new StringBuffer();
				// Request type 005 sends the device id, the MAC and the URL-encoded password as
				// form fields.
				businessData.append("type=005&dcode=" + Constants.DEVICEID
						+ "&mac=" + Constants.MAC + "&password="
						+ URLEncoder.encode(params[0], "UTF-8"));
				result = NetHelper.httpStringPost(Constants.URL_USER_LOGIN,
						businessData.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any result check, so it never stays up, even when the
			// reply is empty.
			pd.dismiss();
			if (result == null || "".equals(result)) {
				showToast("网络或服务器异常", Toast.LENGTH_LONG);
				return;
			}
			// 检查返回信息状态
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String status = obj.getString("status");

				if ("success".equals(status)) {
					// Applies the same flag rule as the local password check in the popup.
					if (flag == 1) {
						// 如果是退出
						HankookLog.info(LogTag, Tools
								.getFormatTime("yyyyMMddHHmmss") + "  退出系统");
						finish();
						System.exit(0);
					} else {
						HankookLog.info(LogTag, Tools
								.getFormatTime("yyyyMMddHHmmss") + "  进入设置页面");
						startSubActivity(SettingActivity.class, null);
						popupPassword.dismiss();
						popupPassword = null;
					}
				} else {
					showToast(obj.getString("data"), Toast.LENGTH_LONG);
					return;
				}

			} catch (Exception e) {
				// A malformed reply is only logged; the popup stays open for another try.
				e.printStackTrace();
			}
		}
	}

}
