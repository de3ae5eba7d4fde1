/*
 * Shows the withdrawal-success screen. The header back control only closes it, while the bottom
 * button opens the wallet screen and then closes this one.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;

/**
 * 提现成功
 * 
 */
public class WithdrawalOkActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * back按钮
	 */
	private LinearLayout back_withdrawal_ok_btn;
	
	private Button withdrawal_ok_back;
	
	private AppContext appContext;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_ok);
		init();
	}
	
	private void init() {
		appContext=(AppContext) getApplication();
		back_withdrawal_ok_btn=(LinearLayout) findViewById(R.id.back_withdrawal_ok_btn);
		back_withdrawal_ok_btn.setOnClickListener(this);
		withdrawal_ok_back=(Button) findViewById(R.id.withdrawal_ok_back);
		withdrawal_ok_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are matched by the ids of the two views bound in init, which is also where this
		// class is set as their listener.
		if(v.getId()==back_withdrawal_ok_btn.getId()){
			finish();
		}else if(v.getId()==withdrawal_ok_back.getId()){
			Intent i  = new Intent(WithdrawalOkActivity.this,MyWalletActivity.class);
			startActivity(i);
			// Finishing right after startActivity takes this page off the back stack, so pressing
			// back in the wallet screen does not return to the success message.
			finish();
		}
	}

}
