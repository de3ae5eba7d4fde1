/*
 * Shows an expandable list with two groups of hard-coded contacts, plus a dropdown panel that the
 * "xiala" item opens. All clicks go through one onClick switch on view id. The panel is hidden by
 * an unconsumed touch, by back, or before leaving for group management or mass messaging.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.MyPatientExpandableAdapter;
import com.elrivia.yy.bean.SelectPacketPatientChildBean;
import com.elrivia.yy.bean.SelectPacketPatientGroupBean;
import com.elrivia.yy.utils.DoubleClickExitHelper;

import java.util.ArrayList;
import java.util.List;

public class MyPatientActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout code_my_patient_button;
    private DoubleClickExitHelper mDoubleClickExitHelper;

    private ExpandableListView expandableListView_one;
    private List<SelectPacketPatientGroupBean> grouplist;
    private List<SelectPacketPatientChildBean> childlist;
    private List<SelectPacketPatientChildBean> childlist1;
    private SelectPacketPatientGroupBean groupBean1;
    private SelectPacketPatientGroupBean groupBean2;
    private SelectPacketPatientChildBean childBean1;
    private SelectPacketPatientChildBean childBean2;

    private LinearLayout xiala;
    private RelativeLayout duihuakuang;
    private LinearLayout fenzu_layout;
    private LinearLayout qunfa_layout;
    /**
     * Reused by the group-management and mass-message branches.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_patient);
        init();
    }
    private void init() {
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);

        code_my_patient_button = (LinearLayout) findViewById(R.id.code_my_patient_button);
        code_my_patient_button.setOnClickListener(this);

        xiala = (LinearLayout) findViewById(R.id.xiala);
        xiala.setOnClickListener(this);
        duihuakuang = (RelativeLayout) findViewById(R.id.duihuakuang);

        fenzu_layout = (LinearLayout) findViewById(R.id.fenzu_layout);
        fenzu_layout.setOnClickListener(this);

        qunfa_layout = (LinearLayout) findViewById(R.id.qunfa_layout);
        qunfa_layout.setOnClickListener(this);

        // 初始化控件
        expandableListView_one = (ExpandableListView) findViewById(R.id.expandableListView);
        // 初始化数据
        childlist = new ArrayList<SelectPacketPatientChildBean>();
        // 子集1
        childBean1 = new SelectPacketPatientChildBean();
        childBean1.setName("王五");
        childlist.add(childBean1);
        // 子集2
        childBean2 = new SelectPacketPatientChildBean();
        childBean2.setName("猩猩");
        childlist.add(childBean2);

        // 子集
        childlist1 = new ArrayList<SelectPacketPatientChildBean>();
        // 子集3
        childBean1 = new SelectPacketPatientChildBean();
        childBean1.setName("猴子");
        childlist1.add(childBean1);
        // 子集4
        childBean2 = new SelectPacketPatientChildBean();
        childBean2.setName("赵六");
        childlist1.add(childBean2);

        // 总集
        grouplist = new ArrayList<SelectPacketPatientGroupBean>();
        // 测试的父集数据1
        groupBean1 = new SelectPacketPatientGroupBean();
        groupBean1.setName("我的患者");
        // Each group carries its child list, so the adapter needs only the group list.
        groupBean1.setList(childlist);
        grouplist.add(groupBean1);
        // 测试的父集数据2
        groupBean2 = new SelectPacketPatientGroupBean();
        groupBean2.setName("联系人");
        groupBean2.setList(childlist1);
        grouplist.add(groupBean2);

        MyPatientExpandableAdapter adapter1 = new MyPatientExpandableAdapter(this, grouplist);
        expandableListView_one.setAdapter(adapter1);
    }
    /**
     * touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no view consumed, so tapping outside any control
        // closes the panel before the default handling.
        duihuakuang.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.code_my_patient_button:
            Intent mIntent = new Intent(this, MyQrCodeActivity.class);
            startActivity(mIntent);
            break;
        case R.id.xiala:
            duihuakuang.setVisibility(View.VISIBLE);
            break;
        case R.id.fenzu_layout:
            // The panel is hidden before starting the next screen so it is closed when the user
            // returns.
            duihuakuang.setVisibility(View.GONE);
            intent = new Intent(this, PacketManageActivity.class);
            startActivity(intent);
            break;
        case R.id.qunfa_layout:
            duihuakuang.setVisibility(View.GONE);
            intent = new Intent(this, MassMessageActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes the panel first, whether or not the helper then exits.
            duihuakuang.setVisibility(View.GONE);
            flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
