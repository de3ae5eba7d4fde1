/*
 * Shows prescription orders under three tabs, each a title and underline pair that swaps an
 * OrderFragment into one container. The first tab is highlighted, and its fragment is shown, when
 * the screen is created. On each tab click, setColor resets all three tabs to their plain colours,
 * the clicked tab is recoloured, and its fragment replaces the current one.
 */
package com.elrivia.yy.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.fragment.OrderFragment;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 处方订单页面
 */

public class PrescriptionOrderActivity extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout paid_rl, need_pay_rl, all_rl;
    /**
     * title and bottom_line are parallel: index 0 is the paid tab, 1 the need-pay tab and 2 the
     * all tab.
     */
    private TextView[] title = new TextView[3];
    private View[] bottom_line = new View[3];
    private LoadingDialog loading;
    private AppContext appContext;
    private OrderFragment paid_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_order);
        init();
    }

    private void init() {
        loading = new LoadingDialog(this);
        appContext = (AppContext) getApplication();
        loading.setLoadText("加载中...");
        loading.setCanceledOnTouchOutside(false);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.back_img).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_txt)).setText("用药订单");
        paid_rl = (RelativeLayout) findViewById(R.id.paid_rl);
        need_pay_rl = (RelativeLayout) findViewById(R.id.need_pay_rl);
        all_rl = (RelativeLayout) findViewById(R.id.all_rl);
        title[0] = (TextView) findViewById(R.id.paid_tv);
        title[1] = (TextView) findViewById(R.id.need_pay_tv);
        title[2] = (TextView) findViewById(R.id.all_tv);
        title[0].setTextColor(getResources().getColor(R.color.dull_red));
        bottom_line[0] = findViewById(R.id.paid_line);
        bottom_line[1] = findViewById(R.id.need_pay_line);
        bottom_line[2] = findViewById(R.id.all_line);
        bottom_line[0].setBackgroundColor(getResources().getColor(R.color.dull_red));

        paid_rl.setOnClickListener(this);
        need_pay_rl.setOnClickListener(this);
        all_rl.setOnClickListener(this);
        // The paid tab's fragment is created once and kept, so returning to that tab reuses the
        // same instance.
        paid_fragment = new OrderFragment("1");
        // Replace rather than add, so the container only ever holds the selected tab's fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_containor,paid_fragment).commit();
    }

    /**
     * Resets every tab to its unselected colours; each click handler calls this before
     * highlighting its own tab, so only one tab stays red.
     */
    private void setColor() {
        for (int i = 0; i < title.length; i++) {
            title[i].setTextColor(getResources().getColor(R.color.comment_text_color));
            bottom_line[i].setBackgroundColor(getResources().getColor(R.color.bg_color));
        }
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.paid_rl:
                setColor();
                title[0].setTextColor(getResources().getColor(R.color.dull_red));
                bottom_line[0].setBackgroundColor(getResources().getColor(R.color.dull_red));
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_containor,paid_fragment).commit();
                break;
            case R.id.need_pay_rl:
                setColor();
                title[1].setTextColor(getResources().getColor(R.color.dull_red));
                bottom_line[1].setBackgroundColor(getResources().getColor(R.color.dull_red));
                // The need-pay and all tabs build a new fragment on every click, passing "2" and
                // "3"; the paid tab passes "1".
                OrderFragment pay_fragment = new OrderFragment("2");
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_containor,pay_fragment).commit();
                break;
            case R.id.all_rl:
                setColor();
                title[2].setTextColor(getResources().getColor(R.color.dull_red));
                bottom_line[2].setBackgroundColor(getResources().getColor(R.color.dull_red));
                OrderFragment all_fragment = new OrderFragment("3");
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_containor,all_fragment).commit();
                break;
            case R.id.left_icon:
                finish();
                break;
        }
    }
}
