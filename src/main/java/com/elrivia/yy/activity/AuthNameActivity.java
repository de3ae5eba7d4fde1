/*
 * Collects a doctor's authentication details (name, region, specialty, hospital, title, up to five
 * certificate photos and a portrait) and submits them. Each photo comes from the gallery or
 * camera, is decoded at half size, rotated to match its EXIF orientation and uploaded on a worker
 * thread. Every worker thread, including the city-list fetch and the final submission, reports
 * back through the single handler, which branches on msg.what and stores returned URLs in per-slot
 * fields. The slot being filled travels from onClick to onActivityResult in imgType, and the
 * photo's location in protraitPath and protraitFile, which recycle clears after every handled
 * message.
 */
package com.elrivia.yy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.AuthMsgEntity;
import com.elrivia.yy.entity.CityEntity;
import com.elrivia.yy.entity.DoctorEntity;
import com.elrivia.yy.entity.ImagesUploadEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.utils.ImageUtils;
import com.elrivia.yy.utils.LogUtils;
import com.elrivia.yy.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuthNameActivity extends BaseActivity implements
		View.OnClickListener {
	private AppContext appContext;
	private RelativeLayout to_job_ll, to_address_rl;
	private ImageView professional_img,vocational_img, work_img, head_portrait_img, to_iob,
			other_img1, other_img2;
	private EditText user_name, work_hospital;
	private Button apply_ideficate;
	private TextView job_title, user_address;
	/**
	 * Decoded and rotated photo built on the upload thread; recycle frees it on the main thread
	 * once the upload result arrives.
	 */
	private Bitmap protraitBitmap = null;
	private File protraitFile;
	/**
	 * Each URL stays empty until its upload succeeds. authImgList joins the five certificate URLs
	 * with commas, so with none uploaded it is ",,,," and the back-navigation checks compare
	 * against that.
	 */
	private String work_img_url = "", vocational_img_url = "", professional_img_url= "",head_portrait_img_url = "",
			other_img1_url = "", other_img2_url = "", authImgList = "",mTel;
	private String protraitPath, name,title,workAt,goodAt;
	private DoctorEntity doctorEntity;
	private LoadingDialog loading;
	private AlertDialog alertDialog;
	private LinearLayout left_icon;
	private TextView title_txt;
	private ImageView back_img;
	private  EditText goodAt_et;
	/**
	 * Photo slot: 0 is the portrait and 1 to 5 are the certificate images. onClick sets it before
	 * the chooser opens, and onActivityResult reads it back, because the camera and gallery
	 * results carry only a request code.
	 */
	private int imgType;
	/**
	 * Filled only by a CitySelectActivity result (request 3), then sent with the application and
	 * saved to preferences on success.
	 */
	private String mAreaCode = "",mCityName="";
	/**
	 * City list from getCity (message 8), handed to CitySelectActivity; it stays null until that
	 * fetch succeeds.
	 */
	private CityEntity cityEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_name);
		initView();
	}


	/**
	 * Binds the views and listeners and starts the city-list fetch. The loading dialog must exist
	 * before getCity runs, because getCity shows it without a null check.
	 */
	private void initView() {
		imgType = 0;
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("加载中...");
		loading.setCanceledOnTouchOutside(false);
		// Phone number passed in by the caller; both the portrait upload and the application send
		// it.
		mTel = getIntent().getStringExtra("tel");
		doctorEntity = new DoctorEntity();
		left_icon = (LinearLayout) findViewById(R.id.left_icon);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		left_icon.setOnClickListener(this);
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("认证信息");
		user_name = (EditText) findViewById(R.id.user_name);
		user_address = (TextView) findViewById(R.id.user_address);
		to_address_rl = (RelativeLayout) findViewById(R.id.to_address_rl);
		work_hospital = (EditText) findViewById(R.id.work_hospital);
		job_title = (TextView) findViewById(R.id.job_title);
		to_job_ll = (RelativeLayout) findViewById(R.id.to_job_rl);
		work_img = (ImageView) findViewById(R.id.work_img);
		vocational_img = (ImageView) findViewById(R.id.vocational_img);
		professional_img = (ImageView) findViewById(R.id.professional_img);
		head_portrait_img = (ImageView) findViewById(R.id.head_portrait_img);
		other_img1 = (ImageView) findViewById(R.id.other_img1);
		other_img2 = (ImageView) findViewById(R.id.other_img2);
		goodAt_et = (EditText) findViewById(R.id.goodAt_et);
		apply_ideficate = (Button) findViewById(R.id.apply_ideficate);
		to_job_ll.setOnClickListener(this);
		to_address_rl.setOnClickListener(this);
		getCity();
		work_img.setOnClickListener(this);
		vocational_img.setOnClickListener(this);
		professional_img.setOnClickListener(this);
		head_portrait_img.setOnClickListener(this);
		apply_ideficate.setOnClickListener(this);
		other_img1.setOnClickListener(this);
		other_img2.setOnClickListener(this);

	}

	/**
	 * Back key: leaves for DynamicLoginActivity when nothing has been entered, otherwise asks for
	 * confirmation. It reads the field snapshots last taken in onClick, not the live views.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(TextUtils.isEmpty(name)&& TextUtils.isEmpty(title)&& TextUtils.isEmpty(workAt)&&
					authImgList.equals(",,,,")&&TextUtils.isEmpty(head_portrait_img_url) )
			{
				// After this launch the method falls through to the default key handling, so the
				// usual back behaviour still runs.
				Intent back_intent = new Intent(this,DynamicLoginActivity.class);
				startActivity(back_intent);
			}else {

				alertDialog = new AlertDialog(this, "确定退出认证信息界面？");
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent back_intent = new Intent(AuthNameActivity.this, DynamicLoginActivity.class);
						startActivity(back_intent);
						finish();
						alertDialog.dismiss();
					}
				});
				// Consuming the key keeps the screen open; it only closes from the dialog's OK
				// listener, which finishes it.
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every click first refreshes the field snapshots so the branches below, the back-key check
	 * and the success handler all see the latest input.
	 */
	@Override
	public void onClick(View v) {
		name = user_name.getText().toString().trim();
		title = job_title.getText().toString().trim();
		workAt = work_hospital.getText().toString().trim();
		goodAt = goodAt_et.getText().toString().trim();
		String address = user_address.getText().toString().trim();
		// Example: with only the vocational image uploaded as U, this gives ",U,,," and each empty
		// slot keeps its position.
		authImgList = work_img_url+"," + vocational_img_url + ","+professional_img_url+"," + other_img1_url + "," + other_img2_url;
		switch (v.getId()) {
			case R.id.to_address_rl:
				Intent address_intent = new Intent(this,CitySelectActivity.class);
				address_intent.putExtra("cityEntity", cityEntity);
				// Request 3; the result supplies cityName and areaCode.
				startActivityForResult(address_intent, 3);
				break;
			case R.id.to_job_rl:
				Intent job_intent = new Intent(this,
						DoctorTitleSelectActivity.class);
				// Request 2; the result supplies the title under the "tname" extra.
				startActivityForResult(job_intent, 2);
				break;
			case R.id.work_img:// 工作证照片
				// The certificate cases 1 to 5 and the portrait case 0 differ only in the slot
				// number stored here and passed to the chooser.
				imgType = 1;
				CharSequence[] work_items = { getString(R.string.img_from_album),
						getString(R.string.img_from_camera)};
				imageChooseItem(work_items,1);
				break;
			case R.id.vocational_img:// 资格证
				imgType = 2;
				CharSequence[] vocational_items = { getString(R.string.img_from_album),
						getString(R.string.img_from_camera)};
				imageChooseItem(vocational_items,2);
				break;
			case R.id.professional_img:// 执业证
				imgType = 3;
				CharSequence[] professional_items = { getString(R.string.img_from_album),
												 getString(R.string.img_from_camera)};
				imageChooseItem(professional_items,3);
				break;
			case R.id.other_img1:// 其他证件1
				imgType = 4;
				CharSequence[] other_items_1 = { getString(R.string.img_from_album),
						getString(R.string.img_from_camera)};
				imageChooseItem(other_items_1,4);
				break;
			case R.id.other_img2:// 其他证件2
				imgType = 5;
				CharSequence[] other_items_2 = { getString(R.string.img_from_album),
						getString(R.string.img_from_camera)};
				imageChooseItem(other_items_2,5);
				break;
			case R.id.head_portrait_img:// 头像
				imgType = 0;
				CharSequence[] items_gzz = {getString(R.string.img_from_album),getString(R.string.img_from_camera) };
				imageChooseItem(items_gzz,0);
				break;
			case R.id.apply_ideficate:// 申请成为医生
				// Checks run in a fixed order and stop at the first gap: name, region, specialty,
				// hospital, title, at least one certificate, then portrait. Only when all pass is
				// the application sent.
				if(TextUtils.isEmpty(name)){
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请输入您的姓名");
					alertDialog.setNoText("确定");
					user_name.requestFocus();
				}else if(TextUtils.isEmpty(address)){
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请选择您所属区域");
					alertDialog.setNoText("确定");
				}else if(TextUtils.isEmpty(goodAt)){
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请输入您的擅长病种");
					alertDialog.setNoText("确定");
					goodAt_et.requestFocus();
				}else if(TextUtils.isEmpty(workAt)){
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请输入就职医疗机构");
					alertDialog.setNoText("确定");
					work_hospital.requestFocus();
				}else if(TextUtils.isEmpty(title)){
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请选择职称");
					alertDialog.setNoText("确定");
				}else if(TextUtils.isEmpty(work_img_url)&&TextUtils.isEmpty(vocational_img_url)&&
						TextUtils.isEmpty(professional_img_url)&&TextUtils.isEmpty(other_img1_url)&&
						TextUtils.isEmpty(other_img2_url)){
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请至少上传一张相关证件照");
					alertDialog.setNoText("确定");
				}else  if(TextUtils.isEmpty(head_portrait_img_url)){
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请上传一张个人头像");
					alertDialog.setNoText("确定");
				}else {
					// Sends the snapshots from this click, and the success handler copies those
					// same snapshots into doctorEntity.
					applyIdeficate(name,title,workAt,authImgList,head_portrait_img_url,goodAt,mAreaCode,mCityName);
				}

				break;
			case R.id.left_icon:
				// Same leave-or-confirm test as the back key. Here authImgList was rebuilt at the
				// top of onClick, so an untouched form gives ",,,,".
				if(TextUtils.isEmpty(name)&& TextUtils.isEmpty(title)&& TextUtils.isEmpty(workAt)&&
						authImgList.equals(",,,,")&&TextUtils.isEmpty(head_portrait_img_url) )
				{
					Intent back_intent = new Intent(this,DynamicLoginActivity.class);
					startActivity(back_intent);
				}else {

					alertDialog = new AlertDialog(this, "确定退出认证信息界面？");
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent back_intent = new Intent(AuthNameActivity.this, DynamicLoginActivity.class);
							startActivity(back_intent);
							finish();
							alertDialog.dismiss();
						}
					});
				}

				break;
		}

	}


	/**
	 * Shows a two-item list titled for the slot; slots 4 and 5 share the default title. Item 0
	 * opens the gallery and item 1 the camera.
	 */
	public void imageChooseItem(CharSequence[] items,final int type) {
		StringBuffer title = new StringBuffer();
		switch (type)
		{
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
				title.append("上传相关证件");
				break;
		}
		android.app.AlertDialog imageDialog = new android.app.AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.btn_star).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					startImagePick(type);
				}else if(item == 1){
					startActionCamera(type);
				}
			}
		}).create();
		imageDialog.show();
	}
	/**
	 * 从相册选择图片
	 */
	private void startImagePick(int type) {
		// Request 22. The slot is not carried in the intent; onActivityResult relies on imgType
		// instead.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 22);
	}
	/**
	 * 拍照
	 */
	private void startActionCamera(int type) {
		// Request 11. The camera writes to the file Uri from getCameraTempFile, whose path the
		// upload later reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 11);
	}

	/**
	 * Prepares a uniquely named JPEG under the app save directory and records its path for the
	 * upload. It returns null after an alert when external storage is not mounted.
	 */
	private Uri getCameraTempFile() {
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppContext.FILE_SAVEPATH);			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			alertDialog = new AlertDialog(this);
			alertDialog.setAlertTitle("无法保存上传的头像，请检查SD卡是否挂载");
			alertDialog.setNoText("确定");
			return null;
		}
		// 照片的命名，目标文件夹下，以当前时间格式为名称，即可保证每张照片不会被覆盖
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String cropFileName = "zyyg_camera_" + timeStamp + ".jpg";
		// Setting the shared path here is what lets request 11 upload without reading anything
		// from the result intent.
		protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		uri = Uri.fromFile(protraitFile);

		return uri;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave every field as it was.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 2:
				job_title.setText(data.getStringExtra("tname"));
				break;
			case 3:
				mCityName = data.getExtras().getString("cityName");
				mAreaCode = data.getExtras().getString("areaCode");
				user_address.setText(mCityName);
				break;
			case 11:
				// The camera result reuses the path set in getCameraTempFile, so that path must
				// not be cleared between launch and result.
				uploadNewPhoto(imgType);//图片上传
				break;
			case 22:
				// Gallery results arrive as a content Uri, so ImageUtils turns it into a file path
				// before decoding.
				protraitPath = ImageUtils.getImagePath(data.getData(), this);
				protraitFile = new File(protraitPath);
				uploadNewPhoto(imgType);
				break;
			default:
				break;
		}
	}

	/**
	 * Decodes and uploads the current photo off the main thread, then posts a message whose what
	 * code names the slot: 2 for the portrait, 3 to 7 for certificates 1 to 5, and -1 on failure.
	 */
	private void uploadNewPhoto(final int type) {
		/** 上传照片时显示加载框 */
		if (loading != null) {
			loading.setLoadText("正在上传···");
			loading.show();
		}
		new Thread() {
			public void run() {
				// Missing file: the dialog is hidden here and the message goes out with no obj, so
				// the handler shows its connection-error toast.
				if (StringUtils.isEmpty(protraitPath) || !protraitFile.exists()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.setLoadText("图像不存在，上传失败");
							loading.hide();
						}
					});
				} else {
					int degree = readPictureDegree(protraitPath);
					Bitmap cbitmap = null;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Half-size sampling: a 4000x3000 photo decodes to 2000x1500, a quarter of the
					// pixels, before rotation and upload.
					opts.inSampleSize = 2;
					cbitmap = BitmapFactory.decodeFile(protraitPath, opts);
					// A file that cannot be decoded leaves the bitmap null, and that becomes a -1
					// message below.
					protraitBitmap = cbitmap == null ? null : rotaingImageView(degree, cbitmap);
				}
				Message msg = new Message();
				try {
					if (protraitBitmap != null) {
						List<Bitmap> files = new ArrayList<Bitmap>();
						files.add(protraitBitmap);
						// The portrait goes through updateHead1 with the phone number, while every
						// certificate slot uses uploadImage with the same arguments. Only the what
						// code tells them apart.
						switch (type){
							case 0:
								msg.obj = appContext.updateHead1(AuthNameActivity.this, mTel, files);
								msg.what = 2;
								break;
							case 1:
								msg.obj = appContext.uploadImage(AuthNameActivity.this, "image", files);
								msg.what = 3;
								break;
							case 2:
								msg.obj = appContext.uploadImage(AuthNameActivity.this, "image", files);
								msg.what = 4;
								break;
							case 3:
								msg.obj = appContext.uploadImage(AuthNameActivity.this, "image", files);
								msg.what = 5;
								break;
							case 4:
								msg.obj = appContext.uploadImage(AuthNameActivity.this, "image", files);
								msg.what = 6;
								break;
							case 5:
								msg.obj = appContext.uploadImage(AuthNameActivity.this, "image", files);
								msg.what = 7;
								break;
							default:
								break;
						}
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					msg.what = -1;
				}
				// The handler was created with the activity on the main thread, so handleMessage
				// runs there and can touch the views.
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 读取图像属性：旋转的角度
	 *
	 * @param path 图像绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to 0, 90, 180 or 270. Any other value, including mirrored
		// orientations, and any read error yield 0.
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

	/**
	 * 旋转图片
	 *
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Example: at 90 degrees a 2000x1500 bitmap becomes 1500x2000; the filter flag smooths the
		// resampled pixels.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Main-thread dispatcher for every worker result. Codes 2 to 7 are photo uploads, 1 is the
	 * application, 8 is the city list and -1 is a failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the city and application results, and clears the
			// shared photo path. A pick result must therefore not arrive between an upload
			// starting and its message being handled.
			recycle();
			loading.dismiss();
			// Each branch below downcasts this object to the type its call returns; a null obj
			// skips them all.
			MessagesEntity m = (MessagesEntity) msg.obj; //实体类对象
			if (m != null) {
				if (msg.what == 2) {//头像修改
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					// Only this code counts as success. Any other code shows the server's error
					// message, and the URL field keeps its previous value.
					if ("0000".equals(iMe.getCode())) {
						// The portrait URL is shown, saved as the user.handleUrl property, put on
						// doctorEntity and broadcast as update_headImg.
						head_portrait_img_url = iMe.getNewHeadUrl();
						head_portrait_img.setTag(head_portrait_img_url);
						appContext.getImageLoader().displayImage(head_portrait_img_url,head_portrait_img);
						appContext.setProperty("user.handleUrl",head_portrait_img_url);
						doctorEntity.setHandleUrl(head_portrait_img_url);
						Intent intent = new Intent("update_headImg");
						intent.putExtra("handleUrl",head_portrait_img_url);
						sendBroadcast(intent);
					} else {
						Toast.makeText(AuthNameActivity.this, iMe.getErrorMsg(),	Toast.LENGTH_LONG).show();
						LogUtils.LOG_D(AuthNameActivity.class,"*********************"+iMe.getCode()+iMe.getErrorMsg());
					}
				}else if(msg.what == 3) {//工作证照片上传
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					if ("0000".equals(iMe.getCode())) {
						// Stored URLs only reach the request once the next click rebuilds
						// authImgList.
						work_img_url = iMe.getUrl();
						work_img.setTag(work_img_url);
						appContext.getImageLoader().displayImage(work_img_url,work_img);
					} else {
						Toast.makeText(AuthNameActivity.this, iMe.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
				}else if(msg.what == 4) {//资格证照片上传
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					if ("0000".equals(iMe.getCode())) {
						vocational_img_url = iMe.getUrl();
						vocational_img.setTag(vocational_img_url);
						appContext.getImageLoader().displayImage(vocational_img_url,vocational_img);
					} else {
						Toast.makeText(AuthNameActivity.this, iMe.getErrorMsg(),Toast.LENGTH_LONG).show();

					}
				}else if(msg.what == 5) {//执业证照片上传
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					if ("0000".equals(iMe.getCode())) {
						professional_img_url = iMe.getUrl();
						professional_img.setTag(professional_img_url);
						appContext.getImageLoader().displayImage(professional_img_url,professional_img);
					} else {
						Toast.makeText(AuthNameActivity.this, iMe.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
				}else if(msg.what == 6) {//其他证照片上传1
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					if ("0000".equals(iMe.getCode())) {
						other_img1_url = iMe.getUrl();
						other_img1.setTag(other_img1_url);
						appContext.getImageLoader().displayImage(other_img1_url,other_img1);
					} else {
						Toast.makeText(AuthNameActivity.this, iMe.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
				}else if(msg.what == 7) {//其他证照片上传2
					ImagesUploadEntity iMe = (ImagesUploadEntity) m;
					if ("0000".equals(iMe.getCode())) {
						other_img2_url = iMe.getUrl();
						other_img2.setTag(other_img2_url);
						appContext.getImageLoader().displayImage(other_img2_url,other_img2);
					} else {
						Toast.makeText(AuthNameActivity.this, iMe.getErrorMsg(),Toast.LENGTH_LONG).show();
					}
				}else if(msg.what == 1){
					// On success, copies the non-empty snapshots into doctorEntity, saves the
					// region to preferences, then opens CertificateSuccessActivity for state "1"
					// or CommitApplyActivity for state "2".
					AuthMsgEntity authMsgEntity = (AuthMsgEntity) m;
					if ("0000".equals(authMsgEntity.getCode())) {
						if(!TextUtils.isEmpty(name))
							doctorEntity.setName(name);
						if(!TextUtils.isEmpty(authImgList))
							doctorEntity.setAuthImgList(authImgList);
						if(!TextUtils.isEmpty(goodAt))
							doctorEntity.setGoodAt(goodAt);
						if(!TextUtils.isEmpty(title))
							doctorEntity.setTitle(title);
						doctorEntity.setAreaCode(mAreaCode);
						doctorEntity.setAddress(mCityName);
						PreferencesUtils.putStringSp(appContext,"CityName",mCityName);
						PreferencesUtils.putStringSp(appContext,"areaCode",mAreaCode);
						LogUtils.LOG_D(AuthNameActivity.class,"mAreaCode = " + mAreaCode + " mCityName =  "+mCityName);
						Intent intent = new Intent();
						if(authMsgEntity.getState().equals("1"))//审核通过，认证成功
							intent.setClass(AuthNameActivity.this,CertificateSuccessActivity.class);
						else if(authMsgEntity.getState().equals("2"))//待审核
							intent.setClass(AuthNameActivity.this,CommitApplyActivity.class);
						startActivity(intent);
					}else {
						Toast.makeText(AuthNameActivity.this, authMsgEntity.getCode()+authMsgEntity.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what == 8){//获取地址列表
					MessagesEntity me = (MessagesEntity) msg.obj; //实体类对象
					if (me != null) {
						if ("0000".equals(me.getCode())) {
							loading.dismiss();
							cityEntity = (CityEntity) me;
						}else {
							Toast.makeText(AuthNameActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
						}
					} else {
						loading.dismiss();
						Toast.makeText(AuthNameActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
					}
				}else if (msg.what == -1) {
					Toast.makeText(AuthNameActivity.this, "网络异常！",Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(AuthNameActivity.this, "网络连接异常！",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Frees the uploaded bitmap and forgets the photo file so the next pick starts clean. Safe to
	 * call repeatedly because of the isRecycled guard.
	 */
	private void recycle() {
		if (protraitBitmap != null && !protraitBitmap.isRecycled()) {
			protraitBitmap.recycle();
		}
		protraitBitmap = null;
		protraitFile = null;
		protraitPath = null;
	}
	/**
	 * Posts what 1 with the server response, or -1 if the call throws. The success handler then
	 * uses the activity's own field snapshots rather than these parameters.
	 */
	private void applyIdeficate(final String name,final String title, final String workAt, final String authImgList, final String headImgUrl,
								final String goodAt,final String areaCode,final String address){
		if (loading != null) {
			loading.setLoadText("正在上传···");
			loading.show();
		}
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					 message.obj = appContext.applyIdeficate(AuthNameActivity.this,mTel,name,title,workAt,authImgList,headImgUrl,goodAt,areaCode,address);
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Started once from initView. Its result arrives as message 8 and fills cityEntity for the
	 * region picker.
	 */
	private void getCity(){
		loading.show();
		new Thread(){
			public void run() {

				Message message = new Message();
				try {
					message.obj = appContext.getCityList(AuthNameActivity.this,"2010-01-01");
					message.what = 8;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
	/**
	 * Adds nothing beyond the base class behaviour.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

}
