/*
 * Lets a user attach images and text and submit them to the server through AppContext calls.
 * Gallery or camera images are written to protraitPath/protraitFile and uploaded on a worker
 * thread. The uploaded URL comes back through the handler, which adds it to one of two URL lists
 * according to isDistinguish and entity. On confirm, if no record is known yet, saveHistory runs
 * first and its response (what 4) supplies the medicalId for openerPrescription. Otherwise
 * openerPrescription is called directly. The protrait fields are shared between the UI and worker
 * threads and are cleared by recycle on every handler message.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.elrivia.yy.entity.CaseBookEntity;
import com.elrivia.yy.entity.DiagnoseResultListEntity;
import com.elrivia.yy.entity.ImagesUploadEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.uistview.ImagePreviewActivity;
import com.elrivia.yy.utils.FileUtils;
import com.elrivia.yy.utils.ImageUtils;
import com.elrivia.yy.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//患者下发处方
public class PatientIssuedPrescriptionActivity extends BaseActivity implements View.OnClickListener{
	//判断点击的是上传医生证件照还是普通照片
	private int isDistinguish = 1;
	//获取传递过来的变量
	private String patientInfo;
	/**
	 * Read from the "id" intent extra; sent with both server requests and passed to
	 * SelectDiagnosisRecordActivity.
	 */
	private String userId;
	
	private RelativeLayout zaixianjiaofei;
	private Button querenwancheng;
	private RelativeLayout zhenduanjilu;
	private TextView bl_name_tv;
	private TextView guowangbingshi;
	private EditText shuruneirong;
	//处方详情
	private EditText prescription_content_et;
	//点击完成上传证件照、普通照片控件
	private ImageView upload_doctor_image_button,upload_photoUrl_image_button,gouxuan;
	//证件照、普通照片显示线性布局
	private LinearLayout upload_doctor_image_view,upload_photoUrl_image_view,
						  back_wallet_button,yemian;
	//记录用户是否点击了在线支付
	private int count = 0;
	/**
	 * protraitFile and protraitPath are set by the camera or gallery path before uploadNewPhoto
	 * reads them on its worker thread; recycle nulls them again.
	 */
	private File protraitFile;
	/**
	 * Written by the upload thread after compression, then recycled and nulled by handleMessage.
	 */
	private Bitmap protraitBitmap = null;
	private String protraitPath;
	private LoadingDialog loading;
	private AlertDialog alertDialog;
	//暂时存放支付证件照、普通照片
	private List<String> uploadCertificateUrl = new ArrayList<String>();
	/**
	 * URLs of images uploaded while isDistinguish is 2; joined with commas into prescriptImgUrl1
	 * for openerPrescription.
	 */
	private List<String> uploadPhotoUrl = new ArrayList<String>();
	private LayoutInflater listContainer = null;// 视图容器
	private AppContext appContext;
	//接收选中历史记录跟病例夹的图片
	private List<String> imageList1 = new ArrayList<String>();
	private List<String> imageList2 = new ArrayList<String>();
	//以逗号拼接的图片地址
	private String prescriptImgUrl,prescriptImgUrl1;
	//是否在线支付
	private String isRevicePayOnline;
	/**
	 * Set from the record returned by SelectDiagnosisRecordActivity; while non-null, uploads with
	 * isDistinguish 1 go to the non-deletable row, and confirm submits directly.
	 */
	private DiagnoseResultListEntity entity;
	private CaseBookEntity c;
	/**
	 * Comes from c in init, from entity in onActivityResult, or from the saveHistory response; an
	 * empty value means confirm creates a record first.
	 */
	private String medicalId;
	
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			recycle();
			if(loading != null)
				loading.dismiss();
			switch (msg.what) {
			case 1:
				// Result of uploadNewPhoto; the single returned URL is wrapped in a list so it can
				// be appended by the addImageView methods.
				ImagesUploadEntity me = (ImagesUploadEntity) msg.obj;
				if (me != null) {
					if ("0000".equals(me.getCode())) {
						// 2 means the ordinary-photo button was pressed last; any other value goes
						// to the certificate row.
						if(isDistinguish == 2){
							List<String> imageUrl = new ArrayList<String>();
							imageUrl.add(me.getUrl());
							addImageView2(imageUrl);
						}else{
							List<String> imageUrl = new ArrayList<String>();
							imageUrl.add(me.getUrl());
							// With a chosen record, addImageView3 redraws the shared certificate
							// list without delete-on-long-press.
							if(entity==null){
								addImageView1(imageUrl);
							}else{
								addImageView3(imageUrl);
							}
						}
					} else {
						Toast.makeText(PatientIssuedPrescriptionActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(PatientIssuedPrescriptionActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
				}
				break;
			case -1:
				Toast.makeText(PatientIssuedPrescriptionActivity.this, "系统异常！", Toast.LENGTH_SHORT).show();
				break;
			case 3://添加处方信息
				// This local shadows the entity field for the rest of the switch block; the field
				// itself is not changed.
				MessagesEntity entity = (MessagesEntity) msg.obj;
				loading.dismiss();
				if (entity != null) {
					// A "0000" code shows no toast; only other codes show the server's error
					// message.
					if (!"0000".equals(entity.getCode()))
						Toast.makeText(PatientIssuedPrescriptionActivity.this, entity.getErrorMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PatientIssuedPrescriptionActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 4://历史记录
				// Response of saveHistory; on "0000" the new record's medicalId is stored and the
				// prescription is submitted with it, chaining the two requests.
				DiagnoseResultListEntity d = (DiagnoseResultListEntity) msg.obj;
				if (d != null) {
					if ("0000".equals(d.getCode())) {
						String content = prescription_content_et.getText().toString().trim();
						medicalId = d.getMedicalId();
						// Example: uploadPhotoUrl [a, b, c] gives "a,b,c"; a single URL is used as
						// is.
						if(uploadPhotoUrl != null && uploadPhotoUrl.size()>0){
							for (int i = 0; i < uploadPhotoUrl.size(); i++) {
								String url = uploadPhotoUrl.get(i);
								if(i == 0){
									prescriptImgUrl1 = url;
								}else{
									prescriptImgUrl1 = prescriptImgUrl1+","+url;
								}
							}
						}						
						// isRevicePayOnline stays null until zaixianjiaofei has been tapped once.
						openerPrescription(userId,prescriptImgUrl1,content,medicalId,isRevicePayOnline);
					} else {
						Toast.makeText(PatientIssuedPrescriptionActivity.this, d.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PatientIssuedPrescriptionActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				Toast.makeText(PatientIssuedPrescriptionActivity.this,"系统异常！请稍候再试！",Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_issued_prescription);
		// init must run first, because setData uses the views it finds and the medicalId it takes
		// from c.
		init();
		setData();
	}
	
	/**
	 * Does nothing unless medicalId is non-empty. It prefers entity over c, hides the certificate
	 * upload controls, shows the description read-only, and appends the record's images. It is
	 * called from onCreate and again after a record is chosen.
	 */
	private void setData() {		
		//历史病例
		if(!TextUtils.isEmpty(medicalId)){
			upload_doctor_image_button.setVisibility(View.GONE);
			findViewById(R.id.upload_doctor_image_txt).setVisibility(View.GONE);
			if(entity != null){
				guowangbingshi.setText(entity.getDesc());
				shuruneirong.setText(entity.getDesc());
				// Stops touch focus, so the description copied from the record cannot be edited.
				shuruneirong.setFocusableInTouchMode(false);
				// imageList1 now refers to the record's list; addImageView3 appends its entries to
				// uploadCertificateUrl.
				imageList1=entity.getImgList();	
				addImageView3(imageList1);
			}else if(c != null){
				guowangbingshi.setText(c.getDesc());
				shuruneirong.setText(c.getDesc());
				shuruneirong.setFocusableInTouchMode(false);
				imageList1=c.getImageList();
				addImageView3(imageList1);
			}
		}
	}

	//初始化
	private void init(){
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(PatientIssuedPrescriptionActivity.this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		// Used to inflate one item layout per image in the addImageView methods.
		listContainer = LayoutInflater.from(PatientIssuedPrescriptionActivity.this);
		bl_name_tv = (TextView) findViewById(R.id.bl_name_tv);
		shuruneirong = (EditText) findViewById(R.id.shuruneirong);
		prescription_content_et = (EditText) findViewById(R.id.prescription_content_et);
		back_wallet_button = (LinearLayout) findViewById(R.id.back_wallet_button);
		back_wallet_button.setOnClickListener(this);
		querenwancheng = (Button) findViewById(R.id.querenwancheng);
		querenwancheng.setOnClickListener(this);
		zaixianjiaofei = (RelativeLayout) findViewById(R.id.zaixianjiaofei);
		zaixianjiaofei.setOnClickListener(this);
		upload_photoUrl_image_button = (ImageView) findViewById(R.id.upload_photoUrl_image_button);
		upload_photoUrl_image_button.setOnClickListener(this);
		upload_doctor_image_button = (ImageView) findViewById(R.id.upload_doctor_image_button);
		upload_doctor_image_button.setOnClickListener(this);
		zhenduanjilu = (RelativeLayout) findViewById(R.id.zhenduanjilu);
		zhenduanjilu.setOnClickListener(this);
		upload_photoUrl_image_view = (LinearLayout) findViewById(R.id.upload_photoUrl_image_view);
		upload_doctor_image_view = (LinearLayout) findViewById(R.id.upload_doctor_image_view);
		gouxuan = (ImageView) findViewById(R.id.gouxuan);
		//用户id
		userId = getIntent().getStringExtra("id");
		patientInfo = getIntent().getStringExtra("patientInfo");
		// When the extra is present, its medicalId is preloaded so setData shows it and confirm
		// skips saveHistory.
		c = (CaseBookEntity)getIntent().getExtras().getSerializable("c");
		if(c != null){
			medicalId = c.getMedicalId();
		}
		guowangbingshi = (TextView) findViewById(R.id.guowangbingshi);
		bl_name_tv.setText(patientInfo);
		yemian = (LinearLayout) findViewById(R.id.yemian);
	}
		
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//上传图片 (证件照)
		case R.id.upload_doctor_image_button:
			// Dismissed before the chooser opens, so a leftover loading dialog does not cover it.
			loading.dismiss();
			//判断点击的是上传证件照
			isDistinguish = 1;
			//选项：相册、拍照
			CharSequence[] doctorItems = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			//显示提示对话框
			imageChooseItem(doctorItems);	
			break;
		case R.id.back_wallet_button:
			finish();
			break;
			//上传图片 (普通照片)
		case R.id.upload_photoUrl_image_button:			
			loading.dismiss();
			//判断点击的是普通照片
			isDistinguish = 2;
			//选项：相册、拍照
			CharSequence[] photoItems = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			//显示提示对话框
			imageChooseItem(photoItems);
			break;
		case R.id.zhenduanjilu:
			Intent intent = new Intent(this,SelectDiagnosisRecordActivity.class);
			intent.putExtra("userId", userId);
			// Request code 0 is handled in onActivityResult, which resets the lists and reloads
			// the chosen record.
			startActivityForResult(intent, 0);
			break;
		case R.id.zaixianjiaofei:
			// The tap count's parity toggles the checkbox. Example: first tap, count 1 (odd),
			// checked icon, "1"; second tap, count 2, unchecked, "0".
			count = ++count;	
			if(count % 2 == 0){
				gouxuan.setImageResource(R.drawable.wodezhushou_zhuce_but_zhuce);
				isRevicePayOnline = "0";
			}else{
				gouxuan.setImageResource(R.drawable.wodezhushou_zhuce_but_zhucexuanzhong);
				isRevicePayOnline = "1";
			}
			break;
			//完成点击按钮
		case R.id.querenwancheng:
			//病例夹（未选诊断记录、也不是从病历详情进入时，先新建病历）
			if(entity == null && c == null && TextUtils.isEmpty(medicalId)){
				String content = shuruneirong.getText().toString().trim();
				prescriptImgUrl = null;
				if(uploadCertificateUrl != null && uploadCertificateUrl.size()>0){
					for (int i = 0; i < uploadCertificateUrl.size(); i++) {
						String url = uploadCertificateUrl.get(i);
						if(i == 0){
							prescriptImgUrl = url;
						}else{
							prescriptImgUrl = prescriptImgUrl+","+url;
						}
					}
				}
				saveHistory(userId,prescriptImgUrl,content);
			//历史记录
			}else{
				// Reset so an empty photo list sends null instead of a join left from an earlier
				// submit.
				prescriptImgUrl1 = null;
				if(uploadPhotoUrl != null && uploadPhotoUrl.size()>0){
					for (int i = 0; i < uploadPhotoUrl.size(); i++) {
						String url = uploadPhotoUrl.get(i);
						if(i == 0){
							prescriptImgUrl1 = url;
						}else{
							prescriptImgUrl1 = prescriptImgUrl1+","+url;
						}
					}
				}
				// The prescription text comes from prescription_content_et, not from the record
				// description field.
				String content = prescription_content_et.getText().toString().trim();
				openerPrescription(userId,prescriptImgUrl1,content,medicalId,isRevicePayOnline);
			}
			break;
		default:
			break;
		}
	}
	
	//显示提示信息对话框
	public void imageChooseItem(CharSequence[] items) {
		// Item index 0 opens the gallery and 1 the camera; other indexes are ignored.
		android.app.AlertDialog imageDialog = new android.app.AlertDialog.Builder(this).setTitle("上传诊断结果/处方")// 标题
				.setIcon(android.R.drawable.btn_star)// 图标
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 0:图库 1:拍照
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();

		imageDialog.show();
	}
	
	//打开本地图库
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 22 marks the gallery result in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"),22);
	}
	
	//调用相机，获取拍照的图片
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write to the temp file; getCameraTempFile also sets the
		// protrait fields that uploadNewPhoto later reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 11);
	}
	
	//获取当前拍的照片
	private Uri getCameraTempFile() {
		Uri uri = null;
		String storageState = Environment.getExternalStorageState();
		// If external storage is not mounted, no directory or file is prepared and null is
		// returned.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppContext.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			alertDialog = new AlertDialog(PatientIssuedPrescriptionActivity.this);
			alertDialog.setNoText("确定");
			alertDialog.setAlertTitle("无法保存上传的头像，请检查SD卡是否挂载");
			return uri;
		}
		// The name is precise to the second, so two captures in the same second share one file
		// name.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String cropFileName = "zyyg_camera_" + timeStamp + ".jpg";
		protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		uri = Uri.fromFile(protraitFile);
		return uri;
	}

	//获取本地图库裁剪后保存图片
	@SuppressLint("SimpleDateFormat")
	private void getUploadTempFile(Uri uri) {
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppContext.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			alertDialog = new AlertDialog(PatientIssuedPrescriptionActivity.this);
			alertDialog.setNoText("确定");
			alertDialog.setAlertTitle("无法保存上传的头像，请检查SD卡是否挂载");
			return;
		}
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// 从uri中获取文件路径
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = FileUtils.getFileFormat(thePath);
		// An empty extension falls back to "jpg".
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		String cropFileName = "osc_crop_" + timeStamp + "." + ext;// 裁剪头像的文件名
		protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
	}
	
	//处理选择诊断记录、拍照、图库返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
		case 11://拍照返回
			if (resultCode == RESULT_OK) {
				uploadNewPhoto();
			}
			break;
		case 22://本地图片选择返回
			if (resultCode == RESULT_OK) {
				// The picked URI is turned into a file path, which becomes the file to upload.
				Uri uri = data.getData();
				protraitPath = ImageUtils.getPath(this, uri);
				protraitFile = new File(protraitPath);
				uploadNewPhoto();
			}
			break;
		case 0:
			if (resultCode == RESULT_OK) {
				// A chosen diagnosis record replaces everything: all image lists and the photo row
				// are cleared before setData redraws from the record.
				entity = (DiagnoseResultListEntity) data.getExtras().getSerializable("entity");
				if(entity != null){
					medicalId = entity.getMedicalId();
				}				
				upload_doctor_image_button.setVisibility(View.GONE);
				findViewById(R.id.upload_doctor_image_txt).setVisibility(View.GONE);
				imageList1.clear();
				imageList2.clear();
				uploadCertificateUrl.clear();
				uploadPhotoUrl.clear();
				upload_photoUrl_image_view.removeAllViews();
				setData();
			}
			break;
		default:
			break;
		}
	}

	//清楚缓存的bitmap 和file,path
	private void recycle(){
		// The bitmap is recycled only if not already recycled; the fields are nulled anyway, so
		// the next pick starts fresh.
		if (protraitBitmap != null && !protraitBitmap.isRecycled()) {
			protraitBitmap.recycle();
		}
		protraitBitmap = null;
		protraitFile = null;
		protraitPath = null;
	}
	
	//上传新照片
	private void uploadNewPhoto() {
		// Shows the dialog, then a worker thread compresses the image at protraitPath and uploads
		// it. The thread posts what 1 with the response, or -1 if no bitmap exists or an exception
		// occurs.
		if(loading != null){
			loading.setLoadText("正在上传···");
			loading.show();
		}
		new Thread() {
			public void run() {
				//压缩上传图片
				if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
					protraitBitmap = ImageUtils.compressPath(protraitPath);
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.setLoadText("图像不存在，上传失败");
							loading.hide();
						}
					});
				}
				//保存照片结果
				Message msg = new Message();
				try {
					if (protraitBitmap != null) {
						List<Bitmap> files = new ArrayList<Bitmap>();
						files.add(protraitBitmap);
						msg.obj = appContext.uploadImage(PatientIssuedPrescriptionActivity.this,"image", files);
						msg.what = 1;
					} else {
						msg.what = -1;
					}
				} catch (Exception e) {
					msg.what = -1;
				}
				// The result always goes through the handler, so the view updates and recycle run
				// on the main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	//显示上传证件照
	@SuppressLint("InflateParams") 
	private void addImageView1(final List<String> imageUrl) {
		if (imageUrl != null)
			uploadCertificateUrl.addAll(imageUrl);
		upload_doctor_image_view.removeAllViews();
		for (int i = 0; i < uploadCertificateUrl.size(); i++) {
			final String url = uploadCertificateUrl.get(i);
			View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
			ImageView imageView = (ImageView) lableView.findViewById(R.id.imageview_id);
			appContext.getImageLoader().displayImage(url, imageView);
			// Rebuilding after each removal renumbers the tags. Example: removing index 1 from [a,
			// b, c] leaves [a, c], and c's tag becomes 1.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] img = new String[uploadCertificateUrl.size()];
					for (int i = 0; i < uploadCertificateUrl.size(); i++) {
						img[i] = uploadCertificateUrl.get(i);
					}
					ImagePreviewActivity.showImagePrivew(PatientIssuedPrescriptionActivity.this,
							(Integer) v.getTag(), img);
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final int index = (Integer) v.getTag();
					alertDialog = new AlertDialog(PatientIssuedPrescriptionActivity.this,"您确定删除改图片");
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							uploadCertificateUrl.remove(index);
							// Passing null redraws the row without appending anything again.
							addImageView1(null);
							alertDialog.dismiss();
						}

					});
					return true;
				}
			});
			upload_doctor_image_view.addView(lableView);
		}
	}
	
	//显示上传普通照片
	@SuppressLint("InflateParams") 
	private void addImageView2(final List<String> imageUrl) {
		if (imageUrl != null)
			uploadPhotoUrl.addAll(imageUrl);
		upload_photoUrl_image_view.removeAllViews();
		for (int i = 0; i < uploadPhotoUrl.size(); i++) {
			final String url = uploadPhotoUrl.get(i);
			View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
			ImageView imageView = (ImageView) lableView.findViewById(R.id.imageview_id);
			appContext.getImageLoader().displayImage(url, imageView);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] img = new String[uploadPhotoUrl.size()];
					for (int i = 0; i < uploadPhotoUrl.size(); i++) {
						img[i] = uploadPhotoUrl.get(i);
					}
					ImagePreviewActivity.showImagePrivew(PatientIssuedPrescriptionActivity.this,
							(Integer) v.getTag(), img);
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final int index = (Integer) v.getTag();
					alertDialog = new AlertDialog(PatientIssuedPrescriptionActivity.this,"您确定删除改图片");
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							uploadPhotoUrl.remove(index);
							addImageView2(null);
							alertDialog.dismiss();
						}
					});
					return true;
				}
			});
			upload_photoUrl_image_view.addView(lableView);
		}
	}
	
	//显示选中记录的图片（不可删除）
	@SuppressLint("InflateParams") 
	private void addImageView3(final List<String> imageUrl) {
		// Shares the certificate list and row with addImageView1, but adds no long-press delete,
		// so record images cannot be removed.
		if (imageUrl != null)
			uploadCertificateUrl.addAll(imageUrl);
		upload_doctor_image_view.removeAllViews();
		for (int i = 0; i < uploadCertificateUrl.size(); i++) {
			final String url = uploadCertificateUrl.get(i);
			View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
			ImageView imageView = (ImageView) lableView.findViewById(R.id.imageview_id);
			appContext.getImageLoader().displayImage(url, imageView);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] img = new String[uploadCertificateUrl.size()];
					for (int i = 0; i < uploadCertificateUrl.size(); i++) {
						img[i] = uploadCertificateUrl.get(i);
					}
					ImagePreviewActivity.showImagePrivew(PatientIssuedPrescriptionActivity.this,
							(Integer) v.getTag(), img);
				}
			});
			upload_doctor_image_view.addView(lableView);
		}
	}

		/**
		 * 添加病历夹
		 * @param userId
		 * @param prescriptImgUrl
		 * @param desc
		 */
		public void saveHistory(final String userId,final String prescriptImgUrl,final String desc) {
			// Runs the request on a worker thread and posts what 4 with the response. On an
			// exception, what stays 0, so the handler's default branch shows the generic error
			// toast.
			loading.show();
			new Thread() {
				public void run() {
					Message message = new Message();
					try {
						message.obj = appContext.saveHistory(PatientIssuedPrescriptionActivity.this,userId, "2", desc, prescriptImgUrl);
						message.what = 4;
					} catch (Exception e) {
						message.obj = e;
						message.obj = -1;
						e.printStackTrace();
					}
					handler.sendMessage(message);
				};
			}.start();
		}
		
	/**
	 * 开支处方
	 * 
	 * @param userId
	 * @param prescriptImgUrl
	 * @param desc
	 * @param medicalId
	 * @param isRevicePayOnline
	 */
	public void openerPrescription(final String userId, final String prescriptImgUrl, final String desc,final String medicalId,final String isRevicePayOnline) {
		// Runs the request on a worker thread and posts what 3 with the MessagesEntity response.
		loading.show();
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.addRecipe(PatientIssuedPrescriptionActivity.this,userId, prescriptImgUrl, desc,medicalId, isRevicePayOnline);
					message.what = 3;
				} catch (Exception e) {
					message.obj = e;
					message.obj = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
}
