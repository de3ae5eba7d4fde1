/*
 * Lists a user's diagnosis records and hands the one tapped back to the calling screen. onCreate
 * reads the "userId" extra and starts a background thread that fetches the records through
 * appContext.getDiagnosisList. The thread posts the outcome to handler, which runs on the main
 * thread and either fills the list view or shows a toast. Tapping a row puts the record at that
 * position into the result intent under "entity", sets RESULT_OK and finishes.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.SelectDiagnosisRecordAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.DiagnoseResultEntity;
import com.elrivia.yy.entity.DiagnoseResultListEntity;
import com.elrivia.yy.ui.LoadingDialog;

import java.util.List;

/**
 * 选择诊断记录Activity
 */
public class SelectDiagnosisRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout back_hzsqcx_button;
	private LoadingDialog loading;
	private AppContext appContext;
	/**
	 * Latest response set by handler; the row click listener indexes into me.getList() by
	 * position, matching the list handed to the adapter.
	 */
	private DiagnoseResultEntity me;
	private ListView liebiao;
	private List<DiagnoseResultListEntity> list;
	private SelectDiagnosisRecordAdapter adapter;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				me = (DiagnoseResultEntity) msg.obj;
				loading.dismiss();
				if (me != null) {
					// Only code "0000" fills the list; any other code shows the server's error
					// text and leaves the list as it was.
					if ("0000".equals(me.getCode())) {
						list = me.getList();
						adapter = new SelectDiagnosisRecordAdapter(SelectDiagnosisRecordActivity.this,
								list);
						liebiao.setAdapter(adapter);

					} else {
						Toast.makeText(SelectDiagnosisRecordActivity.this, me.getErrorMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null response is reported as a network failure.
					Toast.makeText(SelectDiagnosisRecordActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// The fetch threw; the exception stored in msg.obj is not shown to the user.
			case -1:
				Toast.makeText(SelectDiagnosisRecordActivity.this, "系统异常！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_diagnosis_record);
		init();
		String userId = getIntent().getStringExtra("userId");
		diagnoseResultList(userId);
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);
		liebiao = (ListView) findViewById(R.id.liebiao);
		liebiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SelectDiagnosisRecordActivity.this,
						PatientIssuedPrescriptionActivity.class);
				// Row position maps straight to the list index, e.g. the third row returns
				// me.getList().get(2).
				DiagnoseResultListEntity entity = me.getList().get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				intent.putExtras(bundle);
				// The caller receives the record under the "entity" key through its
				// activity-result callback.
				SelectDiagnosisRecordActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_hzsqcx_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 诊断记录集合
	 */
	public void diagnoseResultList(final String userId) {
		// The network call runs off the main thread; exactly one message is always sent, and its
		// what value tells success from failure.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getDiagnosisList(
							SelectDiagnosisRecordActivity.this, "1", userId);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
