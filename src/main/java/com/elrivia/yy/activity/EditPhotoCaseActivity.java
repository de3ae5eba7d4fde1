/*
 * Lets the user attach a description and a category to one photo record and save it. The photo URL
 * and user id come from the launching intent, and the user's spinner position is kept in type. The
 * save button checks the text before calling savePrescriptiondata, which shows the loading dialog
 * and runs AppContext.savePrescriptiondata on a new thread. The worker posts the outcome to
 * handler, which runs on the main thread, dismisses the dialog and then offers to open the history
 * screen or shows a toast. Tapping the photo opens a full-screen preview of it.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PrescriptionEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.uistview.ImagePreviewActivity;
import com.elrivia.yy.utils.LogUtils;

/**
 * 编辑图片资料
 */

public class EditPhotoCaseActivity extends BaseActivity implements View.OnClickListener{

    private ImageView case_photo;
    private EditText edit_case_et;
    private Spinner case_spinner;
    private String[] case_tpye;
    /**
     * Starts at 0, so a save made without touching the spinner uses the first entry; only the
     * spinner listener in init changes it.
     */
    private int type;//筛选框选中的位置
    private String userId;
    private String photo_url;
    private Button save_btn;
    private LoadingDialog loading;
    private AlertDialog alertDialog;
    private AppContext appContext;
    
    
    /**
     * 处理保存结果消息
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // A failed save posts the caught exception as obj, so the instanceof test yields null
            // and the else branch shows the network toast; a null result from the save call ends
            // there too.
            PrescriptionEntity message = msg.obj instanceof PrescriptionEntity ? (PrescriptionEntity) msg.obj : null;
            // Dismissed before anything else, so the loading dialog closes on every outcome.
            loading.dismiss();
            if (message != null) {
                switch (msg.what) {
                case 1:
                    // Only code "0000" counts as success; any other code shows the server's text
                    // from getErrorMsg.
                    if ("0000".equals(message.getCode())){
                    	// "是" opens HistoryCaseActivity for this user with entrance
                    	// "editCaseHistory" and closes this screen; "否" only closes it.
                    	alertDialog = new AlertDialog(EditPhotoCaseActivity.this,"成功保存资料，是否查看资料详情？");
            			alertDialog.setNoText("否");
            			alertDialog.setOkText("是");
            			alertDialog.setClickListenerOk(new View.OnClickListener(){
            				@Override
            				public void onClick(View v) {
            					Intent intent = new Intent(EditPhotoCaseActivity.this,HistoryCaseActivity.class);
            					intent.putExtra("id", userId);
            					intent.putExtra("entrance", "editCaseHistory");
            					startActivity(intent);
            					EditPhotoCaseActivity.this.finish();
            					alertDialog.dismiss();
            					}
            			});
            			alertDialog.setClickListenerNo(new View.OnClickListener(){
            				@Override
            				public void onClick(View v) {
            					EditPhotoCaseActivity.this.finish();
            					alertDialog.dismiss();
            					}
            			});
                    }else{
                    	Toast.makeText(EditPhotoCaseActivity.this, message.getErrorMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case -1:
                	Toast.makeText(EditPhotoCaseActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
                    break;
                }
            } else {
            	Toast.makeText(EditPhotoCaseActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
            }

        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo_case);
		
		init();
	}
	
	/**
	 *  初始化
	 */
	private void init(){
		// The application object supplies both the image loader used below and the save request
		// used later.
		appContext = (AppContext)getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("保存中，请稍等...");
		loading.setCanceledOnTouchOutside(false);
		// Either extra may be absent; photo_url is then null, which the preview tap checks for.
		userId = getIntent().getStringExtra("id");
		// The same array backs the spinner, so a spinner position is an index into it.
		case_tpye = getResources().getStringArray(R.array.case_type);
		photo_url = getIntent().getStringExtra("msg_url");
		//标题栏初始化
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		//图片
		case_photo = (ImageView)findViewById(R.id.case_photo);
		case_photo.setTag(photo_url);
		appContext.getImageLoader().displayImage(photo_url, case_photo);
		case_photo.setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt)).setText("编辑患者资料");
		edit_case_et = (EditText)findViewById(R.id.edit_case_et);
		//筛选框
		case_spinner = (Spinner)findViewById(R.id.case_spinner);
		
		// The closed spinner shows spinner_style_layout, while the open list uses
		// spinner_item_layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditPhotoCaseActivity.this,R.layout.spinner_style_layout,case_tpye);
		adapter.setDropDownViewResource(R.layout.spinner_item_layout);
		//保存按钮
		case_spinner.setAdapter(adapter);
		save_btn = (Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		case_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the index is stored; it is turned into a request type when saving.
				type = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Read and trimmed before the switch, so it is computed even for back or photo taps;
		// leading and trailing spaces never count toward the limit.
		String resultDesc = edit_case_et.getText().toString().trim();
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.case_photo:
			if(!TextUtils.isEmpty(photo_url)){
				
				String[] case_photos = {photo_url};
				// Wraps the single URL in an array and opens the preview at index 0, its only
				// entry.
				ImagePreviewActivity.showImagePrivew(EditPhotoCaseActivity.this, 0, case_photos);
			}
			break;
		case R.id.save_btn:
			LogUtils.LOG_D(EditPhotoCaseActivity.class, "resultDesc.length()="+resultDesc.length());
			// Length counts chars of the trimmed text: 200 passes, while 201 shows the alert and
			// sends nothing. Empty text is not rejected here, so a photo can be saved with no
			// description.
			if(resultDesc.length()>200){
				alertDialog = new AlertDialog(EditPhotoCaseActivity.this);
				alertDialog.setAlertTitle("已超出最大字数限制，最多支持输入200字。");
				alertDialog.setNoText("确定");
				edit_case_et.requestFocus();
			}else{
		    	// Positions 0 and 1 map to request types "1" and "2"; for any other position no
		    	// request is made and the loading dialog is not shown.
		    	if(type == 0){
		    		savePrescriptiondata(resultDesc,userId,"1",photo_url);
		    	}else if(type == 1) {
		    		savePrescriptiondata(resultDesc,userId,"2",photo_url);
		    	}
			}
	    	break;
		}
	}
	
    /**
     * 保存用户资料信息
     */
    private void savePrescriptiondata(final String resultDesc,final String userId,final String type,
    		final String imageUrlList) {
    	// Shown on the main thread before the worker starts; handler dismisses it when the result
    	// arrives.
    	loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                	// Runs on the worker thread; the fixed arguments "" and "0" are passed
                	// unchanged, and photo_url goes as the image list.
                	message.obj = appContext.savePrescriptiondata(EditPhotoCaseActivity.this,resultDesc,userId,"","0",type,imageUrlList);
                    message.what = 1;
                    
                } catch (Exception e) {
                    message.obj = e;
                    // -1 marks failure, and obj keeps the exception.
                    message.what = -1;
                    e.printStackTrace();
                }
                // Delivered to handler, which processes it on the main thread where it was
                // created.
                handler.sendMessage(message);
            }
        }).start();
    }

}
