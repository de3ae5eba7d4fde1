/*
 * Shows the wallet's total and available amounts, fetched with walletInfo. The withdrawal button
 * asks isBindingIdCardNO for a binding state, then opens either WithdrawalActivity or
 * WithdrawSettingActivity, passing the available amount. Both requests run on background threads
 * and post to one handler, which tells them apart by what: 1 for wallet data, 6 for the binding
 * state, -1 for an exception from either. The detail button opens IncomeAndExpenseActivity
 * directly.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.IsBindingEntity;
import com.elrivia.yy.entity.MyWalletEntity;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 我的钱包
 *
 */
public class MyWalletActivity extends BaseActivity implements OnClickListener {
    private TextView wallet_Total_tv, wallet_Balance_tv;
    private Button wallet_detailed_btn, wallet_binding_btn;
    private AppContext appContext;
    /**
     * Fixed at "1" and passed to walletInfo as the user type for the wallet request.
     */
    private String userType = "1";
    private LoadingDialog loading;
    /**
     * Holds getCanPrice from the last successful wallet load. It stays null until that load
     * succeeds, and it is the value handed to both withdrawal screens.
     */
    private String keyongjinqian;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        init();
        loadingData(userType);
    }

    private void init() {
        appContext = (AppContext) this.getApplication();
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.back_img).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_txt)).setText("我的钱包");
        wallet_Total_tv = (TextView) findViewById(R.id.wallet_Total_tv);
        wallet_Balance_tv = (TextView) findViewById(R.id.wallet_Balance_tv);
        wallet_detailed_btn = (Button) findViewById(R.id.wallet_detailed_btn);
        wallet_binding_btn = (Button) findViewById(R.id.wallet_binding_btn);
        wallet_detailed_btn.setOnClickListener(this);
        wallet_binding_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The buttons are matched by their view ids, read from the fields set in init.
        if (v.getId() == wallet_detailed_btn.getId()) {
            /**
             * 收支明细
             */
            Intent intent = new Intent(this, IncomeAndExpenseActivity.class);
            startActivity(intent);

        } else if (v.getId() == wallet_binding_btn.getId()) {
            /**
             * 提现设置
             */
            isBindingIdCardNO();
        } else if (v.getId() == R.id.left_icon) {
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // 我的钱包数据
                case 1:
                    // Case 1 dismisses the dialog without checking it, since loadingData always
                    // shows it before sending.
                    MyWalletEntity me = (MyWalletEntity) msg.obj;
                    // 取消进度框
                    loading.dismiss();
                    if (me != null) {
                        if ("0000".equals(me.getCode())) {
                            // Kept in the field so a later withdrawal click can forward the same
                            // amount that is displayed.
                            keyongjinqian = me.getCanPrice();
                            wallet_Balance_tv.setText(me.getCanPrice() + "元");
                            wallet_Total_tv.setText(me.getTotalPrice() + "元");

                        } else {
                            Toast.makeText(MyWalletActivity.this,
                                    me.getErrorMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyWalletActivity.this, "网络异常！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    // Checked before dismissing because case 6 and case -1 can follow requests
                    // made at different times.
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    if (null != msg.obj) {
                        IsBindingEntity isBindingEntity = (IsBindingEntity) msg.obj;
                        if ("0000".equals(isBindingEntity.getCode())) {
                            String state = isBindingEntity.getState();
                            // A state of "1" opens the withdrawal screen and "0" opens the
                            // withdrawal settings. Any other state, or a code other than "0000",
                            // closes the dialog with nothing else shown.
                            if (state.equals("1")) {// 已绑定
                                Intent intent = new Intent(
                                        MyWalletActivity.this,
                                        WithdrawalActivity.class);
                                intent.putExtra("keyongjinqian", keyongjinqian);
                                startActivity(intent);
                            } else if (state.equals("0")) {// 未绑定
                                Intent withdraw_intent = new Intent(
                                        MyWalletActivity.this,
                                        WithdrawSettingActivity.class);
                                withdraw_intent.putExtra("keyongjinqian", keyongjinqian);
                                startActivity(withdraw_intent);
                            }
                        }
                    } else {
                        Toast.makeText(MyWalletActivity.this,
                                getResources().getString(R.string.no_request_error),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Either request can end here. The exception in obj is not read; only a generic
                // toast is shown.
                case -1:
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    Toast.makeText(MyWalletActivity.this, "系统异常！", Toast.LENGTH_SHORT).show();
                    break;

            }
        }

        ;
    };


    /**
     * 加载我的钱包数据
     */
    public void loadingData(final String userType) {

        loading.show();
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    // The reply goes in obj with what 1, which routes it to the wallet-data branch
                    // of the handler.
                    message.obj = appContext.walletInfo(MyWalletActivity.this, userType);
                    message.what = 1;
                } catch (Exception e) {
                    message.obj = e;
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }
    public void isBindingIdCardNO() {
        loading.show();
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    message.obj = appContext
                            .isBindingIdCardNO(MyWalletActivity.this);
                    // A what of 6 keeps the binding reply apart from the wallet reply, since both
                    // share this handler.
                    message.what = 6;
                } catch (Exception e) {
                    message.obj = e;
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }

}
