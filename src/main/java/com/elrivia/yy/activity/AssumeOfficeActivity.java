/*
 * Builds the screen titled for choosing an employing medical institution: it inflates the layout,
 * prepares a loading dialog that outside touches cannot cancel, shows the back image, sets the
 * title and routes clicks from the back icon, search box and city icon to one handler.
 */
package com.elrivia.yy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 就职医院
 *
 */
public class AssumeOfficeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout search_ll; // 搜索框
    private TextView current_city_tv;
    private ImageView to_select_city_img;
    private AppContext appContext;
    private LoadingDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assume_office);
        init();
    }

    private void init() {
        // The cast requires the application object to be an AppContext; any other Application
        // class makes it throw ClassCastException.
        appContext = (AppContext) getApplication();

        /**自定义加载dialog*/
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);

        // The back image is made visible, while the click listener goes on left_icon, a separate
        // view id.
        findViewById(R.id.back_img).setVisibility(View.VISIBLE);
        findViewById(R.id.left_icon).setOnClickListener(this);
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("就职医疗机构");

        search_ll = (LinearLayout) findViewById(R.id.search_ll);
        search_ll.setOnClickListener(this);

        current_city_tv = (TextView) findViewById(R.id.current_city_tv);

        to_select_city_img = (ImageView) findViewById(R.id.to_select_city_img);
        to_select_city_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only left_icon has an action, closing the screen; ids from the search box and city icon
        // fall to default and do nothing.
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                break;
            default:
                break;
        }
    }
}
