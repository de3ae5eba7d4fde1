/*
 * Builds the personal centre screen. init finds the views, registers this activity as the click
 * listener, then reads the stored "user.stat" value to choose between the profile area and a
 * prompt. Only the approved status calls loadingData. loadingData fetches the profile on a worker
 * thread and posts it to the handler, which fills the views through view(). onClick sends each tap
 * to another screen by matching view IDs, and the back key goes to DoubleClickExitHelper.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PersonalEntity;
import com.elrivia.yy.uistview.ImagePreviewActivity;
import com.elrivia.yy.utils.DoubleClickExitHelper;

/**
 * 个人中心
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	// UI对象
	private AppContext appContext;

	/**
	 * Decides what a back key press does; onKeyDown returns its answer.
	 */
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private RelativeLayout personal_hzsqcx_button;
	private RelativeLayout personal_ccdqsz_button;
	private RelativeLayout personal_hzgl_button;// 患者管理
	private RelativeLayout personal_zhsz_button;
	private RelativeLayout personal_czdzgl_button;
	private LinearLayout ll_skip;
	private LinearLayout ll_show;
	private ImageView mesBtn;
	private TextView name;
	private TextView title;
	private TextView praiseRate;
	private TextView workAt;
	private ImageView headImgUrl;
	private TextView tv_skip;

	/**
	 * Message what 1 carries a PersonalEntity, possibly null; what -1 carries the caught
	 * exception. No loading dialog is involved here, so no dismissal is needed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PersonalEntity p = (PersonalEntity) msg.obj;
				if (p != null) {
					// Only code "0000" fills the profile; other codes show the server's error
					// message.
					if ("0000".equals(p.getCode())) {
						view(p);
					} else {
						Toast.makeText(PersonalActivity.this, p.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PersonalActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(PersonalActivity.this, "系统异常！", Toast.LENGTH_SHORT).show();
				break;

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);

		personal_hzsqcx_button = (RelativeLayout) findViewById(R.id.personal_hzsqcx_button);

		personal_ccdqsz_button = (RelativeLayout) findViewById(R.id.personal_ccdqsz_button);
		personal_hzgl_button = (RelativeLayout) findViewById(R.id.personal_hzgl_button);// 患者管理

		personal_zhsz_button = (RelativeLayout) findViewById(R.id.personal_zhsz_button);
		personal_czdzgl_button = (RelativeLayout) findViewById(R.id.personal_czdzgl_button);

		ll_skip = (LinearLayout) findViewById(R.id.ll_skip);
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		
		mesBtn = (ImageView) findViewById(R.id.gzs_mes);

		name = (TextView) findViewById(R.id.p_name_tv);
		title = (TextView) findViewById(R.id.p_title_tv);
		praiseRate = (TextView) findViewById(R.id.p_praise_rate_tv);
		workAt = (TextView) findViewById(R.id.p_work_at_tv);
		headImgUrl = (ImageView) findViewById(R.id.p_head_img_url);
		
		tv_skip=(TextView) findViewById(R.id.tv_skip);
		

		personal_hzsqcx_button.setOnClickListener(this);

		personal_ccdqsz_button.setOnClickListener(this);
		personal_hzgl_button.setOnClickListener(this);// 患者管理
		mesBtn.setOnClickListener(this);
		personal_zhsz_button.setOnClickListener(this);
		personal_czdzgl_button.setOnClickListener(this);// 出诊地址管理
		headImgUrl.setOnClickListener(this);
		
		
		// The status picks the layout. "0000" (approved) shows ll_show and loads the profile.
		// "0003" (not yet verified) and any other value, null included, show ll_skip with a prompt
		// that can be tapped. "0011" (under review) shows the prompt without a listener, so
		// tapping it does nothing.
		String code=appContext.getProperty("user.stat");
		if("0000".equals(code)){// 审核通过
			ll_skip.setVisibility(View.GONE);
			ll_show.setVisibility(View.VISIBLE);
			loadingData();
		}else if("0003".equals(code)){// 未认证需要去提交资料
			ll_skip.setVisibility(View.VISIBLE);
			ll_show.setVisibility(View.GONE);
			tv_skip.setText("您的医生资格仍未认证，快去申请吧");
			// Registering here sends taps on the prompt to onClick's tv_skip branch, which opens
			// the attestation screen.
			tv_skip.setOnClickListener(this);
		}else if("0011".equals(code)){// 未认证正在审核
			ll_skip.setVisibility(View.VISIBLE);
			ll_show.setVisibility(View.GONE);
			tv_skip.setText("医生认证审核中");
		}else{// 审核失败
			ll_skip.setVisibility(View.VISIBLE);
			ll_show.setVisibility(View.GONE);
			tv_skip.setText("医生审核失败，请再次提交资料审核哦");
			tv_skip.setOnClickListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses return whatever the helper decides; all other keys get the default
		// handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {

		// IDs are read from the fields rather than compared with constants, so each branch needs
		// its field already set in init.
		if (v.getId() == personal_hzsqcx_button.getId()) {
			Intent intent = new Intent(PersonalActivity.this,
					PatientApplySelectActivity.class);
			startActivity(intent);

		} else if (v.getId() == personal_ccdqsz_button.getId()) {
			Intent intent = new Intent(PersonalActivity.this,
					DiagnosisDQSettingActivity.class);
			startActivity(intent);
		} else if (v.getId() == personal_hzgl_button.getId()) {// 患者管理
			Intent intent = new Intent(PersonalActivity.this,
					PatientManageActivity.class);
			startActivity(intent);
		} else if (v.getId() == mesBtn.getId()) {
			Intent mIntent = new Intent(PersonalActivity.this, MessageActivity.class);// 消息
			startActivity(mIntent);
		} else if (v.getId() == personal_zhsz_button.getId()) {// 账号设置
			Intent mIntent = new Intent(PersonalActivity.this,
					AccountSettingActivity.class);// 账号设置
			startActivity(mIntent);
		} else if (v.getId() == personal_czdzgl_button.getId()) {// 出诊地址管理
			Intent mIntent = new Intent(PersonalActivity.this,
					OutCallLocationManageActivity.class);// 出诊地址管理
			startActivity(mIntent);
		}else if(v.getId()==headImgUrl.getId()){
			// The tag is set by view(): the head image URL on success, or "-1". It is null until
			// data arrives or when the URL is null. In both the null and "-1" cases the tap does
			// nothing.
			String url=(String) v.getTag();
			if(url==null||"-1".equals(url)){
			}else{
				// Opens the preview at index 0 of a one-element array holding the head image URL.
				ImagePreviewActivity.showImagePrivew(PersonalActivity.this, 0, new String[]{url});
			}
		}else if(v.getId()==tv_skip.getId()){
			Intent intent=new Intent(PersonalActivity.this,DoctorAttestationActivity.class);
			// Passes this class name under the key "activity_name" to the attestation screen.
			intent.putExtra("activity_name", "PersonalActivity");
			startActivity(intent);
		}

	}

	private void view(PersonalEntity p) {
		if (p != null) {

			name.setText(p.getName());
			// A null title or workplace is replaced by a fixed prompt. The praise rate gets a
			// percent sign, so 98 shows as "98%".
			title.setText(p.getTitle() == null ? "您还没有职称" : p.getTitle());
			praiseRate.setText(p.getPraiseRate() + "%");
			workAt.setText(p.getWorkAt() == null ? "您还没有任何资质" : p.getWorkAt());
			// Stores the URL on the view so the head image click can open a preview of it.
			headImgUrl.setTag(p.getHeadImgUrl());
			appContext.getImageLoader().displayImage(p.getHeadImgUrl(), headImgUrl);
		} else {
			headImgUrl.setTag("-1");
			Toast.makeText(this, "数据请求异常！", Toast.LENGTH_SHORT).show();
		}
	}

	public void loadingData() {
		// Each call starts a new thread. On success, what is 1 and obj holds the result, which may
		// be null and then shows the network toast. On an exception, what is -1 and obj holds the
		// exception.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getPersonal(PersonalActivity.this);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				// Delivery goes through the handler's main-thread Looper, so views are only
				// changed there.
				handler.sendMessage(message);
			}
		}.start();

	}
	

}
