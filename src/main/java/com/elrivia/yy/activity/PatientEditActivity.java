/*
 * Adds, edits or deletes a patient record made of a name, an 11-digit phone number and up to three
 * short labels. init reads the entities passed in the intent extras and the "deletehz" flag. That
 * flag picks edit mode, where the delete button is shown and updateView fills the form, or add
 * mode. The label box fills the first empty of three label slots, and tapping a slot clears it.
 * Saving and deleting run on a worker thread through AppContext and post their result to handler,
 * which sets result 1 and closes the page on success so the caller can reload its list.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.PatientManageItemEntity;
import com.elrivia.yy.entity.RecipeUploadingEntity;
import com.elrivia.yy.entity.TodayDiagnoseItemEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.utils.VerificationUtils;

import java.util.List;

public class PatientEditActivity extends BaseActivity implements View.OnClickListener{
	private AppContext appContext;
	private LinearLayout deletePatientButton,back_tjhz_button;
	private TextView bjhz_addhz_title,patient_lable_1,patient_lable_2,patient_lable_3;
	private EditText patient_name,patient_tel,patient_lable_info;
	private Button patient_info_save,patient_lable_save;
	private AlertDialog alertDialog;
	/**
	 * init sets this again from the "deletehz" extra, so onCreate must call init before testing
	 * it; the initial true only lasts until then.
	 */
	boolean isUpdate = true;
	private PatientManageItemEntity manageItemEntity;
	private TodayDiagnoseItemEntity entity;
	private RecipeUploadingEntity uploadingEntity;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//请求异常时 obj 不是 MessagesEntity，按网络异常处理
			MessagesEntity me = msg.obj instanceof MessagesEntity ? (MessagesEntity) msg.obj : null;
			// When the request throws, the worker threads put -1 into obj, so that case lands in
			// the else branch and shows the network error toast.
			if (me!=null) {
				switch (msg.what) {
				case 1:
					if("0000".equals(me.getCode())){
						setResult(1);
						Toast.makeText(PatientEditActivity.this, "操作成功", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(PatientEditActivity.this, me.getCode()+me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					if("0000".equals(me.getCode())){
						setResult(1);
						Toast.makeText(PatientEditActivity.this, "删除成功", Toast.LENGTH_LONG).show();
						finish();
					}else{
						Toast.makeText(PatientEditActivity.this, me.getCode()+me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				// Reached only when obj is a MessagesEntity but what is neither 1 nor 2.
				default:
					Toast.makeText(PatientEditActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
					break;
				}
			}else{
				Toast.makeText(PatientEditActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_edit);
		init();
		if (isUpdate) {
			updateView();
		}
	}

	private void init() {
		appContext = (AppContext) getApplication();
		//从患者列表传值过来
		manageItemEntity = (PatientManageItemEntity) getIntent().getExtras().getSerializable("patientManageItemEntity");
		//从今日开处方传值过来
		entity = (TodayDiagnoseItemEntity) getIntent().getExtras().getSerializable("entity");
		uploadingEntity = (RecipeUploadingEntity) getIntent().getExtras().getSerializable("uploadingEntity");
		
		deletePatientButton = (LinearLayout) findViewById(R.id.back_bjhz_addhz_button);
		bjhz_addhz_title = (TextView) findViewById(R.id.bjhz_addhz_title);
		
		back_tjhz_button = (LinearLayout) findViewById(R.id.back_tjhz_button);
		
		patient_lable_1 = (TextView) findViewById(R.id.patient_lable_1);
		patient_lable_2 = (TextView) findViewById(R.id.patient_lable_2);
		patient_lable_3 = (TextView) findViewById(R.id.patient_lable_3);
		
		patient_name = (EditText) findViewById(R.id.patient_name);
		patient_tel = (EditText) findViewById(R.id.patient_tel);
		patient_lable_info = (EditText) findViewById(R.id.patient_lable_info);
		
		patient_lable_save = (Button) findViewById(R.id.patient_lable_save);
		patient_info_save = (Button) findViewById(R.id.patient_info_save);
		
		
		back_tjhz_button.setOnClickListener(this);
		patient_lable_save.setOnClickListener(this);
		patient_info_save.setOnClickListener(this);
		patient_lable_1.setOnClickListener(this);
		patient_lable_2.setOnClickListener(this);
		patient_lable_3.setOnClickListener(this);
		deletePatientButton.setOnClickListener(this);
		
		//根据标识判断来自哪里，如果是患者列表页面 更新、新增 、删除病人
		String tr = getIntent().getExtras().getString("deletehz");
		// Only the exact string "true" selects edit mode; a missing or different value means add
		// mode with the add title.
		if ("true".equals(tr)) {
			deletePatientButton.setVisibility(View.VISIBLE);
			bjhz_addhz_title.setText(getResources().getString(R.string.string_tjhz_edit_title));
			isUpdate = true;
		}else{
			isUpdate = false;
			bjhz_addhz_title.setText(getResources().getString(R.string.string_tjhz_title));
		}
	
		// Coming from today's prescription screen, the name is shown and made unfocusable so it
		// can't be typed over.
		if (entity != null) {
			patient_name.setFocusable(false);
			patient_name.setText(entity.getPatientName());
		}
	}
	
	/**
	 * Fills the form from the list entry; only the first three labels are shown, so a fourth label
	 * would be left out. The name is locked so that only phone and labels can change.
	 */
	private void updateView() {
		if (manageItemEntity != null) {
			patient_name.setFocusable(false);
			patient_name.setText(manageItemEntity.getPatientName());
			patient_tel.setText(manageItemEntity.getTel());
			List<String> list = manageItemEntity.getLableList();
			if (list.size() >= 1) {
				patient_lable_1.setText(list.get(0));
			}
			if (list.size() >=2) {
				patient_lable_2.setText(list.get(1));
			}
			if (list.size() >= 3) {
				patient_lable_3.setText(list.get(2));
			}
		}
	}
	
	//验证 患者的姓名 和 电话 都不能为空,而且患者电话长度应为11,否则返回false
	private boolean isSaveVer(){
		if (VerificationUtils.isNull(patient_name, "患者姓名不能为空！")) {
			return false;
		}
		if (VerificationUtils.isNull(patient_tel, "患者手机号不能为空！")) {
			return false;
		}else{
			//电话长度应该为11位
			if (patient_tel.getText().toString().trim().length() != 11) {
				Toast.makeText(PatientEditActivity.this, "请填写正确的手机号！", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	
	//标签输入框的验证 标签名字最多为6个字,不能为空
	private boolean isSaveLable(){
		if (VerificationUtils.isNull(patient_lable_info, "标签不能为空！")) {
			return false;
		}else{
			//标签 长度不能超过6
			if (patient_lable_info.getText().toString().trim().length() > 6) {
				Toast.makeText(PatientEditActivity.this, "标签字数应小于6", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	
	//判断所填写的标签，是为空还是为真 
	private boolean isTextLable(TextView v){
		// True when the slot is blank after trimming, meaning it is free for a new label and is
		// left out of the saved string.
		String text = v.getText().toString().trim();
		return text.length() <= 0;
	}
	
	//用于更新或者添加患者
	private void updateOrAddPatient(final String patientId,final String patientName,final String tel,final String familyId,final String labelStr){
		// The network call runs off the main thread, and the outcome is always posted to handler,
		// where the UI reacts.
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.updateOrAddPatient(PatientEditActivity.this,patientId, patientName, tel, familyId, labelStr);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.obj = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	
	//删除患者
	private void deletePatient(final String patientId){
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.deletePatient(PatientEditActivity.this,patientId);
					message.what = 2;
				} catch (Exception e) {
					message.obj = e;
					message.obj = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		//返回上级页面
		if (v.getId() == back_tjhz_button.getId()) {
			finish();
		}
		//删除患者按钮
		else if (v.getId() == deletePatientButton.getId()) {
			// Only builds the confirm dialog; the delete request is sent from its OK listener,
			// which needs manageItemEntity to be non-null or the tap throws.
			alertDialog = new AlertDialog(this, "您确定删除该患者！");
			alertDialog.setClickListenerOk(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePatient(manageItemEntity.getPatientId()+"");
					alertDialog.dismiss();
				}
			});
		}
		//标签保存按钮
		else if (v.getId() == patient_lable_save.getId()) {
			// The new label goes into the first empty slot in order 1, 2, 3; for example, with
			// slot 1 filled and slot 2 cleared, it lands in slot 2. When all three are filled, the
			// input is cleared and a red hint tells the user to tap a label to free it.
			if (isSaveLable()) {
				if (isTextLable(patient_lable_1)) {
					patient_lable_1.setText(patient_lable_info.getText().toString());
					patient_lable_info.setText("");
				}else if (isTextLable(patient_lable_2)) {
					patient_lable_2.setText(patient_lable_info.getText().toString());
					patient_lable_info.setText("");
				}else if (isTextLable(patient_lable_3)) {
					patient_lable_3.setText(patient_lable_info.getText().toString());
					patient_lable_info.setText("");
				}else {
					patient_lable_info.setText("");
					patient_lable_info.setHint("没有可以添加的标签,您可以点击标签进行删除！");
					patient_lable_info.setHintTextColor(Color.RED);
				}
			}
		}
		//患者信息 保存按钮
		else if (v.getId() == patient_info_save.getId()) {
			if (isSaveVer()) {
				//将标签变成 逗号隔开的字符串
				//标签中间用逗号相隔,遍历标签，将有值的标签添加到字符串中
				StringBuffer sb = new StringBuffer("");
				if (!isTextLable(patient_lable_1)) {
					if (!sb.toString().equals("")) {
						sb.append(",");
					}
					sb.append(patient_lable_1.getText().toString());
				}
				if (!isTextLable(patient_lable_2)) {
					if (!sb.toString().equals("")) {
						sb.append(",");
					}
					sb.append(patient_lable_2.getText().toString());
				}
				if (!isTextLable(patient_lable_3)) {
					if (!sb.toString().equals("")) {
						sb.append(",");
					}
					sb.append(patient_lable_3.getText().toString());
				}
				
				String patientId = "";
				String familyId = "";
				
				//从今日开处方传值过来,门诊登记，更新用户信息时使用
				if (entity != null && uploadingEntity != null) {
					patientId = uploadingEntity.getPatientId();
					familyId = entity.getFamilyId();
				}else{
					if (manageItemEntity == null) {
						//从患者列表页面进入 添加患者
						patientId = "";
					}else{
						//从患者列表进行 更新患者
						patientId = manageItemEntity.getPatientId() + "";
					}
				}
				updateOrAddPatient(patientId, patient_name.getText().toString(), patient_tel.getText().toString(), familyId, sb.toString());
				}
		}
		//标签1点击事件
		else if (v.getId() == patient_lable_1.getId()) {
			// Tapping a label clears it, freeing that slot for the label box and dropping it from
			// the next saved string.
			patient_lable_1.setText("");
			patient_lable_info.setHint("为患者添加标签");
		}
		//标签2点击事件
		else if (v.getId() == patient_lable_2.getId()) {
			patient_lable_2.setText("");
			patient_lable_info.setHint("为患者添加标签");
		}
		//标签3点击事件
		else if (v.getId() == patient_lable_3.getId()) {
			patient_lable_3.setText("");
			patient_lable_info.setHint("为患者添加标签");
		}
	}
}
