/*
 * Renames a contact group on the XMPP roster of the application's shared connection. The old name
 * comes in as the "oldGroupName" extra and prefills the edit box. On save, the new group is
 * created and each entry of the old group is copied into it and then removed from the old one.
 * Three broadcasts then tell other screens to refresh, and the activity closes whether or not the
 * rename succeeded.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.ui.XmppUtil;

import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

public class ChangeGroupNameActivity extends BaseActivity implements View.OnClickListener{
	private ImageView shanchu;
	private Button baocun;
	private EditText genggai;
	private LinearLayout back_hzsqcx_button;
	private String oldGroupName, changeGroupName;
	private Roster roster;
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_group_name);
		Intent intent = getIntent();
		if(intent != null){
			oldGroupName = intent.getStringExtra("oldGroupName");
		}
		init();
	}
	
	/**
	 * Re-fetches the context and roster only when appContext is null; init has already set both,
	 * so this normally does nothing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(appContext == null){
			appContext = (AppContext) getApplication();
			roster = appContext.xmppConnection.getRoster();
		}		
	}
	
	private void init(){
		appContext = (AppContext) getApplication();
		roster = appContext.xmppConnection.getRoster();
		shanchu = (ImageView) findViewById(R.id.shanchu);
		shanchu.setOnClickListener(this);
		baocun = (Button) findViewById(R.id.baocun);
		baocun.setOnClickListener(this);
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);
		genggai = (EditText) findViewById(R.id.genggai);
		if(!TextUtils.isEmpty(oldGroupName)){
			genggai.setText(oldGroupName);
		}	
		genggai.requestFocus();
		// Puts the caret after the prefilled name so the user can edit from its end.
		genggai.setSelection(genggai.getText().length());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shanchu:
			genggai.setText("");
			break;		
		case R.id.baocun:
			changeGroupName = genggai.getText().toString().trim();
			if(TextUtils.isEmpty(changeGroupName)){
				ToastUtil.showLongToast(ChangeGroupNameActivity.this, "请输入组名！");
				break;
			}
			// Save ends silently, keeping the screen open, when the name equals either of the two
			// reserved group names (ignoring case) or when the context, connection or roster is
			// missing.
			if(TextUtils.isEmpty(changeGroupName) || appContext == null || appContext.xmppConnection == null
					 || roster == null || changeGroupName.equalsIgnoreCase("我的患者") 
					 || changeGroupName.equalsIgnoreCase("黑名单") || appContext == null 
					 || appContext.xmppConnection == null || appContext == null || appContext.xmppConnection == null
					 || roster == null){
				break;
			}
			List<RosterEntry> tempList = XmppUtil.getEntriesByGroup(roster, oldGroupName);
			// If the old group has no entries, nothing is created or moved and the screen stays
			// open.
			if(tempList.isEmpty() || appContext == null || appContext.xmppConnection == null){
				break;
			}		
			if(XmppUtil.addGroup(roster, changeGroupName)){
				// Each user is added to the new group before being removed from the old one. The
				// results of these two calls are not checked, so the success toast depends only on
				// addGroup.
				for(int i=0; i<tempList.size(); i++){
					XmppUtil.addUserToGroup(tempList.get(i).getUser(), changeGroupName, appContext.xmppConnection);
					XmppUtil.removeUserFromGroup(tempList.get(i).getUser(), oldGroupName, appContext.xmppConnection);
				}			
				ToastUtil.showLongToast(ChangeGroupNameActivity.this, "更改成功！");
				// Three separate actions are sent so each listening screen can reload its group or
				// contact data.
				sendBroadcast(new Intent("com.elrivia.yy.activity.SelectPacketActivity"));
	    		sendBroadcast(new Intent("constact_data_update"));
	    		sendBroadcast(new Intent("com.android.qq.news"));
			}else{
				ToastUtil.showLongToast(ChangeGroupNameActivity.this, "更改失败！");
			}
			finish();
			break;
			
		case R.id.back_hzsqcx_button:
			finish();
			break;

		default:
			break;
		}		
	}
}
