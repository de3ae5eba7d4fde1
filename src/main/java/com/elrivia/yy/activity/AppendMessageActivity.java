/*
 * Screen for composing one message to several recipients at once: text plus up to five images,
 * sent to every recipient id in a comma-separated list. An image is taken from the album or
 * camera, decoded on a worker thread, turned upright from its EXIF tag and uploaded. The handler
 * then adds the returned URL to uploadCertificateUrl and redraws the thumbnails. Sending loops
 * over the ids and starts one thread per text or image message. Each of those threads stores a
 * local row, sends over XMPP, then updates that recipient's session. Finally one summary record is
 * stored, a broadcast is sent and the screen closes.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.bean.Session;
import com.elrivia.yy.db.ChatMsgDao;
import com.elrivia.yy.db.SessionDao;
import com.elrivia.yy.entity.ImagesUploadEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;
import com.elrivia.yy.ui.XmppUtil;
import com.elrivia.yy.uistview.ImagePreviewActivity;
import com.elrivia.yy.utils.ImageUtils;
import com.elrivia.yy.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

 /**
  * Selected recipients are kept in uidStr and unameStr. Uploaded image URLs are kept in
  * uploadCertificateUrl. A picked photo passes through protraitPath, protraitFile and
  * protraitBitmap between choosing and uploading, and recycle() clears all three.
  */
 @SuppressLint("SimpleDateFormat")
public class AppendMessageActivity extends BaseActivity implements android.view.View.OnClickListener {
	/**
	 * Preset recipient names from the calling screen; the send handler uses them only while the
	 * recipient field still shows exactly this text.
	 */
	private String mass_msy_to_users;// 从模板传过来的selectname
	/**
	 * Preset comma-separated ids matching mass_msy_to_users; used as uidStr only under the same
	 * condition.
	 */
	private String mass_msy_to_uid;// 从模板传过来的uid
	private LinearLayout back_hzsqcx_button;
	private ImageView upload_doctor_image_button;
	private LinearLayout upload_doctor_image_view;// 已上传图片的容器
	private EditText shuruneirong;// 输入内容
	private Button select_fasong; // 群发按钮

	private android.app.AlertDialog imageDialog;
	private File protraitFile;
	private Bitmap protraitBitmap = null;
	private String protraitPath;
	private AppContext appContext;// 全局Context
	private AlertDialog alertDialog; // 确认对话框

	/**
	 * Server URLs of uploaded images, in display order. A thumbnail's tag is its index here, so
	 * removing an entry requires a full redraw.
	 */
	private List<String> uploadCertificateUrl = new ArrayList<String>();
	private LayoutInflater listContainer = null; // 视图容器
	private LoadingDialog loading;
	/**
	 * Comma-separated recipient ids; each piece becomes one recipient in the send loop.
	 */
	private String uidStr;
	private String unameStr;
	private EditText select_in_et;
	private String username;
	/**
	 * Minute-precision timestamp format shared by message rows, session rows and the summary
	 * record.
	 */
	private SimpleDateFormat sd;
	private ChatMsgDao msgDao;
	private SessionDao sessionDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_append_message);
		// 接收从模板跳转过来的值
		if (getIntent() != null) {
			mass_msy_to_users = getIntent().getStringExtra(
					"mass_msg_to_users");
			mass_msy_to_uid = getIntent().getStringExtra("mass_msg_uid");
		}
		init();
	}

	/**
	 * @Title: init
	 * @Description: 初始化布局
	 * @return void
	 * @throws
	 */
	private void init() {
		appContext = (AppContext) getApplication();
		listContainer = LayoutInflater.from(this);
		loading = new LoadingDialog(this);
		username = PreferencesUtils.getSharePreStr(this, "username");
		sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		msgDao = new ChatMsgDao(this);
		sessionDao = new SessionDao(this);
		// 选择患者
		select_in_et = (EditText) findViewById(R.id.select_in_et);
		select_in_et.setOnClickListener(this);
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);
		// 上传图片
		upload_doctor_image_view = (LinearLayout) findViewById(R.id.upload_doctor_image_view);
		upload_doctor_image_button = (ImageView) findViewById(R.id.upload_doctor_image_button);
		upload_doctor_image_button.setOnClickListener(this);
		// 输入内容
		shuruneirong = (EditText) findViewById(R.id.select_content);
		// 群发
		select_fasong = (Button) findViewById(R.id.select_fasong);
		select_fasong.setOnClickListener(this);
		
		// Prefills the field with the preset names without any prefix, which is what lets the send
		// handler recognise the preset later.
		select_in_et.setText(mass_msy_to_users);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back_hzsqcx_button:
			String content = shuruneirong.getText().toString();
			String patients = select_in_et.getText().toString();
			// Closes at once only when text, images and recipients are all empty; otherwise the
			// discard dialog is set up, and its OK button finishes the screen.
			if (TextUtils.isEmpty(content)
					&& uploadCertificateUrl.size() <= 0 && TextUtils.isEmpty(patients)) {
				finish();
			} else {
				alertDialog = new AlertDialog(this, "是否放弃群发？");
				alertDialog.setNoText("继续编辑");
				alertDialog.setOkText("放弃");
				alertDialog.setClickListenerOk(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						alertDialog.dismiss();
					}
				});
			}
			break;
		case R.id.upload_doctor_image_button:
			// Dismisses a source-choice dialog that is still showing, so two are never stacked.
			if (imageDialog != null && imageDialog.isShowing()) {
				imageDialog.dismiss();
			}
			CharSequence[] items1 = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			// The picker opens only while fewer than five URLs are stored; with five the toast
			// appears instead.
			if (uploadCertificateUrl != null && !uploadCertificateUrl.isEmpty()&&uploadCertificateUrl.size() >= 5) {
				ToastUtil.showShortToast(this, "最多只能群发5张图片哦~");
			} else {
				imageChooseItem(items1);
			}
			break;
		case R.id.select_in_et:
			Intent intent = new Intent(this,
					SelectPacketPatientActivity.class);
			// Request code 0 comes back in onActivityResult with "uid" and "uname" extras.
			startActivityForResult(intent, 0);
			break;
		case R.id.select_fasong:
			String content1 = shuruneirong.getText().toString();
			String patients2 = select_in_et.getText().toString();
			// Checks run in a fixed order: a recipient is required first, then text or at least
			// one image.
			if (patients2.equals("")) {
				ToastUtil.showShortToast(this, "请选择患者！");
				return;
			}
			if (content1.equals("") && uploadCertificateUrl.isEmpty()) {
				ToastUtil.showShortToast(this, "请输入发送内容!");
				return;
			} else {
				if (!TextUtils.isEmpty(mass_msy_to_users) && !TextUtils.isEmpty(mass_msy_to_uid)) {
					// After a pick through the selector, the field reads "发送给：" plus the names.
					// That no longer equals the preset, so the uidStr set in onActivityResult is
					// kept.
					if(patients2.equalsIgnoreCase(mass_msy_to_users)){
						uidStr  = mass_msy_to_uid;
						unameStr = mass_msy_to_users;
					}
				}
				// 群发
				if (TextUtils.isEmpty(uidStr)) {
					ToastUtil.showShortToast(this, "请选择患者！");
					return;
				}
				// Example: uidStr "12,34" with text and two images gives each id one text message
				// then two image messages, six threads in all.
				String[] uids = uidStr.split(",");
				// Collects the image URLs, comma-separated, for the summary record. A URL is
				// appended only if the string does not already contain it, so the image loop
				// repeating for later recipients does not duplicate URLs.
				String imgContent = "";
				// 群发文字和图片（没有图片时也发文字）
					for (int i = 0; i < uids.length; i++) {
						if (!TextUtils.isEmpty(content1)) {
							sendTextMsg(content1.trim(), uids[i], "msg_type_text");
							Log.e("content  for : ---", "--- i" + uids[i]);
						}
						for (int j = 0; j < uploadCertificateUrl.size(); j++) {
							sendChatRelayMsg_Img(uploadCertificateUrl.get(j), uids[i], "msg_type_img");
							Log.e("群发for : ---", "j:"
									+ uploadCertificateUrl.get(j)
									+ "--- i" + uids[i]);
							if (!imgContent.equals("")) {
								imgContent = imgContent + ",";
							}
							if (imgContent.indexOf(uploadCertificateUrl.get(j)) == -1) {
								imgContent = imgContent
										+ uploadCertificateUrl.get(j);
							}
						}
					}
				// 包括群发的文字和图片
				Msg msg = new Msg();
				msg.setFromUser(username);
				msg.setToUser(unameStr);
				msg.setContent(content1);
				msg.setMass_msg_img_url(imgContent);
				msg.setDate(sd.format(new Date()));
				// The type field of this record holds the recipient id list rather than a message
				// type.
				msg.setType(uidStr);
				msgDao.insertMassMsg(msg);
				// 发送广播通知消息列表更新
				Intent intent_news = new Intent("com.android.qq.news_qunfa");
				Bundle bundle = new Bundle();
				bundle.putSerializable("userIds", uidStr);
				intent_news.putExtras(bundle);
				sendBroadcast(intent_news);
				ToastUtil.showShortToast(this, "发送成功!");
				Intent resultIntent = new Intent(this,
						MassMessageActivity.class);
				// 通过这个方法返回数据
				setResult(RESULT_OK, resultIntent);
				finish();
				return;
			}
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Code 0 is the recipient pick, 11 the camera, 22 the
		// album.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				uidStr = data.getExtras().getString("uid");
				unameStr = data.getExtras().getString("uname");
				select_in_et.setText("发送给：" + unameStr);
				break;
			case 11:
				// For the camera, protraitPath and protraitFile were already set by
				// getCameraTempFile before launch.
				uploadNewPhoto();
				break;
			case 22:
				// The album returns a content Uri, so ImageUtils resolves it to a file path before
				// decoding.
				protraitPath = ImageUtils.getPath(this, data.getData());
				protraitFile = new File(protraitPath);
				uploadNewPhoto();
				break;
			}

		}
	}
	
	/**
	 * 发送文字消息
	 */
	void sendTextMsg(final String content, final String uid,
			final String msg_type) {
		// The local row is inserted on the calling thread first and its id is stored on the
		// message; only the network send runs in the background.
		final Msg msg = getChatInfoTo(content, msg_type, uid);
		msg.setMsgId(msgDao.insert(msg));
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				try {
					// Only the text type is acted on; any other type leaves the thread doing
					// nothing.
					switch (msg.getType()) {
					case "msg_type_text":
						XmppUtil.sendMessage(AppContext.xmppConnection,
								"[text]:" + content, uid);
						// 修改状态
						updateSession(msg, msg_type, content, uid);
						break;
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					// The worker thread has no Looper, so the Toast is shown on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortToast(AppendMessageActivity.this, "发送失败");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 群发 发送图片消息
	 * 
	 * @param content
	 */
	void sendChatRelayMsg_Img(final String content, final String uid,
			final String msg_type) {
		// Same flow as sendTextMsg, but content is an uploaded image URL sent with the "[image]:"
		// prefix.
		final Msg msg = getChatInfoTo(content, msg_type, uid);
		msg.setMsgId(msgDao.insert(msg));
		new Thread(new Runnable() {
			@SuppressLint("ShowToast")
			@Override
			public void run() {
				try {
					switch (msg.getType()) {
					case "msg_type_img":
						XmppUtil.sendMessage(AppContext.xmppConnection,
								"[image]:" + content, uid);
						// 修改状态
						updateSession(msg, msg_type, content, uid);
						break;
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortToast(AppendMessageActivity.this, "发送失败");
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Builds a row with the recipient uid in fromUser, the logged-in username in toUser, isComing
	 * set to 1 and the current time.
	 */
	private Msg getChatInfoTo(String message, String msgtype, String uid) {
		String time = sd.format(new Date());
		Msg msg = new Msg();
		msg.setFromUser(uid);
		msg.setToUser(username);
		msg.setType(msgtype);
		msg.setIsComing(1);
		msg.setContent(message);
		msg.setDate(time);
		return msg;
	}
	/**
	 * 更新回话
	 * 
	 * @param msg
	 * @param type
	 * @param content
	 * @param uid
	 */
	private void updateSession(Msg msg, String type, String content, String uid) {
		// The unread count is reset to "0" on every update from this screen.
		Session session = new Session();
		session.setFrom(uid);
		session.setTo(username);
		session.setNotReadCount("0");
		// Text sessions show the message itself, image sessions the fixed label "图片"; any other
		// type leaves content unset.
		if (msg != null && !TextUtils.isEmpty(msg.getType())) {
			if (msg.getType().equalsIgnoreCase("msg_type_text")) {
				session.setContent(content);
			} else if (msg.getType().equalsIgnoreCase("msg_type_img")) {
				session.setContent("图片");
			}
			session.setType(msg.getType());
		}
		session.setTime(sd.format(new Date()));
		// Updates the existing uid–username session row, or inserts one if none exists.
		if (sessionDao.isContent(uid, username)) {
			sessionDao.updateSession(session);
		} else {
			sessionDao.insertSession(session);
		}
	}


	/**
	 * @Title: imageChooseItem
	 * @Description: 上传图片选择类型
	 * @param @param items
	 * @return void
	 * @throws
	 */
	public void imageChooseItem(CharSequence[] items) {
		// Item index 0 opens the album and index 1 the camera, matching the order of items1 in
		// onClick.
		imageDialog = new android.app.AlertDialog.Builder(this)
				.setTitle("上传要转发的图片")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// 相册选择图片
								if (item == 0) {
									startImagePick();
								} else if (item == 1) {
									// 拍照
									startActionCamera();
								}
							}
						}).create();
		imageDialog.show();
	}

	/**
	 * 相册
	 */
	private void startImagePick() {

		// Results come back under request code 22.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent, "选择图片"),
				22);
	}

	/**
	 * 调用摄像头
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes straight into the file chosen here. If storage is unavailable, the Uri
		// passed is null.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 11);
	}

	/**
	 * 拍照图片的保存路径
	 */
	private Uri getCameraTempFile() {
		Uri imgUri;
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Creates the save directory on first use so the camera has somewhere to write.
			File savedir = new File(AppContext.FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			// The name is "zyyg_camera_" followed by a yyyyMMddHHmmss timestamp and ".jpg", so
			// shots taken in different seconds do not overwrite each other.
			String cropFileName = "zyyg_camera_" + timeStamp + ".jpg";
			protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			imgUri = Uri.fromFile(protraitFile);
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			imgUri = null;
		}
		return imgUri;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the upload dialog when the screen stops so it is not left showing.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * @Title: uploadNewPhoto
	 * @Description: 上传图片
	 * @return void
	 * @throws
	 */
	private void uploadNewPhoto() {
		if (imageDialog != null) {
			imageDialog.dismiss();
		}
		if (loading == null) {
			loading = new LoadingDialog(this);
		}
		// Not cancellable, so the dialog stays up until the handler dismisses it.
		if (loading != null) {
			loading.setLoadText("正在上传···");
			loading.setCanceledOnTouchOutside(false);
			loading.setCancelable(false);
			loading.show();
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap cbitmap;
				if (!StringUtils.isEmpty(protraitPath)
						&& protraitFile.exists()) {
					// Decoding, rotating and uploading all happen here, off the UI thread.
					int degree = readPictureDegree(protraitPath);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decodes at half width and height: a 4000×3000 photo becomes 2000×1500, a
					// quarter of the pixels.
					opts.inSampleSize = 2;
					cbitmap = BitmapFactory.decodeFile(protraitPath, opts);
					// A rotation of 90 turns that 2000×1500 bitmap into 1500×2000.
					protraitBitmap = cbitmap == null ? null : rotaingImageView(degree, cbitmap);

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.setLoadText("图像不存在，上传失败");
							loading.hide();
						}

					});
				}
				// what 1 carries the upload result in obj; what -1 covers a missing bitmap or any
				// exception. The handler then dismisses the dialog.
				Message msg = new Message();
				try {

					if (protraitBitmap != null) {
						List<Bitmap> files = new ArrayList<Bitmap>();
						files.add(protraitBitmap);
						msg.obj = appContext.uploadImage(
								AppendMessageActivity.this, "image", files);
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
	 * @Title: addImageView1
	 * @Description: add image view to linear view
	 * @param @param imageUrl
	 * @return void
	 * @throws
	 */
	@SuppressLint("InflateParams")
	private void addImageView1(List<String> imageUrl) {
		// A null list adds nothing and only redraws, which is how a deletion refreshes the view.
		if (imageUrl != null) {
			uploadCertificateUrl.addAll(imageUrl);
		}
		// All thumbnails are rebuilt on each call, so every tag matches its current index.
		upload_doctor_image_view.removeAllViews();
		for (int i = 0; i < uploadCertificateUrl.size(); i++) {
			String str = uploadCertificateUrl.get(i);
			// 添加底部容器
			View lableView = listContainer.inflate(
					R.layout.adapter_circular_imageview_item, null);
			// 添加图片
			final ImageView imageView = (ImageView) lableView
					.findViewById(R.id.imageview_id);// 获取图片容器
			// 设置图片
			appContext.getImageLoader().displayImage(str, imageView);
			// 设置图片索引
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes a snapshot of all URLs plus the tapped index to the preview screen.
					String img[] = new String[uploadCertificateUrl.size()];
					for (int i = 0; i < uploadCertificateUrl.size(); i++) {
						img[i] = uploadCertificateUrl.get(i);
					}
					ImagePreviewActivity.showImagePrivew(
							AppendMessageActivity.this, (Integer) v.getTag(),
							img);
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The index is read from the tag when the long press happens and used after
					// confirmation to remove that entry.
					final int index = (Integer) v.getTag();
					alertDialog = new AlertDialog(AppendMessageActivity.this,
							"您确定删除改图片");
					alertDialog
							.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									uploadCertificateUrl.remove(index);
									addImageView1(null);
									alertDialog.dismiss();
								}
							});
					return true;
				}
			});
			// 添加到容器中
			upload_doctor_image_view.addView(lableView);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Same leave-or-confirm rule as the on-screen back button. Returning true consumes the key
		// while the dialog is up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String content = shuruneirong.getText().toString();
			String patients = select_in_et.getText().toString();
			if (TextUtils.isEmpty(content)
					&& uploadCertificateUrl.size() <= 0 && TextUtils.isEmpty(patients)) {
				finish();
			} else {
				alertDialog = new AlertDialog(this, "是否放弃群发？");
				alertDialog.setNoText("继续编辑");
				alertDialog.setOkText("放弃");
				alertDialog.setClickListenerOk(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						alertDialog.dismiss();
					}
				});
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The photo bitmap was already uploaded, so it is freed and the path and file are
			// cleared before either result is handled.
			recycle();
			switch (msg.what) {
			case -1:
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				break;
			case 1:
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				ImagesUploadEntity entity = (ImagesUploadEntity) msg.obj;
				if (entity != null) {
					// Only code "0000" counts as success; then the returned URL is added and the
					// thumbnails are redrawn.
					if ("0000".equals(entity.getCode())) {
						if (loading != null && loading.isShowing()) {
							loading.dismiss();
						}
						List<String> imageUrl = new ArrayList<String>();
						imageUrl.add(entity.getUrl());
						addImageView1(imageUrl);
						Toast.makeText(AppendMessageActivity.this, "操作成功", Toast.LENGTH_LONG)
								.show();
					} else {
						// For any other code, the code and error text are shown together.
						Toast.makeText(AppendMessageActivity.this,
								entity.getCode() + entity.getErrorMsg(), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(AppendMessageActivity.this, "网络异常！", Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * @return
	 * @Title: readPictureDegree
	 * @Description: 读取图片属性：旋转的角度
	 * @param @param path 图片绝对路径
	 * @return int 图片的旋转角度
	 * @throws
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 when the file has no orientation tag, has a value other than the three
		// rotations, or cannot be read.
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
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();

		// Rotates about the origin; createBitmap then places the result in a new bitmap sized to
		// the rotated bounds, with filtering on.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * @Title: recycle
	 * @Description: recycle
	 * @return void
	 * @throws
	 */
	private void recycle() {
		// Skips recycling when the bitmap is null or already recycled; the fields are cleared
		// either way.
		if (protraitBitmap != null && !protraitBitmap.isRecycled()) {
			protraitBitmap.recycle();
		}
		this.protraitBitmap = null;
		this.protraitFile = null;
		this.protraitPath = null;
	}
}
