/*
 * Lets the user pick roster contacts and returns their IDs and names to the caller as comma-joined
 * strings. onCreate reads the extras, and findView builds the loading dialog, the select-all box
 * and the tree view. After a one-second delay, findFriends turns the XMPP roster groups into
 * Group/Child lists and seeds isCheckedMap with a false entry per contact. getPatientData then
 * fetches profile data on a worker thread and hands it to mHandler, which merges it into the
 * children on the main thread and attaches the adapter. The send button reads the adapter's check
 * map and returns the checked contacts with RESULT_OK.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.SelectConstactAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Group;
import com.elrivia.yy.entity.PatientDataEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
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

public class ChatRelaySelectPacketActivity extends BaseActivity implements View.OnClickListener{

	private LoadingDialog loading;
	private LinearLayout back_hzsqcx_button;
	private AlertDialog alertDialog;
	private SelectConstactAdapter mExpAdapter;
	private IphoneTreeView mIphoneTreeView;
	/**
	 * Keys are "userName,displayName" and values are checked states. The same map is given to the
	 * adapter, and on send it is replaced by the adapter's own map.
	 */
	private Map<String, Boolean> isCheckedMap;
	private List<Group> listGroup;
	private CheckBox listview_check_all;
	private EditText searchEdit;
	private TextView fasong;
	private String msg_content,msg_type;
	private AppContext appContext;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<PatientDataEntity> patients = (List<PatientDataEntity>) msg.obj;
				// Compares every child with every patient, so cost grows with groups × children ×
				// patients; if several patients share a userId, the last one in the list wins.
				for (int i = 0; i < listGroup.size(); i++) {
					Group group = listGroup.get(i);
					for (int j = 0; j < group.getChildList().size(); j++) {
						Child child = group.getChildList().get(j);
						for (int k = 0; k < patients.size(); k++) {
							if (child.getUsername().equals(
									patients.get(k).getUserId())) {
								child.setDesc(patients.get(k).getDesc());
								child.setUserId(patients.get(k).getUserId());
								child.setHandImgUrl(patients.get(k)
										.getHandImgUrl());
							}
						}
					}
				}
				// The adapter is attached only when at least one roster group was read; otherwise
				// the tree is hidden.
				if (listGroup.size() > 0) {
					mExpAdapter = new SelectConstactAdapter(
							ChatRelaySelectPacketActivity.this, appContext,
							listGroup, mIphoneTreeView,isCheckedMap);
					mIphoneTreeView.setAdapter(mExpAdapter);
				} else {
					mIphoneTreeView.setVisibility(View.GONE);
				}
				if (loading.isShowing()) {
					loading.dismiss();
				}
				break;
			default:
				if (loading.isShowing()) {
					loading.dismiss();
				}
				break;
			}
		}
	};
	/**
	 * Passed back unchanged in the result intent under the same key it arrived with.
	 */
	int chat_postion;
	/**
	 * uid and uname are built as comma-joined lists in onClick; an empty value means no leading
	 * comma is added before the first item.
	 */
	String uid ="";
	String uname = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_relay_select_packet);
		if(getIntent() != null){
			// Falls back to 0 when the caller gives no position.
			chat_postion = getIntent().getIntExtra("chat_postion", 0);
			msg_content = getIntent().getStringExtra("msg_content");
			msg_type= getIntent().getStringExtra("msg_type");
		}
		findView();
	}
	private void findView(){
		isCheckedMap = new HashMap<String, Boolean>();
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(ChatRelaySelectPacketActivity.this);
		loading.setLoadText("加载中...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		searchEdit = (EditText) findViewById(R.id.global_sreach_ed);
		searchEdit.setOnClickListener(this);
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_select_packet_button);
		fasong = (TextView) findViewById(R.id.fasong);
		back_hzsqcx_button.setOnClickListener(this);
		fasong.setOnClickListener(this);
		
		listview_check_all = (CheckBox) findViewById(R.id.listview_check_all);
		listview_check_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Overwriting values of existing keys is not a structural change, so this
						// iteration does not throw ConcurrentModificationException. Only contacts
						// already in the map are affected.
						Set<String> set = isCheckedMap.keySet();
						Iterator<String> it = set.iterator();
						// 全选
						if (arg1) {
							while (it.hasNext()) {
								String keyId = it.next();
								isCheckedMap.put(keyId, true);
							}
						}else {
							while (it.hasNext()) {
								String keyId = it.next();
								isCheckedMap.put(keyId, false);
							}
						}
						
						// Null until the patient data has arrived, so toggling before then only
						// updates the map.
						if (mExpAdapter != null) {
							mExpAdapter.notifyDataSetChanged();
						}
					}
				});

		mIphoneTreeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view1);
		mIphoneTreeView.setGroupIndicator(null);
		// Returning true consumes child clicks so the list's default handling never runs; checking
		// is driven by the map the adapter receives.
		mIphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				return true;
			}
		});
		// The roster is read only when a connection object exists, after a 1000 ms delay; without
		// one, the dialog closes and the list stays empty.
		if (appContext != null && appContext.xmppConnection != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			}, 1000);
		} else if (loading.isShowing()) {
			loading.dismiss();
		}
	}
	void initData() {
		findFriends();
	}
	@Override
	public void onResume() {
		if (appContext == null) {
			appContext = (AppContext) getApplication();
		}
		super.onResume();
	}
	public void findFriends() {
		try {
			String ids = "";
			// Rebuilt on every call so repeated loads do not duplicate groups.
			listGroup = new ArrayList<Group>();
			if (appContext != null && appContext.xmppConnection != null
					&& appContext.xmppConnection.isConnected()) {
				XMPPConnection conn = appContext.xmppConnection;
				Roster roster = conn.getRoster();
				Collection<RosterGroup> groups = roster.getGroups();
				Group group = null;
				List<Child> childList;
				String name = "";
				String userName = "";
				for (RosterGroup g : groups) {
					group = new Group();
					group.setGroupName(g.getName());
					Collection<RosterEntry> entries = g.getEntries();
					childList = new ArrayList<Child>();
					for (RosterEntry e : entries) {
						// For a user "alice@host" with roster name "Alice,extra", userName is
						// "alice", name is "Alice" and the key is "alice,Alice". A null roster
						// name falls back to userName. The child itself keeps the full, untrimmed
						// roster name.
						userName = e.getUser().split("@")[0];
						name = e.getName() != null ? e.getName().split(",")[0] : userName;
						// A contact listed in two roster groups gets one map key but two children,
						// so checking one checks both.
						isCheckedMap.put(userName+","+name, false);
						Child tempChild = new Child();
						tempChild.setUsername(userName);
						tempChild.setName(e.getName());
						childList.add(tempChild);
						// Builds the ID list for the profile lookup, e.g. "alice" then
						// "alice,bob".
						if (!ids.equals("")) {
							ids += ",";
						}
						ids += userName;
					}
					group.setChildList(childList);
					listGroup.add(group);
				}
				// Called even when ids is empty, so the handler still runs and closes the loading
				// dialog.
				getPatientData(ids);
			} else if (loading.isShowing()) {
				loading.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void getPatientData(final String ids) {
		new Thread() {
			public void run() {
				// what stays -1 on any failure, which routes the handler to its default branch.
				Message message = new Message();
				try {
					List<PatientDataEntity> p = appContext
							.getHandImgUrls(ChatRelaySelectPacketActivity.this, ids);
					message.obj = p;
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.back_select_packet_button:
			finish();
			break;
		//发送给患者
		case R.id.fasong:
			// Ignores the send tap until contacts have loaded and the adapter has rows.
			if(listGroup == null || listGroup.isEmpty() || mExpAdapter == null || mExpAdapter.isEmpty()){
				return;
			}
			// The adapter's map is read as the current selection state.
			isCheckedMap = mExpAdapter.isCheckedMap;
			boolean flag = false;
			Set<String> set = isCheckedMap.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				String keyId = it.next();
				if(isCheckedMap.get(keyId)){
					// With "alice,Alice" and "bob,Bob" checked, uid becomes "alice,bob" and uname
					// "Alice,Bob". The order follows HashMap iteration, not the list, but both
					// strings stay aligned position by position.
					String[] s = keyId.split(",");
					if(!uid.equals("")){
						uid += ",";
					}
					uid += s[0];
					if(!uname.equals("")){
						uname += ",";
					}
					uname += s[1];
					flag = true;
				}
			}
			if(flag){
				Intent intent = new Intent(ChatRelaySelectPacketActivity.this, ChatActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("uname", uname);
				intent.putExtra("chat_postion", chat_postion);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				// Built when nothing is checked; the activity stays open.
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle(("您还未选择患者，请选择!"));
				alertDialog.setNoText("确定");
			}
			break;
		//搜索
		case R.id.global_sreach_ed:
			// Forwards the message content and type to the search screen with from_relay set; this
			// activity stays on the back stack.
			Intent intentSearch = new Intent(this, ConstactSearchActivity.class);
			intentSearch.putExtra("msg_content_relay", msg_content);
			intentSearch.putExtra("msg_type_relay", msg_type);
			intentSearch.putExtra("from_relay", true);
			startActivity(intentSearch);
			break;
		}
	}
}
