/*
 * Lets the user edit a text record for a user and save it. The user id and the existing text
 * arrive as intent extras, and the text is prefilled into the input box. The save button rejects
 * blank text and text over 200 characters. savePrescriptiondata then shows the loading dialog and
 * calls AppContext.savePrescriptiondata on a new thread, posting the result to handler on the main
 * thread. handler dismisses the loading dialog, then asks whether to open the history screen or
 * shows a toast, and onPause ties the screen's lifetime to the loading dialog.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PrescriptionEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 编辑文字资料
 */

public class EditTextCaseActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_case_et;
    private String userId;
    private String case_text;
    private Button save_btn;
    private LoadingDialog loading;
    private AlertDialog alertDialog;
    private AppContext appContext;
    
    /**
     * 处理保存结果消息
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // An exception from the worker is not a PrescriptionEntity, so failures land in the
            // else branch with the network toast.
            PrescriptionEntity message = msg.obj instanceof PrescriptionEntity ? (PrescriptionEntity) msg.obj : null;
            loading.dismiss();
            if (message != null) {
                switch (msg.what) {
                case 1:
                    // "0000" is the only success code; others show getErrorMsg in a toast.
                    if ("0000".equals(message.getCode())){
                    	alertDialog = new AlertDialog(EditTextCaseActivity.this,"成功保存患者资料，是否查看患者资料详情？");
            			alertDialog.setNoText("否");
            			alertDialog.setOkText("是");
            			alertDialog.setClickListenerOk(new View.OnClickListener(){

            				@Override
            				public void onClick(View v) {
            					// Passes only the user id, with no entrance extra. This listener
            					// does not finish the screen itself; onPause does that once the
            					// new screen covers it.
            					Intent intent = new Intent(EditTextCaseActivity.this,HistoryCaseActivity.class);
            					intent.putExtra("id", userId);
            					startActivity(intent);
            					alertDialog.dismiss();
            				}
            			});
            			
            			alertDialog.setClickListenerNo(new View.OnClickListener(){

            				@Override
            				public void onClick(View v) {
            					EditTextCaseActivity.this.finish();
            					alertDialog.dismiss();
            				}
            			});
                    }else{
                    	Toast.makeText(EditTextCaseActivity.this, message.getErrorMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case -1:
                	Toast.makeText(EditTextCaseActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
                    break;
                }
            } else {
            	Toast.makeText(EditTextCaseActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
            }

        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text_case);
		init();
	}
	
	/**
	 *  初始化
	 */
	private void init(){
		appContext = (AppContext)getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("保存中，请稍等...");
		loading.setCanceledOnTouchOutside(false);
		// May be null if the extra is missing; it is sent as is with the save request.
		userId = getIntent().getStringExtra("id");
		case_text = getIntent().getStringExtra("msg_text");
		//标题栏初始化
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("编辑患者资料");
		//资料输入框
		edit_case_et= (EditText)findViewById(R.id.edit_case_et);
		// A null msg_text leaves the box empty.
		edit_case_et.setText(case_text);
		//保存按钮
		save_btn = (Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Trimmed, so input made only of spaces counts as empty and is rejected below.
		String resultDesc = edit_case_et.getText().toString().trim();
		switch (v.getId()) {
		case R.id.left_icon:
			finish();
			break;
		case R.id.save_btn:
	    	// TextUtils.isEmpty already covers both null and the empty string, so any blank entry
	    	// stops here and no request is sent.
	    	if(TextUtils.isEmpty(resultDesc) || "".equals(resultDesc) || resultDesc == null){
	    		alertDialog = new AlertDialog(EditTextCaseActivity.this);
				alertDialog.setAlertTitle("请填写患者资料记录");
				alertDialog.setNoText("确定");
				edit_case_et.requestFocus();
	    	}else{
		    	// 200 characters is allowed; 201 or more shows the limit alert and keeps focus on
		    	// the box.
		    	if(resultDesc.length()>200){
					alertDialog = new AlertDialog(EditTextCaseActivity.this);
					alertDialog.setAlertTitle("已超出最大字数限制，最多支持输入200字。");
					alertDialog.setNoText("确定");
					edit_case_et.requestFocus();
				}else{
					savePrescriptiondata(resultDesc,userId);
				}
	    	
	    	}
	    	break;
		}
	}
	
    /**
     * 保存用户资料信息
     */
    private void savePrescriptiondata(final String resultDesc,final String userId) {
    	// Shown before the thread starts; while it is showing, onPause leaves the screen open.
    	loading.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                	// The text is always saved as type "1" with an empty image list, unlike the
                	// photo editor, which sends the photo URL.
                	message.obj = appContext.savePrescriptiondata(EditTextCaseActivity.this,resultDesc,userId,"","0","1","");
                    message.what = 1;
                } catch (Exception e) {
                    message.obj = e;
                    // obj carries the exception, which handler treats as a network failure.
                    message.what = -1;
                    e.printStackTrace();
                }
                // handler was created on the main thread, so the result is handled there.
                handler.sendMessage(message);
            }
        }).start();
    }
    
    @Override
    protected void onPause() {
    	// Any pause closes the screen, including opening the history screen after a save,
    	// unless a save is still in progress.
    	if (!loading.isShowing()) {
    		finish();
    	}
    	super.onPause();
    }
}
