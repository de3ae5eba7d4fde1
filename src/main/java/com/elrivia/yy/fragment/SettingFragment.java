/*
 * Shows the signed-in doctor's profile page, with rows that open other screens, and handles
 * log-out. onCreateView inflates the layout, wires the views in init, starts loadingData on a
 * worker thread whose result reaches the handler, which fills the views through view(), and then
 * registers a receiver for "update_headImg" broadcasts. doctorEntity is the shared state: the
 * handler, onActivityResult and the receiver write it, and onClick reads it for the profile editor
 * and the image preview. Confirming log-out sets isfinish, which onPause then uses to finish the
 * host activity.
 */
package com.elrivia.yy.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.AboutActivity;
import com.elrivia.yy.activity.AccountSettingActivity;
import com.elrivia.yy.activity.ChargeSettingActivity;
import com.elrivia.yy.activity.DoctorRankActivity;
import com.elrivia.yy.activity.InviteDoctorActivity;
import com.elrivia.yy.activity.MyPrescriptionsActivity;
import com.elrivia.yy.activity.MyQrCodeActivity;
import com.elrivia.yy.activity.MyWalletActivity;
import com.elrivia.yy.activity.PersonalDataActivity;
import com.elrivia.yy.activity.PrescriptionOrderActivity;
import com.elrivia.yy.activity.ScheduleSettingActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.entity.DoctorEntity;
import com.elrivia.yy.service.LocalService;
import com.elrivia.yy.service.MsfService;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.uistview.ImagePreviewActivity;
import com.elrivia.yy.utils.DoubleClickExitHelper;
import com.elrivia.yy.utils.LogUtils;

/**
 * 
 * @类描述：个人设置界面
 */
public class SettingFragment extends Fragment implements View.OnClickListener 
{
	public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";

	private View mBaseView;
	private FragmentActivity mContext;

	private DoubleClickExitHelper mDoubleClickExitHelper;
	private TextView title_txt;
	private LinearLayout code_wdzs_button;
	private ImageView two_dimensional_code_img;
	private RelativeLayout assistant_hzsqcx_button;
	private RelativeLayout assistant_ccdqsz_button;
	private RelativeLayout assistant_hzgl_button;
	private RelativeLayout assistant_zhsz_button;
	private RelativeLayout assistant_czdzgl_button;
	private RelativeLayout assistant_invit_buttom; 
	private LinearLayout user_info_ll;
	private ImageView round_dot;
	private RelativeLayout assistant_versions_upgrade;//关于

	private RelativeLayout prescription_order_rl;
	private TextView name;
	private TextView title;
	private TextView goodAt;
	private ImageView headImgUrl;
	private TextView p_name_iv;
	private LoadingDialog loading;
	private AppContext appContext;
	/**
	 * Set only in the log-out confirm listener; onPause reads it to decide whether to finish the
	 * host activity.
	 */
	private boolean isfinish=false;
	/**
	 * Registered on the host activity in initReceiver and unregistered in onDestroy, so its
	 * lifetime follows this fragment's create and destroy pair.
	 */
	private BroadcastReceiver receiver;//监听是跟换头像通知刷新Image
	/**
	 * 加载医生个人信息
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the looper of the thread that built this fragment and receives what loadingData
		// posted: what 1 carries the DoctorEntity result, what -1 the caught exception. The dialog
		// is dismissed first so it closes on both outcomes.
		public void handleMessage(android.os.Message msg) {
			if (loading != null && loading.isShowing())
				loading.dismiss();
			switch (msg.what) {
			case 1:
				doctorEntity = (DoctorEntity) msg.obj;
				loading.dismiss();
				if (doctorEntity != null) {
					// Only code "0000" fills the views; any other code shows the entity's own
					// error message instead.
					if ("0000".equals(doctorEntity.getCode())) {
						view(doctorEntity);
					} else {
						Toast.makeText(mContext, doctorEntity.getErrorMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null result shows the same generic error text as the exception case.
					Toast.makeText(getActivity(), getResources().getString(R.string.no_request_error), Toast.LENGTH_LONG).show();
				}
				break;
			case -1:
				Toast.makeText(getActivity(), getResources().getString(R.string.no_request_error), Toast.LENGTH_LONG).show(); 
				break;
			}
		}
	};
	private DoctorEntity doctorEntity;
	private AlertDialog alertDialog;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		mContext = getActivity();
		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		mBaseView = inflater.inflate(R.layout.activity_my_assistant, null);
		// init must run before loadingData, because loadingData shows the dialog created in init
		// and the handler writes to the views found there.
		init();
		loadingData();	
		initReceiver();
		return mBaseView;
	}

	private void init()
	{
		appContext=(AppContext)mContext.getApplication();
		loading = new LoadingDialog(mContext);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		mDoubleClickExitHelper = new DoubleClickExitHelper(mContext);
		code_wdzs_button = (LinearLayout) mBaseView.findViewById(R.id.left_icon);
		two_dimensional_code_img=(ImageView) mBaseView.findViewById(R.id.two_dimensional_code);
		two_dimensional_code_img.setVisibility(View.VISIBLE);
		title_txt=(TextView) mBaseView.findViewById(R.id.title_txt);
		title_txt.setText("我的助手");
		assistant_hzsqcx_button = (RelativeLayout) mBaseView.findViewById(R.id.assistant_hzsqcx_button);
		assistant_ccdqsz_button = (RelativeLayout) mBaseView.findViewById(R.id.assistant_ccdqsz_button);
		assistant_hzgl_button = (RelativeLayout) mBaseView.findViewById(R.id.assistant_hzgl_button);
		assistant_zhsz_button = (RelativeLayout) mBaseView.findViewById(R.id.assistant_zhsz_button);
		assistant_czdzgl_button = (RelativeLayout) mBaseView.findViewById(R.id.assistant_czdzgl_button);
		assistant_invit_buttom = (RelativeLayout) mBaseView.findViewById(R.id.assistant_invit_button); 
		user_info_ll=(LinearLayout) mBaseView.findViewById(R.id.user_info_ll);
		prescription_order_rl=(RelativeLayout)mBaseView.findViewById(R.id.prescription_order_rl);
		assistant_versions_upgrade =(RelativeLayout)mBaseView.findViewById(R.id.assistant_versions_upgrade); 
		name = (TextView) mBaseView.findViewById(R.id.doctor_name_tv);
		title = (TextView) mBaseView.findViewById(R.id.doctor_title_tv);
		goodAt = (TextView) mBaseView.findViewById(R.id.doctor_goodAt_tv);
		headImgUrl = (ImageView) mBaseView
				.findViewById(R.id.doctor_handleurl_iv);
		round_dot=(ImageView)mBaseView.findViewById(R.id.round_dot);
		// The same check runs again in onResume, so the badge also follows changes to the flag
		// made after creation.
		if(PreferencesUtils.getSharePreBoolean(mContext, "is_new"))//true 没有新版本 false 有新版本
		{
			round_dot.setVisibility(View.GONE);
		}else
		{
			round_dot.setVisibility(View.VISIBLE);
		}
		headImgUrl.setOnClickListener(this);
		p_name_iv = (TextView) mBaseView.findViewById(R.id.p_name_iv);
		// The log-out row is wired here without a field; onClick matches it by its resource id.
		mBaseView.findViewById(R.id.account_setting_exit).setOnClickListener(this);
		p_name_iv.setOnClickListener(this);
		code_wdzs_button
			.setOnClickListener(this);
		assistant_hzsqcx_button.setOnClickListener(this);
		assistant_ccdqsz_button.setOnClickListener(this);
		assistant_hzgl_button.setOnClickListener(this);
		assistant_zhsz_button.setOnClickListener(this);
		assistant_czdzgl_button.setOnClickListener(this);
		assistant_invit_buttom.setOnClickListener(this);
		user_info_ll.setOnClickListener(this);
		prescription_order_rl.setOnClickListener(this);
		assistant_versions_upgrade.setOnClickListener(this);
	}

	/**
	 * Fragment has no onKeyDown callback, so this runs only if the host activity calls it. Keys
	 * other than back return true; for back, the result comes from DoubleClickExitHelper.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 退出程序
			flag = this.mDoubleClickExitHelper.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view's id with each wired view in turn, and the first match wins.
		// Some branches compare with R.id constants directly because those views were found by the
		// same ids. An unmatched id shows the generic error toast.
		if (v.getId() == assistant_hzsqcx_button.getId()) {
			Intent intent = new Intent(mContext, ScheduleSettingActivity.class);
			mContext.startActivity(intent);
		} else if (v.getId() == assistant_ccdqsz_button.getId()) {
			Intent intent = new Intent(mContext, ChargeSettingActivity.class);
			mContext.startActivity(intent);
		} else if (v.getId() == assistant_hzgl_button.getId()) {
			Intent intent = new Intent(mContext, MyWalletActivity.class);
			mContext.startActivity(intent);
		} else if (v.getId() == assistant_zhsz_button.getId()) {// 账户设置
		
			Intent mIntent = new Intent(mContext,AccountSettingActivity.class);
			startActivity(mIntent);
			
		} else if (v.getId() == assistant_czdzgl_button.getId()) {// 处方单
			
			Intent mIntent = new Intent(mContext,MyPrescriptionsActivity.class);
			startActivity(mIntent);
		} else if (v.getId() == code_wdzs_button.getId()) {// 二维码
			Intent mIntent = new Intent(mContext,MyQrCodeActivity.class);
			startActivity(mIntent);
		} else if (v.getId() == user_info_ll.getId()) {
			// doctorEntity is null here if loading has not finished yet.
			Intent mIntent = new Intent(mContext,PersonalDataActivity.class);
			
			mIntent.putExtra("doctorEntity", doctorEntity);
			// Request code 0 routes the editor's result to onActivityResult, which replaces
			// doctorEntity with the returned copy and redraws.
			startActivityForResult(mIntent, 0);
		}else if (v.getId() == p_name_iv.getId()) { 
			Intent rank_intent=new Intent(mContext, DoctorRankActivity.class);
			// Request code 1: the returned "doctorRank" string replaces the level label in
			// onActivityResult.
			startActivityForResult(rank_intent, 1);
		}else if(v.getId()==headImgUrl.getId()){
			// There is nothing to preview until the profile has loaded.
			if (doctorEntity == null) {
				return;
			}
			String url = doctorEntity.getHandleUrl();
			String [] img = {url};
			// The preview gets a one-element array and opens at index 0.
			ImagePreviewActivity.showImagePrivew(mContext, 0, img);
		}else if(v.getId()==R.id.assistant_invit_button){
			Intent invite_intent=new Intent(mContext, InviteDoctorActivity.class);
			startActivity(invite_intent);
		}else if(v.getId()==R.id.prescription_order_rl){
			Intent order_intent=new Intent(mContext, PrescriptionOrderActivity.class);
			startActivity(order_intent);
		}else if(v.getId()==R.id.account_setting_exit){
			
			// Log-out happens only in the ok listener below; this branch changes no state by
			// itself.
			alertDialog = new AlertDialog(getActivity(),"您确定要退出登录！");
			alertDialog.setClickListenerOk(new View.OnClickListener() {//如果用户选择退出就清空登录数据
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// Set before the teardown so that the next onPause finishes the host activity.
					isfinish=true;
					
					
					//退出清除数据
					//1、PreferencesUtils里数据
					PreferencesUtils.clearSharePre(getActivity());	
				
					//清空好友信息
					ConstactDao dao=new ConstactDao(mContext);
					// Removes the stored contacts along with the cleared preferences.
					dao.deleteConstactTable();
					// Each service is stopped only when its static getInstance returns a non-null
					// reference.
					if(MsfService.getInstance()!=null){
						MsfService.getInstance().stopSelf();
					}
					if(LocalService.getInstance()!=null){
						LocalService.getInstance().stopSelf();
					}
					
					if(appContext!=null)
					{
						if(appContext.xmppConnection!=null) 
						{new Thread(new Runnable() {// 断开要走网络，不能在主线程
							@Override
							public void run() {
								appContext.xmppConnection.disconnect();
							}
						}).start(); }
						// Runs without waiting for the disconnect thread, so the two can overlap.
						appContext.reboot();
					}
					
				}
			});
			
		} else if (v.getId() == R.id.assistant_versions_upgrade) {
			Intent about_intent=new Intent(getActivity(),AboutActivity.class);
			getActivity().startActivity(about_intent);
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_request_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		// Any result other than RESULT_OK, such as leaving the child screen with back, keeps the
		// current data.
		if (resultCode == FragmentActivity.RESULT_OK) {
			if (requestCode == 0) {// upd数据
				
				// Request 0 expects a serialized DoctorEntity under "doctorEntity" in the extras.
				doctorEntity = (DoctorEntity) mIntent.getExtras().getSerializable("doctorEntity");
				view(doctorEntity);
			} else if (requestCode == 1) {
				
				LogUtils.LOG_D(SettingFragment.class,"更新等级  doctorRank="+mIntent.getStringExtra("doctorRank"));
				p_name_iv.setText(mIntent.getStringExtra("doctorRank"));
				
			}

		}
	}

	/**
	 * Copies the entity into the header views. It stores the avatar URL as the ImageView tag and
	 * in the app property "user.handleUrl", with an empty string when the URL is null. A null
	 * entity sets the tag to "-1" and shows an error toast.
	 */
	private void view(DoctorEntity entity) {
		if (entity != null) {
			name.setText(entity.getName());
			title.setText(entity.getTitle() == null ? "您还没有职称" : entity
					.getTitle());
			goodAt.setText("擅长：" + entity.getGoodAt());
			headImgUrl.setTag(entity.getHandleUrl());
			
			appContext.getImageLoader().displayImage(entity.getHandleUrl(),
					headImgUrl);
			appContext.setProperty("user.handleUrl", entity.getHandleUrl()==null?"":entity.getHandleUrl());
			// Falls back to the default label when the level name is null, empty or a single
			// space. For example, " " shows the default, while "  " (two spaces) is shown as it
			// is.
			if(entity.getLvlName()!=null&&!"".equals(entity.getLvlName())&&!" ".equals(entity.getLvlName()))
			{
				p_name_iv.setText(entity.getLvlName());
			}else{
				p_name_iv.setText("医工");
			}
		} else {
			headImgUrl.setTag("-1");
			Toast.makeText(mContext, "数据请求异常！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从网络获取医生数据
	 * 
	 */
	public void loadingData() 
	{
		// Shown on the calling thread before the worker starts; the handler dismisses it.
		loading.show();
		new Thread() {
			public void run() {
				// Built on the worker thread and sent to the handler, the only place where the
				// result reaches views: what 1 with the possibly null entity, or what -1 with the
				// exception.
				Message message = new Message();
				try {
					message.obj = appContext.doctorInfo(mContext);// 从网络上获取数据
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	private void initReceiver(){
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Two kinds of update share this action. Without "handleUrl", the extras carry
				// three card fields, each stored as "" when absent; for example, {workCard:"a"}
				// sets workCard "a", qualifCard "" and occupationCard "". With "handleUrl", the
				// avatar view, its tag and the entity all take the new URL.
				if(intent.getAction().equals("update_headImg")){
					if(intent.getExtras().get("handleUrl")==null){
						doctorEntity.setWorkCard(intent.getExtras().get("workCard")==null?"":intent.getExtras().get("workCard").toString());
						doctorEntity.setQualifCard(intent.getExtras().get("qualifCard")==null?"":intent.getExtras().get("qualifCard").toString());
						doctorEntity.setOccupationCard(intent.getExtras().get("occupationCard")==null?"":intent.getExtras().get("occupationCard").toString());
					}else{
						String hurl =intent.getExtras().get("handleUrl").toString();
						headImgUrl.setTag(hurl);
						appContext.getImageLoader().displayImage(hurl, headImgUrl);
						doctorEntity.setHandleUrl(hurl);
					}
				}
			}
		};
		IntentFilter mFilter=new IntentFilter();
		mFilter.addAction("update_headImg");
		// Registered on the activity context, so onDestroy must unregister it with that same
		// context.
		mContext.registerReceiver(receiver, mFilter);
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration made in initReceiver during onCreateView.
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	public void onPause() {
		LogUtils.LOG_D(getClass(), "isfinish="+isfinish);
		// After log-out is confirmed, the next pause closes the host activity.
		if(isfinish){
				getActivity().finish();
		}
		super.onPause();
	}
	@Override
	public void onResume() {
		// Rechecked on every resume so the update badge follows any change to the flag made while
		// the fragment was not in front.
		if(PreferencesUtils.getSharePreBoolean(mContext, "is_new"))//true 没有新版本 false 有新版本
		{
			round_dot.setVisibility(View.GONE);
		}else
		{
			round_dot.setVisibility(View.VISIBLE);
		}
		super.onResume();
		super.onResume();
	}
}
