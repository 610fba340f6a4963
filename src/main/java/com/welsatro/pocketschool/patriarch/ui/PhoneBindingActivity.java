/*
 * Two-step screen for binding or unbinding the parent's phone number, selected by the req_type
 * extra: 0 binds and 1 unbinds. Step one requests an SMS code, checks the typed code against
 * app.bindingCode, and then sends the phone-type request; the step-two fields submit a password
 * change. Each submit stores its request in the shared WebServiceApi, clears the matching reply in
 * MyApplication, broadcasts a what code to the service action and shows a spinner. A receiver for
 * phoneBindingPackage is registered between onStart and onStop.
 */
package com.welsatro.pocketschool.patriarch.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatro.pocketschool.patriarch.service.PocketSchoolPatriarchReciver;
import com.welsatro.pocketschool.patriarch.service.WebServiceApi;

public class PhoneBindingActivity extends Activity {

    LinearLayout stepOneLayout;
    TextView studentInfoView;
    TextView bindingHintView;
    EditText phoneEdit;
    TextView bindingView;
    EditText codeEdit;
    Button sendButton;
    Button preButton;
    Button nextButton;

    LinearLayout stepTwoLayout;
    EditText passwordEdit;
    EditText passwordAgainEdit;
    Button modifyPasswordButton;

    /**
     * step and sendCount are not read in this class. reqType stays -1 unless the launching intent
     * supplies req_type.
     */
    int step = 0;
    int sendCount = 0;
    int reqType = -1;

    MyApplication app;
    /***********************************************************
     * 	webservice class.#begin
     ***********************************************************/
    private WebServiceApi requestService;
    private PocketSchoolPatriarchReciver receiver;
    private IntentFilter intentFilter;
    /***********************************************************
     * 	webservice class.#end
     ***********************************************************/


    private Toast toast;

    /**
     * Created on first use by showProgress and reused after that; stopProgress only cancels it.
     */
    ProgressDialog progressDialog = null;
    /**
     * 通知发送广播通知Activity
     */
    private void sendBroadcastWhat(int what) {
        // The intent goes to the service action. receiver_action names this screen's action, which
        // is the same action the receiver's filter listens for.
        Intent intent = new Intent(app.servicePackage);

        Bundle bundle = new Bundle();
        bundle.putInt("what", what);
        bundle.putString("receiver_action", app.phoneBindingPackage);
        intent.putExtras(bundle);
        this.sendBroadcast(intent);
    }

    /**
     * Cancels the progress dialog if it is showing.
     */
    void stopProgress() {
        // Does nothing when no dialog has been created yet or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private void showProgress(String message) {
        // Built on first use. Later calls only replace the message and show the dialog if it is
        // hidden, so repeated submits reuse one dialog. Because it is cancelable, back can dismiss
        // the spinner.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("进度提示");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Nulls view references, clickListener, app and requestService, then finishes. receiver and
     * intentFilter are left for onStop and onDestroy.
     */
    final public void releaseAndFinish() {
        stepOneLayout = null;
        studentInfoView = null;
        phoneEdit = null;
        bindingHintView = null;
        bindingView = null;
        codeEdit = null;
        sendButton = null;
        preButton = null;
        nextButton = null;

        stepTwoLayout = null;
        passwordEdit = null;
        passwordAgainEdit = null;
        modifyPasswordButton = null;

        clickListener = null;
        app = null;
        requestService = null;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and sent through releaseAndFinish; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                releaseAndFinish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_bingding_layhout);
        app = (MyApplication) getApplication();
        requestService = app.getRequestService();


        receiver = new PocketSchoolPatriarchReciver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(app.phoneBindingPackage);

        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra returns the default of -1 when the extra is absent, which the next check
            // treats as a load failure.
            reqType = intent.getIntExtra("req_type", -1);
        }
        if (reqType == -1) {
            showToast("加载失败！");
            releaseAndFinish();
        }
        stepOneLayout = (LinearLayout) findViewById(R.id.phone_binding_step_one_ll);
        studentInfoView = (TextView) findViewById(R.id.phone_binding_student_info_tv);
        bindingHintView = (TextView) findViewById(R.id.phone_binding_binding_hint_tv);
        phoneEdit = (EditText) findViewById(R.id.phone_binding_phone_et);
        bindingView = (TextView) findViewById(R.id.phone_binding_binding_tv);
        codeEdit = (EditText) findViewById(R.id.phone_binding_identificationcode_et);
        sendButton = (Button) findViewById(R.id.phone_binding_send_btn);
        preButton = (Button) findViewById(R.id.phone_binding_pre_btn);
        nextButton = (Button) findViewById(R.id.phone_binding_next_btn);
        stepOneLayout.setVisibility(View.VISIBLE);
        // Student details are filled in only when a login reply and its detail are cached.
        if (app != null && app.loginInfo != null &&
                app.loginInfo.detail != null) {
            studentInfoView.setText("学校：" + app.loginInfo.detail.schoolName + "\n" +
                    "班级：" + app.loginInfo.detail.className + "\n" +
                    "班主任：" + app.loginInfo.detail.headerTeacherName + "\n" +
                    "名字：" + app.loginInfo.detail.name);
        }
        // Unbinding prefills the bound number and disables the field, so submitPhone reads that
        // number. Binding leaves the field editable.
        if (reqType == 1) {
            bindingHintView.setText(R.string.debinding_phone_prompt);
            bindingView.setText("手机号码解绑");
            if (app.loginInfo != null && app.loginInfo.detail != null) {
                phoneEdit.setText(app.loginInfo.detail.phone);
            }
            phoneEdit.setEnabled(false);
        } else if (reqType == 0) {
            bindingView.setText("手机号码绑定");
            bindingHintView.setText(R.string.binding_phone_prompt);
        }

        stepTwoLayout = (LinearLayout) findViewById(R.id.phone_binding_step_two_ll);
        passwordEdit = (EditText) findViewById(R.id.phone_binding_password_et);
        passwordAgainEdit = (EditText) findViewById(R.id.phone_binding_password_again_et);
        modifyPasswordButton = (Button) findViewById(R.id.phone_binding_modify_password_btn);
        // Step two starts hidden, so only step one is visible at launch.
        stepTwoLayout.setVisibility(View.GONE);


        // clickListener is a field initialised during construction, so it already holds a
        // PhoneBindingClickListener when onCreate runs.
        sendButton.setOnClickListener(clickListener);
        preButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        modifyPasswordButton.setOnClickListener(clickListener);


    }

    /**
     * ui click listener interface.
     */
    public View.OnClickListener clickListener = new PhoneBindingClickListener(this);

    /**
     * Null or blank text is ignored. The previous toast is cancelled and a new centred long toast
     * is made each time, so a rapid message replaces the last one instead of queueing.
     * synchronized serialises callers that touch toast.
     */
    public final synchronized void showToast(String text) {
        if (text == null || text.trim().length() <= 0)
            return;

        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.cancel();// 隐藏上一个Toast
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Any string of exactly 11 characters after trimming passes; the characters are not checked as
     * digits. bindingCode is nulled before broadcasting 50030, so submitCode cannot match a code
     * left over from an earlier reply.
     */
    public final void submitPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (phone == null || phone.length() != 11) {
            showToast("请您输入正确的手机号！");
        } else {
            requestService.setAccountRequest(app.schoolCode, phone, app.sessionToken);
            app.bindingCode = null;
            sendBroadcastWhat(50030);
            showProgress("请求验证码！");
        }
    }

    /**
     * The code is checked locally: the trimmed input must equal bindingCode.verificationCode from
     * the reply to submitPhone. A null bindingCode gives the wrong-code toast. reqType 1 sends
     * phone type 2 and reqType 0 sends 1, then 50032 is broadcast.
     */
    public final void submitCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (phone == null || phone.length() != 11) {
            showToast("请您输入正确的手机号！");
        } else {
            String code = codeEdit.getText().toString().trim();
            if (code == null || code.length() <= 0) {
                showToast("请您输入短信验证码！");
            } else if (app.bindingCode != null && code.equals(app.bindingCode.verificationCode)) {
                app.actionResult = null;
                if (reqType == 1) {
                    requestService.setPhoneTypeRequest(app.schoolCode, phone, 2);
                } else if (reqType == 0) {
                    requestService.setPhoneTypeRequest(app.schoolCode, phone, 1);
                }
                sendBroadcastWhat(50032);
                showProgress("请求数据...");
            } else {
                showToast("请您输入正确的验证码！");
            }
        }
    }

    /**
     * Both fields must be non-empty and equal after trimming; for example, "abc" and " abc " pass.
     * The request carries the stored app.password with the new one, then 50009 is broadcast.
     */
    public final void submitPassword() {
        String password = passwordEdit.getText().toString().trim();
        String passwordAgain = passwordAgainEdit.getText().toString().trim();
        if (password == null || password.length() <= 0 || passwordAgain == null || passwordAgain.length() <= 0 || !password.equals(passwordAgain)) {
            showToast("请输入正确的！");
        } else {
            app.actionResult = null;
            requestService.setPasswordRequest(app.schoolCode, app.password, password, app.sessionToken);
            sendBroadcastWhat(50009);
            showProgress("请求数据...");
        }
    }

    /**
     * ui handler.
     */
    public Handler handler = new PhoneBindingHandler(this);


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onStop has unregistered the receiver, so only the references are dropped
        // here.
        intentFilter = null;
        receiver = null;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every onStart and unregistered on every onStop, which keeps the pair
        // balanced while the screen is visible.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
}
