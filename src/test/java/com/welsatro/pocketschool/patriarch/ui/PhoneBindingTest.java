/*
 * Walks the first login of an account with no bound phone through PhoneBindingActivity against
 * SchoolServer. The tests run in name order because a bind changes the server's data for the rest
 * of the JVM. a_ binds nothing: it hits a missing code and a phone taken by another account, then
 * goes back. b_ binds a phone, sets a new password and logs in with it. c_ opens the unbind screen
 * with no login at all.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.phone.Phone;

/** Job 5: the first login of an account with no phone bound (sx20240002). Binding happens once per server,
 * so the refusals (which bind nothing) run first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneBindingTest {

	/**
	 * SchoolServer answers reqAuthorization with Code 1 only when the account's phone is empty,
	 * which sends this login to the binding screen instead of the tabs.
	 */
	static final String ACCOUNT = "sx20240002";

	private static PhoneBindingActivity bindingScreen(Phone phone) {
		AppPhone.login(phone, AppPhone.SCHOOL, ACCOUNT, AppPhone.PASSWORD);
		assertTrue(phone.waitFor(() -> phone.top() instanceof PhoneBindingActivity, 20000));
		return (PhoneBindingActivity) phone.top();
	}

	@Test
	public void a_bindingRefusesCodeNotSentAndPhoneTaken() {
		Phone phone = AppPhone.start();
		PhoneBindingActivity binding = bindingScreen(phone);
		assertTrue(phone.texts().toString().contains("名字：李小红"));
		phone.type(binding.phoneEdit, "13812345678");
		phone.type(binding.codeEdit, "123456");
		phone.click(binding.nextButton); // no code asked for yet
		assertTrue(phone.texts().contains("请您输入正确的验证码！"));

		phone.type(binding.phoneEdit, AppPhone.PARENT); // another parent's phone
		phone.click(binding.sendButton);
		// reqVerificationCode refuses a phone that user() already finds on another account, and it
		// stores a code only on success. Next therefore still fails.
		assertTrue(phone.waitFor(() -> phone.texts().contains("该手机号已绑定其他账号"), 20000));
		phone.click(binding.nextButton);
		assertTrue(phone.texts().contains("请您输入正确的验证码！"));
		assertTrue(binding.stepOneLayout.isShown());

		phone.click(binding.preButton);
		assertTrue(phone.waitFor(() -> phone.top() instanceof LoginActivity
				&& ((LoginActivity) phone.top()).loginLayout.isShown(), 20000));
	}

	@Test
	public void b_firstLoginBindsPhoneThenNewPasswordLogsIn() {
		Phone phone = AppPhone.start();
		PhoneBindingActivity binding = bindingScreen(phone);
		MyApplication app = (MyApplication) phone.app;
		phone.type(binding.phoneEdit, "13812345678");
		phone.click(binding.sendButton);
		assertTrue(phone.waitFor(() -> phone.texts().contains("获取验证码成功"), 20000));
		// reqVerificationCode returns the six-digit code in its reply and the app keeps it in
		// bindingCode. reqPhoneBind then needs only an entry for this account and phone made less
		// than CODE_MILLIS (ten minutes) ago, and it removes that entry.
		phone.type(binding.codeEdit, app.bindingCode.verificationCode); // the code the SMS brings
		phone.click(binding.nextButton);
		assertTrue(phone.waitFor(() -> binding.stepTwoLayout.isShown(), 20000));

		phone.type(binding.passwordEdit, "654321");
		phone.type(binding.passwordAgainEdit, "654320");
		phone.click(binding.modifyPasswordButton);
		assertTrue(phone.texts().contains("请输入正确的！"));
		phone.type(binding.passwordAgainEdit, "654321");
		// A successful bind records the account in bound, which lets reqModifyPwd change the
		// password for ten minutes without the old one.
		phone.click(binding.modifyPasswordButton);
		assertTrue(phone.waitFor(() -> phone.top() instanceof LoginActivity
				&& phone.texts().contains("密码修改成功"), 20000));

		AppPhone.login(phone, AppPhone.SCHOOL, ACCOUNT, "654321");
		AppPhone.awaitTabs(phone);
		assertTrue(phone.settle(5000).contains("学生：李小红"));
	}

	@Test
	public void c_unbindScreenRestoredWithoutLoginDetailsOpens() {
		// Runs last and needs no server: a Phone with no login stands for a process restarted
		// straight onto this screen.
		Phone phone = new Phone(); // a restored process: nobody logged in yet
		Intent unbind = new Intent(phone.app, PhoneBindingActivity.class).putExtra("req_type", 1);
		PhoneBindingActivity binding = Robolectric.buildActivity(PhoneBindingActivity.class, unbind).setup().get();
		assertTrue(binding.stepOneLayout.isShown());
		assertFalse(binding.phoneEdit.isEnabled());
	}
}
