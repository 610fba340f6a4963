/*
 * Receives replies to LoginActivity's requests and picks from the account popup, keyed by message
 * code, and drives the login flow from them. A 50031 reply sets the server address, then sends
 * 50000 for a login or 50033 for forgot password, depending on loginRequested. A successful 50000
 * reply saves the account, then either offers an update or loads contacts and hands off to
 * MainTabLaunchTask on a new thread. A 50000 code of 1 goes to phone binding instead. Codes 20000
 * and 20001 fill in or delete the selected saved account.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.welsatro.pocketschool.patriarch.database.AccountDatabase;
import com.welsatro.pocketschool.patriarch.database.ContactDatabase;
import com.welsatro.pocketschool.patriarch.model.Account;
import com.welsatro.pocketschool.patriarch.model.Page;
import com.welsatro.pocketschool.patriarch.util.FileUtils;
import com.welsatro.pocketschool.patriarch.util.SettingsPrefs;

final class LoginMessageHandler extends Handler {
    int messageWhat = 0;
    final LoginActivity activity;

    LoginMessageHandler(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        messageWhat = msg.what;
        switch (messageWhat) {
            case 50000:
                activity.cancelProgress();
                activity.record = activity.app.loginInfo;
                if (activity.record != null
                    && activity.record.code == 0) {
                    // Called before the session fields below are filled in, so the new values are
                    // written after the clear, not wiped by it.
                    activity.app.clearData();

                    String account = activity.accountEdit.getText().toString().trim();
                    String schoolCode = activity.schoolEdit.getText().toString().trim();
                    activity.app.password = activity.passwordEdit.getText().toString().trim();

                    if (activity.record.detail != null) {
                        activity.app.schoolCode = activity.record.detail.account;
                        activity.app.userId = activity.record.detail.account;
                        activity.app.account = account;

                        activity.database = new AccountDatabase(activity);
                        int id = activity.database.findIdByAccount(account);

                        // Upsert into the saved-accounts table: a negative id means the account is
                        // not stored yet, so it is inserted; otherwise the row with that id is
                        // overwritten with the typed password and school.
                        if (id < 0) {
                            activity.database.insertAccount(account,
                                                       activity.app.password,
                                                       schoolCode);
                        } else {
                            activity.database.updateAccount(id, account,
                                                       activity.app.password,
                                                       schoolCode);
                        }
                        activity.database.release();

                        // With updateCode 1 the main screen is not opened: dialog 7001 is shown if
                        // external storage is mounted, else 7000 with the storage message, and
                        // control falls through to the auto-login reveal below.
                        if (activity.record.updateCode == 1) {
                            if (FileUtils.isSdcardMounted()) {
                                activity.showDialog(7001);
                            } else {
                                activity.dialogMessage = "程序升级需要SD卡！";
                                activity.showDialog(7000);
                            }
                        } else {
                            ContactDatabase contactDb = new ContactDatabase(activity);
                            activity.app.settingsData = new Page();
                            activity.app.settingsData.items = contactDb.queryByLoginAccount(account);
                            contactDb.release();
                            contactDb.close();

                            SettingsPrefs.saveLoginInfo(activity,
                                                           activity.createLoginInfo());

                            // The worker thread does the push-period request off the main thread;
                            // this break skips the auto-login reveal below.
                            new Thread(new MainTabLaunchTask(this)).start();
                            break;
                        }
                    } else {
                        activity.showToast("数据出错！");
                    }
                } else if (activity.record != null
                           && activity.record.code == 1) {
                    if (activity.record.detail != null) {
                        activity.app.schoolCode = activity.record.detail.account;
                        activity.app.password = activity.passwordEdit.getText().toString().trim();
                        Intent bindActivity = new Intent(activity,PhoneBindingActivity.class);
                        bindActivity.putExtra("req_type", 0);
                        activity.startActivityForResult(bindActivity, 30000);
                        break;
                    } else {
                        activity.showToast("数据出错！");
                    }
                } else {
                    if (activity.record != null) {
                        activity.showToast(activity.record.errorMsg);
                    } else {
                        activity.showToast("登入失败");
                    }
                }

                // When auto login was running, every path that did not break above restores the
                // login background and shows the form, so the user can log in by hand.
                if (activity.autoLogin) {
                    activity.loginRoot.setBackgroundResource(R.drawable.loginbg);
                    if(activity.loginLayout.getVisibility()!=View.VISIBLE){
                        activity.loginLayout.setVisibility(View.VISIBLE);
                    }
                }
                // login response
                break;
            case 50031:
                // server info response
                if (activity.app.schoolAddress != null) {

                    // Only code 0 is accepted; the looked-up address is applied to webService, and
                    // the resulting URL is saved in settings.
                    if (activity.app.schoolAddress.code == 0) {
                        activity.webService.setServerAddress(activity.app.schoolAddress.ipAddr,
                                                 activity.app.schoolAddress.port);
                        SettingsPrefs.saveUrl(activity,
                            activity.webService.getServerUrl());

                        // Forgot-password path: loginRequested is false, as the forgot-password
                        // button sets it, so only the 50033 request follows and no login is sent.
                        if (!activity.loginRequested) {
                            activity.sendRequest(50033);
                            break;
                        }

                        // The login request uses autoAccount and autoPassword plus the app version
                        // and session token; the progress stays visible until the 50000 reply.
                        activity.webService.setLoginRequest(activity.autoAccount, activity.autoPassword,
                                             activity.app.appVersion,
                                             activity.app.sessionToken);

                        activity.sendRequest(50000);
                        break;
                    } else {
                        activity.showToast(activity.app.schoolAddress.errorMsg);
                        activity.cancelProgress();
                    }
                } else {
                    activity.showToast("服务器地址获取失败！");
                    activity.cancelProgress();
                }

                if (activity.autoLogin) {
                    activity.loginRoot.setBackgroundResource(R.drawable.loginbg);
                    if(activity.loginLayout.getVisibility()!=View.VISIBLE){
                        activity.loginLayout.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 20000:
                // Code 20000: the account at selectedAccount in the popup list is copied into the
                // account, password and school fields, and the popup is closed.
                activity.account = (Account) activity.accounts.get(activity.selectedAccount);
                if (activity.account != null) {
                    activity.accountEdit.setText(activity.account.account);
                    activity.passwordEdit.setText(activity.account.password);
                    activity.schoolEdit.setText(activity.account.school);
                }
                if (activity.accountPopup != null) {
                    activity.accountPopup.dismiss();
                }
                break;
            case 20001:
                // Code 20001: the entry is read before the list removal so its database id
                // matches; the row is deleted, then the list and adapter are updated.
                activity.account = (Account) activity.accounts.get(activity.selectedAccount);
                activity.database = new AccountDatabase(activity);
                activity.database.deleteAccount(activity.account.id);
                activity.database.release();
                activity.accounts.remove(activity.selectedAccount);
                activity.accountAdapter.notifyDataSetChanged();
                if (activity.accountPopup != null) {
                    activity.accountPopup.dismiss();
                }
                break;
            case 50033:
                activity.cancelProgress();
                // Reply to the forgot-password request: shows the server's message, or a fixed
                // failure toast when no result was stored.
                if (activity.app.actionResult != null) {
                    activity.showToast(activity.app.actionResult.errorMsg);
                } else {
                    activity.showToast("请求数据失败");
                }
                break;
        }
    }
}
