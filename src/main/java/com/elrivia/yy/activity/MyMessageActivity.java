/*
 * Lists four hard-coded sample messages; tapping any row opens the chat screen, the header button
 * opens the QR-code screen, and back is routed through a double-press exit helper. onCreate must
 * build the list before init, because init hands the list field to the adapter.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.MyMessageAdapter;
import com.elrivia.yy.entity.MyMessage;
import com.elrivia.yy.utils.DoubleClickExitHelper;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout code_my_message_button;

    private DoubleClickExitHelper mDoubleClickExitHelper;
    private ListView listView;
    private MyMessageAdapter adapter;
    private List<MyMessage> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // 测试方法
        getMymessageList();
        init();
    }

    private void init() {
        listView = (ListView) findViewById(R.id.my_message_lv);
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);
        adapter = new MyMessageAdapter(this, list);
        listView.setAdapter(adapter);

        code_my_message_button = (LinearLayout) findViewById(R.id.code_my_message_button);

        code_my_message_button.setOnClickListener(this);

        // 设置列表项的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Every row opens the same chat screen; neither position nor id is passed along.
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(MyMessageActivity.this, ChatPagesActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // This activity is the listener only for the header button, so an id comparison is enough.
        if (v.getId() == code_my_message_button.getId()) {
            Intent mIntent = new Intent(this, MyQrCodeActivity.class);
            startActivity(mIntent);
        }
    }

    /**
     * Back is delegated to the helper and its return value returned unchanged; other keys get
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 测试方法
    public List<MyMessage> getMymessageList() {
        // Replaces the field on each call as well as returning it. The four entries have ids "1",
        // "2", "12" and "13" and share one text and time.
        list = new ArrayList<MyMessage>();
        MyMessage msg = new MyMessage();
        msg.setId("1");
        msg.setName("张三");
        msg.setRecord("医生我病情最近不见好转！");
        msg.setDateTime("09:50");
        MyMessage msg1 = new MyMessage();
        msg1.setId("2");
        msg1.setName("张三1");
        msg1.setRecord("医生我病情最近不见好转！");
        msg1.setDateTime("09:50");
        MyMessage msg2 = new MyMessage();
        msg2.setId("12");
        msg2.setName("张三2");
        msg2.setRecord("医生我病情最近不见好转！");
        msg2.setDateTime("09:50");
        MyMessage msg3 = new MyMessage();
        msg3.setId("13");
        msg3.setName("张三3");
        msg3.setRecord("医生我病情最近不见好转！");
        msg3.setDateTime("09:50");
        list.add(msg);
        list.add(msg1);
        list.add(msg2);
        list.add(msg3);
        return list;
    }

}
