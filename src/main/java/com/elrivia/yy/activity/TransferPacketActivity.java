/*
 * Lets the user move one contact, whose id arrives as the "id" extra, from its current XMPP roster
 * group to another. initData reads every group from the connection held in AppContext, collects
 * the group names for the list and notes which group holds the contact. Tapping a name asks for
 * confirmation, and confirming updates the roster and the local contact table, broadcasts the
 * change and closes the screen. Creating a new group is handed to AddPacketSaveActivity, and a
 * RESULT_OK from it closes this screen as well.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.TransferPacketAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Constact;
import com.elrivia.yy.bean.Group;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.ui.XmppUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 转移的分组
 */
public class TransferPacketActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_hzsqcx_button;
	private LinearLayout tianjia;
	private TransferPacketAdapter adapter;
	private ConstactDao constactDao;
	private AlertDialog alertDialog;
	private AppContext appContext;
	private Roster roster;

	/**
	 * Filled in initData with one Group per roster group, each holding its members as Child
	 * objects. Only listGroupName feeds the adapter.
	 */
	private List<Group> listGroup;

	private ListView liebiao;

	private XMPPConnection conn;

	private String uid;

	private ArrayList<String> listGroupName = new ArrayList<String>();

	/**
	 * Name of the group that holds uid, set in initData. It stays null if no group holds the
	 * contact, and then the confirm action returns early.
	 */
	private String oldGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_packet);
		if (getIntent() != null) {
			uid = getIntent().getStringExtra("id");
		}
		init();
	}

	@Override
	public void onResume() {
		if (appContext == null)
			appContext = (AppContext) getApplication();
		super.onResume();
	}

	private void init() {
		appContext = (AppContext) getApplication();

		constactDao = new ConstactDao(this);
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);

		tianjia = (LinearLayout) findViewById(R.id.tianjia);// 添加
		tianjia.setOnClickListener(this);

		liebiao = (ListView) findViewById(R.id.liebiao);
		liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
				// The position indexes listGroupName directly, the same list the adapter was built
				// with.
				final String newGroupName = listGroupName.get(postion);
				adapter.setData(listGroupName, newGroupName);
				alertDialog = new AlertDialog(TransferPacketActivity.this, "确定将该患者移动到分组: " + newGroupName + "？");
				alertDialog.setNoText("取消");
				alertDialog.setOkText("确认");
				alertDialog.setClickListenerNo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel hands the original group name back to the adapter.
						adapter.setData(listGroupName, oldGroupName);
						alertDialog.dismiss();
					}
				});
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Returns without acting when any name or the connection is missing, for
						// example when initData never ran because there was no connection.
						if (TextUtils.isEmpty(newGroupName) || TextUtils.isEmpty(uid)
								|| TextUtils.isEmpty(oldGroupName) || conn == null)
							return;

						// Picking the current group changes nothing on the server but still
						// reports success and closes the screen.
						if (newGroupName.equalsIgnoreCase(oldGroupName))
							ToastUtil.showShortToast(TransferPacketActivity.this, "已移动到分组：" + newGroupName);
						else {
							// The full user address is uid, then "@", then the connection's
							// service name. The user is added to the new group before being
							// removed from the old one.
							XmppUtil.addUserToGroup(uid + "@" + conn.getServiceName(), newGroupName, conn);
							XmppUtil.removeUserFromGroup(uid + "@" + conn.getServiceName(), oldGroupName, conn);
							ToastUtil.showShortToast(TransferPacketActivity.this, "已移动到分组：" + newGroupName);
							Constact con = new Constact();
							con.setUid(uid);
							con.setGroupName(newGroupName);
							constactDao.updateConstact(con);
							sendBroadcast(new Intent("constact_data_update"));
							sendBroadcast(new Intent("com.android.qq.news"));
						}

						alertDialog.dismiss();
						finish();
					}
				});

			}
		});

		adapter = new TransferPacketAdapter(this, listGroupName);
		liebiao.setAdapter(adapter);

		// initData is posted to the main thread's queue, so it runs after init returns. Without a
		// connection the group list stays empty.
		if (AppContext.xmppConnection != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			});
		} else
			appContext = (AppContext) getApplication();
	}

	public void initData() {
		try {
			listGroup = new ArrayList<Group>();
			conn = AppContext.xmppConnection;
			roster = conn.getRoster();
			Collection<RosterGroup> groups = roster.getGroups();

			for (RosterGroup group : groups) {
				Group mygroup = new Group();
				mygroup.setGroupName(group.getName());
				listGroupName.add(group.getName());
				Collection<RosterEntry> entries = group.getEntries();
				List<Child> childList = new ArrayList<Child>();

				for (RosterEntry entry : entries) {
					// Roster users are full addresses. Only the part before the first "@" is kept
					// and later compared with uid, ignoring case.
					String userName = entry.getUser().split("@")[0];
					Child child = new Child();
					child.setUsername(userName);
					child.setName(entry.getName());
					childList.add(child);

					if (child.getUsername().equalsIgnoreCase(uid)) {
						oldGroupName = group.getName();
					}
				}
				mygroup.setChildList(childList);
				listGroup.add(mygroup);

			}

			// Hands all collected names and the current group to the adapter once every group has
			// been read.
			adapter.setData(listGroupName, oldGroupName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == back_hzsqcx_button.getId())// 返回
			finish();
		else if (v.getId() == R.id.tianjia) {// 添加分组
			Intent intent = new Intent(this, AddPacketSaveActivity.class);// 新建一个意图对象，并且制定这个意图从哪里跳到哪里去
			intent.putExtra("transfer_uid", uid);
			intent.putExtra("transfer_oldGroupName", oldGroupName);
			// Passes uid and the current group name as extras under request code 80.
			startActivityForResult(intent, 80);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK, whatever the request code, also closes this screen.
		if (resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
