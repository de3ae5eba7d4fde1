/*
 * Builds a checkable tree of roster groups and their entries, leaving out 黑名单, and returns the
 * checked patients to the caller. Selection is kept in two places: each Child has an isSelected
 * flag, and isCheckedMap, which the adapter also receives, holds one key per group membership. The
 * send button collects distinct ids from the checked keys into the comma-separated uid and uname
 * extras.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.SelectConstactAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Group;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.view.IphoneTreeView;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群发：选择患者（按分组勾选），返回 uid 与 uname（逗号分隔）
 */
public class SelectPacketPatientActivity extends BaseActivity implements View.OnClickListener {
	private List<Group> listGroup = new ArrayList<Group>();
	/**
	 * Keys are id, first name part and group joined by commas, such as p1,Ann,GroupA. A patient in
	 * two groups has two keys.
	 */
	private Map<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
	private SelectConstactAdapter mExpAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_packet_patient);
		((TextView) findViewById(R.id.title_text)).setText("选择患者");
		findViewById(R.id.back_select_packet_button).setOnClickListener(this);
		findViewById(R.id.fasong).setOnClickListener(this);
		// 黑名单中的患者不收群发
		if (AppContext.xmppConnection != null && AppContext.xmppConnection.isConnected()) {
			for (RosterGroup group : AppContext.xmppConnection.getRoster().getGroups()) {
				if (group.getName().equals("黑名单")) {
					continue;
				}
				Group mygroup = new Group();
				mygroup.setGroupName(group.getName());
				List<Child> childList = new ArrayList<Child>();
				for (RosterEntry entry : group.getEntries()) {
					Child child = new Child();
					// The id is the JID's local part, and an entry with no roster name falls back
					// to it, so the name is never null here.
					child.setUsername(entry.getUser().split("@")[0]);
					child.setName(entry.getName() == null ? child.getUsername() : entry.getName());
					childList.add(child);
					isCheckedMap.put(child.getUsername() + "," + child.getName().split(",")[0] + "," + group.getName(),
							false);
				}
				mygroup.setChildList(childList);
				listGroup.add(mygroup);
			}
		}
		IphoneTreeView tree = (IphoneTreeView) findViewById(R.id.iphone_tree_view1);
		tree.setGroupIndicator(null);
		mExpAdapter = new SelectConstactAdapter(this, (AppContext) getApplication(), listGroup, tree, isCheckedMap);
		tree.setAdapter(mExpAdapter);
		((CheckBox) findViewById(R.id.listview_check_all))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Select-all sets both the child flags and every map value, so the two
						// records stay in step.
						for (Group g : listGroup) {
							for (Child c : g.getChildList()) {
								c.isSelected = isChecked;
							}
						}
						for (String key : isCheckedMap.keySet()) {
							isCheckedMap.put(key, isChecked);
						}
						mExpAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_select_packet_button) {
			finish();
			return;
		}
		// 同一患者在多个分组中时只算一次
		List<String> uids = new ArrayList<String>();
		String uid = "", uname = "";
		// Only the first checked key met for each id is used, in HashMap order, and its name part
		// goes into uname. For example, checked keys p1,Ann,A and p2,Bo,B give uid p1,p2 and uname
		// Ann,Bo, in whatever order the map yields them.
		for (String key : isCheckedMap.keySet()) {
			String[] s = key.split(",");
			if (isCheckedMap.get(key) && !uids.contains(s[0])) {
				uids.add(s[0]);
				uid += (uid.equals("") ? "" : ",") + s[0];
				uname += (uname.equals("") ? "" : ",") + s[1];
			}
		}
		if (uids.isEmpty()) {
			ToastUtil.showShortToast(this, "您还未选择患者，请选择!");
			return;
		}
		Intent data = new Intent();
		data.putExtra("uid", uid);
		data.putExtra("uname", uname);
		setResult(RESULT_OK, data);
		finish();
	}
}
