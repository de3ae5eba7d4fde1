/*
 * Shows and edits a doctor's profile form. Every request here runs on its own new Thread and posts
 * a Message to handler, whose what code picks a UI-thread branch: 8 fills the form from the
 * profile, 9 keeps the city list, 2–7 take an uploaded image's URL, and 1 applies a saved form.
 * Tapping a certificate image opens an album/camera chooser when its tag is "", and otherwise
 * previews the five certificate URLs. A picked file is decoded, turned per EXIF and uploaded by
 * uploadNewPhoto. Saving validates the fields and sends them with the five URLs joined by commas;
 * a "0000" reply returns the updated entity as the result.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.CityEntity;
import com.elrivia.yy.entity.DoctorEntity;
import com.elrivia.yy.entity.ImagesUploadEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.fragment.SettingFragment;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.uistview.ImagePreviewActivity;
import com.elrivia.yy.utils.FileUtils;
import com.elrivia.yy.utils.ImageUtils;
import com.elrivia.yy.utils.LogUtils;
import com.elrivia.yy.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is also the click listener for every view it registers, and onClick dispatches on
 * the view id.
 */
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {

	private EditText personal_hospital_name_tv, personal_good_at_tv;
	private RelativeLayout personal_sex_rl, personal_title_rl, personal_good_at_rl, personal_hospital_name_rl, personal_name_rl;
	/**
	 * Each image view's tag holds the URL it shows, and onClick treats a tag equal to "" as an
	 * empty slot that should open the chooser.
	 */
	private ImageView p_head_img_url, personal_gzz_iv, personal_zgz_iv, personal_zyz_iv, other_img_1, other_img_2;
	
	private RadioGroup personal_sex_rg;
	private RadioButton radioMale,radioFemale;
	private TextView personal_address_tv;
	private TextView personal_name_tv;
	private TextView personal_title_tv,personal_paperNo,save_text, relative_tv;
	private AlertDialog alertDialog;
	private AppContext appContext;
	private LoadingDialog loading;

	/**
	 * URLs of the five certificate slots, in the order they are joined into authImgList. "" marks
	 * an empty slot, and because String.split drops trailing empty strings, empty trailing slots
	 * shorten the split array: "u1,u2,,," splits to length 2.
	 */
	private String personal_gzz_url = "";
	private String personal_zgz_url = "";
	private String other_img_1_url = "";
	private String personal_zyz_url = "";
	private String other_img_2_url = "";

	/**
	 * Set only by a "0000" save reply; the back button returns doctorEntity as the result only
	 * when this is true.
	 */
	private boolean isSave = false;

	/**
	 * Path and file of the image to upload. They are set by getCameraTempFile, by the album result
	 * or by getUploadTempFile, and recycle clears them after every handler message.
	 */
	private String protraitPath; // 图片路径
	private Bitmap protraitBitmap = null; // 图片
	private File protraitFile; // 头像文件名称
	private DoctorEntity doctorEntity = new DoctorEntity();
	// 开始传到后台的数据
	private String authImgList, mPaperNo;
	private String sex, name, hospitalName, title, goodAt;
	/**
	 * Both start from preferences in init, are replaced by the profile in setDoctorInfo and by the
	 * city picker, are sent on save, and are compared with preferences after a "0000" save reply.
	 */
	private String mAreaCode = "";
	private String mCityName = "";
	private CityEntity cityEntity;
	/**
	 * Slot for the next picked image: 0 is the head image and 1–5 are the certificate slots.
	 * onActivityResult passes it to uploadNewPhoto because request codes 22 and 11 don't carry the
	 * slot.
	 */
	private int imgType;
	
	/**
	 * Receives every background reply. Before branching, it recycles the decoded bitmap, clears
	 * the pending image path and dismisses the loading dialog, so the next pick starts from a
	 * clean state.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			recycle();
			loading.dismiss();
			// msg.obj is null when an upload had no bitmap or threw, and when the city request
			// threw; those cases land in the final else.
			if (msg.obj != null) {
				// For certificate uploads (what 3–7), a reply code other than "0000" only shows
				// the error text, and the slot keeps its old URL and tag.
				if (msg.what >= 3 && msg.what <= 7 && !"0000".equals(((MessagesEntity) msg.obj).getCode())) {
					Toast.makeText(PersonalDataActivity.this, ((MessagesEntity) msg.obj).getErrorMsg(), Toast.LENGTH_LONG).show();
					return;
				}

				// Save reply: on "0000" the entered values go into doctorEntity and the screen
				// closes with it as the result; otherwise the error text is shown and the screen
				// stays open.
				if (msg.what == 1) {// 修改
					MessagesEntity m = (MessagesEntity) msg.obj;
					if (m != null && doctorEntity != null) {
						if ("0000".equals(m.getCode())) {
							isSave = true;
							// 当没有修改过值的时候不进行赋值
							if (!TextUtils.isEmpty(name))
								doctorEntity.setName(name);
							if (!(null == sex || TextUtils.isEmpty(sex)))
								doctorEntity.setSex(sex);
							if (!TextUtils.isEmpty(mPaperNo))
								doctorEntity.setPaperNo(mPaperNo);

							if (!TextUtils.isEmpty(hospitalName))
								doctorEntity.setHospitalName(hospitalName);
							if (!TextUtils.isEmpty(title))
								doctorEntity.setTitle(title);
							if (!TextUtils.isEmpty(goodAt))
								doctorEntity.setGoodAt(goodAt);
							if (!TextUtils.isEmpty(personal_gzz_url))
								doctorEntity.setWorkCard(personal_gzz_url);
							if (!TextUtils.isEmpty(personal_zgz_url))
								doctorEntity.setQualifCard(personal_zgz_url);
							if (!TextUtils.isEmpty(personal_zyz_url))
								doctorEntity.setOccupationCard(personal_zyz_url);

							// mAreaCode is the doctor's area from doctorInfo, or the one picked. The
							// entity and preference change only when it differs from the preference.
							if (!mAreaCode.equals(PreferencesUtils.getStringSp(PersonalDataActivity.this, "areaCode"))) {
								doctorEntity.setAreaCode(mAreaCode);
								PreferencesUtils.putStringSp(PersonalDataActivity.this, "areaCode", mAreaCode);
							}

							// Same rule as the area code, applied to the city name stored under
							// CityName.
							if (!mCityName.equals(PreferencesUtils.getStringSp(PersonalDataActivity.this, "CityName"))) {
								doctorEntity.setAddress(mCityName);
								PreferencesUtils.putStringSp(PersonalDataActivity.this, "CityName", mCityName);
							}

							// The broadcast carries the three certificate URLs under the
							// update_headImg action, the same action the head upload uses with a
							// handleUrl extra.
							Intent intent = new Intent("update_headImg");
							intent.putExtra("workCard", doctorEntity.getWorkCard());
							intent.putExtra("qualifCard", doctorEntity.getQualifCard());
							intent.putExtra("occupationCard", doctorEntity.getOccupationCard());
							sendBroadcast(intent);
							// setResult with RESULT_OK hands this intent, holding the updated
							// entity, to the caller's onActivityResult once finish closes the
							// screen.
							Intent di = new Intent(PersonalDataActivity.this,SettingFragment.class);
							di.putExtra("doctorEntity", doctorEntity);
							setResult(RESULT_OK, di);
							finish();

						} else {
							Toast.makeText(PersonalDataActivity.this, m.getErrorMsg(), Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(PersonalDataActivity.this, getResources()
								.getString(R.string.no_request_error), Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == 2) {// 更换医生头像
					MessagesEntity m = (MessagesEntity) msg.obj;
					// The head reply is cast to ImagesUploadEntity. A code other than "0000", or
					// an empty new URL, shows the error text and leaves the current head image.
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					if ("0000".equals(iMe.getCode()) && iMe != null
							&& !TextUtils.isEmpty(iMe.getNewHeadUrl())) {
						p_head_img_url.setTag(iMe.getNewHeadUrl());
						appContext.getImageLoader().displayImage(iMe.getNewHeadUrl(), p_head_img_url);
						// 存进得到缓存中
						appContext.setProperty("user.handleUrl", iMe.getNewHeadUrl());
						// The new URL is also kept in the entity, so a later save result carries
						// it.
						doctorEntity.setHandleUrl(iMe.getNewHeadUrl());
						
						Intent intent = new Intent("update_headImg");
						intent.putExtra("handleUrl", iMe.getNewHeadUrl());
						sendBroadcast(intent);
					} else {
						Toast.makeText(PersonalDataActivity.this, iMe.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == 3) {// 工作证
					MessagesEntity m = (MessagesEntity) msg.obj;
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					// Setting the tag to the uploaded URL makes the next tap on this view preview
					// the image instead of opening the chooser.
					personal_gzz_url = iMe.getUrl();
					personal_gzz_iv.setTag(personal_gzz_url);
					appContext.getImageLoader().displayImage(personal_gzz_url, personal_gzz_iv);
				} else if (msg.what == 4) {// 资格证
					MessagesEntity m = (MessagesEntity) msg.obj;
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					personal_zgz_url = iMe.getUrl();
					personal_zgz_iv.setTag(personal_zgz_url);
					appContext.getImageLoader().displayImage(personal_zgz_url, personal_zgz_iv);
				} else if (msg.what == 5) {// 执业证
					MessagesEntity m = (MessagesEntity) msg.obj;
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					personal_zyz_url = iMe.getUrl();
					personal_zyz_iv.setTag(personal_zyz_url);
					appContext.getImageLoader().displayImage(personal_zyz_url, personal_zyz_iv);
				}else if (msg.what == 6) {// 其他证书
					MessagesEntity m = (MessagesEntity) msg.obj;
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					other_img_1_url = iMe.getUrl();
					other_img_1.setTag(other_img_1_url);
					appContext.getImageLoader().displayImage(other_img_1_url, other_img_1);
				}else if (msg.what == 7) {// 其他证书
					MessagesEntity m = (MessagesEntity) msg.obj;
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					other_img_2_url = iMe.getUrl();
					other_img_2.setTag(other_img_2_url);
					appContext.getImageLoader().displayImage(other_img_2_url, other_img_2);
				}else if (msg.what == 8) {//	  	      查看医生信息
					// The reply replaces the initial empty entity wholesale, including its code
					// and error text.
					doctorEntity = (DoctorEntity) msg.obj;
					loading.dismiss();
					if (doctorEntity != null) {
						if ("0000".equals(doctorEntity.getCode())) {							
							// setDoctorInfo also overwrites mCityName and mAreaCode with the
							// profile's area, so the area from the profile is what gets sent on
							// save.
							setDoctorInfo();
						} else {
							Toast.makeText(PersonalDataActivity.this, doctorEntity.getErrorMsg(),Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.no_request_error),Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == 9) {//	  	      查看城市接口
					MessagesEntity me = (MessagesEntity) msg.obj;
					if (me != null) {
						if ("0000".equals(me.getCode())) {
							loading.dismiss();
							// Kept only to pass to CitySelectActivity when the area row is tapped.
							cityEntity = (CityEntity) me;
						} else {
							Toast.makeText(PersonalDataActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
						}
					} else {
						loading.dismiss();
						Toast.makeText(PersonalDataActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
					}
				}else if (msg.what == -1) {
					Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.no_request_error),Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(PersonalDataActivity.this, getResources().getString(R.string.no_request_error),Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		// init starts the city request before loadingData starts the profile request. Both show
		// the same loading dialog, and the first reply to arrive dismisses it.
		init();
		loadingData();
	}

	/**
	 * Binds the views and listeners, loads the stored area from preferences, and starts getCity;
	 * imgType starts at 0, the head slot.
	 */
	private void init() {
		imgType = 0;
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("加载中...");
		loading.setCanceledOnTouchOutside(false);

		// These preference values are only defaults until the profile reply replaces them in
		// setDoctorInfo.
		mCityName = PreferencesUtils.getStringSp(this, "CityName");
		mAreaCode = PreferencesUtils.getStringSp(this, "areaCode");
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("个人资料设置");
		save_text = (TextView) findViewById(R.id.save_text);
		save_text.setVisibility(View.VISIBLE);
		save_text.setOnClickListener(this);
		personal_sex_rl = (RelativeLayout) findViewById(R.id.personal_sex_rl);
		personal_title_rl = (RelativeLayout) findViewById(R.id.personal_title_rl);

		personal_name_tv = (EditText) findViewById(R.id.personal_name_tv);
		personal_sex_rg = (RadioGroup) findViewById(R.id.personal_sex_rg);
		radioMale = (RadioButton) findViewById(R.id.radioMale);
		radioFemale = (RadioButton) findViewById(R.id.radioFemale);
		
		personal_paperNo = (TextView) findViewById(R.id.personal_paperNo);

		relative_tv = (TextView) findViewById(R.id.relative_tv);
		String hintText = "相关证件照（工作证、执业证书、职称证明等至少一项，患者及第三方不可见）";
		SpannableStringBuilder builder = new SpannableStringBuilder(hintText);
		ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#666666"));
		ForegroundColorSpan commSpan = new ForegroundColorSpan(getResources().getColor(R.color.comment_text_color));
		// The first five characters of hintText get the comment colour and the rest get grey. The
		// indexes count characters of hintText, so changing the wording means changing 5.
		builder.setSpan(commSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(graySpan, 5, hintText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		relative_tv.setText(builder);
		
		personal_hospital_name_tv = (EditText) findViewById(R.id.personal_hospital_name_tv);
		// Puts the cursor after any existing text; setDoctorInfo repeats this once the profile
		// text is set.
		personal_hospital_name_tv.setSelection(personal_hospital_name_tv.getText().toString().length());
		personal_title_tv = (TextView) findViewById(R.id.personal_title_tv);
		personal_good_at_tv = (EditText) findViewById(R.id.personal_good_at_tv);
		personal_good_at_tv.setSelection(personal_good_at_tv.getText().toString().length());
		p_head_img_url = (ImageView) findViewById(R.id.p_head_img_url);
		personal_gzz_iv = (ImageView) findViewById(R.id.work_img);
		personal_zgz_iv = (ImageView) findViewById(R.id.vocational_img);
		personal_zyz_iv = (ImageView) findViewById(R.id.professional_img);
		other_img_1 = (ImageView) findViewById(R.id.other_img1);
		other_img_2 = (ImageView) findViewById(R.id.other_img2);
		personal_address_tv = (TextView) findViewById(R.id.personal_address_tv);
		findViewById(R.id.personal_address_rl).setOnClickListener(this);
		
		// getCity needs loading and appContext, which are set above.
		getCity();

		personal_sex_rl.setOnClickListener(this);
		personal_title_rl.setOnClickListener(this);
		p_head_img_url.setOnClickListener(this);
		personal_gzz_iv.setOnClickListener(this);
		personal_zgz_iv.setOnClickListener(this);
		personal_zyz_iv.setOnClickListener(this);
		other_img_1.setOnClickListener(this);
		other_img_2.setOnClickListener(this);
		
	}

	/**
	 * Copies the profile into the form and into the fields sent on save. It then splits
	 * authImgList into the five slot URLs and shows each slot's image with its URL as the tag.
	 */
	public void setDoctorInfo() {
		personal_name_tv.setText(doctorEntity.getName());
		personal_address_tv.setText(doctorEntity.getAddress());
		// 保存时发送表单所示的区域（本地设置里可能没有或是别的账号的）
		mCityName = doctorEntity.getAddress();
		mAreaCode = doctorEntity.getAreaCode();
		LogUtils.LOG_D(PersonalDataActivity.class, "address = " + doctorEntity.getAddress() + "     areaCode = " + doctorEntity.getAreaCode());
		String sid = doctorEntity.getPaperNo();
		// A non-empty paper number is shown read-only, and an empty one leaves the field editable
		// so it can be entered before saving.
		if (!"".equals(sid)&&!TextUtils.isEmpty(sid)&&sid!=null) {
			personal_paperNo.setText(sid);
			personal_paperNo.setEnabled(false);
		}else{
			personal_paperNo.setText("");
			personal_paperNo.setEnabled(true);
		}
		// Sex "1" checks the male button and "2" checks the female one; any other value leaves
		// both unchecked, and save then asks for a choice.
		if(doctorEntity.getSex().equals("1")){
			radioMale.setChecked(true);
		}else if(doctorEntity.getSex().equals("2")){
			radioFemale.setChecked(true);
		}
		p_head_img_url.setTag(doctorEntity.getHandleUrl());
		appContext.getImageLoader().displayImage(doctorEntity.getHandleUrl(), p_head_img_url);
		personal_hospital_name_tv.setText(doctorEntity.getHospitalName());
		personal_hospital_name_tv.setSelection(personal_hospital_name_tv.getText().toString().length());
		personal_title_tv.setText(doctorEntity.getTitle());
		personal_good_at_tv.setText(doctorEntity.getGoodAt());
		personal_good_at_tv.setSelection(personal_good_at_tv.getText().length());
		// 原来的图片url
		authImgList = doctorEntity.getAuthImgList();
		// Slots are filled in order from the comma list. For example, "a,b" sets the first two and
		// leaves the other three as they were, which is "" on first load.
		String[] temp = authImgList.split(",");
		//当有5张证书的时候需要拆分效验长度在去赋值
		int length = temp.length;
		if (length == 1) {
			personal_gzz_url = temp[0];
		}
		if (length == 2) {
			personal_gzz_url = temp[0];
			personal_zgz_url = temp[1];
		}
		if (length == 3) {
			personal_gzz_url = temp[0];
			personal_zgz_url = temp[1];
			personal_zyz_url = temp[2];
		}
		if (length == 4) {
			personal_gzz_url = temp[0];
			personal_zgz_url = temp[1];
			personal_zyz_url = temp[2];
			other_img_1_url = temp[3];
		}
		if (length == 5) {
			personal_gzz_url = temp[0];
			personal_zgz_url = temp[1];
			personal_zyz_url = temp[2];
			other_img_1_url = temp[3];
			other_img_2_url = temp[4];
		}
		// ＋＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝添加tag保存图片链接（预览时取出）＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
		personal_gzz_iv.setTag(personal_gzz_url);
		appContext.getImageLoader().displayImage(personal_gzz_url, personal_gzz_iv);
		personal_zgz_iv.setTag(personal_zgz_url);
		appContext.getImageLoader().displayImage(personal_zgz_url, personal_zgz_iv);
		personal_zyz_iv.setTag(personal_zyz_url);
		appContext.getImageLoader().displayImage(personal_zyz_url, personal_zyz_iv);
		other_img_1.setTag(other_img_1_url);
		appContext.getImageLoader().displayImage(other_img_1_url, other_img_1);
		other_img_2.setTag(other_img_2_url);
		appContext.getImageLoader().displayImage(other_img_2_url, other_img_2);
	}

	// 获取个人资料
	public void loadingData() {
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.doctorInfo(PersonalDataActivity.this);
					message.what = 8;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}


	@Override
	public void onClick(View v) {
		// Rebuilds authImgList from the five slot URLs on every tap, so both a preview and a save
		// see uploads made since the profile loaded.
		authImgList = personal_gzz_url + "," + personal_zgz_url + ","
				+ personal_zyz_url + "," + other_img_1_url + ","
				+ other_img_2_url;

		// Because trailing empty slots are dropped by split, the len checks below skip the preview
		// when the list is shorter than the slot's index plus one.
		String[] img_list = authImgList.split(",");
		mPaperNo = personal_paperNo.getText().toString().trim();
		int len = img_list.length;
		switch (v.getId()) {
		case R.id.work_img:
			// imgType is stored before the dialog opens because the image comes back later through
			// onActivityResult, which reads it.
			imgType = 1;

			if ("".equals(personal_gzz_iv.getTag())) {
				CharSequence[] items_gzz = new CharSequence[2];
				items_gzz[0] = getString(R.string.img_from_album);
				items_gzz[1] = getString(R.string.img_from_camera);
				imageChooseItem(items_gzz, 1);
			} else {
				if (len >= 1) {
					// The slot's own URL is written back at its index, and the preview then opens
					// at that index; other entries may be empty strings.
					img_list[0] = personal_gzz_url;
					ImagePreviewActivity.showImagePrivew(this, 0, img_list);
				}
			}
			break;
		case R.id.vocational_img:
			imgType = 2;

			if ("".equals(personal_zgz_iv.getTag())) {
				CharSequence[] items_zgz = new CharSequence[2];
				items_zgz[0] = getString(R.string.img_from_album);
				items_zgz[1] = getString(R.string.img_from_camera);
				imageChooseItem(items_zgz, 2);
			} else {
				if (len >= 2) {
					img_list[1] = personal_zgz_url;
					ImagePreviewActivity.showImagePrivew(this, 1, img_list);
				}
			}
			break;
		case R.id.professional_img:
			imgType = 3;

			if ("".equals(personal_zyz_iv.getTag())) {
				CharSequence[] items_zyz = new CharSequence[2];
				items_zyz[0] = getString(R.string.img_from_album);
				items_zyz[1] = getString(R.string.img_from_camera);
				imageChooseItem(items_zyz, 3);
			} else {
				if (len >= 3) {
					img_list[2] = personal_zyz_url;
					ImagePreviewActivity.showImagePrivew(this, 2, img_list);
				}
			}
			break;
		case R.id.other_img1:
			imgType = 4;

			if ("".equals(other_img_1.getTag())) {
				CharSequence[] other_items_1 = new CharSequence[2];
				other_items_1[0] = getString(R.string.img_from_album);
				other_items_1[1] = getString(R.string.img_from_camera);
				imageChooseItem(other_items_1, 4);
			} else {
				if (len >= 4) {
					img_list[3] = other_img_1_url;
					ImagePreviewActivity.showImagePrivew(this, 3, img_list);
				}
			}
			break;
		case R.id.other_img2:
			imgType = 5;

			if ("".equals(other_img_2.getTag())) {
				CharSequence[] other_items_2 = new CharSequence[2];
				other_items_2[0] = getString(R.string.img_from_album);
				other_items_2[1] = getString(R.string.img_from_camera);
				imageChooseItem(other_items_2, 5);
			} else {
				if (len >= 5) {
					img_list[4] = other_img_2_url;
					ImagePreviewActivity.showImagePrivew(this, 4, img_list);
				}
			}
			break;
		case R.id.p_head_img_url:
			// The head image always opens the chooser; it has no preview branch.
			imgType = 0;

			CharSequence[] items = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items, 0);
			break;
		case R.id.personal_address_rl:
			
			Intent address_intent = new Intent(this, CitySelectActivity.class);
			address_intent.putExtra("cityEntity", cityEntity);
			// Request code 4 returns cityName and areaCode to onActivityResult.
			startActivityForResult(address_intent, 4);
			break;
		case R.id.personal_title_rl:
			Intent intent = new Intent(this,DoctorTitleSelectActivity.class);
			// Request code 3 returns the chosen title as the tname extra.
			startActivityForResult(intent, 3);
			break;
		case R.id.left_icon:
			// Without a saved change, the screen closes with no result set.
			if (isSave) {
				Intent in = new Intent(this,SettingFragment.class);
				in.putExtra("doctorEntity", doctorEntity);
				setResult(RESULT_OK, in);
			}
			finish();
			break;
		case R.id.save_text:
			// Values are read into the member fields only here, and the handler's save branch
			// later copies the non-empty ones into doctorEntity.
			name = personal_name_tv.getText().toString();
			if(radioMale.isChecked() || radioFemale.isChecked()){
				int rid = personal_sex_rg.getCheckedRadioButtonId();
			    RadioButton rbtn=(RadioButton)findViewById(rid);
			    // The checked button's label decides the code: "男" gives "1" and any other label
			    // gives "2".
			    sex = rbtn.getText().toString().equals("男") ? "1" : "2";
			}else{
				sex = "";
			}
			hospitalName = personal_hospital_name_tv.getText().toString();
			title = personal_title_tv.getText().toString();
			goodAt = personal_good_at_tv.getText().toString();
			// Checks run in order and stop at the first failure: sex, good-at text, a paper number
			// of at least 18 characters, then the area text. For example, a 17-character number
			// shows the ID toast even when the area is also empty.
			if (sex == null || "".equals(sex)) {
				ToastUtil.showShortToast(this, "请选择性别");
			} else if (goodAt == null || "".equals(goodAt) || TextUtils.isEmpty(goodAt)) {
				ToastUtil.showShortToast(this, "擅长不能为空");
			} else if(mPaperNo.length()<18){
				ToastUtil.showShortToast(this, "请输入正确的身份证号码");
			}else if(personal_address_tv.getText().toString().trim()==null||"".equals(personal_address_tv.getText().toString().trim())){
				ToastUtil.showShortToast(this, "请选择所属区域");
			} else {
		
				LogUtils.LOG_D(PersonalDataActivity.class,"保存医生个人资料 "+ "的请求参数 "
								+"sex="+sex+"  name="+name+ "   hospitalName="
										+ hospitalName + "  title=" + title+ " goodAt= " + goodAt
										+" authImgList= "+ authImgList +"  mPaperNo="+ mPaperNo +"   mAreaCode="+ mAreaCode 
										+ "cityName = " + mCityName);
		        // mAreaCode and mCityName are sent as last set by the profile or the city picker,
		        // not re-read from preferences.
		        saveDoctor(sex, name, hospitalName, title, goodAt,
	         			authImgList, mPaperNo, mAreaCode, mCityName);
			}
			break;
		}
	}
     

	public void imageChooseItem(CharSequence[] items, final int type) 
	{
		// Types 0 to 3 get their own dialog title, while 4 and 5 share the generic one. The first
		// item starts an album pick and the second starts the camera.
		StringBuffer title = new StringBuffer();
		switch (type) {
		case 0:
			title.append("上传头像");
			break;
		case 1:
			title.append("上传工作证");
			break;
		case 2:
			title.append("上传资格证");
			break;
		case 3:
			title.append("上传执业证");
			break;
		default:
			title.append("上传");
			break;
		}
		android.app.AlertDialog imageDialog = new android.app.AlertDialog.Builder(this).setTitle(title)
				.setIcon(android.R.drawable.btn_star).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int item) {
						if (item == 0) {
							startImagePick(type);
						} else if (item == 1) {
							startActionCamera(type);
						}
					}
				}).create();
		imageDialog.show();
	}

	// 选择图片
	private void startImagePick(int type) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Request code 22 brings the picked image's Uri back to onActivityResult, which resolves
		// it to a file path before uploading.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 22);
	}

	// 开启相机
	private void startActionCamera(int type) {
		// The camera writes to the file from getCameraTempFile. For request code 11,
		// onActivityResult doesn't read the returned data and uploads the file at protraitPath
		// instead.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,getCameraTempFile());
		startActivityForResult(intent, 11);
	}

	// 相机拍照临时图片文件
	private Uri getCameraTempFile() {
		// Makes the save directory when storage is mounted and returns a file Uri named with a
		// time stamp down to the second. protraitPath and protraitFile are set here so the camera
		// result can find the file. When storage isn't mounted it returns null, and the camera
		// gets no output Uri.
		Uri uri = null;
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppContext.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			alertDialog = new AlertDialog(this);
			alertDialog.setNoText("确定");
			alertDialog.setAlertTitle("无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}

		// 照片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String cropFileName = "zyyg_camera_" + timeStamp + ".jpg";
		// 照片的绝对路径
		protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		uri = Uri.fromFile(protraitFile);
		return uri;
	}



	// 上传新照片
	private void uploadNewPhoto(final int type) {
		// Reuses the shared loading dialog with upload text; the handler's dismiss closes it when
		// the reply arrives.
		if (loading != null) {
			loading.setLoadText("正在上传···");
			loading.show();
		}
		// 获取头像缩略图
		new Thread() {
			public void run() {
				// Decoding runs on the worker thread. The file is read at reduced size, turned by
				// its EXIF angle and kept in protraitBitmap, which the handler recycles after the
				// reply.
				if (!StringUtils.isEmpty(protraitPath)
						&& protraitFile.exists()) {
					// 图片方向
					int degree = readPictureDegree(protraitPath);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// inSampleSize 2 halves both sides, so a 4000x3000 photo decodes to 2000x1500,
					// a quarter of the pixels.
					opts.inSampleSize = 2;
					final Bitmap cbitmap = BitmapFactory.decodeFile(
							protraitPath, opts);
					protraitBitmap = cbitmap == null ? null : rotaingImageView(degree, cbitmap);
				} else {
					// With no file, the dialog text changes and the dialog is hidden.
					// protraitBitmap stays null, so the message below has what -1 and no obj.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.setLoadText("图像不存在，上传失败");
							loading.hide();
						}
					});
				}
				Message msg = new Message();
				try {
					// protraitBitmap is also null when decoding failed, which gives the same -1
					// message.
					if (protraitBitmap != null) {
						List<Bitmap> files = new ArrayList<Bitmap>();
						files.add(protraitBitmap);
						// type selects the upload call and the reply code: 0 replaces the head
						// image (what 2), and 1–5 upload a certificate slot (what 3–7).
						switch (type) {
						case 0:
							msg.obj = appContext.updateHead(PersonalDataActivity.this,files);
							msg.what = 2;
							break;
						case 1:
							msg.obj = appContext.uploadImage(PersonalDataActivity.this,"image", files);
							msg.what = 3;
							break;
						case 2:
							msg.obj = appContext.uploadImage(PersonalDataActivity.this,"image", files);
							msg.what = 4;
							break;
						case 3:// 执业证
							msg.obj = appContext.uploadImage(PersonalDataActivity.this,"image", files);
							msg.what = 5;
							break;
						case 4:// 其他证书
							msg.obj = appContext.uploadImage(PersonalDataActivity.this,"image", files);
							msg.what = 6;
							break;
						case 5:// 其他证书
							msg.obj = appContext.uploadImage(PersonalDataActivity.this,"image", files);
							msg.what = 7;
							break;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to a rotation angle of 90, 180 or 270. Any other
		// orientation, a missing tag or a read error gives 0, and the image stays as decoded.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/*
	 * 旋转图片
	 * 
	 * @param angle
	 * 
	 * @param bitmap
	 * 
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Builds a new bitmap from the whole source, rotated by angle with filtering on. For 90 or
		// 270 the sides swap, so 2000x1500 becomes 1500x2000.
		Matrix matrix = new Matrix();
		/* 旋转图片 动作 */
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	// 释放bitmap对象资源
	private void recycle() {
		// Frees the decoded upload bitmap and forgets the path and file, so each pick or shot must
		// set protraitPath again before uploadNewPhoto.
		if (protraitBitmap != null && !protraitBitmap.isRecycled()) {
			protraitBitmap.recycle();
		}
		protraitBitmap = null;
		protraitFile = null;
		protraitPath = null;
	}

	/**
	 * 保存医生资料
	 * 
	 * @param authImgList
	 *            (,分隔的证书图片地址)
	 */
	public void saveDoctor( final String sex,
			final String name, final String hospitalName, final String title,
			final String goodAt, final String authImgList, final String paperNo,final String areaCode,final String address) 
	{
		// The parameters are final copies of the values taken when save was tapped. The reply is
		// posted as what 1, or as what -1 with the exception.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {

					message.obj = appContext.saveDoctorInfo(PersonalDataActivity.this,
							sex, name,hospitalName, title, goodAt,
							authImgList,paperNo,areaCode,address);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	
	private void getCity() {
		// Requests the list the city picker needs; the reply arrives as what 9.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getCityList(PersonalDataActivity.this,"2010-01-01");
					message.what = 9;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_OK)// 此处的 RESULT_OK 是系统自定义得一个常量
			return;
		// Request codes: 3 is the title picker, 4 the city picker, 22 the album pick and 11 the
		// camera; other codes are ignored.
		switch (requestCode) {
		case 3:
			personal_title_tv.setText(data.getStringExtra("tname"));
			break;
		case 4://城市选择
			
			mCityName = data.getExtras().getString("cityName");
			mAreaCode = data.getExtras().getString("areaCode");
			
			personal_address_tv.setText(mCityName);
			break;
		case 22:// 选择照片
			// The album Uri is turned into a file path so the worker thread can decode the file
			// and read its EXIF data.
			protraitPath = ImageUtils.getImagePath(data.getData(),this);
			protraitFile = new File(protraitPath);
			uploadNewPhoto(imgType);
			break;
		case 11:// 相机拍照
			// The camera wrote to protraitPath, which getCameraTempFile set before the camera
			// started.
			uploadNewPhoto(imgType);
			break;
		}
	}

	// 裁剪头像
	private void crop(Uri uri) {
		// Builds a crop request for a square 80x80 JPEG returned as data. It uses request code 22,
		// the same code as the album pick.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 22);
	}

	@SuppressLint("SimpleDateFormat")
	// 获得上传的图片文件
	private void getUploadTempFile(Uri uri) {
		// Prepares protraitPath and protraitFile for an upload copy named osc_crop_ plus the time
		// stamp. It keeps the source image's extension, creates the directory if needed and
		// creates no file.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppContext.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			alertDialog = new AlertDialog(this);
			alertDialog.setNoText("确定");
			alertDialog.setAlertTitle("无法保存上传的头像，请检查SD卡是否挂载");
			return;
		}

		// 照片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// 获取原图片地址
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		// 原图片不存在
		if (StringUtils.isEmpty(thePath)) {
			// A second resolver is tried when the first gives an empty path for the Uri.
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		// 文件后缀
		String ext = FileUtils.getFileFormat(thePath);
		// For example, a source path with no extension yields osc_crop_ plus the stamp plus
		// ".jpg".
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;

		// 照片命名
		String cropFileName = "osc_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

	}

}
