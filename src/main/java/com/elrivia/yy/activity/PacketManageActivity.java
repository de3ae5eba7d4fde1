/*
 * Shows the roster's groups in a list and lets the user add groups, open the patient-move screen,
 * and delete groups. init reads the groups from the live XMPP roster into groupList and hands them
 * with editMode to PacketManageAdapter; two buttons rebuild the adapter with editMode 1 or 0.
 * deleteGroup moves a group's members into the default group, then re-reads the groups and
 * refreshes the adapter. A receiver for the move screen's broadcast reloads groupList the same
 * way, and a result code of 22 from a child screen closes this one too.
 */
package com.elrivia.yy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.PacketManageAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.XmppUtil;

import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;

public class PacketManageActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout back_hzsqcx_button;
	private LinearLayout tianjia;
	private TextView shanchuanniu;
	private TextView wancheng;
	private ListView liebiao;
	private PacketManageAdapter adapter;
	private AppContext appContext;
	private Roster roster;
	private UpdateReceiver mUpdateReceiver;
	private List<RosterGroup> groupList;
	private LinearLayout shanchufenzu;
	/**
	 * Set to 1 by the shanchufenzu button and back to 0 by wancheng or deleteGroup; every adapter
	 * built or refreshed here receives the current value.
	 */
	private int editMode = 0;
	private TextView move_text;
	private AlertDialog alertDialog;
	private String groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet_manage);
		init();
		registerReceiver();
	}

	private void init() {
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);
		tianjia = (LinearLayout) findViewById(R.id.tianjia);
		tianjia.setOnClickListener(this);
		
		shanchuanniu=(TextView) findViewById(R.id.shanchuanniu);
		move_text=(TextView) findViewById(R.id.move_text);
		move_text.setOnClickListener(this);
		wancheng=(TextView) findViewById(R.id.wancheng);
		wancheng.setOnClickListener(this);
		
		liebiao = (ListView) findViewById(R.id.liebiao);
		
		appContext = (AppContext) getApplication();
		// With no connected session roster and groupList stay null, and the adapter is built with
		// a null list.
		if (appContext != null && appContext.xmppConnection != null
				&& appContext.xmppConnection.isConnected()) {
			roster = appContext.xmppConnection.getRoster();
			
			if (roster != null){
				groupList = XmppUtil.getGroups(roster);
			}
		}
		adapter = new PacketManageAdapter(this, groupList, editMode);
		liebiao.setAdapter(adapter);
		
		liebiao.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				alertDialog = new AlertDialog(PacketManageActivity.this,"您确认要删除该分组吗？");
				alertDialog.setNoText("取消");
				alertDialog.setOkText("确认");
				alertDialog.setClickListenerNo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row position is fixed at long-press time, and the name is read from
						// groupList as it stands when OK is pressed.
						deleteGroup(groupList, groupList.get(position).getName());
						alertDialog.dismiss();
					}
				});
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (appContext == null) {
			appContext = (AppContext) getApplication();
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_hzsqcx_button:
			finish();
			break;
		case R.id.tianjia:
			Intent intent = new Intent(this, AddPacketActivity.class);
			// Both child screens use request code 0; onActivityResult looks only at the result
			// code.
			startActivityForResult(intent, 0);
			break;
		case R.id.shanchufenzu:
			editMode = 1;
			shanchuanniu.setVisibility(View.GONE);
			wancheng.setVisibility(View.VISIBLE);
			adapter = new PacketManageAdapter(this, groupList, editMode);
			liebiao.setAdapter(adapter);
			break;
		case R.id.move_text :
			Intent intentSelect = new Intent(this, PacketItemSelectActivity.class);
			startActivityForResult(intentSelect,0);
			break;
		case R.id.wancheng:
			editMode = 0;
			shanchuanniu.setVisibility(View.VISIBLE);
			wancheng.setVisibility(View.GONE);
			adapter = new PacketManageAdapter(this, groupList, editMode);
			liebiao.setAdapter(adapter);
			break;
		default:
			break;
		}
	}

	/**
	 *删除组
	 */
	public void deleteGroup(List<RosterGroup> list, String zuming) {
		// Stores the passed list and name in fields and resets editMode to 0, so the refreshed
		// adapter leaves edit mode.
		groupList = list;
		groupName = zuming;
		editMode = 0;
		// The default group is refused, compared case-insensitively; any other name gets the
		// deleted toast before the roster work below.
		if (groupName.equalsIgnoreCase("我的患者")) {
			Toast.makeText(this, "我的患者为默认分组，不能删除！", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this,
					"已删除该分组：" + groupName, Toast.LENGTH_SHORT)
					.show();
			// 删除自定义分组前，查寻该分组是否存在用户，如果存在则将用户移动到"我的患者"分组
			if (appContext != null && appContext.xmppConnection != null
					&& appContext.xmppConnection.isConnected() && roster != null) {
				// The members are listed once before any move, then each is removed from the group
				// and added to the default group by its full JID.
				List<RosterEntry> tempList = XmppUtil.getEntriesByGroup(roster, groupName);
				if (!tempList.isEmpty()) {
					for (int i = 0; i < tempList.size(); i++) {
						XmppUtil.removeUserFromGroup(tempList.get(i).getUser(),
								groupName, appContext.xmppConnection);
						XmppUtil.addUserToGroup(tempList.get(i).getUser(),
								"我的患者", appContext.xmppConnection);
					}
				}
				// Other screens are told to reload first; this screen then re-reads groups from
				// the roster and passes them with editMode to the adapter.
				sendBroadcast(new Intent("constact_data_update"));
				groupList = XmppUtil.getGroups(roster);
				adapter.notifyData(groupList, editMode);
			}
		}
	}
	
	/**
	 * 获取回调值 0默认情况无确定的回调值 22为从移动患者跳转回来点击确定返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 22, which PacketItemSelectActivity sets after a move, closes this screen;
		// any other result leaves it open.
		switch (resultCode) {
		case 22:
			finish();
			break;
		}
	}
	
	/**
	 * Listens for the action PacketItemSelectActivity broadcasts after moving patients; onDestroy
	 * unregisters it.
	 */
	private void registerReceiver() {
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrivia.yy.activity.SelectPacketActivity");
		registerReceiver(mUpdateReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		// The null check covers a destroy that happens before registerReceiver has run.
		if (mUpdateReceiver != null) {
			this.unregisterReceiver(mUpdateReceiver);
		}
		super.onDestroy();
	}
	
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.elrivia.yy.activity.SelectPacketActivity")) {
				// Re-reads groups from the roster saved by init and passes the current editMode,
				// so the rebuilt rows keep the present mode.
				groupList = XmppUtil.getGroups(roster);
				adapter.notifyData(groupList, editMode);
			}
		}
	}
}
