/*
 * Robolectric tests of the login screen's saved-accounts dropdown, the forgot-password request,
 * and a start with no network. Accounts are seeded with AccountDatabase before launch and checked
 * the same way afterwards, each instance released after use. The password test changes the
 * server's password and proves it by a failed login, and the no-network test clears the active
 * network through the shadow ConnectivityManager before launch.
 */
package com.welsatro.pocketschool.patriarch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.welsatro.pocketschool.patriarch.database.AccountDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.phone.Phone;

/** Jobs 3 and 4: the saved-accounts dropdown, and forgot password; and the start without network (dialog 7000). */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountsTest {

	@Test
	public void savedAccountIsPickedIntoFormAndOneDeleted() {
		Phone phone = new Phone();
		// Both accounts are written before launch, so the dropdown must list them on first open.
		AccountDatabase db = new AccountDatabase(phone.app); // two earlier logins on this phone
		db.insertAccount("13800000009", "999999", "sx009");
		db.insertAccount(AppPhone.PARENT, AppPhone.PASSWORD, AppPhone.SCHOOL);
		db.release();
		phone.launch();
		// The form may appear only after the start sequence, so the wait needs the login layout to
		// be shown.
		assertTrue(phone.waitFor(() -> phone.top() instanceof LoginActivity
				&& ((LoginActivity) phone.top()).loginLayout.isShown(), 30000));
		LoginActivity login = (LoginActivity) phone.top();

		phone.click(phone.view(R.id.login_more_account_ib));
		assertTrue(phone.texts().containsAll(List.of("13800000009", AppPhone.PARENT)));
		ListView rows = phone.view(R.id.accountchange_account_lv);
		// Row 1 holds the account inserted second; picking it fills school, account and password
		// and closes the popup.
		phone.click(rows.getChildAt(1).findViewById(R.id.account_item_name_tv));
		assertFalse(login.accountPopup.isShowing());
		assertEquals(AppPhone.SCHOOL, login.schoolEdit.getText().toString());
		assertEquals(AppPhone.PARENT, login.accountEdit.getText().toString());
		assertEquals(AppPhone.PASSWORD, login.passwordEdit.getText().toString());

		phone.click(phone.view(R.id.login_more_account_ib));
		rows = phone.view(R.id.accountchange_account_lv);
		// The delete button in row 0 removes the other account from both the dropdown and the
		// database, leaving one row.
		phone.click(rows.getChildAt(0).findViewById(R.id.account_item_del_ib));
		phone.click(phone.view(R.id.login_more_account_ib));
		assertFalse(phone.texts().contains("13800000009"));
		assertTrue(phone.texts().contains(AppPhone.PARENT));
		db = new AccountDatabase(phone.app);
		assertEquals(1, db.loadAccounts().size());
		db.release();
	}

	@Test
	public void forgotPasswordShowsServerMessageAndResetsPassword() {
		// Forgot-password with a valid school and account must show the server's success message.
		Phone phone = AppPhone.start();
		LoginActivity login = (LoginActivity) phone.top();
		phone.type(login.schoolEdit, AppPhone.SCHOOL);
		phone.type(login.accountEdit, "13800000003");
		phone.click(phone.view(R.id.login_forgetpassword_btn));
		assertTrue(phone.waitFor(() -> phone.texts().contains("新密码已发送到您的手机"), 20000));
		// the server has replaced the password: the old one no longer logs in
		AppPhone.login(phone, AppPhone.SCHOOL, "13800000003", "123456");
		assertTrue(phone.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	@Test
	public void forgotPasswordNeedsAccountAndKnownSchool() {
		Phone phone = AppPhone.start();
		LoginActivity login = (LoginActivity) phone.top();
		// With an empty account the check fails locally before any request.
		phone.click(phone.view(R.id.login_forgetpassword_btn));
		assertTrue(phone.texts().contains("账号不能为空!"));
		phone.type(login.schoolEdit, "nosuchschool");
		phone.type(login.accountEdit, "13800000003");
		phone.click(phone.view(R.id.login_forgetpassword_btn));
		assertTrue(phone.waitFor(() -> phone.texts().contains("学校代码不存在"), 20000));
		// After a server-side error the progress dialog must be dismissed.
		assertFalse(login.progressDialog.isShowing());
	}

	@Test
	public void startWithoutNetworkWarnsThenShowsForm() {
		Phone phone = new Phone();
		// A null active network makes the start show the network warning instead of the form.
		shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		phone.launch();
		assertTrue(phone.waitFor(() -> phone.texts().contains("网络异常，请检查网络！"), 30000));
		// The positive button dismisses the warning and leaves the login form shown.
		phone.click(phone.view(android.R.id.button1));
		assertTrue(((LoginActivity) phone.top()).loginLayout.isShown());
		assertFalse(phone.texts().contains("网络异常，请检查网络！"));
	}
}
