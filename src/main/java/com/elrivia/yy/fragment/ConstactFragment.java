/*
 * Shows the XMPP roster as an expandable list of groups and their members, then fills each member
 * in with profile data. findFriends reads the roster groups into listGroup and builds a
 * comma-joined id string. getPatientData fetches profiles for those ids on a worker thread.
 * mHandler then merges the profiles into the children, stores each matched contact through
 * ConstactDao, sorts the groups, refreshes the adapter and the title count, and sends a broadcast.
 * Reloads run one second after they are scheduled: after view creation, on resume or unhide while
 * the list is empty, and on each "constact_data_update" broadcast.
 */
package com.elrivia.yy.fragment;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.AddFriendActivity;
import com.elrivia.yy.activity.ChatActivity;
import com.elrivia.yy.activity.ConstactSearchActivity;
import com.elrivia.yy.activity.MainActivity;
import com.elrivia.yy.activity.MessagePersonDataActivity;
import com.elrivia.yy.activity.MyQrCodeActivity;
import com.elrivia.yy.activity.PacketPopDialogActivity;
import com.elrivia.yy.adapter.ConstactAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Child;
import com.elrivia.yy.bean.Constact;
import com.elrivia.yy.bean.Group;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.entity.PatientDataEntity;
import com.elrivia.yy.utils.DoubleClickExitHelper;
import com.elrivia.yy.view.IphoneTreeView;
import com.elrivia.yy.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

/**
 * 我的患者
 * 
 */
public class ConstactFragment extends Fragment implements View.OnClickListener {

    private View mBaseView;
    private EditText searchEdit;
    private TitleBarView mTitleBarView;
    private Context mContext;
    private AppContext appContext;
    private LinearLayout code_wdzs_button;
    private LinearLayout xiala;
    private ConstactAdapter mExpAdapter;
    private IphoneTreeView mIphoneTreeView;
    /**
     * Group tree shown by mExpAdapter; findFriends replaces it with a new list on each call, and
     * mHandler updates its children in place.
     */
    private List<Group> listGroup;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    /**
     * Local contact store, written by mHandler and read for the title count; it is created in
     * findView, so messages handled before then skip the title update.
     */
    private ConstactDao constactDao;
    /**
     * Registered on mContext in initReceiver and unregistered in onDestroy, so both calls rely on
     * the same mContext.
     */
    private BroadcastReceiver receiver;

    /**
     * mContext must be set before findView and initReceiver, which cast it to MainActivity and
     * register the receiver on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_constact_father, null);
        findView();
        initReceiver();
        return mBaseView;
    }

    /**
     * Lets the host supply the application early; findView and findFriends overwrite it from the
     * activity anyway.
     */
    public void setContext(Application application) {
        appContext = (AppContext) application;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only a fragment that is now shown checks for an empty list; hiding it leaves the data
        // untouched.
        if (isVisible()) {
            if (appContext == null) {
                appContext = (AppContext) ((MainActivity) mContext).getApplication();
            }
            // Reloads only when the adapter or the group list has nothing, so a filled list is not
            // fetched again on every unhide.
            if (mExpAdapter.isEmpty() || listGroup.isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findFriends();
                    }
                }, 1000);
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Binds the views and click handlers, builds the adapter over the current listGroup, opens the
     * contact store and schedules the first roster load one second later.
     */
    private void findView() {
        appContext = (AppContext) ((MainActivity) mContext).getApplication();
        mDoubleClickExitHelper = new DoubleClickExitHelper(getActivity());
        searchEdit = (EditText) mBaseView.findViewById(R.id.global_sreach_ed);
        code_wdzs_button = (LinearLayout) mBaseView.findViewById(R.id.title_message_button);
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.GONE, 0, View.GONE, 0, 0);
        mTitleBarView.setTitleText(R.string.constacts);
        xiala = (LinearLayout) mBaseView.findViewById(R.id.xiala);
        xiala.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        code_wdzs_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyQrCodeActivity.class);
                startActivity(intent);
            }
        });
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddFriendActivity.class);
                startActivity(intent);
            }
        });
        mIphoneTreeView = (IphoneTreeView) mBaseView.findViewById(R.id.iphone_tree_view);
        mIphoneTreeView.setGroupIndicator(null);
        mIphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // Ignores taps while the list is unset or empty, and still reports the click as
                // handled.
                if (listGroup == null || listGroup.isEmpty()) {
                    return true;
                }
                Intent intent;
                // Members of the group named "黑名单" open a profile page with inBlack true; members
                // of any other group open a chat with inBlack false.
                if (listGroup.get(groupPosition).getGroupName().equalsIgnoreCase("黑名单")) {
                    intent = new Intent(mContext, MessagePersonDataActivity.class);
                    intent.putExtra("id", listGroup.get(groupPosition).getChildList().get(childPosition).getUserId());
                    intent.putExtra("inBlack", true);
                } else {
                    intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("inBlack", false);
                }
                // Both targets receive the member's id, name and image url under the same keys.
                intent.putExtra("from", listGroup.get(groupPosition).getChildList().get(childPosition).getUserId());
                intent.putExtra("fromName", listGroup.get(groupPosition).getChildList().get(childPosition).getName());
                intent.putExtra("hurl", listGroup.get(groupPosition).getChildList().get(childPosition).getHandImgUrl());
                startActivity(intent);
                return true;
            }
        });
        // The adapter starts with whatever listGroup holds now; findFriends and mHandler later
        // hand it fresh data through notifyData.
        mExpAdapter = new ConstactAdapter(mContext, appContext, mIphoneTreeView, listGroup);
        mIphoneTreeView.setAdapter(mExpAdapter);

        constactDao = new ConstactDao(mContext);

        // The delay gives the XMPP connection time to come up; without a connection findFriends
        // leaves the list empty.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                findFriends();
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        // Same empty-list reload as onHiddenChanged, applied when the fragment resumes while
        // visible.
        if (isVisible()) {
            if (appContext == null) {
                appContext = (AppContext) ((MainActivity) mContext).getApplication();
            }
            if (mExpAdapter.isEmpty() || listGroup.isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findFriends();
                    }
                }, 1000);
            }
        }
        super.onResume();
    }

    /**
     * Rebuilds listGroup from the roster and returns it; the list stays empty when there is no
     * connection or when an exception is caught.
     */
    public List<Group> findFriends() {
        try {
            String ids = "";
            // A new list is created before the connection check, so a failed load replaces any
            // earlier groups with an empty list.
            listGroup = new ArrayList<Group>();
            appContext = (AppContext) ((MainActivity) mContext).getApplication();
            if (appContext != null && AppContext.xmppConnection != null && AppContext.xmppConnection.isConnected()) {
                Roster roster = AppContext.xmppConnection.getRoster();
                // Reloads the roster from the server before its groups are read.
                roster.reload();
                roster.addRosterListener(new RosterListener() {
                    @Override
                    public void entriesAdded(Collection<String> arg0) {
                        System.out.println("--------EE:entriesAdded");
                    }

                    @Override
                    public void entriesDeleted(Collection<String> arg0) {
                        System.out.println("--------EE:entriesDeleted");
                    }

                    @Override
                    public void entriesUpdated(Collection<String> arg0) {
                        System.out.println("--------EE:entriesUpdated");
                    }

                    @Override
                    public void presenceChanged(Presence arg0) {
                        System.out.println("--------EE:presenceChanged");
                    }
                });
                Collection<RosterGroup> groups = AppContext.xmppConnection.getRoster().getGroups();
                if (groups != null) {
                    for (RosterGroup group : groups) {
                        Group mygroup = new Group();
                        mygroup.setGroupName(group.getName());
                        Collection<RosterEntry> entries = group.getEntries();
                        List<Child> childList = new ArrayList<Child>();
                        for (RosterEntry entry : entries) {
                            Child child = new Child();
                            // Keeps only the part before "@": a user "12@host" becomes id "12".
                            child.setUserId(entry.getUser().split("@")[0]);
                            child.setName(entry.getName());
                            childList.add(child);
                            // Adds a comma only between ids, so entries "12@host" and "34@host"
                            // build "12,34" with no leading or trailing comma.
                            if (!ids.equals("")) {
                                ids += ",";
                            }
                            ids += entry.getUser().split("@")[0];
                        }
                        mygroup.setChildList(childList);
                        listGroup.add(mygroup);
                    }
                }
                // Shows the groups with roster names at once, before the profile data arrives.
                if (mExpAdapter != null) {
                    mExpAdapter.notifyData(listGroup);
                }
                // Starts the asynchronous profile fetch; its result reaches mHandler after
                // findFriends has already returned.
                getPatientData(ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listGroup;
    }

    /**
     * Created when the fragment is built, so handleMessage runs on that thread's looper; the views
     * can be updated here although the fetch runs elsewhere.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Only a successful fetch is handled; a failed one arrives with what -1 and falls
            // through to default.
            case 1:
                List<PatientDataEntity> p = (List<PatientDataEntity>) msg.obj;
                for (int i = 0; i < listGroup.size(); i++) {
                    Group group = listGroup.get(i);
                    for (int j = 0; j < group.getChildList().size(); j++) {
                        Child child = group.getChildList().get(j);
                        for (int a = 0; a < p.size(); a++) {
                            // Compares every child with every profile by user id; matched children
                            // take the profile's name, description and image url.
                            if (child.getUserId().equals(p.get(a).getUserId())) {
                                child.setName(p.get(a).getName());
                                child.setDesc(p.get(a).getDesc());
                                child.setUserId(p.get(a).getUserId());
                                child.setHandImgUrl(p.get(a).getHandImgUrl());

                                Constact constact = new Constact();
                                constact.setGroupName(group.getGroupName());
                                constact.setUid(child.getUserId());
                                constact.setDesc(child.getDesc());
                                constact.setHandImgUrl(child.getHandImgUrl());
                                constact.setUsername(child.getName());

                                // Inserts the contact when its uid is not stored yet, otherwise
                                // updates the stored row.
                                if (!constactDao.isContent(constact.getUid())) {
                                    constactDao.insertConstact(constact);
                                } else {
                                    constactDao.updateConstact(constact);
                                }
                            }
                        }
                    }
                }
                // Puts the "我的患者" group first before the adapter is refreshed.
                sort(listGroup);
                if (mTitleBarView != null && constactDao != null) {
                    // The count comes from every stored contact matched by an empty search key,
                    // not from the children in listGroup.
                    mTitleBarView.setText("我的患者(" + constactDao.searchAllConstact("").size() + ")");
                }
                if (mExpAdapter != null) {
                    mExpAdapter.notifyData(listGroup);
                }
                if (mContext != null) {
                    // Tells other receivers that the contact data has changed.
                    Intent intent = new Intent("com.android.qq.news");
                    mContext.sendBroadcast(intent);
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Runs getHandImgUrls off the calling thread and always sends one message, what 1 with the
     * list or what -1 on failure, to mHandler.
     */
    public void getPatientData(final String ids) {
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    List<PatientDataEntity> p = appContext.getHandImgUrls(mContext, ids);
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

    /**
     * Collections.sort is stable, so groups that are not "我的患者" keep their roster order.
     */
    private static void sort(List<Group> listGroup) {

        Collections.sort(listGroup, new Comparator<Group>() {
            public int compare(Group o1, Group o2) {

                // Example: for groups [A, 我的患者, B], comparing A with 我的患者 gives a false and b
                // true, so the result is 1 and 我的患者 moves ahead, giving [我的患者, A, B].
                boolean a = o1.getGroupName().equalsIgnoreCase("我的患者");
                boolean b = o2.getGroupName().equalsIgnoreCase("我的患者");
                if (a ^ b)// 如果不同：a b有一个为 true 另一个为false
                    return a ? -1 : 1;// 为 true 的一方排在前面
                // Two groups that are both or neither "我的患者" compare equal and keep their order.
                return 0;
            }
        });
    }

    /**
     * Dispatches by view id; the search field and the xiala layout are registered in findView.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.global_sreach_ed:
            intent = new Intent(mContext, ConstactSearchActivity.class);
            startActivity(intent);
            break;
        case R.id.code_my_patient_button:
            intent = new Intent(mContext, MyQrCodeActivity.class);
            startActivity(intent);
            break;
        case R.id.xiala:
            startActivity(new Intent(getActivity(), PacketPopDialogActivity.class));
            break;

        }
    }

    /**
     * The back key goes to DoubleClickExitHelper, which decides whether the press is consumed;
     * every other key returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
        } else {
            flag = false;
        }
        return flag;
    }

    // 初始化广播
    private void initReceiver() {
        // Each matching broadcast schedules a full roster reload one second later.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findFriends();
                    }
                }, 1000);
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("constact_data_update");
        mContext.registerReceiver(receiver, mFilter);
    }

    /**
     * Unregisters the receiver and drops pending messages on mHandler, so a late profile result
     * does not update the list after destruction.
     */
    @Override
    public void onDestroy() {
        if (null != mContext) {
            mContext.unregisterReceiver(receiver);
        }
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
