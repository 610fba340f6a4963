/*
 * Handles the login screen's two buttons by copying the typed fields onto LoginActivity and
 * starting the server lookup, request 50031. Its reply handler reads loginRequested, true for
 * login and false for forgot password, to choose the follow-up request.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;
import com.welsatro.pocketschool.patriarch.util.NetworkUtils;

final class LoginButtonListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginButtonListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.login_login_btn:
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    activity.loginRequested = true;

                    // Stored on the activity before validation because the 50031 reply handler
                    // builds the login request from these fields, not from the edit boxes.
                    activity.autoAccount = activity.accountEdit.getText().toString().trim();
                    activity.autoPassword = activity.passwordEdit.getText().toString().trim();
                    String schoolStr = activity.schoolEdit.getText().toString().trim();

                    // Checks run school, then account, then password, and only the first empty one
                    // is reported; for example a filled school with a blank account shows the
                    // account toast.
                    if (schoolStr != null && schoolStr.length() > 0) {
                        if (activity.autoAccount != null
                            && activity.autoAccount.length() > 0) {
                            if (activity.autoPassword != null
                                && activity.autoPassword.length() > 0) {
                                activity.webService.setAccount(schoolStr);
                                // The progress stays up across both requests; the handler cancels
                                // it on the 50000 reply or on a failed lookup.
                                activity.sendRequest(50031);
                                activity.showProgress("正在登入...!");
                            } else {
                                activity.showToast("密码不能为空!");
                            }
                        } else {
                            activity.showToast("账号不能为空!");
                        }
                    } else {
                        activity.showToast("学校不能为空!");
                    }
                } else {
                    activity.showToast("检查网络！");
                }
                break;
            case R.id.login_forgetpassword_btn:
                activity.autoAccount = activity.accountEdit.getText().toString().trim();
                if (activity.autoAccount != null && activity.autoAccount.length() > 0) {
                    // Cleared so that a result left from an earlier request is not shown by the
                    // 50033 reply handler.
                    activity.app.actionResult = null;
                    activity.webService.setPhoneTokenRequest(activity.autoAccount, activity.app.sessionToken);
                    // 与登录一样先查学校服务器地址,查到后再发送 50033
                    activity.loginRequested = false;
                    activity.webService.setAccount(activity.schoolEdit.getText().toString().trim());
                    activity.sendRequest(50031);
                    activity.showProgress("请求数据！");
                } else {
                    activity.showToast("账号不能为空!");
                }
                break;
        }
    }
}
