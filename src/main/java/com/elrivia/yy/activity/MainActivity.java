package com.elrivia.yy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppManager;
import com.elrivia.yy.fragment.ConstactFragment;
import com.elrivia.yy.fragment.MedicineFragment;
import com.elrivia.yy.fragment.NewsFragment;
import com.elrivia.yy.fragment.SettingFragment;

/**
 * 主界面：消息、患者、药典、我的助手四个页签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private final Fragment[] fragments = { new NewsFragment(), new ConstactFragment(), new MedicineFragment(),
			new SettingFragment() };
	private TextView[] tabs;
	private TextView user_unread_text;
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
		user_unread_text = (TextView) findViewById(R.id.user_unread_text);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_msgs), (TextView) findViewById(R.id.main_tab_constacts),
				(TextView) findViewById(R.id.main_tab_medicine), (TextView) findViewById(R.id.main_tab_setting) };
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			tabs[i].setOnClickListener(this);
			transaction.add(R.id.main_fragment_container, fragments[i]);
			if (i != current) {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
		tabs[current].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v && i != current) {
				getSupportFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[i]).commit();
				tabs[current].setSelected(false);
				tabs[i].setSelected(true);
				current = i;
			}
		}
	}

	/** 消息页签上的未读总数 */
	public void setUnreadCount(int total) {
		user_unread_text.setText(total > 99 ? "99+" : String.valueOf(total));
		user_unread_text.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragments[current] instanceof ConstactFragment) {
			return ((ConstactFragment) fragments[current]).onKeyDown(keyCode, event);
		}
		if (fragments[current] instanceof SettingFragment) {
			return ((SettingFragment) fragments[current]).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
