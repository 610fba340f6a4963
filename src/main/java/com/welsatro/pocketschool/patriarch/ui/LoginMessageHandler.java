package com.welsatro.pocketschool.patriarch.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import com.welsatro.pocketschool.patriarch.database.AccountDatabase;
import com.welsatro.pocketschool.patriarch.database.ContactDatabase;
import com.welsatro.pocketschool.patriarch.model.Page;
import com.welsatro.pocketschool.patriarch.util.FileUtils;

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
                LoginActivity.access$000(activity);
                activity.loginResponse = activity.state.loginResponse;
                if (activity.loginResponse != null
                    && activity.loginResponse.priority == 0) {
                    activity.state.reset();

                    String account = activity.accountEdit.getText().toString().trim();
                    String schoolCode = activity.schoolEdit.getText().toString().trim();
                    activity.state.password = activity.passwordEdit.getText().toString().trim();

                    if (activity.loginResponse.data != null) {
                        activity.state.serverUrl = activity.loginResponse.data.url;
                        activity.state.serverPath = activity.loginResponse.data.path;
                        activity.state.serverName = activity.loginResponse.data.name;

                        activity.accountDb = new AccountDatabase(activity);
                        int id = activity.accountDb.findIdByAccount(account);

                        if (id < 0) {
                            activity.accountDb.insertAccount(account,
                                                       activity.state.password,
                                                       schoolCode);
                        } else {
                            activity.accountDb.updateAccount(id, account,
                                                       activity.state.password,
                                                       schoolCode);
                        }
                        activity.accountDb.release();

                        if (activity.loginResponse.type == 1) {
                            if (FileUtils.isSdcardMounted()) {
                                activity.showDialog(7001);
                            } else {
                                activity.promptMessage = "程序升级需要SD卡！";
                                activity.showDialog(7000);
                            }
                        } else {
                            ContactDatabase contactDb = new ContactDatabase(activity);
                            activity.state.page = new Page();
                            activity.state.page.items = contactDb.queryByLoginAccount(account);
                            contactDb.release();
                            contactDb.close();

                            activity.settingsPrefs.saveLoginInfo(activity,
                                                           activity.loginService.createLoginInfo());

                            new Thread(new MainTabLaunchTask(this)).start();
                            break;
                        }
                    } else {
                        activity.showToast("数据出错！");
                    }
                } else if (activity.loginResponse != null
                           && activity.loginResponse.priority == 1) {
                    if (activity.loginResponse.data != null) {
                        activity.state.serverUrl = activity.loginResponse.data.url;
                        activity.state.password = activity.passwordEdit.getText().toString().trim();
                        Intent bindActivity = new Intent(activity,PhoneBindingActivity.class);
                        bindActivity.putExtra("req_type", 0);
                        activity.startActivityForResult(bindActivity, 30000);
                        break;
                    } else {
                        activity.showToast("数据出错！");
                    }
                } else {
                    if (activity.loginResponse != null) {
                        activity.showToast(activity.loginResponse.label);
                    } else {
                        activity.showToast("登入失败");
                    }
                }

                if (activity.loginViewShown) {
                    activity.loginLayout.setBackgroundResource(R.drawable.loginbg);
                    if(activity.contentView.getVisibility()!=View.VISIBLE){
                        activity.contentView.setVisibility(View.VISIBLE);
                    }
                }
                // login response
                break;
            case 50031:
                // server info response
                if (activity.state.serverResponse != null) {

                    if (activity.state.serverResponse.priority == 0) {
                        activity.state.settings().save(activity.state.serverResponse.address,
                                                 activity.state.serverResponse.port);
                        activity.loginService.saveServer(
                            activity.state.serverResponse.address,
                            activity.state.serverResponse.port);

                        activity.loginService.login(activity.accountText, activity.passwordText,
                                             activity.state.clientId,
                                             activity.state.schoolCode);

                        LoginActivity.access$100(activity, 50000);
                        break;
                    } else {
                        activity.showToast(activity.state.serverResponse.label);
                        LoginActivity.access$000(activity);
                    }
                } else {
                    activity.showToast("服务器地址获取失败！");
                    LoginActivity.access$000(activity);
                }

                if (activity.loginViewShown) {
                    activity.loginLayout.setBackgroundResource(R.drawable.loginbg);
                    if(activity.contentView.getVisibility()!=View.VISIBLE){
                        activity.contentView.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 20000:
                activity.currentAccount = activity.accounts.get(activity.selectedIndex);
                if (activity.currentAccount != null) {
                    activity.accountEdit.setText(activity.currentAccount.account);
                    activity.passwordEdit.setText(activity.currentAccount.password);
                }
                if (activity.dropDownWindow != null) {
                    activity.dropDownWindow.dismiss();
                }
                break;
            case 20001:
                activity.currentAccount = activity.accounts.get(activity.selectedIndex);
                activity.accountDb = new AccountDatabase(activity);
                activity.accountDb.deleteAccount(activity.currentAccount.id);
                activity.accountDb.release();
                activity.accounts.remove(activity.selectedIndex);
                activity.accountAdapter.notifyDataSetChanged();
                if (activity.dropDownWindow != null) {
                    activity.dropDownWindow.dismiss();
                }
                break;
            case 50033:
                LoginActivity.access$000(activity);
                if (activity.state.forgetResponse != null) {
                    activity.showToast(activity.state.forgetResponse.label);
                } else {
                    activity.showToast("请求数据失败");
                }
                break;
        }
    }
}
