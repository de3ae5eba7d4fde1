/*
 * Collects a name for a new patient group, passes it to SelectPacketActivity, and reports success
 * to its own caller. An empty name brings up an alert, while the reserved names 我的患者 and 黑名单 are
 * dropped with no message. When the next screen returns RESULT_OK, this screen sets result code 22
 * and closes.
 */
package com.elrivia.yy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elrivia.yy.R;
import com.elrivia.yy.ui.AlertDialog;

/*
 * 新建分组名称
 */
public class AddPacketActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout back_hzsqcx_button;
    private EditText zuming;
    private Button xiayibu;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_packet);
        init();
    }

    private void init() {
        back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
        back_hzsqcx_button.setOnClickListener(this);
        zuming = (EditText) findViewById(R.id.zuming);
        xiayibu = (Button) findViewById(R.id.xiayibu);
        xiayibu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_hzsqcx_button:
                finish();
                break;
            case R.id.xiayibu:
                // The input is trimmed, so a name made only of spaces counts as empty.
                String newGroupName = zuming.getText().toString().trim();
                if (!TextUtils.isEmpty(newGroupName)) {
                    Intent intent = new Intent(this, SelectPacketActivity.class);
                    if (!TextUtils.isEmpty(newGroupName)) {
                        intent.putExtra("newGroupName", zuming.getText().toString().trim());
                        // Either reserved name returns before startActivityForResult, so the user
                        // stays on this screen even though the extra was already put.
                        if (newGroupName.equalsIgnoreCase("我的患者")
                                || newGroupName.equalsIgnoreCase("黑名单")) {
                            return;
                        }
                    }
                    startActivityForResult(intent, 0);
                } else {
                    alertDialog = new AlertDialog(this);
                    alertDialog.setAlertTitle("请输入需要添加的组名!");
                    alertDialog.setNoText("确定");
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked; requestCode and data are ignored, and any result other than
        // RESULT_OK leaves this screen open.
        switch (resultCode) {
            case Activity.RESULT_OK:
                setResult(22);
                finish();
                break;
        }
    }
}
