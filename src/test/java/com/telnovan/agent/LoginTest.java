/*
 * Robolectric tests of the main screen after login, each starting through login with a device IMEI
 * and checking the department name, the device id and which menu buttons are shown. menus collects
 * the shown buttons from MENUS in layout order, so a department's whole menu set is compared as
 * one list. Further cases cover an unknown device, a device with no id and a server that does not
 * answer at first.
 */
package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnovan.agent.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginTest extends AppTestSupport {

	/** The menu buttons of the main screen, in the layout's order. */
	private static final int[] MENUS = { R.id.btn_chuku_gc, R.id.btn_chuku_wl, R.id.btn_ruku_wl, R.id.btn_jinkouruku_wl,
			R.id.btn_ruku_dls, R.id.btn_chuku_dls, R.id.btn_tuiku_gc, R.id.btn_ck_chaxun, R.id.btn_rk_chaxun,
			R.id.btn_tongji_dls };

	/**
	 * Filters MENUS to the buttons shown on main; an empty list means no menu is offered.
	 */
	private static List<Integer> menus(HankooktireActivity main) {
		List<Integer> shown = new ArrayList<>();
		for (int id : MENUS) {
			if (shown(main, id)) {
				shown.add(id);
			}
		}
		return shown;
	}

	@Test
	public void knownDeviceSeesItsDepartmentAndOnlyItsMenus() {
		HankooktireActivity main = login(IMEI_GC);
		// A registered device shows its name from the server in place of the IMEI.
		assertEquals("PDA-GC01-01", text(main, R.id.deviceId));
		assertTrue(text(main, R.id.departName).length() > 0);
		assertTrue(shown(main, R.id.btn_chuku_gc));
		assertFalse(shown(main, R.id.btn_ruku_dls));
		assertFalse(shown(main, R.id.btn_login_again));
	}

	@Test
	public void eachDepartmentGetsTheMenusTheServerAllowsIt() {
		HankooktireActivity wl = login(IMEI_WL);
		assertEquals("华东物流中心", text(wl, R.id.departName));
		assertEquals("PDA-WL01-01", text(wl, R.id.deviceId));
		// The logistics device gets six of the ten menus, in layout order.
		assertEquals(Arrays.asList(R.id.btn_chuku_wl, R.id.btn_ruku_wl, R.id.btn_jinkouruku_wl, R.id.btn_tuiku_gc,
				R.id.btn_ck_chaxun, R.id.btn_rk_chaxun), menus(wl));
		assertFalse(shown(wl, R.id.btn_dounlogin));

		HankooktireActivity tp = login(IMEI_TP);
		assertEquals("甲代理商", text(tp, R.id.departName));
		assertEquals(Arrays.asList(R.id.btn_ruku_dls, R.id.btn_chuku_dls, R.id.btn_tongji_dls), menus(tp));
		// Login also sets the static department type and code that other screens read.
		assertEquals("TP", Constants.DEPART_TYPE);
		assertEquals("TP01", Constants.DEPARTURE_CODE);
	}

	@Test
	public void unknownDeviceGetsTheServersMessageAndLoginAgain() {
		String imei = "861999999999999";
		HankooktireActivity main = login(imei);
		waitFor(() -> ShadowToast.showedToast("设备未注册：" + imei));
		// With no registration, the raw IMEI is shown as the device id.
		assertEquals(imei, text(main, R.id.deviceId));
		assertTrue(shown(main, R.id.btn_login_again));
		assertTrue(shown(main, R.id.btn_dounlogin));
		assertEquals(new ArrayList<Integer>(), menus(main));
	}

	@Test
	public void deviceWithoutAnIdIsNotLoggedIn() {
		setImei(null);
		// The activity is built directly, since login needs an IMEI; idling the main looper lets
		// the toast posted at start appear.
		HankooktireActivity main = Robolectric.buildActivity(HankooktireActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.net_error1)));
		assertEquals("", text(main, R.id.deviceId));
		assertEquals(new ArrayList<Integer>(), menus(main));
	}

	@Test
	public void serverThatDoesNotAnswerLeavesLoginAgainWhichWorksOnceItAnswers() throws Exception {
		// The live server address is kept before repointing, so that login again can reach it.
		String live = Constants.GENERAL;
		pointAppAt(deadHost());
		HankooktireActivity main = login(IMEI_GC);
		waitFor(() -> ShadowToast.showedToast(main.getString(R.string.net_error2)));
		assertEquals(IMEI_GC, text(main, R.id.deviceId));
		assertTrue(shown(main, R.id.btn_login_again));
		assertEquals(new ArrayList<Integer>(), menus(main));

		pointAppAt(live);
		main.findViewById(R.id.btn_login_again).performClick();
		// Login again succeeds once the server answers, and its button is then hidden.
		waitFor(() -> shown(main, R.id.btn_chuku_gc));
		assertEquals("PDA-GC01-01", text(main, R.id.deviceId));
		assertFalse(shown(main, R.id.btn_login_again));
	}
}
