/*
 * Registers an account by phone number and an SMS code. A tap on the code view requests the SMS
 * and, once the server accepts, starts a 60-second countdown on that view. The register button
 * checks the agreement and phone length before it posts the number and code, and closes the screen
 * on success. The countdown is held in a field so onDestroy can cancel it. Every server reply
 * shows its errmsg as a toast.
 */
package com.bralevo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.data.GlobalData;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.util.ToastUtil;
import com.bralevo.util.CountDownTimerUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout register_back;
    private EditText registName;
    private TextView getcode;
    private EditText code;
    private CheckBox mCheckBox;
    private TextView agreement;
    private Button bt_regist;
    /**
     * Set only after a successful code request, so it is null until then.
     */
    private CountDownTimerUtils countDownTimerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        initView();
        setListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks that would keep updating the code view after the screen is
        // gone.
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
    }

    private void initView() {
        register_back = findViewById(R.id.register_back);
        registName = findViewById(R.id.regist_editname);
        getcode = findViewById(R.id.register_getcode);
        code = findViewById(R.id.register_code);
        mCheckBox = findViewById(R.id.register_checkbox);
        agreement = findViewById(R.id.register_agreement);
        bt_regist = findViewById(R.id.bt_regist);
    }

    private void setListener() {
        register_back.setOnClickListener(this);
        getcode.setOnClickListener(this);
        bt_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mCheckBox.isChecked()) {
                    ToastUtil.show("您需要阅读并同意用户注册协议");
                } else {
                    // Unlike the recharge screen, the text is not trimmed, so spaces count toward
                    // the 11- or 12-character check. The code field is sent as typed, even when
                    // empty.
                    if (TextUtils.isEmpty(registName.getText().toString())) {
                        ToastUtil.show("请输入请输入手机号码");
                    } else if (registName.getText().toString().length() == 11 || registName.getText().toString().length() == 12) {
                        requestNewReg(registName.getText().toString(), code.getText().toString());
                    } else {
                        ToastUtil.show("请输入正确的手机号码。");
                    }
                }
            }
        });
    }

    private void initData() {
        SpannableString spannableString = new SpannableString(agreement.getText().toString());
        String userProto = HttpRequest.getSingle().getApiDomain() + "wap/rule/aid/" + GlobalData.getInstance().appInfoUtil.getPackageId() + "/" + "type/login";
        // Here the link covers characters 10 to 15, one span longer than on the recharge screen.
        // The agreement text must have at least 16 characters, or setSpan throws.
        spannableString.setSpan(new URLSpan(userProto), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(spannableString);
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        if (view == register_back) {
            finish();
        }

        if (view == getcode) {
            // The code request only checks that the phone field is not empty. The length rule is
            // left to registration.
            if (TextUtils.isEmpty(registName.getText().toString())) {
                ToastUtil.show("请输入请输入手机号码");
            } else {

                requestNewSendMsg(registName.getText().toString());

            }
        }
    }


    private void requestNewSendMsg(String username) {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", username);
        ps.put("password", "");
        HttpRequest.getSingle().post("needv2/newsendmsg", ps, String.class, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    ToastUtil.show(httpResult.errmsg);
                    // The countdown runs 60,000 ms in 1,000 ms ticks, about 60 updates, on the
                    // same view the user tapped.
                    countDownTimerUtils = new CountDownTimerUtils(getcode, 60000, 1000);
                    countDownTimerUtils.start();
                } else {
                    ToastUtil.show(httpResult.errmsg);
                }
            }
        });
    }

    private void requestNewReg(String username, String code) {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", username);
        ps.put("password", "");
        ps.put("code", code);
        HttpRequest.getSingle().post("needv2/Newreg", ps, String.class, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    ToastUtil.show(httpResult.errmsg);
                    // A successful registration closes this screen without logging in.
                    finish();
                } else {
                    ToastUtil.show(httpResult.errmsg);
                }
            }
        });
    }


    /**
     * Quick registration by username alone. On error code 0 it offers to log in with the cached
     * password, and code 2 goes through LoginActivity's code check.
     */
    private void registerAccount(final String regName) {
        Map<String, String> ps = new HashMap<>();
        ps.put("username", regName);
        HttpRequest.getSingle().post("apisc/quickreg", ps, String.class, new HttpCallBackListener() {
            @Override
            public void onBack(HttpResult httpResult) {
                if (httpResult.errcode == 0) {
                    showAlertDialog("温馨提示:", "恭喜你注册成功，是否直接登入", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog("正在登录中...");
                            LoginActivity.loginActivity.doLogin(context, regName, UserDataCache.getSingle().getPassword());
                            finish();
                        }
                    });
                } else if(httpResult.errcode == 2){
                    ToastUtil.show(httpResult.errmsg);
                    LoginActivity.doCheckCode(httpResult,context,regName);
                }else {
                    ToastUtil.show(httpResult.errmsg);
                }
            }
        });
    }
}
