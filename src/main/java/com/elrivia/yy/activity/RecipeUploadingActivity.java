/*
 * Lets the user attach prescription images, either picked from the gallery or taken with the
 * camera, and save them with four text fields as one prescription. Each image is compressed and
 * uploaded on a background thread, and the returned URLs are added to imgs and shown as
 * thumbnails. Saving checks the fields and sends the comma-joined URLs on another background
 * thread. Both threads post a Message to handler on the main thread, which clears the photo state,
 * closes the loading dialog and branches on what: 1 for an upload, 2 for a save, anything else for
 * an error. Before each upload, protraitPath and protraitFile must point at the image file.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.ImagesUploadEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.PatientManageItemEntity;
import com.elrivia.yy.entity.RecipeUploadingEntity;
import com.elrivia.yy.entity.TodayDiagnoseItemEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.uistview.ImagePreviewActivity;
import com.elrivia.yy.utils.FileUtils;
import com.elrivia.yy.utils.ImageUtils;
import com.elrivia.yy.utils.StringUtils;
import com.elrivia.yy.utils.VerificationUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 处方上传
 */
public class RecipeUploadingActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout back_sccf_button, recipe_uploading_image_view, back_ckcf_addhz_button;
	private ImageView recipe_uploading_image_button;
	private Calendar c;
	private AppContext appContext;
	private LoadingDialog loading;
	/**
	 * Photo state for the current upload: set before uploadNewPhoto starts and cleared by recycle
	 * when its result arrives.
	 */
	private Bitmap protraitBitmap = null;
	private String protraitPath;
	private LayoutInflater listContainer = null;
	private File protraitFile;
	private AlertDialog alertDialog;
	private RecipeUploadingEntity uploadingEntity = null;
	/**
	 * Compared with the isFrist flag of a saved prescription to decide whether the patient edit
	 * screen opens next.
	 */
	private  final String ISFRIST = "1";
	private EditText recipe_uploading_fzrq, recipe_uploading_jzsj, 
					 recipe_uploading_cfbz, recipe_uploading_jzr;
	/**
	 * Passed unchanged to savePrescription; it comes from the launching Intent.
	 */
	private String patientId;
	private Button recipe_view_button;
	private TodayDiagnoseItemEntity entity;
	private PatientManageItemEntity addEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_uploading);
		init();
	}
	
	private void init(){
		appContext = (AppContext) getApplication();
		c = Calendar.getInstance();
		loading = new LoadingDialog(this);
		loading.setCanceledOnTouchOutside(false);
		listContainer = LayoutInflater.from(this);
		// The launching Intent must carry extras, and getExtras() is dereferenced directly;
		// "entity" and "addEntity" may be absent.
		patientId = getIntent().getExtras().getString("patientId");
		entity = (TodayDiagnoseItemEntity) getIntent().getExtras().getSerializable("entity");
		addEntity = (PatientManageItemEntity) getIntent().getExtras().getSerializable("addEntity");
		back_sccf_button = (LinearLayout) findViewById(R.id.back_sccf_button);
		recipe_uploading_image_view = (LinearLayout) findViewById(R.id.recipe_uploading_image_view);
		recipe_uploading_image_button = (ImageView) findViewById(R.id.recipe_uploading_image_button);
		recipe_uploading_fzrq = (EditText) findViewById(R.id.recipe_uploading_fzrq);
		recipe_uploading_jzsj = (EditText) findViewById(R.id.recipe_uploading_jzsj);
		recipe_uploading_cfbz = (EditText) findViewById(R.id.recipe_uploading_cfbz);
		recipe_uploading_jzr = (EditText) findViewById(R.id.recipe_uploading_jzr);
		back_ckcf_addhz_button = (LinearLayout) findViewById(R.id.back_ckcf_addhz_button);
		recipe_view_button = (Button) findViewById(R.id.recipe_view_button);
		back_sccf_button.setOnClickListener(this);
		recipe_uploading_image_button.setOnClickListener(this);
		back_ckcf_addhz_button.setOnClickListener(this);
		recipe_view_button.setOnClickListener(this);
		recipe_uploading_jzsj.setOnClickListener(this);
		recipe_uploading_fzrq.setOnClickListener(this);
		// With an entity from either source the patient name is filled in and locked; if both are
		// present, addEntity's name wins because it is set second.
		if(entity!=null){
			recipe_uploading_jzr.setFocusable(false);
			recipe_uploading_jzr.setText(entity.getPatientName());
		}
		if(addEntity!=null){
			recipe_uploading_jzr.setFocusable(false);
			recipe_uploading_jzr.setText(addEntity.getPatientName());
		}
	}
	
	/**
	 * 处方上传
	 * @param items
	 */
	public void imageChooseItem(CharSequence[] items) {
		android.app.AlertDialog imageDialog = new android.app.AlertDialog.Builder(this).setTitle("上传处方")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 is the gallery and item 1 the camera, matching the order of items
						// built in onClick.
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 选择图片
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 22 leads to the gallery branch of onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				22);
	}

	/**
	 * 相机
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getCameraTempFile also sets protraitPath and protraitFile, which uploadNewPhoto reads
		// once the camera returns with request code 11.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 11);
	}

	private Uri getCameraTempFile() {
		Uri uri;
		// When external storage is not mounted it returns null and leaves the path fields as they
		// were.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppContext.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// Names have one-second resolution, so two captures in the same second get the same
			// file name.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String cropFileName = "zyyg_camera_" + timeStamp + ".jpg";
			protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			uri = Uri.fromFile(protraitFile);
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			uri = null;
		}
		return uri;
	}

	@SuppressLint("SimpleDateFormat")
	private void getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(AppContext.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// 获取照片的路径
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			// 如果是标准Uri
			if (StringUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
			// 照片命名
			String cropFileName = "osc_crop_" + timeStamp + "." + ext;
			// 裁剪头像的绝对路径
			protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored and no upload starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 11:
				uploadNewPhoto();
				break;
			case 22:
				// For the gallery, the file path is resolved from the returned URI before the
				// upload.
				protraitPath = ImageUtils.getImagePath(data.getData(), this);
				protraitFile = new File(protraitPath);
				uploadNewPhoto();
				break;
			}
		}
	}

	/**
	 * Called by handler for every result, so a failed upload never leaves a stale path for the
	 * next one.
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
	 * Every uploaded image URL in display order; a thumbnail's tag is its index here.
	 */
	private List<String> imgs = new ArrayList<String>();
	/**
	 * 图片展示
	 */
	@SuppressLint("InflateParams")
	private void addImageView(List<String> imageUrl) {
		// Passing null only redraws the list, as the delete handler does after a removal.
		if (imageUrl != null) {
			imgs.addAll(imageUrl);
		}
		// The row is rebuilt so each tag matches the current index: removing index 1 of three
		// images moves the old index 2 to index 1.
		recipe_uploading_image_view.removeAllViews();
		for (int i = 0; i < imgs.size(); i++) {
			String str = imgs.get(i);
			View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
			ImageView imageView = (ImageView) lableView.findViewById(R.id.imageview_id);
			appContext.getImageLoader().displayImage(str, imageView);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies all URLs so the preview opens on the tapped image and can page
					// through the others.
					String[] img = new String[imgs.size()];
					for (int i = 0; i < imgs.size(); i++) {
						img[i] = imgs.get(i);
					}
					ImagePreviewActivity.showImagePrivew(RecipeUploadingActivity.this,
							(Integer) v.getTag(), img);
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final int index = (Integer) v.getTag();
					alertDialog = new AlertDialog(RecipeUploadingActivity.this, "您确定删除改消息");
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes by position, using the index read from the tag at long-press
							// time.
							imgs.remove(index);
							addImageView(null);
							alertDialog.dismiss();
						}
					});
					return true;
				}
			});
			recipe_uploading_image_view.addView(lableView);
		}
	}

	/**
	 * 校验输入并保存处方
	 */
	private void addRecVer() {
		// Checks run in order (jzr, jzsj, fzrq, cfbz), and the first field that isNull reports
		// stops the chain with its own message.
		if (VerificationUtils.isNull(recipe_uploading_jzr, "请输入就诊人")) {
			
		} else if (VerificationUtils.isNull(recipe_uploading_jzsj, "请点击选择就诊时间")) {
			
		}else if (VerificationUtils.isNull(recipe_uploading_fzrq, "请点击选择复诊时间")) {
			
		}  else if (VerificationUtils.isNull(recipe_uploading_cfbz, "请输入就诊备注")) {
			
		} else {
			final String patientName = recipe_uploading_jzr.getText().toString().trim();
			final String seeDoctorDate = recipe_uploading_jzsj.getText().toString().trim();
			final String visitDateTime = recipe_uploading_fzrq.getText().toString().trim();
			final String prescriptionMark = recipe_uploading_cfbz.getText().toString().trim();
			// Joins URLs with commas, e.g. ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg"; with no
			// images it sends "".
			StringBuffer prescription = new StringBuffer("");
			for (String str : imgs) {
				if (!prescription.toString().equals("")) {
					prescription.append(",");
				}
				prescription.append(str);
			}
			// Stays empty unless the screen was opened with a TodayDiagnoseItemEntity.
			String appointmentId = "";
			if(entity!=null){
				appointmentId = ""+entity.getAppointmentId();
			}
			savePrescription(patientName, patientId, appointmentId, seeDoctorDate, visitDateTime, prescriptionMark, prescription.toString());
		}

	}
	
	/**
	 * 选择时间
	 */
	private void selectDate (final EditText editText){
		// Cleared first, so the field stays empty if the picker is dismissed without choosing.
		editText.setText("");
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The month is zero-based, so monthOfYear 2 with dayOfMonth 5 gives year + "-3-5",
				// with no zero padding.
				editText.setText( year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 保存
	 */
	private void savePrescription(final String patientName,final String patientId,final String appointmentId,final String seeDoctorDate,final String visitDateTime,final String prescriptionMark,final String prescriptionUrl){
		if (loading != null) {
			loading.setLoadText("正在保存，请稍候···");
			loading.show();
		}
		// Network work runs off the main thread; what is 2 with the server reply, or -1 with a
		// null obj if the call throws.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.savePrescription(RecipeUploadingActivity.this, patientName, patientId, appointmentId, seeDoctorDate, visitDateTime, prescriptionMark, prescriptionUrl);
					msg.what = 2;
				} catch (Exception e) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void uploadNewPhoto() {
		if (loading != null) {
			loading.setLoadText("正在上传···");
			loading.show();
		}
		// 压缩图片后上传
		new Thread() {
			public void run() {
				// If the path is empty or the file is missing, the loading dialog is hidden and
				// protraitBitmap stays null. The message then goes out with what -1 and null obj,
				// and handler shows the network error toast.
				if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
					protraitBitmap = ImageUtils.compressPath(protraitPath);
				} else {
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
					if (protraitBitmap != null) {
						List<Bitmap> files = new ArrayList<Bitmap>();
						files.add(protraitBitmap);
						msg.obj = appContext.updatePortrait(RecipeUploadingActivity.this, files, "1");
						msg.what = 1;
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
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears the photo fields and frees the bitmap before any branch, whatever the
			// outcome.
			recycle();
			if (loading != null) {
				loading.dismiss();
			}
			// A null obj always shows the network error, whatever the value of what.
			MessagesEntity me = (MessagesEntity) msg.obj;
			if (me != null) {
				switch (msg.what) {
				case 1:
					// what 1 is only sent with the upload reply, which this branch treats as an
					// ImagesUploadEntity.
					ImagesUploadEntity iMe = (ImagesUploadEntity) me;
					// Only a code of "0000" counts as success; otherwise the code and error
					// message are shown together.
					if ("0000".equals(iMe.getCode())) {
						addImageView(iMe.getImgUrl());
						Toast.makeText(RecipeUploadingActivity.this, "操作成功", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(RecipeUploadingActivity.this, iMe.getCode()+iMe.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					if ("0000".equals(me.getCode())) {
						Toast.makeText(RecipeUploadingActivity.this, "操作成功", Toast.LENGTH_LONG).show();
						uploadingEntity = (RecipeUploadingEntity)me;
						// The edit screen opens only when both hold: the screen was opened with
						// entity, and the reply's isFrist equals ISFRIST. setResult(1) and finish
						// run after any successful save.
						if(entity!=null && ISFRIST.equals(uploadingEntity.getIsFrist())){
							Intent intent = new Intent(RecipeUploadingActivity.this, PatientEditActivity.class);
							intent.putExtra("uploadingEntity", uploadingEntity);
							intent.putExtra("entity", entity);
							startActivity(intent);
						}
						setResult(1);
						finish();
					}else{
						Toast.makeText(RecipeUploadingActivity.this, me.getCode()+me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					Toast.makeText(RecipeUploadingActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(RecipeUploadingActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Views are matched by id, so a new clickable view needs its own branch here.
		if(v.getId()==back_sccf_button.getId()){
			finish();
		}else if(v.getId()==recipe_uploading_image_button.getId()){
			CharSequence[] items = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
		}else if(v.getId()==back_ckcf_addhz_button.getId()){
			// Both buttons run the same check-and-save path.
			addRecVer();
		}else if(v.getId()==recipe_view_button.getId()){
			addRecVer();
		}else if(v.getId()==recipe_uploading_jzsj.getId()){
			selectDate(recipe_uploading_jzsj);
		}else if(v.getId()==recipe_uploading_fzrq.getId()){
			selectDate(recipe_uploading_fzrq);
		}
	}
}
