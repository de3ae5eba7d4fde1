/*
 * Lets the user pick a year, month and day from three spinners and queries invitation records for
 * that date. init fills the spinners from string-array resources, preselects today and keeps the
 * chosen values in year, month and day as strings. The query button rejects dates after today.
 * getSelectResult then fetches on a background thread, using the date formatted by
 * getSelectedDate, and posts the result to handler, which fills the result list or shows an error
 * toast.
 */
package com.elrivia.yy.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.InviteSelectAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.InvitationEntity;
import com.elrivia.yy.entity.InviteDoctorSelectedEntity;

import java.util.Calendar;
import java.util.List;

public class InvitationSelectActivity extends Activity implements
		View.OnClickListener {

	private TextView select_bt;
	private AppContext appcontext;
	private Spinner year_spinner, months_spinner, days_spinner;
	/**
	 * Today's date with a 1-based month; onClick compares the spinner choices against it.
	 */
	private int current_year, current_month, current_day;
	/**
	 * The currently selected spinner texts. They are parsed as integers, so the resource arrays
	 * must hold plain numbers.
	 */
	private String year, month, day;
	private String[] years, months, days;
	private ListView select_result_lv;
	private InviteSelectAdapter adapter;
	private LinearLayout message_title_ll;

	/**
	 * Only what 1 is handled. A null obj means the request threw, and the handler then shows the
	 * network error toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 请求结果
			case 1:
				final InviteDoctorSelectedEntity inviteDoctorEntity = (InviteDoctorSelectedEntity) msg.obj;
				if (inviteDoctorEntity != null) {
					final List<InvitationEntity> data = inviteDoctorEntity.getList();
					if ("0000".equals(inviteDoctorEntity.getCode())) {
						// A non-null list reveals the column header, and a null list shows the
						// no-data view instead. The adapter is rebuilt on every query.
						if (data != null) {
							message_title_ll.setVisibility(View.VISIBLE);
						} else {
							select_result_lv
									.setEmptyView(findViewById(R.id.prescription_no_data));
						}
						adapter = new InviteSelectAdapter(
								InvitationSelectActivity.this, data);
						select_result_lv.setAdapter(adapter);
					} else {
						Toast.makeText(InvitationSelectActivity.this,
								inviteDoctorEntity.getErrorMsg(),
								Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(InvitationSelectActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_select);
		init();
		setClickListener();
	}

	private void init() {
		appcontext = new AppContext();

		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		TextView header_title_txt = (TextView) findViewById(R.id.title_txt);
		header_title_txt.setText("邀请查询");

		year_spinner = (Spinner) findViewById(R.id.year_spinner);
		months_spinner = (Spinner) findViewById(R.id.months_spinner);
		days_spinner = (Spinner) findViewById(R.id.days_spinner);
		select_bt = (TextView) findViewById(R.id.invitation_select__bt);
		select_result_lv = (ListView) findViewById(R.id.select_result_lv);
		message_title_ll = (LinearLayout) findViewById(R.id.message_title_ll);
		getCurrentDate();// 获取当前时间
		initData();// 将数据赋值给数组

		ArrayAdapter<String> year_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_style_layout, years);
		year_adapter
				.setDropDownViewResource(R.layout.spinner_item_layout);
		year_spinner.setAdapter(year_adapter);
		// Matching uses the unpadded number, so month 3 matches "3" but not "03". Without a match
		// the field stays null until the user picks a value.
		for (int i = 0; i < years.length; i++) {
			if (years[i].equals(current_year + "")) {
				year_spinner.setSelection(i, true);
				year = years[i];
			}
		}

		ArrayAdapter<String> month_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_style_layout, months);
		month_adapter
				.setDropDownViewResource(R.layout.spinner_item_layout);
		months_spinner.setAdapter(month_adapter);
		for (int i = 0; i < months.length; i++) {
			if (months[i].equals(current_month + "")) {
				months_spinner.setSelection(i, true);
				month = months[i];
			}
		}
		ArrayAdapter<String> day_adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_style_layout, days);
		day_adapter
				.setDropDownViewResource(R.layout.spinner_item_layout);
		days_spinner.setAdapter(day_adapter);
		for (int i = 0; i < days.length; i++) {
			if (days[i].equals(current_day + "")) {
				days_spinner.setSelection(i, true);
				day = days[i];
			}
		}
		year_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same array the adapter was built from, so it maps directly
				// to the entry text.
				year = years[position];
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		months_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				month = months[position];
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		days_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				day = days[position];
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private void setClickListener() {
		select_bt.setOnClickListener(this);
	}

	/**
	 * 获取当前时间
	 */
	private void getCurrentDate() {
		// Read once at creation, so the "after today" check uses the date when the screen was
		// opened.
		Calendar c = Calendar.getInstance(); // 获取系统时间
		current_year = c.get(Calendar.YEAR); // 获取年份
		current_month = c.get(Calendar.MONTH) + 1; // 获取月份
		current_day = c.get(Calendar.DAY_OF_MONTH); // 获取日期

	}

	private void initData() {
		Resources res = getResources();
		// These entries are both the spinner texts and the values parsed in onClick and
		// getSelectedDate.
		years = res.getStringArray(R.array.years);
		months = res.getStringArray(R.array.months);
		days = res.getStringArray(R.array.days);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitation_select__bt:
			// Compares field by field and rejects a later year, the same year with a later month,
			// or the same year and month with a later day. Any earlier or equal date runs the
			// query.
			if (Integer.parseInt(String.valueOf(year)) > current_year) {
				Toast.makeText(this, "您所选的日期，超出当前日期，不在查询范围内",
						Toast.LENGTH_SHORT).show();
			} else if (Integer.parseInt(String.valueOf(year)) == current_year
					&& Integer.parseInt(String.valueOf(month)) > current_month) {
				Toast.makeText(this, "您所选的日期，超出当前日期，不在查询范围内",
						Toast.LENGTH_SHORT).show();
			} else if (Integer.parseInt(String.valueOf(year)) == current_year
					&& (Integer.parseInt(String.valueOf(month)) == current_month)
					&& (Integer.parseInt(String.valueOf(day)) > current_day)) {
				Toast.makeText(this, "您所选的日期，超出当前日期，不在查询范围内",
						Toast.LENGTH_SHORT).show();
			} else {
				getSelectResult();
			}
			break;
		case R.id.left_icon:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 把拼装的日期拼装成查询条件
	 * 
	 * @return yyyy-MM-dd 格式的日期，年月日有一项为空时为null
	 */
	private String getSelectedDate() {
		String data = null;
		// If any part is empty the result is null, and it is passed to the query as is.
		if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)
				|| TextUtils.isEmpty(day)) {
			data = null;
		} else {
			// Pads a month or day below 10 with a zero. For example, month "3" and day "7" give
			// "<year>-03-07", while month "11" and day "7" give "<year>-11-07".
			if (Integer.parseInt(month) < 10 && Integer.parseInt(day) >= 10) {
				data = year + "-0" + month + "-" + day;
			} else if (Integer.parseInt(month) < 10
					&& Integer.parseInt(day) < 10) {
				data = year + "-0" + month + "-0" + day;
			} else if (Integer.parseInt(month) >= 10
					&& Integer.parseInt(day) < 10) {
				data = year + "-" + month + "-0" + day;
			} else {
				data = year + "-" + month + "-" + day;
			}
		}
		return data;
	}

	private void getSelectResult() {
		new Thread() {
			@Override
			public void run() {
				Message ms = new Message();
				try {
					// getSelectedDate runs on this worker thread and reads the fields as they are
					// at that moment.
					ms.obj = appcontext.getSelectResultdata(
							InvitationSelectActivity.this, getSelectedDate());
					ms.what = 1;
				} catch (Exception e) {
					// On failure the message still carries what 1 with a null obj, so the handler
					// reports a network error instead of ignoring the reply.
					ms.obj = null;
					ms.what = 1;
					e.printStackTrace();
				}
				handler.sendMessage(ms);
			}
		}.start();

	}
}
