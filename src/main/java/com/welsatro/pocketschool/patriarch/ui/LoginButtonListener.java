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
                    activity.state.loginRequested = true;

                    activity.accountText = activity.accountEdit.getText().toString().trim();
                    activity.passwordText = activity.passwordEdit.getText().toString().trim();
                    String schoolStr = activity.schoolEdit.getText().toString().trim();

                    if (schoolStr != null && schoolStr.length() > 0) {
                        if (activity.accountText != null
                            && activity.accountText.length() > 0) {
                            if (activity.passwordText != null
                                && activity.passwordText.length() > 0) {
                                activity.loginService.saveSchool(schoolStr);
                                LoginActivity.access$100(activity, 50031);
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
                activity.accountText = activity.accountEdit.getText().toString().trim();
                if (activity.accountText != null && activity.accountText.length() > 0) {
                    activity.state.forgetResponse = null;
                    activity.loginService.requestPassword(activity.accountText, activity.state.schoolCode);
                    LoginActivity.access$100(activity, 50033);
                    activity.showProgress("请求数据！");
                } else {
                    activity.showToast("账号不能为空!");
                }
                break;
        }
    }
}
