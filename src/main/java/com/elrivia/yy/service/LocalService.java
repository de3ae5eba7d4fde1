/*
 * Keeps the XMPP session alive in the background. onCreate schedules a repeating alarm that
 * restarts this same service about every three seconds. Each resulting onStartCommand reloads the
 * username, code and mac from preferences and logs in again on a new thread. A successful login
 * publishes the connection to AppContext, enables automatic delivery receipts and swaps in fresh
 * connection and chat listeners, so they do not pile up across repeated runs. Both the static
 * instance and the binder hand out this running service.
 */
package com.elrivia.yy.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.listener.CheckConnectionListener;
import com.elrivia.yy.listener.MsgListener;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.XmppConnectionManager;

import java.util.Timer;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

//定时服务，判断是否断掉连接
public class LocalService extends Service {

	private int logintime = 1500;
	private Timer tExit;

	private CheckConnectionListener checkConnectionListener;
	private ChatManagerListener mChatManagerListener;
	/**
	 * Set in both onCreate and onStartCommand; it stays null until the system has created the
	 * service, so getInstance callers must handle null.
	 */
	private static LocalService mInstance = null;
	private NotificationManager mNotificationManager;
	private XmppConnectionManager mXmppConnectionManager;
	private AppContext appContext;
	private String mUserName;
	
	AlarmManager mAlarmManager = null;
	PendingIntent mPendingIntent = null;
	private String mac;
	private String mCode;
	
	public LocalService() {}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate(){
		Intent it = new Intent(this.getApplicationContext(),LocalService.class);
		mAlarmManager = (AlarmManager) this.
				getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent targets this service itself, so each alarm firing re-delivers
		// onStartCommand to the running service instead of creating a second one.
		mPendingIntent = PendingIntent.getService(this,0,it,Intent.FLAG_ACTIVITY_NEW_TASK);
		// The first firing comes 3000 ms from now; with RTC the alarm does not wake a sleeping
		// device, and inexact repeating lets the system shift the 3000 ms interval.
		long time = System.currentTimeMillis() + 1000 * 3;
		// 每3秒重新拉起本服务
		mAlarmManager.setInexactRepeating(AlarmManager.RTC,
				time, 1000 * 3, mPendingIntent);	
		mInstance = this;
		super.onCreate();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mInstance = this;
		// Credentials are re-read on every start, so values saved after the service began are
		// picked up on the next alarm tick.
		mUserName = PreferencesUtils.getSharePreStr(this, "username");
		mCode = PreferencesUtils.getSharePreStr(this, "sure_code");
		mac = PreferencesUtils.getSharePreStr(this,"mac");
		Log.e("test","调用了:"+" LocalService "+"  onStartCommand"+" ~~~~~~~~");
		mNotificationManager = (NotificationManager) 
				getSystemService(Context.NOTIFICATION_SERVICE);
		mXmppConnectionManager = XmppConnectionManager.getInstance();
		
		// Login runs off the main thread because connecting and authenticating block on the
		// network.
		initXMPPTask();
		return START_STICKY;
	}

	
	public static LocalService getInstance() {
		return mInstance;
	}
	
	public void initXMPPTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loginXMPP();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	void loginXMPP(){
		try {
			// Only mCode is read again here; mUserName and mac keep the values read in
			// onStartCommand.
			mCode = PreferencesUtils.getSharePreStr(this, "sure_code");
			// Any missing credential ends the attempt without logging in, and the literal string
			// "null" is treated like an empty code.
			if(mXmppConnectionManager == null || 
					TextUtils.isEmpty(mUserName) || 
					TextUtils.isEmpty(mCode) || mCode.equals("null") || 
					TextUtils.isEmpty(mac)){
				return ;
			}
			appContext = (AppContext)getApplication();
			mXMPPConnection = mXmppConnectionManager.init();
			// Removing the previous listener before adding a new one keeps a single
			// CheckConnectionListener attached, although this code runs on every alarm tick.
			if(mXMPPConnection.isConnected()){
				if(checkConnectionListener != null){
					mXMPPConnection.removeConnectionListener(checkConnectionListener);
				}
				checkConnectionListener = new CheckConnectionListener(LocalService.this);
				mXMPPConnection.addConnectionListener(checkConnectionListener);
			}
			// The password is the code in parentheses followed by the mac, e.g. code 1234 and mac
			// ab:cd give "(1234)ab:cd". When the code equals "sure" in any letter case, the mac
			// alone is sent. Empty codes never reach this point because of the earlier return.
			if(TextUtils.isEmpty(mCode) || !mCode.equalsIgnoreCase("sure")){
				mXMPPConnection.login(mUserName, "("+mCode+")"+mac);
			}else{
				mXMPPConnection.login(mUserName, mac);
			} 
			
			// Only an authenticated connection is published; a login exception skips this block
			// and is printed by the outer catch.
			if(mXMPPConnection.isAuthenticated()){
				AppContext.xmppConnection = mXMPPConnection;
				DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(mXMPPConnection);
				dm.enableAutoReceipts();
				ChatManager chatmanager = mXMPPConnection.getChatManager();
				if(mChatManagerListener != null){
					chatmanager.removeChatListener(mChatManagerListener);
				}
				// Each chat created on this connection, local or remote, gets its own MsgListener,
				// which is handed mNotificationManager.
				mChatManagerListener = new ChatManagerListener() {
					@Override
					public void chatCreated(Chat chat, boolean createdLocally) {
						chat.addMessageListener(new MsgListener(LocalService.this, 
								mNotificationManager));
					}
				};
				chatmanager.addChatListener(mChatManagerListener);
				Log.e("LocalService","LocalService --- 登录成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onDestroy() {
		try {
			// Only the manager reference is dropped; the connection, its listeners and the
			// repeating alarm are left as they are.
			if(mXmppConnectionManager != null){
				mXmppConnectionManager = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public XMPPConnection mXMPPConnection;
	private final IBinder binder = new MyBinder();
	public class MyBinder extends Binder {
		public LocalService getService() {
			return LocalService.this;
		}
	}
	
	static {
		// Loading the class by name runs its static initialization once, when LocalService itself
		// is first loaded.
		try {
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
