/*
 * Handles the change-password screen. The back button leaves with result 0. The submit button
 * checks the three trimmed fields before sending a password change request.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.view.View;

import com.welsatro.pocketschool.patriarch.R;

final class ModifyPasswordClickListener implements View.OnClickListener {
    final ModifyPasswordActivity activity;

    ModifyPasswordClickListener(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back_btn:
                this.activity.setResult(0);
                this.activity.close();
                break;
            case R.id.modifypassword_modifypwd_btn:
                String oldPwd = this.activity.oldPwdEdit.getText().toString().trim();
                String newPwd = this.activity.newPwdEdit.getText().toString().trim();
                String confirmPwd = this.activity.confirmPwdEdit.getText().toString().trim();
                // Checks run in this order: all fields filled, new password equals the
                // confirmation, old password equals the stored app.password. For example, new
                // "abc" with confirmation "abd" shows the mismatch toast without checking the old
                // password.
                if (oldPwd == null || oldPwd.length() <= 0 || newPwd == null || newPwd.length() <= 0 || confirmPwd == null || confirmPwd.length() <= 0) {
                    this.activity.showToast("请输入完整信息");
                    return;
                }
                if (newPwd.equals(confirmPwd)) {
                    if (oldPwd.equals(this.activity.app.password)) {
                        // Reached only after every check passes. The request is stored, the
                        // broadcast is sent and a progress dialog is shown, which
                        // ModifyPasswordHandler closes when 50009 arrives.
                        this.activity.service.setPasswordRequest(this.activity.app.account, oldPwd, newPwd, this.activity.app.sessionToken);
                        this.activity.sendModifyPasswordBroadcast();
                        this.activity.showProgressDialog("请求数据...");
                        return;
                    }
                    this.activity.showToast("当前密码输入有误");
                    return;
                }
                this.activity.showToast("两次输入密码不一致");
                return;
            default:
                break;
        }
    }
}
