/*
 * Collects a phone number, card number and card password and submits them as a card recharge.
 * Validation runs in the click listener before recharge() sends the request. The server's error
 * code then picks one of three outcomes: a success with an offer to log in, a verification-code
 * step, or an error toast. The heading can be replaced by a "title" extra, and part of the
 * agreement text becomes a link to the rules page.
 */
package com.bralevo.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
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
import com.bralevo.lib.util.NetworkInfoUtil;
import com.bralevo.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout left_layout;
    private TextView center_text;
    private EditText _phoneNumber;
    private EditText _cardNumber;
    private EditText _cardPassword;
    private Button btPay;
    private CheckBox mCheckBox;
    private TextView agreement;
    /**
     * Used when the starting intent has no non-empty "title" extra.
     */
    private String title = "快捷充值";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paycard_activity);
        initView();
        setListener();
        initData();
    }


    public void initView() {
        left_layout = findViewById(R.id.left_layout);
        center_text = findViewById(R.id.center_text);
        _phoneNumber = findViewById(R.id.card_phone);
        _cardNumber = findViewById(R.id.card_number);
        _cardPassword = findViewById(R.id.card_password);
        // All three fields accept digits only, which narrows the length checks below to counting
        // digits.
        _phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        _cardPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        btPay = findViewById(R.id.bt_card_pay);
        mCheckBox = findViewById(R.id.recharge_checkbox);
        agreement = findViewById(R.id.recharge_agreement);
    }

    private void setListener() {
        left_layout.setOnClickListener(this);
        btPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order, and the first failure shows its toast and stops.
                if (!mCheckBox.isChecked()) {
                    ToastUtil.show("您需要阅读并同意充值协议");
                } else {
                    // Values are trimmed, so leading or trailing spaces never count toward the
                    // length limits below.
                    final String phoneNumber = _phoneNumber.getText().toString().trim();
                    final String cardNumber = _cardNumber.getText().toString().trim();
                    final String cardPassword = _cardPassword.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cardPassword)) {
                        ToastUtil.show("请先填写手机号码、充值卡卡号、充值卡密码。");
                    } else {
                        // The phone number must be 11 or 12 characters. For example, 10 digits
                        // fails here and 11 passes on to the card checks.
                        if (phoneNumber.length() != 11 && phoneNumber.length() != 12) {
                            ToastUtil.show("请输入正确的手机号码。");
                        } else if (cardNumber.length() < 4 || cardNumber.length() > 20) {
                            ToastUtil.show("请输入正确的卡号。");
                        } else if (cardPassword.length() < 4 || cardPassword.length() > 20) {
                            ToastUtil.show("请输入正确的卡号密码。");
                        } else {
                            recharge(phoneNumber, cardNumber, cardPassword);
                        }
                    }
                }
            }
        });

    }


    private void initData() {
        // A null or empty extra keeps the default title.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
        }
        center_text.setText(title);
        SpannableString spannableString = new SpannableString(agreement.getText().toString());
        // The rules link is built from the API domain, the package id and the fixed path
        // "wap/rule/aid/<id>/type/login".
        String userProto = HttpRequest.getSingle().getApiDomain() + "wap/rule/aid/" + GlobalData.getInstance().appInfoUtil.getPackageId() + "/" + "type/login";
        // Characters 10 to 13 of the agreement text become the link, since the end index 14 is
        // exclusive. setSpan throws IndexOutOfBoundsException if that text has fewer than 14
        // characters.
        spannableString.setSpan(new URLSpan(userProto), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setText(spannableString);
        // Without LinkMovementMethod the URLSpan would be drawn but taps would not open it.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View view) {
        if (view == left_layout) {
            finish();
        }
    }


    /**
     * phoneNumber is final because the nested callbacks use it again to log in or to check a code.
     */
    private void recharge(final String phoneNumber, String cardNumber, String cardPassword) {
        // When there is no network, no request is made and only a toast is shown.
        if (NetworkInfoUtil.isAvailable()) {
            Map<String, String> ps = new HashMap<>();
            ps.put("username", phoneNumber);
            ps.put("cardname", cardNumber);
            ps.put("cardpass", cardPassword);
            HttpRequest.getSingle().post("apisc/payment", ps, HashMap.class, new HttpCallBackListener<HashMap>() {
                @Override
                public void onBack(HttpResult<HashMap> httpResult) {
                    if (httpResult.errcode == 0) {
                        // String.valueOf turns a missing extcode into "null", so that case takes
                        // the plain "success" branch.
                        String extCode = String.valueOf(httpResult.data.get("extcode"));
                        if ("1".equals(extCode)) {
                            RechargeActivity.this.showAlertDialog("温馨提示:", "恭喜您充值成功，是否直接登入", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgressDialog("正在登录中...");
                                    // The login uses the phone number just recharged, but the
                                    // password is the one already cached. It goes through the
                                    // static LoginActivity instance.
                                    LoginActivity.loginActivity.doLogin(context, phoneNumber, UserDataCache.getSingle().getPassword());
                                    finish();
                                }
                            });
                        } else {
                            ToastUtil.show("充值成功");
                            finish();
                        }
                    } else if (httpResult.errcode == 2) {
                        ToastUtil.show(httpResult.errmsg);
                        // Error code 2 hands the result and phone number to LoginActivity's code
                        // check, after its message is shown.
                        LoginActivity.doCheckCode(httpResult, context, phoneNumber);
                    } else {
                        ToastUtil.show(httpResult.errmsg);
                    }
                }
            });
        } else {
            ToastUtil.show("网络不可用，请检查网络。");
        }
    }

}
