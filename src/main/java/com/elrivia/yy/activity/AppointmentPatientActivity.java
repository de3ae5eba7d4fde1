/*
 * Lists the patients confirmed for one visit date. init reads the "SeeDate" extra set by
 * AppointmentAuditActivity, and onCreate then fetches that date's data on a background thread.
 * handler merges the morning and afternoon lists into the list shared with the adapter. The
 * adapter can read the date back through getSeeDate.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.AppointmentPatientPatientAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.TodayDiagnoseEntity;
import com.elrivia.yy.entity.TodayDiagnoseItemEntity;
import com.elrivia.yy.interfacecall.AppointmentPatientGetDateInterfacec;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近确认的就诊患者查询
 */
public class AppointmentPatientActivity extends BaseActivity implements
		View.OnClickListener, AppointmentPatientGetDateInterfacec {
	private LinearLayout back_hzgl_button;
	private MyListView appointment_patient_listview;
	private AppointmentPatientPatientAdapter patientManageAdapter;
	/**
	 * Shared with the adapter and refilled in place by backView.
	 */
	private List<TodayDiagnoseItemEntity> list = new ArrayList<TodayDiagnoseItemEntity>();

	private LoadingDialog loading;

	/**
	 * The empty default is replaced in init. getExtras returns null when the intent has no extras,
	 * so the launching intent must carry "SeeDate".
	 */
	private String seeDate = "";

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_patient);
		init();

		// Runs after init so that seeDate and appContext are set.
		todayAffirmDoctor(seeDate);
	}

	private void init() {
		appContext = (AppContext) getApplication();

		seeDate = this.getIntent().getExtras().getString("SeeDate");

		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);

		back_hzgl_button = (LinearLayout) findViewById(R.id.back_hzgl_button);
		back_hzgl_button.setOnClickListener(this);

		appointment_patient_listview = (MyListView) findViewById(R.id.appointment_patient_listview);
		patientManageAdapter = new AppointmentPatientPatientAdapter(this,
				appContext, list);
		patientManageAdapter.setInterfacec(this);
		appointment_patient_listview.setAdapter(patientManageAdapter);
	}

	/**
	 * 最近确认的要诊患者
	 */
	public void todayAffirmDoctor(final String seeDate) {
		// Unlike the audit screen, this method does not show the loading dialog, which is why
		// handler checks isShowing before dismissing.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.todayAffirmDoctor(
							AppointmentPatientActivity.this, seeDate);
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Morning rows come before afternoon rows, so two AM and three PM entries give five rows,
	 * morning first. A null entity keeps the old rows but still notifies the adapter.
	 */
	private void backView(TodayDiagnoseEntity entity) {
		if (entity != null) {
			list.clear();

			list.addAll(entity.getAmList());
			list.addAll(entity.getPmList());
		}

		patientManageAdapter.notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			// A null obj covers both an exception in the worker and a null answer, and either
			// shows the network toast.
			MessagesEntity me = (MessagesEntity) msg.obj;
			if (me != null) {
				switch (msg.what) {
				case 1:
					if ("0000".equals(me.getCode())) {
						backView((TodayDiagnoseEntity) me);
					}else{
						Toast.makeText(AppointmentPatientActivity.this, me.getCode()+me.getErrorMsg(),
								Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(AppointmentPatientActivity.this, "系统异常！",
							Toast.LENGTH_LONG).show();
					break;

				default:

				}
			} else {
				Toast.makeText(AppointmentPatientActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == back_hzgl_button.getId()) {
			this.finish();
		}
	}

	@Override
	public String getSeeDate() {
		return seeDate;
	}
}
