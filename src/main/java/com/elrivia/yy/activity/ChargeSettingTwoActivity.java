/*
 * Saves a consultation fee that the user types in, then hands that fee back to the screen that
 * opened this one. A tap on save checks the input and calls saveCharge, which calls
 * appContext.saveRecipe on a background thread with the fixed chargeType and the id from the
 * launching intent. The handler then receives the result on the main thread and dismisses the
 * loading dialog. If the returned code is "0000", it returns the price with RESULT_OK and
 * finishes; otherwise it shows a toast. The typed fee is kept in price1 between the click and the
 * handler so it can be put into the result.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.elrivia.yy.entity.ChargeSettingEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.ToastUtil;

public class ChargeSettingTwoActivity extends BaseActivity implements View.OnClickListener{

	private AppContext appContext;
	private String id;
	/**
	 * Fixed charge type code sent with every save; onClick always passes this field to saveCharge.
	 */
	private String chargeType = "003001";
	private String price;
	private TextView charge_string_two;
	private EditText charge_pice;
	private Button charge_save_btn;
	private String price1;
	private LoadingDialog loading;
	private ChargeSettingEntity chargeSettingEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_setting_two);
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_txt)).setText("");
		charge_string_two=(TextView) findViewById(R.id.charge_string_two);
		charge_pice=(EditText) findViewById(R.id.charge_pice);
		charge_save_btn=(Button) findViewById(R.id.charge_save_btn);
		charge_save_btn.setOnClickListener(this);
		// Comes from the launching intent's "id" extra; getStringExtra gives null when the extra
		// is absent, and that value is passed on to saveRecipe unchanged.
		id=getIntent().getStringExtra("id");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.left_icon){
			finish();
		}else if(v.getId() == charge_save_btn.getId()){
			// Trimmed so input of only spaces counts as empty; stored in a field because the
			// handler reads it later for the result intent.
			price1=this.charge_pice.getText().toString().trim();
			if("".equals(price1)||TextUtils.isEmpty(price1)||price1==null){
				ToastUtil.showShortToast(this, "诊疗费不能为空");
			}else{
				saveCharge(chargeType,price1);
			}	
		}
	}
	/**
	 * 保存诊疗费
	 */
	public void saveCharge(final String chargeType,final String chargePice){
		// Shown before the thread starts; every message handled below dismisses it, whichever way
		// the call ends.
		loading.show();
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					// The blocking call runs off the UI thread; on success its result becomes
					// message.obj with what 1, and on an exception obj stays null with what -1.
					Object obj = appContext.saveRecipe(ChargeSettingTwoActivity.this, chargeType,chargePice,id);
					message.obj = obj;
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			};
		}.start();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			MessagesEntity me = (MessagesEntity) msg.obj;
			loading.dismiss();
			// An exception message carries a null obj and lands in the else branch with the
			// network toast, so case -1 is reached only when obj is not null.
			if(me != null){
				switch (msg.what) {
				case 1:
					// "0000" means success: the caller receives RESULT_OK with the trimmed fee
					// under "price", and this screen closes.
					if("0000".equals(me.getCode())){
							Intent intent =new Intent();
							intent.putExtra("price", price1);
							ChargeSettingTwoActivity.this.setResult(Activity.RESULT_OK, intent);
							ChargeSettingTwoActivity.this.finish() ;
					}
					else{
						Toast.makeText(ChargeSettingTwoActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(ChargeSettingTwoActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(ChargeSettingTwoActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
					break;
				}
			}else{
				Toast.makeText(ChargeSettingTwoActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};
}
