/*
 * Shows the chat server's roster by group with a tick box per patient and moves the ticked
 * patients into the group named by the "newGroupName" extra. findView shows the loading dialog
 * and, if the connection is up, waits one second before findFriends builds listGroup from the
 * roster groups, marks every entry false in isCheckedMap and passes the joined usernames to
 * getPatientData. That thread fetches signatures and avatar addresses and posts them to mHandler,
 * which merges them into the children by username and attaches SelectConstactAdapter sharing the
 * same map. On send, each ticked key is split into id, name and old group, and XmppUtil moves that
 * patient from the old group to the new one before broadcasts tell other screens to refresh.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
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
import com.elrivia.yy.ui.AlertDialog;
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

/**
 * 选择患者并移动至新分组
 */
public class SelectPacketActivity extends BaseActivity implements View.OnClickListener {
	private IphoneTreeView mIphoneTreeView;
	private SelectConstactAdapter mExpAdapter;
	/**
	 * Keys have the form "username,name,group"; the map is shared with the adapter, and the send
	 * button reads the adapter's copy back.
	 */
	private Map<String, Boolean> isCheckedMap;
	private TextView fasong;
	private CheckBox listview_check_all;
	private LoadingDialog loading;
	private AlertDialog alertDialog;
	private LinearLayout back_hzsqcx_button;
	private TextView title_text;
	private AppContext appContext;
	private List<Group> listGroup;
	private XMPPConnection conn;
	/**
	 * Set by findFriends; the send button later passes it to XmppUtil.addGroup.
	 */
	private org.jivesoftware.smack.Roster roster;
	/**
	 * Comes from the launching intent; if it is empty no patient is moved, but the screen still
	 * broadcasts and finishes when something is ticked.
	 */
	private String newGroupName;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
		public void handleMessage(Message m) {
            // The -1 case replaces obj with an empty list and falls into case 1, so the tree is
            // still built, only without the extra data.
            switch (m.what) {
			case -1:
				// A failed fetch shows the roster without signatures or avatars.
				m.obj = new ArrayList<PatientDataEntity>();
			case 1:
				List<PatientDataEntity> p = (List<PatientDataEntity>) m.obj;
				// Each child is compared with every fetched record, so a patient listed in two
				// groups gets the same signature and avatar in both.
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
				// With an empty roster the tree is hidden and mExpAdapter stays null, so
				// select-all redraws nothing and the send button does nothing.
				if (listGroup.size() > 0) {
					mExpAdapter = new SelectConstactAdapter(
							SelectPacketActivity.this, appContext, listGroup,
							mIphoneTreeView,isCheckedMap);
					mIphoneTreeView.setAdapter(mExpAdapter);
					if(loading.isShowing()){
						loading.dismiss();
					}
				} else {
					mIphoneTreeView.setVisibility(View.GONE);
					if(loading.isShowing()){
						loading.dismiss();
					}
				}
			// Case 1 falls through into default, which only breaks.
			default:
				break;
			}
        };
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_packet_patient);
		findView();
		Intent intent = getIntent();
		if(intent != null){
			newGroupName = intent.getStringExtra("newGroupName");
		}
	}

	private void findView() {
		loading = new LoadingDialog(this);
		loading.setLoadText("加载中...");
		loading.setCanceledOnTouchOutside(false);
		loading.show();
		// Created before the roster loads so the select-all listener always has a map to walk.
		isCheckedMap = new HashMap<String, Boolean>();	
		appContext = (AppContext) getApplication();
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_select_packet_button);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("添加患者至该组");
		fasong = (TextView) findViewById(R.id.fasong);
		back_hzsqcx_button.setOnClickListener(this);
		fasong.setOnClickListener(this);
		
		listview_check_all = (CheckBox) findViewById(R.id.listview_check_all);
		listview_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Changes only the keys already in the map, then each listed patient's tick, which
				// the rows are drawn from. Without a roster there is no adapter to redraw.
				Set<String> set = isCheckedMap.keySet();
				Iterator<String> iterator = set.iterator();
				if(isChecked){
					while (iterator.hasNext()) {
						String keyId = iterator.next();
						isCheckedMap.put(keyId, true);
					}
				}else{
					while (iterator.hasNext()) {
						String keyId = iterator.next();
						isCheckedMap.put(keyId, false);
					}
				}
				if (mExpAdapter != null) {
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
		// 设置item点击的监听器
		mIphoneTreeView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView arg0,
							View arg1, int arg2, int arg3, long arg4) {
						return true;
						
					}
				});
		if(appContext!=null){
			if(appContext.xmppConnection!=null){
				if(appContext.xmppConnection.isConnected()){
					// After a one-second delay, initData runs on the main thread, since this
					// Handler is created there.
					new Handler().postDelayed(new Runnable(){  
					    public void run() {  
					    	initData();
					   }  
					}, 1000);
				}
			}
			// When the connection is missing the dialog closes at once; otherwise mHandler closes
			// it after the fetch.
			if(appContext.xmppConnection==null || !appContext.xmppConnection.isConnected()){
				loading.dismiss(); // 未连接聊天服务器时没有好友可加载
			}
		}	 
	}
	
	/**
	 * 初始化数据
	 */
	void initData() {
		findFriends();
	}

	@Override
	public void onResume() {
		// Re-reads the application object if the field was cleared before the screen resumes.
		if(appContext==null){
			appContext = (AppContext) getApplication();
		}
		super.onResume();
	}
	
	/**
	 * 查找好友
	 */
	public void findFriends() {
		try {
			// Collects usernames joined by commas, e.g. "1001,1002", for the signature and avatar
			// fetch.
			String ids = "";
			// A new list is built on each call, so the groups are rebuilt from scratch.
			listGroup=new ArrayList<Group>();
			if(appContext!=null){
				if(appContext.xmppConnection!=null){
					if(appContext.xmppConnection.isConnected()){
						conn=appContext.xmppConnection;
						roster = conn.getRoster();
						Collection<RosterGroup> groups = roster.getGroups();
        				for (RosterGroup group : groups) {
        					Group mygroup = new Group();
        					mygroup.setGroupName(group.getName());
        					Collection<RosterEntry> entries = group.getEntries();
        					List<Child> childList = new ArrayList<Child>();
        					for (RosterEntry entry : entries) {
        						// Keeps the part of the address before "@", e.g. "1001@host"
        						// becomes "1001".
        						String userName = entry.getUser().split("@")[0];
        						String name = entry.getName().split(",")[0];
        						Child child = new Child();
        						child.setUsername(userName);
        						// The child keeps the full display name; only the map key uses the
        						// part before the first comma.
        						child.setName(entry.getName());
        						childList.add(child);
        						if(!ids.equals("")){
        							ids += ",";
        						}
        						ids += userName;
        						// The key is the JID local part, the display name up to its first comma
        						// and the group, as the adapter writes it, e.g. "1001,Zhang,我的患者".
        						isCheckedMap.put(userName+","+name+","+group.getName(), false);
        					}
        					mygroup.setChildList(childList);
        					listGroup.add(mygroup);
        				}
    					// Called once after every group is read, even with an empty roster, in
    					// which case ids stays empty.
    					getPatientData(ids);					
					}
				}		
			}		
		} catch (Exception e) {
			// Any error here is only logged.
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取用户签名及头像
	 * @param ids
	 */
	public void getPatientData(final String ids) {
		// Runs the fetch off the main thread; exactly one message is always posted to mHandler.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					List<PatientDataEntity> p = appContext.getHandImgUrls(SelectPacketActivity.this, ids);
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
	/**
	 * Overwritten for each ticked key in turn, so after the loop they hold the last patient
	 * processed.
	 */
	String uid="";
	String uname="";
	String uOldGroupName="";
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setAction("com.elrivia.yy.activity.SelectPacketActivity");
		switch (v.getId()) {
			case R.id.back_select_packet_button:
				finish();
				break;
			case R.id.fasong:
				if(listGroup != null && !listGroup.isEmpty()){
					if(mExpAdapter != null && !mExpAdapter.isEmpty()){
						// The adapter's map is read so that both row ticks and select-all count.
						isCheckedMap = mExpAdapter.isCheckedMap;
						boolean haveChecked = false;
						for (String key : isCheckedMap.keySet()){
							if(isCheckedMap.get(key)){
								// Only the first three parts are read, e.g. "1001,Zhang,我的患者"
								// gives id "1001", name "Zhang" and old group "我的患者".
								String[] n=key.split(",");
								uid=n[0];
								uname=n[1];
								uOldGroupName=n[2];
								haveChecked = true;								
								if (!TextUtils.isEmpty(newGroupName)
										&& !TextUtils.isEmpty(uOldGroupName)
										&& appContext!= null) {
									// The full address is rebuilt from the id and the connection's
									// service name, e.g. "1001@" plus the service name.
									XmppUtil.removeUserFromGroup(uid + "@" + appContext.xmppConnection.getServiceName(),
											uOldGroupName, 
											appContext.xmppConnection);
									// The new group is created before the patient is added; this
									// runs again for every ticked patient.
									XmppUtil.addGroup(roster, newGroupName);
									XmppUtil.addUserToGroup(uid + "@" + appContext.xmppConnection.getServiceName(),
											newGroupName, 
											appContext.xmppConnection);
								}
							}
						}
						// Three broadcasts tell listeners the roster changed, then the caller
						// receives RESULT_OK.
						if(haveChecked){
							sendBroadcast(intent);
							sendBroadcast(new Intent("constact_data_update"));
							sendBroadcast(new Intent("com.android.qq.news"));
							Intent intent_add = new Intent(this,AddPacketActivity.class);
							setResult(RESULT_OK,intent_add);
							finish();
						}else{
							// With nothing ticked, the alert asks the user to choose a patient and
							// the screen stays open.
							alertDialog = new AlertDialog(this);
							alertDialog.setAlertTitle("您还未选择患者，请选择!");
							alertDialog.setNoText("确定");
						}
					}
				}
				break;
			default:
				break;
		}
	}

}
