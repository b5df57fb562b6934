/*
 * Shows the signed-in user's account and balance, and routes taps to ordering, recharge, referral
 * sharing, feedback, a balance dialog, store login, daily sign-in and logout. Data flows one way:
 * a pull or auto refresh asks UserDataCache to reload, its callback posts to the handler, and the
 * handler reads the labels back from that cache and stops the spinner. Sign-in success starts the
 * same refresh, so the balance shown follows the server. Logout empties the cache and stored
 * preferences before the login screen starts, so it opens with no leftover session.
 */
package com.bralevo.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import baselibrary.karision.com.baselibrary.utils.PreferenceUtils;

import com.bralevo.R;
import com.bralevo.activity.manager.FeedBackActivity;
import com.bralevo.activity.manager.ManagerStoreLoginActivity;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.custom.CustomDialog;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.refreshview.XRefreshView;
import com.bralevo.lib.util.EncryptionUtil;
import com.bralevo.lib.util.TimeUtil;
import com.bralevo.lib.util.ToastUtil;
import com.bralavik.activity.OrderActivity;

import java.util.HashMap;
import java.util.Map;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the handler on each refresh from the cached account.
     */
    private String username = "";
    private XRefreshView xRefreshView;
    private TextView user_name;
    private TextView balance;
    private TextView time;
    private LinearLayout exchange_order;
    private LinearLayout single_query;
    private LinearLayout recommen;
    private LinearLayout feed_back;
    private LinearLayout valid_query;
    private LinearLayout business_login;
    private Button login_out;
    private CustomDialog promptDialog;
    /**
     * Lets the refresh callback update the views on the thread that owns this handler. That is the
     * main thread here, because the field is built during activity construction.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs for every message, so the spinner stops even if the branch below is
            // skipped.
            xRefreshView.completeRefresh();
            // The refresh callback only ever sends 1, so this branch runs on every completed
            // refresh.
            if (msg.what == 1) {
                username = EncryptionUtil.bralevoEncode(UserDataCache.getSingle().getAccount());
                user_name.setText("账号：" + UserDataCache.getSingle().getAccount());
                balance.setText("余额：" + UserDataCache.getSingle().getUserInfo().balance);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        initView();
        setListener();
        initData();
    }


    private void initView() {
        xRefreshView = findView(R.id.personal_center_refresh);
        user_name = findView(R.id.personal_center_user_name);
        balance = findView(R.id.personal_center_balance);
        time = findView(R.id.personal_center_time);
        exchange_order = findView(R.id.personal_center_exchange_order);
        single_query = findView(R.id.personal_center_single_query);
        recommen = findView(R.id.personal_center_recommen);
        feed_back = findView(R.id.personal_center_feed_back);
        valid_query = findView(R.id.personal_center_valid_query);
        business_login = findView(R.id.personal_center_business_login);
        login_out = findView(R.id.personal_center_login_out);
        // The three order, recharge and validity entries stay hidden until the current time passes
        // the end time stored in the string resource. Before that instant they are GONE; at or
        // before it the else branch applies, and strictly after it they show.
        long endTime = TimeUtil.stringToLong(getString(R.string.end_time));
        long currentTime = System.currentTimeMillis();
        Log.e("时间逻辑 endTime ",endTime + "  currentTime " + currentTime);
        if (currentTime > endTime){
            exchange_order.setVisibility(View.VISIBLE);
            single_query.setVisibility(View.VISIBLE);
            valid_query.setVisibility(View.VISIBLE);
        }else {
            exchange_order.setVisibility(View.GONE);
            single_query.setVisibility(View.GONE);
            valid_query.setVisibility(View.GONE);
        }
    }

    /**
     * One listener handles all eight views. The pay-style entries are wired even while hidden, but
     * a GONE view gets no taps.
     */
    private void setListener() {
        exchange_order.setOnClickListener(this);
        single_query.setOnClickListener(this);
        recommen.setOnClickListener(this);
        feed_back.setOnClickListener(this);
        time.setOnClickListener(this);
        valid_query.setOnClickListener(this);
        business_login.setOnClickListener(this);
        login_out.setOnClickListener(this);
    }

    /**
     * Data loading is left to the refresh view, which starts itself through auto refresh.
     */
    private void initData() {
        initRefresh();
    }

    @Override
    public void onClick(View view) {
        if (view == time){
             requestUserSign();
        }

        if (view == exchange_order) {
            Intent intent = new Intent(context, OrderActivity.class);
            startActivity(intent);
        }

        // The title extra replaces RechargeActivity's default heading.
        if (view == single_query) {
            Intent intent = new Intent(context, RechargeActivity.class);
            intent.putExtra("title", "卡密充值");
            startActivity(intent);

        }

        if (view == recommen) {
            // The referral text goes to the clipboard before the dialog opens. It is already there
            // if the user then jumps to the other app to paste it.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(UserDataCache.getSingle().getUserInfo().app.recommend_msg);
            promptDialog();
        }

        if (view == feed_back) {
            startActivity(new Intent(context, FeedBackActivity.class));
        }

        if (view == valid_query) {
            showBalance(context);
        }

        if (view == business_login) {
            startActivity(new Intent(context, ManagerStoreLoginActivity.class));
        }

        if (view == login_out) {
            logout();
        }
    }


    private void initRefresh() {
        xRefreshView.setPullRefreshEnable(true);
        // Load-more is off, so only the pull-down refresh path is used.
        xRefreshView.setPullLoadEnable(false);
        // Auto refresh fires onRefresh as soon as the view is shown, so the labels are first
        // filled by the same handler path.
        xRefreshView.setAutoRefresh(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {

            @Override
            public void onRefresh() {
                // The labels are read from the cache once refreshData's answer, or its failure,
                // is in. The handler also ends the spinner at that point.
                UserDataCache.getSingle().refreshData(PersonalCenterActivity.this, () -> handler.sendEmptyMessage(1));
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }

            @Override
            public void onRelease(float direction) {
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }
        });
    }



    /**
     * LinphoneHelper.exit() runs before the session data is cleared.
     */
    private void logout() {

        LinphoneHelper.exit();
        UserDataCache.getSingle().clearAll();
        PreferenceUtils.clearPref(context);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the login
        // screen cannot return to this signed-out page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        // The web view cache is cleared after finish(), so logout also drops cached web content.
        WebViewActivity.clearWebViewCache();
    }


    private void promptDialog() {
        // A new dialog is built on every tap, and the field always points to the latest one.
        promptDialog = new CustomDialog(context, R.layout.dialog_prompt);
        promptDialog.setGravity(Gravity.CENTER);
        promptDialog.show();
        promptDialog.setOnItemClickListener(R.id.prompt_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.setOnItemClickListener(R.id.prompt_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the launch, so it closes even if the launch
                // fails.
                promptDialog.dismiss();
                try {
                    Intent intent = new Intent();
                    // The target is an explicit launcher component in another package. If that app
                    // is missing, startActivity throws ActivityNotFoundException, and the catch
                    // turns that into a toast.
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "无法跳转到微信，请检查您是否安装了微信！", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * All values come from the cached user info as of the last refresh. Nothing is fetched here.
     */
    private void showBalance(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is created first so the button listeners below can capture it and dismiss it.
        final AlertDialog alertDialog = builder.create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_balance_view, null);
        TextView tvAccount = view.findViewById(R.id.tvAccount);
        TextView tvBalance = view.findViewById(R.id.tvBalance);
        TextView tvGold = view.findViewById(R.id.tvGold);
        TextView tvVip = view.findViewById(R.id.tvVip);
        TextView tvTimeout = view.findViewById(R.id.tvTimeout);
        tvAccount.setText("账户：" + UserDataCache.getSingle().getAccount());
        tvBalance.setText("余额：" + UserDataCache.getSingle().getUserInfo().balance);
        tvGold.setText("金币:" + UserDataCache.getSingle().getUserInfo().point);
        // Only the exact string "1" shows "VIP". Any other value, including null, leaves the
        // privilege text empty.
        tvVip.setText("拥有特权：" + ("1".equals(UserDataCache.getSingle().getUserInfo().vip1) ? "VIP" : ""));
        tvTimeout.setText("有效期：" + UserDataCache.getSingle().getUserInfo().expdate);
        view.findViewById(R.id.btnRecharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No title extra is sent, so RechargeActivity shows its default heading.
                context.startActivity(new Intent(context, RechargeActivity.class));
                alertDialog.dismiss();
            }
        });
        // This button only closes the dialog.
        view.findViewById(R.id.btnGoldExchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // setView on the built dialog must come before show(), or the inflated layout is not
        // displayed.
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Sends the cached account and password for sign-in. The progress dialog is cancelled in the
     * callback on both the success and error paths.
     */
    private void requestUserSign() {
        showProgressDialog("请求数据中...");
        Map<String, String> map = new HashMap<>();
        map.put("username", UserDataCache.getSingle().getAccount());
        map.put("password", UserDataCache.getSingle().getPassword());
        HttpRequest.getSingle().post("need5/usersign", map, String.class, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> httpResult) {
                cancelProgressDialog();
                if (httpResult.errcode == 0){
                    ToastUtil.show(httpResult.errmsg);
                    // On success, the refresh reloads the cache, so the new balance reaches the
                    // labels through the handler.
                    if (xRefreshView != null){
                        xRefreshView.startRefresh();
                    }
                }else {
                    ToastUtil.show(httpResult.errmsg);
                }
            }
        });
    }
}
