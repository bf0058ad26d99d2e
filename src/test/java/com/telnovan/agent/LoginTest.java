package com.telnovan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTestSupport {

	@Test
	public void knownDeviceSeesItsDepartmentAndOnlyItsMenus() {
		HankooktireActivity main = login(IMEI_GC);
		assertEquals("PDA-GC01-01", text(main, R.id.deviceId));
		assertTrue(text(main, R.id.departName).length() > 0);
		assertTrue(shown(main, R.id.btn_chuku_gc));
		assertFalse(shown(main, R.id.btn_ruku_dls));
		assertFalse(shown(main, R.id.btn_login_again));
	}
}
