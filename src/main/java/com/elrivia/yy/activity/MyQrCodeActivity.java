/*
 * Fetches the doctor's business card on a background thread with AppContext.getBusinessCard. The
 * handler then shows the doctor's name and loads the card image into the ImageView through the
 * app's image loader. The loading dialog is shown before the request and dismissed by the handler,
 * which shows a toast on any failure. The explanation line under the code is styled in three
 * spans.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MyNameCardEntity;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 我的二维码名片
 *
 */
public class MyQrCodeActivity extends BaseActivity implements OnClickListener {
    private TextView name, explain_txt;
    private ImageView erweima;
    private AppContext appContext;
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        init();
        myNameCard();
    }

    private void init() {
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.back_img).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_txt)).setText("我的二维码名片");
        appContext = (AppContext) this.getApplication();
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);
        name = (TextView) findViewById(R.id.name);
        erweima = (ImageView) findViewById(R.id.erweima);
        explain_txt = (TextView) findViewById(R.id.explain_txt);
        // The span offsets index this 11-character text: 0–6 and 8–11 use qr_code_comment, and 6–8
        // uses rank_score_red. The offsets must be changed together with the text.
        SpannableString ss = new SpannableString("邀请患者好友微信扫一扫");
        ss.setSpan(new TextAppearanceSpan(this, R.style.qr_code_comment), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.rank_score_red), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TextAppearanceSpan(this, R.style.qr_code_comment), 8, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        explain_txt.setText(ss);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_icon) {
            finish();
        }

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // obj is cast before what is checked. When the request throws, obj is never set, so me
            // is null and the network-error toast is shown.
            MyNameCardEntity me = (MyNameCardEntity) msg.obj;
            // 取消进度框
            loading.dismiss();
            if (me != null) {
                switch (msg.what) {
                    case 1:
                        // 显示医生姓名和名片二维码
                        if ("0000".equals(me.getCode())) {

                            name.setText(me.getDoctorName());
                            // The image loader fetches getCardImgUrl and sets it on erweima, so
                            // the picture can appear after the name.
                            appContext.getImageLoader().displayImage(me.getCardImgUrl(),
                                    erweima);
                        } else {
                            Toast.makeText(MyQrCodeActivity.this, me.getErrorMsg(),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case -1:
                        Toast.makeText(MyQrCodeActivity.this, me.getErrorMsg(),
                                Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(MyQrCodeActivity.this, "系统异常！请稍候再试！",
                                Toast.LENGTH_LONG).show();
                        break;
                }
            } else {
                Toast.makeText(MyQrCodeActivity.this, "网络异常！", Toast.LENGTH_LONG)
                        .show();
            }
        }

        ;
    };

    public void myNameCard() {

        loading.show();
        new Thread() {
            public void run() {
                // On success the entity goes in obj with what 1. On an exception only what is set,
                // to -1.
                Message message = new Message();
                try {
                    message.obj = appContext
                            .getBusinessCard(MyQrCodeActivity.this);
                    message.what = 1;
                } catch (Exception e) {
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }

}
