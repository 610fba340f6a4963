/*
 * Runs WebServiceApi against a local school server. The account lookup returns the school's host
 * and port, and the later login and password-change requests go to that address. The tests check
 * success codes, error codes and messages, and that a password with an ampersand reaches the
 * server whole.
 */
package com.welsatro.pocketschool.patriarch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.welsatro.pocketschool.patriarch.model.Message2;
import com.welsatro.pocketschool.patriarch.model.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SchoolServer;

/** The app's exchange with its school server: the school lookup at the fixed address, then login. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceApiTest {

	@Test
	public void schoolLookupThenLogin() {
		// start() returns the port the server listens on, and the lookup reply must carry that
		// same port as a string.
		int port = SchoolServer.start();
		WebServiceApi api = new WebServiceApi();
		api.setAccount("sx001");
		Message2 school = api.requestSchoolIp();
		assertEquals(0, school.code);
		assertEquals("127.0.0.1", school.ipAddr);
		assertEquals(String.valueOf(port), school.port);

		// Login requests go to the address set here, so they work only after the lookup's host and
		// port are applied.
		api.setServerAddress(school.ipAddr, school.port);
		api.setLoginRequest("13800000001", "123456", "1.0", "dev-a");
		Record ok = api.requestLogin();
		assertEquals(0, ok.code);
		assertEquals(4, ok.updateCode);
		assertEquals("13800000001", ok.detail.account);
		assertEquals("张小明", ok.detail.name);

		api.setLoginRequest("13800000001", "wrong", "1.0", "dev-a");
		Record bad = api.requestLogin();
		// A wrong password gives code 2 with a message and no detail object.
		assertEquals(2, bad.code);
		assertEquals("账号或密码错误", bad.errorMsg);
		assertNull(bad.detail);
	}

	@Test
	public void passwordWithAmpersandGoesWholeToTheServer() {
		int port = SchoolServer.start();
		WebServiceApi api = new WebServiceApi();
		api.setServerAddress("127.0.0.1", String.valueOf(port));
		// The new password contains &. Logging in with only the part before & must fail with code
		// 2, which shows the server stored the whole value.
		api.setPasswordRequest("13900000003", "123456", "12&34", "dev-c");
		assertEquals(0, api.requestModifyPassword().code);
		api.setLoginRequest("13900000003", "12", "1.0", "dev-c");
		assertEquals(2, api.requestLogin().code);
		api.setLoginRequest("13900000003", "12&34", "1.0", "dev-c");
		assertEquals(0, api.requestLogin().code);
		api.setPasswordRequest("13900000003", "12&34", "123456", "dev-c"); // as seeded, for the other tests
		assertEquals(0, api.requestModifyPassword().code);
	}

	@Test
	public void unknownSchoolIsRefused() {
		SchoolServer.start();
		WebServiceApi api = new WebServiceApi();
		api.setAccount("nosuch");
		Message2 school = api.requestSchoolIp();
		// An unknown account gives code 1 with an error message instead of an address.
		assertNotNull(school.errorMsg);
		assertEquals(1, school.code);
	}
}
