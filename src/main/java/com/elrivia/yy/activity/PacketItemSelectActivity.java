/*
 * Lets the user tick patients from the XMPP roster and move every ticked one into a chosen roster
 * group in one step. findView wires the views and shows the loading dialog. initData waits one
 * second, then findFriends builds a Group/Child tree from the live roster and seeds isCheckedMap
 * with one false entry per patient. getPatientData fetches extra patient fields on a worker thread
 * and posts them to mHandler, which merges them into the children on the main thread and attaches
 * the adapter. The send button reads the adapter's check map, moves each ticked user from the old
 * group to the picked one, broadcasts updates and returns result 22.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.SelectConstactAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Group;
import com.elrivia.yy.entity.PatientDataEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.XmppUtil;
import com.elrivia.yy.view.IphoneTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;

public class PacketItemSelectActivity extends BaseActivity implements View.OnClickListener {
	private IphoneTreeView mIphoneTreeView;
	private LinearLayout back_hzsqcx_button;
	private TextView title_text, fasong;
	private CheckBox listview_check_all;
	private XMPPConnection conn;
	private Roster roster;
	private List<Group> listGroup;
	private SelectConstactAdapter mExpAdapter;
	private Map<String, Boolean> isCheckedMap;
	private AppContext appContext;
	private LoadingDialog loading;
	/**
	 * Receives the worker thread's result on the main thread: what 1 carries the patient list in
	 * obj and what -1 marks a failed fetch; every branch dismisses the loading dialog if it is
	 * showing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1:
				List<PatientDataEntity> p = (List<PatientDataEntity>) m.obj;
				// A null or empty fetch returns here before any adapter is built, so the tree
				// stays empty and the send button's mExpAdapter check stays false.
				if (p == null || p.isEmpty()) {
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					return;
				}
				// Each roster child is compared with each fetched record by user name, so the work
				// is groups × children × records; a child with no match keeps only its roster
				// fields, and a later match overwrites an earlier one.
				for (int i = 0; i < listGroup.size(); i++) {
					Group group = listGroup.get(i);
					for (int j = 0; j < group.getChildList().size(); j++) {
						Child child = group.getChildList().get(j);
						for (int a = 0; a < p.size(); a++) {
							if (child.getUsername().equals(p.get(a).getUserId())) {
								child.setDesc(p.get(a).getDesc());
								child.setUserId(p.get(a).getUserId());
								child.setHandImgUrl(p.get(a).getHandImgUrl());
							}
						}
					}
				}

				if (listGroup.size() > 0) {
					// The adapter gets the same isCheckedMap that findFriends filled, so its keys
					// have the "userName,name,group" form that the send dialog splits.
					mExpAdapter = new SelectConstactAdapter(PacketItemSelectActivity.this, appContext, listGroup, mIphoneTreeView, isCheckedMap);
					mIphoneTreeView.setAdapter(mExpAdapter);

					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
				} else {
					// With no roster groups the tree is hidden rather than shown empty.
					mIphoneTreeView.setVisibility(View.GONE);
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
				}
				break;
			case -1:
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_packet_patient);
		findView();
	}

	@Override
	public void onResume() {
		// Restores the application handle before super.onResume; findView has already set it once
		// on create.
		if (appContext == null) {
			appContext = (AppContext) getApplication();
		}
		super.onResume();
	}

	private void findView() {
		// The map must exist before findFriends runs, because that method puts one key per patient
		// into it.
		isCheckedMap = new HashMap<String, Boolean>();
		appContext = (AppContext) getApplication();

		loading = new LoadingDialog(this);
		loading.setLoadText("加载中...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();

		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_select_packet_button);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("批量分组");
		fasong = (TextView) findViewById(R.id.fasong);
		back_hzsqcx_button.setOnClickListener(this);
		fasong.setOnClickListener(this);

		listview_check_all = (CheckBox) findViewById(R.id.listview_check_all);
		listview_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only keys already in the map are flipped, so using check-all before findFriends
				// has run changes nothing in the map.
				Set<String> set = isCheckedMap.keySet();
				Iterator<String> iterator = set.iterator();
				if (isChecked) {
					while (iterator.hasNext()) {
						String keyId = iterator.next();
						isCheckedMap.put(keyId, true);
					}
				} else {
					while (iterator.hasNext()) {
						String keyId = iterator.next();
						isCheckedMap.put(keyId, false);
					}
				}

				if (mExpAdapter != null) {
					// The rows are drawn from each patient's own tick.
					for (Group g : listGroup) {
						for (Child c : g.getChildList()) {
							c.isSelected = isChecked;
						}
					}
					mExpAdapter.notifyDataSetChanged();
				}
			}
		});

		mIphoneTreeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view1);
		mIphoneTreeView.setGroupIndicator(null);
		mIphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3, long arg4) {

				// Returning true consumes child clicks, so the tree skips its default handling for
				// them.
				return true;
			}
		});
		//获取患者信息
		if (appContext != null) {
			initData();
		} else {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		}
	}

	/**
	 * Defers findFriends by one second through a Handler created on the main thread; the loading
	 * dialog shown in findView stays up meanwhile.
	 */
	void initData() {
		//更新通讯录数据
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findFriends();
			}
		}, 1000);
	}

	/**
	 * Scratch fields overwritten for each ticked key in the send dialog; after the loop they hold
	 * only the last patient moved.
	 */
	String uid = "";
	String uname = "";
	String uOldGroupName = "";

	/* 更新好友列表(即通讯录) */
	public void findFriends() {
		try {
			String ids = "";
			// A fresh list is built on each call, so calling again replaces the tree instead of
			// adding to it.
			listGroup = new ArrayList<Group>();
			// Without a connected XMPP session nothing is loaded and only the dialog is closed.
			if (appContext != null && appContext.xmppConnection != null && appContext.xmppConnection.isConnected()) {
				conn = appContext.xmppConnection;
				roster = conn.getRoster();
				Collection<RosterGroup> groups = roster.getGroups();
				for (RosterGroup group : groups) {
					Group mygroup = new Group();
					// 获取该好友分组的名字
					mygroup.setGroupName(group.getName());
					Collection<RosterEntry> entries = group.getEntries();
					List<Child> childList = new ArrayList<Child>();
					Iterator<RosterEntry> it = entries.iterator();
					while (it.hasNext()) {
						RosterEntry entry = it.next();
						// 获取到好友通讯录中的人的名字
						String userName = entry.getUser().split("@")[0];
						// The JID is cut at '@' for the user name, e.g. "p01@host" gives "p01";
						// the display name is cut at its first comma for the key, while setName
						// keeps the whole name.
						String name = entry.getName().split(",")[0];
						Child child = new Child();
						child.setUsername(userName);
						child.setName(entry.getName());
						childList.add(child);

						// Builds a comma-separated id list for the fetch, e.g. users p01 then p02
						// give "p01,p02".
						if (!ids.equals("")) {
							ids += ",";
						}
						ids += userName;

						// Every patient starts unchecked, keyed as "userName,name,group" like the adapter's keys.
						isCheckedMap.put(userName + "," + name + "," + group.getName(), false);
					}
					mygroup.setChildList(childList);
					listGroup.add(mygroup);
				}
				// The fetch starts only after every group is built, so the handler merges into a
				// complete tree.
				getPatientData(ids);
			} else if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		}
	}

	public void getPatientData(final String ids) {
		new Thread() {
			public void run() {
				// Any exception from the fetch becomes what -1; one message is sent on both
				// outcomes, so the handler can close the loading dialog either way.
				Message message = new Message();
				try {
					List<PatientDataEntity> p = appContext.getHandImgUrls(PacketItemSelectActivity.this, ids);
					message.obj = p;
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_select_packet_button:
			finish();
			break;
		case R.id.fasong:
			// Acts only once the adapter exists and has rows, and takes the adapter's isCheckedMap
			// as the record of which patients are ticked.
			if (listGroup != null && !listGroup.isEmpty() && mExpAdapter != null && !mExpAdapter.isEmpty()) {
				isCheckedMap = mExpAdapter.isCheckedMap;
				final List<String> nameList = new ArrayList<String>();

				for (int m = 0; m < listGroup.size(); m++) {
					nameList.add(listGroup.get(m).getGroupName());
				}
				// The default group name is put first when the roster has no group by that name,
				// so it is always offered as a target.
				if (!nameList.contains("我的患者")) {
					nameList.add(0, "我的患者");
				}
				String[] items = new String[nameList.size()];
				for (int i = 0; i < nameList.size(); i++) {
					items[i] = nameList.get(i);
				}

				AlertDialog.Builder bd = new AlertDialog.Builder(this);
				bd.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String newGroupName = nameList.get(which);
						for (String key : isCheckedMap.keySet()) {
							if (isCheckedMap.get(key)) {
								// Each true key is split back into its three parts, e.g.
								// "p01,nameA,groupA" gives uid p01, uname nameA and old group
								// groupA.
								String[] n = key.split(",");
								uid = n[0];
								uname = n[1];
								uOldGroupName = n[2];
								// 移动好友
								if (!TextUtils.isEmpty(newGroupName) && !TextUtils.isEmpty(uOldGroupName) && appContext != null) {
									// The move is remove from the old group, addGroup for the new
									// name, then add to the new group, each with the full JID
									// rebuilt from uid and the connection's service name.
									XmppUtil.removeUserFromGroup(uid + "@" + appContext.xmppConnection.getServiceName(), uOldGroupName, appContext.xmppConnection);
									XmppUtil.addGroup(roster, newGroupName);
									XmppUtil.addUserToGroup(uid + "@" + appContext.xmppConnection.getServiceName(), newGroupName, appContext.xmppConnection);
								}
							}
						}
						// The first action is the one PacketManageActivity listens for to reload
						// its groups, and result 22 makes that caller finish as well.
						sendBroadcast(new Intent("com.elrivia.yy.activity.SelectPacketActivity"));
						sendBroadcast(new Intent("constact_data_update"));
						sendBroadcast(new Intent("com.android.qq.news"));
						PacketItemSelectActivity.this.setResult(22);
						finish();
					}
				});
				bd.show();
			}
			break;
		}
	}
}
