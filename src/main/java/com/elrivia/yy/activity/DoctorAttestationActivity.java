/*
 * Collects a doctor's name, title, hospital and certificate number, plus two lists of uploaded
 * image URLs (certificate images and head photos), and submits them for certification. Picking an
 * image (album request 22 or camera request 11) fills protraitPath/protraitFile, then
 * uploadNewPhoto compresses and uploads it on a worker thread and posts a what=1 message.
 * Submitting joins both URL lists into comma-separated strings and calls authentication, which
 * posts what=2. The shared handler clears the picked-image state, appends any returned URL to the
 * list chosen by isDistinguish (set when the upload button was tapped), and rebuilds that list's
 * thumbnails.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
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

@SuppressLint("SimpleDateFormat")
public class DoctorAttestationActivity extends BaseActivity implements View.OnClickListener {
    private EditText doctorName;
    private EditText professionalTitle;
    private EditText inductionHospital;
    private EditText doctorCertificateNum;
    private Button registGetcode;
    private LinearLayout back;
    private LoadingDialog loading;
    private AppContext appContext;
    /**
     * Bitmap, file and path of the image currently being uploaded; set by the pick/camera path,
     * read by the upload thread, and cleared by recycle() when the handler receives the result.
     */
    private Bitmap protraitBitmap = null;
    private File protraitFile;
    private String protraitPath;
    private LayoutInflater listContainer = null;
    private ImageView upload_doctor_image_button;
    private ImageView upload_photoUrl_image_button;
    private LinearLayout upload_doctor_image_view;
    private LinearLayout upload_photoUrl_image_view;
    private AlertDialog alertDialog;
    private TextView skip;
    /**
     * Name of the launching screen from the intent extra; "PersonalActivity" hides the skip link.
     */
    private String activity_name;
    /**
     * Chooses which list a finished upload goes to: 2 means the head-photo list, any other value
     * (default 1) the certificate list. It must be set before the chooser opens because the
     * handler reads it only when the upload result arrives.
     */
    private int isDistinguish = 1;
    /**
     * URLs returned by successful uploads, in display order; thumbnail tags are indices into these
     * lists.
     */
    private List<String> uploadCertificateUrl = new ArrayList<String>();
    private List<String> uploadPhotoUrl = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_attestation);
        init();
    }

    private void init() {
        activity_name = getIntent().getStringExtra("activity_name");
        listContainer = LayoutInflater.from(this);
        appContext = (AppContext) getApplication();
        loading = new LoadingDialog(this);
        loading.setCanceledOnTouchOutside(false);
        doctorName = (EditText) findViewById(R.id.doctor_name);
        professionalTitle = (EditText) findViewById(R.id.professional_title);
        inductionHospital = (EditText) findViewById(R.id.induction_hospital);
        doctorCertificateNum = (EditText) findViewById(R.id.doctor_certificate_num);
        registGetcode = (Button) findViewById(R.id.regist_btn);
        back = (LinearLayout) findViewById(R.id.back_img);
        upload_doctor_image_button = (ImageView) findViewById(R.id.upload_doctor_image_button);
        upload_photoUrl_image_button = (ImageView) findViewById(R.id.upload_photoUrl_image_button);
        upload_doctor_image_view = (LinearLayout) findViewById(R.id.upload_doctor_image_view);
        upload_photoUrl_image_view = (LinearLayout) findViewById(R.id.upload_photoUrl_image_view);
        skip = (TextView) findViewById(R.id.doctor_skip);
        upload_doctor_image_button.setOnClickListener(this);
        upload_photoUrl_image_button.setOnClickListener(this);
        registGetcode.setOnClickListener(this);
        skip.setOnClickListener(this);
        back.setOnClickListener(this);
        // When reached from PersonalActivity the user cannot skip to HomeActivity.
        if ("PersonalActivity".equals(activity_name)) {
            skip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both upload buttons dismiss any leftover loading dialog, record the target list in
        // isDistinguish, then offer album or camera.
        if (v.getId() == upload_doctor_image_button.getId()) {
            loading.dismiss();
            isDistinguish = 1;// 表示上传的是资质图片
            CharSequence[] items = {getString(R.string.img_from_album),
                    getString(R.string.img_from_camera)};
            imageChooseItem(items);
        } else if (v.getId() == upload_photoUrl_image_button.getId()) {
            loading.dismiss();
            isDistinguish = 2;// 表示上传的是头像图片
            CharSequence[] items = {getString(R.string.img_from_album),
                    getString(R.string.img_from_camera)};
            imageChooseItem(items);
        } else if (v.getId() == back.getId()) {
            finish();
        } else if (v.getId() == registGetcode.getId()) {
            String dname = doctorName.getText().toString().trim();
            String ptitle = professionalTitle.getText().toString().trim();
            String ihospital = inductionHospital.getText().toString().trim();
            String dnum = doctorCertificateNum.getText().toString().trim();
            // Joins the URLs with commas, adding a separator only once the buffer is non-empty;
            // for ["a","b"] the result is "a,b", and an empty list gives "".
            StringBuffer uploadCertificateUrlStr = new StringBuffer("");
            StringBuffer uploadPhotoUrlStr = new StringBuffer("");
            for (String str : uploadCertificateUrl) {
                if (!uploadCertificateUrlStr.toString().equals("")) {
                    uploadCertificateUrlStr.append(",");
                }
                uploadCertificateUrlStr.append(str);
            }
            for (String str : uploadPhotoUrl) {
                if (!uploadPhotoUrlStr.toString().equals("")) {
                    uploadPhotoUrlStr.append(",");
                }
                uploadPhotoUrlStr.append(str);
            }
            // All four trimmed text fields must be non-empty before the image check; then both
            // image lists must hold at least one URL, otherwise a toast is shown and nothing is
            // sent.
            if (!"".equals(dname) && !"".equals(ptitle) && !"".equals(ihospital)
                    && !"".equals(dnum)) {
                if (!"".equals(uploadCertificateUrlStr.toString())
                        && !"".equals(uploadPhotoUrlStr.toString())) {
                    authentication(dname, ptitle, ihospital, uploadCertificateUrlStr.toString(),
                            dnum, uploadPhotoUrlStr.toString());
                } else {
                    Toast.makeText(this, "请上传您的资质图片", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == skip.getId()) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Item 0 of the list opens the album picker and item 1 the camera; other positions do nothing.
     */
    public void imageChooseItem(CharSequence[] items) {
        android.app.AlertDialog imageDialog = new android.app.AlertDialog.Builder(this).setTitle("上传头像")
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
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
     * 从相册选择图片
     */
    private void startImagePick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 22 is matched in onActivityResult to read the chosen image's path.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 22);
    }

    /**
     * 使用相机拍照
     */
    private void startActionCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo to the file returned by getCameraTempFile, whose path is
        // already stored in protraitPath, so the result intent is not needed for request 11.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        startActivityForResult(intent, 11);
    }

    /**
     * Builds a timestamped JPEG file under AppContext.FILE_SAVEPATH, creating the directory if
     * missing, and records it in protraitPath/protraitFile. Returns null and shows a toast when
     * external storage is not mounted, in which case protraitPath keeps its previous value.
     */
    private Uri getCameraTempFile() {
        Uri uri = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(AppContext.FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return uri;
        }
        // 照片命名
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String cropFileName = "zyyg_camera_" + timeStamp + ".jpg";
        // 照片的绝对路径
        protraitPath = AppContext.FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);
        uri = Uri.fromFile(protraitFile);
        return uri;
    }

    @SuppressLint("SimpleDateFormat")
    private void getUploadTempFile(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(AppContext.FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return;
        }
        // 照片命名
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed picks are ignored, leaving the current lists unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 22: {
                // For album picks the returned content Uri is resolved to a file path by
                // ImageUtils.getPath before uploading.
                protraitPath = ImageUtils.getPath(this, data.getData());
                protraitFile = new File(protraitPath);
                uploadNewPhoto();
                break;
            }
            case 11: {
                uploadNewPhoto();
                break;
            }
        }

    }

    /**
     * Recycles the upload bitmap and forgets the picked file so the next pick starts from empty
     * state; called at the start of every handler message, after the worker has finished with the
     * bitmap.
     */
    private void recycle() {
        if (protraitBitmap != null && !protraitBitmap.isRecycled())
            protraitBitmap.recycle();
        protraitBitmap = null;
        protraitFile = null;
        protraitPath = null;
    }

    /**
     * 上传新照片
     */
    private void uploadNewPhoto() {
        // The loading dialog stays visible until the handler dismisses it when the result message
        // arrives.
        if (loading != null) {
            loading.setLoadText("正在上传···");
            loading.show();
        }
        // 获取头像缩略图
        new Thread() {
            @Override
            public void run() {
                // If the path is empty the check short-circuits before protraitFile is touched, so
                // a null file is not dereferenced; the failure text is then shown on the UI
                // thread.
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
                // A message is sent in every case: what=1 with the upload entity when a bitmap was
                // compressed and uploaded, otherwise what=-1 with no object, which the handler
                // reports as a network error.
                Message msg = new Message();
                try {
                    if (protraitBitmap != null) {
                        List<Bitmap> files = new ArrayList<Bitmap>();
                        files.add(protraitBitmap);
                        // The single compressed bitmap is sent in a one-element list with the
                        // argument "1"; the returned object is cast to ImagesUploadEntity by the
                        // handler.
                        msg.obj = appContext.updatePortrait(DoctorAttestationActivity.this,
                                files, "1");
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

    @SuppressLint("InflateParams")
    private void addImageView2(List<String> imageUrl) {
        // A null argument only rebuilds the thumbnails from the current list, which is how
        // deletion refreshes the view.
        if (imageUrl != null) {
            uploadPhotoUrl.addAll(imageUrl);
        }
        // Views are cleared and recreated for the whole list so that each tag equals the item's
        // current index after any removal.
        upload_photoUrl_image_view.removeAllViews();
        for (int i = 0; i < uploadPhotoUrl.size(); i++) {
            final String str = uploadPhotoUrl.get(i);
            View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
            ImageView imageView = (ImageView) lableView.findViewById(R.id.imageview_id);
            appContext.getImageLoader().displayImage(str, imageView);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the current list into an array so the preview opens on the tapped
                    // index among all head photos.
                    String img[] = new String[uploadPhotoUrl.size()];
                    for (int i = 0; i < uploadPhotoUrl.size(); i++) {
                        img[i] = uploadPhotoUrl.get(i);
                    }
                    ImagePreviewActivity.showImagePrivew(DoctorAttestationActivity.this,
                            (Integer) v.getTag(), img);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The index is read from the tag at long-click time; because deletion rebuilds
                    // every view, the tag still matches the list position.
                    final int index = (Integer) v.getTag();
                    alertDialog = new AlertDialog(DoctorAttestationActivity.this, "您确定删除改图片");
                    alertDialog.setClickListenerOk(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadPhotoUrl.remove(index);
                            addImageView2(null);
                            alertDialog.dismiss();
                        }
                    });
                    // Returning true consumes the long click, so the preview click listener does
                    // not also fire.
                    return true;
                }
            });
            upload_photoUrl_image_view.addView(lableView);
        }
    }

    @SuppressLint("InflateParams")
    private void addImageView1(List<String> imageUrl) {
        // Same behaviour as addImageView2 but for the certificate list and its container.
        if (imageUrl != null) {
            uploadCertificateUrl.addAll(imageUrl);
        }
        upload_doctor_image_view.removeAllViews();
        for (int i = 0; i < uploadCertificateUrl.size(); i++) {
            final String str = uploadCertificateUrl.get(i);
            View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
            ImageView imageView = (ImageView) lableView.findViewById(R.id.imageview_id);
            appContext.getImageLoader().displayImage(str, imageView);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the preview array from the whole certificate list, opening at the
                    // tapped position.
                    String img[] = new String[uploadCertificateUrl.size()];
                    for (int i = 0; i < uploadCertificateUrl.size(); i++) {
                        img[i] = uploadCertificateUrl.get(i);
                    }
                    ImagePreviewActivity.showImagePrivew(DoctorAttestationActivity.this,
                            (Integer) v.getTag(), img);
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int index = (Integer) v.getTag();
                    alertDialog = new AlertDialog(DoctorAttestationActivity.this, "您确定删除改图片");
                    alertDialog.setClickListenerOk(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing by index then rebuilding with null keeps tags and list
                            // positions aligned.
                            uploadCertificateUrl.remove(index);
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

    /**
     * 职称认证
     *
     * @param name         医生姓名
     * @param title        职称
     * @param workAt       任职单位
     * @param paperImgUrl  资格证图片
     * @param papersNumber 资格证号码
     * @param headImgUrl   医生头像
     */
    public void authentication(final String name, final String title, final String workAt,
                               final String paperImgUrl, final String papersNumber, final String headImgUrl) {
        // Runs the certification call off the UI thread and posts what=2 with the result; an
        // exception leaves the message object null, so the handler shows the network error toast.
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    message.obj = appContext.certification(DoctorAttestationActivity.this, name,
                            title, workAt, paperImgUrl, papersNumber, headImgUrl);
                    message.what = 2;
                } catch (Exception e) {
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created as a field during construction on the UI thread, so handleMessage runs there and may
     * touch views and the image lists that the worker threads never modify.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Clears the picked-image state and hides the loading dialog for both upload and
            // submit results, before the result is examined.
            recycle();
            if (loading != null) {
                loading.dismiss();
            }
            // A null object means the call threw or no bitmap was available; that case is reported
            // as a network error regardless of what.
            MessagesEntity me = (MessagesEntity) msg.obj;
            if (me != null) {
                switch (msg.what) {
                    case 1: // 图片上传
                        // Code "0000" marks success; the single returned URL is wrapped in a list
                        // and appended to the list chosen by isDistinguish, then that list's
                        // thumbnails are rebuilt.
                        ImagesUploadEntity iMe = (ImagesUploadEntity) me;
                        if ("0000".equals(iMe.getCode())) {
                            if (isDistinguish == 2) {
                                List<String> imageUrl = new ArrayList<String>();
                                imageUrl.add(iMe.getNewHeadUrl());
                                addImageView2(imageUrl);
                            } else {
                                List<String> imageUrl = new ArrayList<String>();
                                imageUrl.add(iMe.getNewHeadUrl());
                                addImageView1(imageUrl);
                            }
                            Toast.makeText(DoctorAttestationActivity.this, "操作成功",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // On failure the server code and error text are shown together in one
                            // toast.
                            Toast.makeText(
                                    DoctorAttestationActivity.this,
                                    iMe.getCode() + iMe.getErrorMsg(),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2: // 认证提交
                        // A successful submission opens ApplyOkActivity, tagging the extra with
                        // this screen's name; this activity is not finished here.
                        if ("0000".equals(me.getCode())) {
                            Intent mIntent = new Intent(DoctorAttestationActivity.this, ApplyOkActivity.class);
                            mIntent.putExtra("activity_name", "DoctorAttestationActivity");
                            startActivity(mIntent);
                        } else {
                            Toast.makeText(DoctorAttestationActivity.this,
                                    "出错，错误编号：" + me.getCode() + me.getErrorMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Reached only for a non-null object with a code other than 1 or 2.
                    default:
                        Toast.makeText(DoctorAttestationActivity.this, "系统异常！请稍候再试！",
                                Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(DoctorAttestationActivity.this, "网络异常！",
                        Toast.LENGTH_LONG).show();
            }
        }
    };
}
