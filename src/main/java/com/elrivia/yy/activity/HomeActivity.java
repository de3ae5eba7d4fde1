/*
 * Hosts three child activities as tabs of a TabHost and uses a RadioGroup as the tab bar. onCreate
 * binds the views, builds the tabs with the first one selected, then lets an optional "type"
 * intent extra pick a different starting tab. Each radio button maps to one tab tag, so checking a
 * button switches which hosted activity is shown.
 */
package com.elrivia.yy.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppManager;

/**
 * 底部选项卡
 */
public class HomeActivity extends TabActivity {
	private RadioGroup mTabButtonGroup;
	private RadioButton home_tab_yysh, home_tab_jrjz, home_tab_wdgzs;
	private TabHost mTabHost;
	/**
	 * These tags also serve as the tab indicator labels and as the only values of the "type" extra
	 * that view() acts on.
	 */
	public static final String TAB_YYSH = "YYSH_ACTIVITY";
	public static final String TAB_JRJZ = "JRJZ_ACTIVITY";
	public static final String TAB_WODE = "WODE_ACTIVITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_footer);
		findViewById();
		// initView must run before view(), because view() uses mTabHost, which is assigned in
		// initView.
		initView();
		view();
	}

	private void findViewById() {
		AppManager.getAppManager().addActivity(this);
		mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
		home_tab_yysh = (RadioButton) findViewById(R.id.home_tab_yysh);
		home_tab_jrjz = (RadioButton) findViewById(R.id.home_tab_jrjz);
		home_tab_wdgzs = (RadioButton) findViewById(R.id.home_tab_wdgzs);
	}

	@SuppressWarnings("static-access")
	private void view() {
		// A missing or unrecognized value leaves the YYSH tab that initView selected in place.
		String type = getIntent().getStringExtra("type");
		if (TAB_YYSH.equals(type)) {
			mTabHost.setCurrentTabByTag(TAB_YYSH);
			home_tab_yysh.setChecked(true);
		} else if (TAB_JRJZ.equals(type)) {
			mTabHost.setCurrentTabByTag(TAB_JRJZ);
			home_tab_jrjz.setChecked(true);
		} else if (TAB_WODE.equals(type)) {
			mTabHost.setCurrentTabByTag(TAB_WODE);
			home_tab_wdgzs.setChecked(true);
		}

	}

	private void initView() {

		mTabHost = getTabHost();
		Intent i_yysh = new Intent(HomeActivity.this, MyMessageActivity.class);

		Intent i_jrjz = new Intent(HomeActivity.this, MyPatientActivity.class);
		// TabHost 只能放 Activity，“我的”页用个人中心 PersonalActivity
		Intent i_wode = new Intent(HomeActivity.this, PersonalActivity.class);

		mTabHost.addTab(mTabHost.newTabSpec(TAB_YYSH)
				.setIndicator(TAB_YYSH).setContent(i_yysh));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_JRJZ)
				.setIndicator(TAB_JRJZ).setContent(i_jrjz));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_WODE)
				.setIndicator(TAB_WODE).setContent(i_wode));

		mTabHost.setCurrentTabByTag(TAB_YYSH);

		// This button is checked before the listener is attached, so the call does not go through
		// onCheckedChanged.
		home_tab_yysh.setChecked(true);

		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.home_tab_yysh:
					mTabHost.setCurrentTabByTag(TAB_YYSH);
					break;
				case R.id.home_tab_jrjz:
					mTabHost.setCurrentTabByTag(TAB_JRJZ);
					break;
				case R.id.home_tab_wdgzs:
					mTabHost.setCurrentTabByTag(TAB_WODE);
					break;
				}
			}
		});

	}

}
