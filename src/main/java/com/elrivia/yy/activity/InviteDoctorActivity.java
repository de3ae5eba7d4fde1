/*
 * Lets the user type an 11-digit phone number or pick one from contacts, requests an invitation
 * code for it, shows the code and shares it through OnlyShareUtils. The text watcher keeps
 * phoneNum in step with the input and sets the get-code button's state. A click validates the
 * number and calls getInvitationCode. That method posts the result to handler from a background
 * thread. handler stores the returned code, which the invite button later shares. A picked contact
 * number is written into the input, which fires the same watcher.
 */
package com.elrivia.yy.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.InviteDoctorEntity;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.utils.LogUtils;
import com.elrivia.yy.utils.OnlyShareUtils;
import com.elrivia.yy.utils.VerificationUtils;

/**
 * 邀请医生界面
 */
public class InviteDoctorActivity extends BaseActivity implements
		View.OnClickListener {
	private AppContext appContext;
	private EditText invited_doctor_phoneNum;
	private InviteDoctorEntity inviteDoctorEntity;
	private TextView invited_doctor_invitation_code;
	private String phoneNum;
	private TextView invite_doctor_select_tv;
	private TextView invited_doctor_invitation_code_txt;
	private Button get_invitation_code_bt;
	private Button invite_doctor_btn;
	private String code;
	private ImageView to_phone_list_img;
	private String usernumber;

	/**
	 * Built with the no-arg constructor during field setup on the main thread, so messages from
	 * the worker thread are handled on the UI thread. what 1 carries the entity, or null. what -1
	 * carries the exception.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				inviteDoctorEntity = (InviteDoctorEntity) msg.obj;
				if (inviteDoctorEntity != null) {
					// Only the "0000" response stores and shows the code. Any other response code
					// shows the server's errorMsg as a toast and keeps the previous code.
					if ("0000".equals(inviteDoctorEntity.getCode())) {
						// code is the value the invite_doctor_btn branch of onClick puts into the
						// share text.
						code = inviteDoctorEntity.getInvitationNo();
						invited_doctor_invitation_code.setText(code);
						invite_doctor_btn
								.setBackgroundResource(R.drawable.forget_pass_style);
						inviteDoctorEntity.setCoverInvitationUser(phoneNum);
						if (inviteDoctorEntity.getCoverInvitationUser().equals(
								phoneNum)) {
							// After a code arrives for the current number, the get-code button is
							// greyed and made unclickable. The text watcher makes it clickable
							// again once the input is 11 characters.
							get_invitation_code_bt
									.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
							get_invitation_code_bt.setClickable(false);
						}
						// Hides the keyboard, which is still up from typing the number.
						hideSoftInputView();
					} else {
						Toast.makeText(InviteDoctorActivity.this,
								inviteDoctorEntity.getErrorMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null result gets the same toast as a thrown exception in case -1.
					Toast.makeText(InviteDoctorActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(InviteDoctorActivity.this, "网络异常！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_doctor);
		appContext = (AppContext) this.getApplication();
		initView();
	}

	/**
	 * Binds the title bar, inputs and buttons, and attaches this activity as the click listener
	 * for four views. phoneNum is read once here and then refreshed by the watcher.
	 */
	private void initView() {
		// 标题栏左边图标
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("邀请医生");

		// 标题栏右侧查询按钮
		invite_doctor_select_tv = (TextView) findViewById(R.id.save_text);
		invite_doctor_select_tv.setText("查询");
		invite_doctor_select_tv.setVisibility(View.VISIBLE);
		invited_doctor_phoneNum = (EditText) findViewById(R.id.invited_doctor_phoneNum);

		// 获取邀请码
		invited_doctor_invitation_code_txt = (TextView) findViewById(R.id.invited_doctor_invitationCode_txt);

		// 邀请码
		invited_doctor_invitation_code = (EditText) findViewById(R.id.invited_doctor_invitation_code);

		// 获取邀请码按钮
		get_invitation_code_bt = (Button) findViewById(R.id.get_invitation_code_bt);

		// 被邀请人手机号码
		phoneNum = invited_doctor_phoneNum.getText().toString().trim();

		// 邀请医生
		invite_doctor_btn = (Button) findViewById(R.id.invite_doctor_btn);

		// 选择联系人按钮
		to_phone_list_img = (ImageView) findViewById(R.id.to_phone_list_img);

		invite_doctor_select_tv.setOnClickListener(this);
		get_invitation_code_bt.setOnClickListener(this);
		invite_doctor_btn.setOnClickListener(this);
		to_phone_list_img.setOnClickListener(this);

		// 监听手机号长度
		invited_doctor_phoneNum.addTextChangedListener(new TextWatcher() {
			// Clears the shown code on every edit, both before and during the change, so a code is
			// never shown next to a number it wasn't issued for.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				invited_doctor_invitation_code.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				invited_doctor_invitation_code.setText("");
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtils.LOG_D(InviteDoctorActivity.class,
						"afterTextChanged  " + s);
				// phoneNum is the single copy of the number that onClick and the worker thread
				// read, so it must be refreshed after each edit.
				phoneNum = invited_doctor_phoneNum.getText().toString().trim();
				// Only an exact length of 11 enables the button. For example, 10 digits greys both
				// buttons and clears the code. Format is checked later, in onClick.
				if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11) {
					get_invitation_code_bt
							.setBackgroundResource(R.drawable.forget_pass_style);
					get_invitation_code_bt.setClickable(true);
				} else {
					get_invitation_code_bt
							.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
					invited_doctor_invitation_code.setText("");
					invite_doctor_btn
							.setBackgroundResource(R.drawable.invite_doctor_get_code_normal_shape);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择联系人按钮
		case R.id.to_phone_list_img:
			// Opens the system contact picker with request code 0. The chosen contact comes back
			// in onActivityResult.
			Intent intentFromContacts = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intentFromContacts, 0);
			break;
		// 获取邀请码
		case R.id.get_invitation_code_bt:
			// An empty number shows a prompt and disables the button until the watcher sees 11
			// characters again.
			if (TextUtils.isEmpty(phoneNum) || "".equals(phoneNum)
					|| phoneNum == null) {
				ToastUtil.showShortToast(this, "请输入被邀请人的手机号");
				get_invitation_code_bt.setClickable(false);
			} else if (phoneNum.length() == 11
					&& VerificationUtils.isMobileNO(phoneNum)) {
				// The request is sent only when the number is 11 characters long and also passes
				// VerificationUtils.isMobileNO.
				getInvitationCode();
			} else {
				ToastUtil.showShortToast(this, "请输入正确的手机号");
				get_invitation_code_bt.setClickable(false);
			}
			break;
		case R.id.invite_doctor_btn:
			Bitmap bmp = null;
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo);
			}
			// Sharing happens only after a code has been received. Before that, tapping the button
			// does nothing.
			if (!TextUtils.isEmpty(code)) {
				OnlyShareUtils
						.shareNovel(
								this,
								bmp,
								"必然中医---邀请码："
										+ code
										+ " 必然中医APP下载地址：",
								"");
			}
			break;
		case R.id.left_icon:
			finish();
			break;
		// save_text is the title bar's right-hand "查询" view, which opens the invitation status
		// screen.
		case R.id.save_text:
			// 到邀请状态界面
			Intent intent = new Intent(InviteDoctorActivity.this,
					InvitationSelectActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求访问数据
	 */
	public void getInvitationCode() {
		// Each click starts a new thread that calls appContext.getInvitationCode with the current
		// phoneNum. The handler then applies the result on the UI thread.
		Thread thread = new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getInvitationCode(
							InviteDoctorActivity.this, phoneNum);
					// what is set only after the call returns, so an exception leaves the message
					// to be filled in by the catch block as -1.
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		// Hides the keyboard only when the window's soft input mode isn't already HIDDEN and some
		// view holds focus, since the focused view supplies the window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts to any successful result. data's URI points at the contact chosen in the picker.
		if (resultCode == RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String contactId = cursor
					.getString(cursor.getColumnIndex("_id"));
			// 获得DATA表中的电话号码
			Cursor phone = reContentResolverol.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
						null,
						null);
			// Loops over every phone number of the contact. Each one overwrites the input, so the
			// last non-empty number stays.
			while (phone.moveToNext()) {
				usernumber = phone.getString(phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).toString().trim();
				
				if (invited_doctor_phoneNum == null) {
					invited_doctor_phoneNum = (EditText) findViewById(R.id.invited_doctor_phoneNum);
				}
				// Normalisation example: "+86 138-1234-5678" loses its dashes, then its spaces,
				// giving "+8613812345678", and the "+86" strip leaves "13812345678".
				if(usernumber.contains("-")){
					usernumber = usernumber.replace("-", "");
				}
				if(usernumber.contains(" ")){
					usernumber = usernumber.replace(" ", "");
				}
				if(usernumber.startsWith("+86")){
					usernumber = usernumber.substring(3, usernumber.length());
				}else if(usernumber.length()==13){
					if(usernumber.startsWith("86")){
						usernumber = usernumber.substring(2);
					}
				}
				if(!TextUtils.isEmpty(usernumber)) {
					// setText fires the text watcher, which updates phoneNum and the button state.
					// The cursor is then moved to the end.
					invited_doctor_phoneNum.setText(usernumber);
					invited_doctor_phoneNum.setSelection(invited_doctor_phoneNum.length());
				}
			}
		}
	}
}
