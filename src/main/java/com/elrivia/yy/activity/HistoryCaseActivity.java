/*
 * Shows one patient's details and paged visit records in a list, with a prescription screen
 * reached from the title bar. The patient id comes from the "id" intent extra and drives two
 * background requests. Each request posts a Message to the handler on the main thread: what 1
 * carries patient info, 2 a page of visit records, -1 an exception. Patient info fills the
 * collapsible list header. Each records page is appended to resultLists, and the paging counters
 * it returns decide whether scrolling to the bottom asks for another page.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.HistoryCaserecordAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.HistoryCaseEntity;
import com.elrivia.yy.entity.HistoryCaseResultList;
import com.elrivia.yy.entity.OperationListEntity;
import com.elrivia.yy.entity.PatientInfoEntity;
import com.elrivia.yy.entity.PatientMedicalEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryCaseActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Shared by both requests: each fetch shows it and the handler dismisses it on whichever reply
	 * arrives first.
	 */
	private LoadingDialog loading;
	private AppContext appContext;
	private ListView case_listView;
	private View headerView, footView;
	private RelativeLayout zoom_rl;
	private LinearLayout personal_details_ll,dissease_ll;
	private View middle_line;
	private PatientInfoEntity patientInfo;
	private TextView name_sex_age_tv, mariage_tel_tv, idCardNo_tv, address_tv,
			option_history_tv,option_history_flag,option_history_list, chronic_disease_tv, allergic_history_tv,
			transfusion_history_tv, dust_touch_history_tv,
			infectious_disease_tv, smoke_history_tv, drinking_history_tv,no_dis_data,
			epidemic_touch_history,drug_touch_history,special_disease_tv,
			familary_dissess_history;
	private ImageView zoom_img;
	private HistoryCaserecordAdapter case_adapter;
	private TextView listview_foot_more,make_prescription;
	private ProgressBar listview_foot_progress;
	private String userId;
	/**
	 * count is the number of taps on the header toggle, and its parity picks collapsed or
	 * expanded; total_page stays 0 until the first records reply sets it.
	 */
	private int count,total_page;
	/**
	 * Static, so the value is shared by every instance of this activity and kept between launches
	 * until a records reply overwrites it. It holds the next page number to request.
	 */
	private static int current_page = 1;
	/**
	 * Backing list for case_adapter; the handler either appends to it or swaps in the reply's
	 * list, then hands the current reference back with setList.
	 */
	private List<HistoryCaseResultList> resultLists=new ArrayList<HistoryCaseResultList>();
	/**
	 * True while the list is scrolled so its last row, counting the footer, is on screen.
	 */
	private boolean isLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_case);
		// init must run first because it reads userId from the intent and creates loading, which
		// both fetches use.
		init();
		getPatientPersionInfo(userId);
		getCaseRecords(userId, "1");
	}

	private void init() {
		appContext =(AppContext)getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("加载中...");
		loading.setCanceledOnTouchOutside(false);
		// May be null if the extra is absent; it is passed unchecked to both requests and to the
		// prescription screen.
		userId=getIntent().getStringExtra("id");
		LogUtils.LOG_D(HistoryCaseActivity.class, "userId="+userId);
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText("患者资料");
		make_prescription=(TextView)findViewById(R.id.save_text);
		make_prescription.setVisibility(View.VISIBLE);
		make_prescription.setText("添加用药建议");
		make_prescription.setOnClickListener(this);
		case_listView = (ListView) findViewById(R.id.case_listview);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.historycase_header_layout, null);
		zoom_rl = (RelativeLayout) headerView.findViewById(R.id.zoom_rl);

		zoom_rl.setOnClickListener(this);
		footView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listview_foot_progress = (ProgressBar) footView
				.findViewById(R.id.listview_foot_progress);
		listview_foot_more = (TextView) footView
				.findViewById(R.id.listview_foot_more);
		zoom_img = (ImageView) headerView.findViewById(R.id.zoom_img);
		zoom_img.setOnClickListener(this);
		personal_details_ll = (LinearLayout) headerView
				.findViewById(R.id.personal_details_ll);
		middle_line = headerView.findViewById(R.id.middle_line);
		name_sex_age_tv = (TextView) headerView.findViewById(R.id.name_sex_age_tv);
		mariage_tel_tv = (TextView) headerView.findViewById(R.id.mariage_tel_tv);
		idCardNo_tv = (TextView) headerView.findViewById(R.id.idCardNo_tv);
		address_tv = (TextView) headerView.findViewById(R.id.address_tv);
		option_history_tv = (TextView) headerView.findViewById(R.id.option_history_tv);
		option_history_flag = (TextView) headerView.findViewById(R.id.option_history_flag);
		option_history_list = (TextView) headerView.findViewById(R.id.option_history_list);
		chronic_disease_tv = (TextView) headerView.findViewById(R.id.chronic_disease_tv);
		allergic_history_tv = (TextView) headerView.findViewById(R.id.allergic_history_tv);
		transfusion_history_tv = (TextView) headerView.findViewById(R.id.transfusion_history_tv);
		dust_touch_history_tv = (TextView) headerView.findViewById(R.id.dust_touch_history_tv);
		infectious_disease_tv = (TextView) headerView.findViewById(R.id.infectious_disease_tv);
		smoke_history_tv = (TextView) headerView.findViewById(R.id.smoke_history_tv);
		drinking_history_tv = (TextView) headerView.findViewById(R.id.drinking_history_tv);
		epidemic_touch_history = (TextView) headerView.findViewById(R.id.epidemic_touch_history);
		drug_touch_history = (TextView) headerView.findViewById(R.id.drug_touch_history);
		special_disease_tv = (TextView) headerView.findViewById(R.id.special_disease_tv);
		familary_dissess_history = (TextView) headerView.findViewById(R.id.familary_dissess_history);
		dissease_ll = (LinearLayout) headerView.findViewById(R.id.dissease_ll);
		no_dis_data= (TextView) headerView.findViewById(R.id.no_dis_data);
		// Header and footer are added before setAdapter, so the header counts as the list's first
		// row and the footer as its last.
		case_listView.addHeaderView(headerView);
		case_listView.addFooterView(footView);
		case_adapter = new HistoryCaserecordAdapter(this,
				resultLists);
		case_listView.setAdapter(case_adapter);
		case_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling stops at the bottom and current_page has
				// not passed total_page. Before the first reply, total_page is 0 and current_page
				// 1 on a fresh start, so the else branch shows "no more data" instead.
				if (isLoad
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& current_page <= total_page) {
					listview_foot_more.setVisibility(View.VISIBLE);
					listview_foot_progress.setVisibility(View.VISIBLE);
					listview_foot_more.setText("正在获取更多数据...");
					getCaseRecords(userId, current_page + "");
				} else if (current_page > total_page) {
					listview_foot_progress.setVisibility(View.GONE);
					listview_foot_more.setText("没有更多数据了");
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: rows 8 to 12 visible out of 13 total gives 8 + 5 == 13, so the bottom
				// is reached.
				isLoad = (firstVisibleItem + visibleItemCount == totalItemCount) ? true
						: false;
			}
		});
	}

	/**
	 * 处理后台线程返回的结果
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.dismiss();
			switch (msg.what) {
			case 1:// 获取患者信息
				patientInfo = (PatientInfoEntity) msg.obj;
				if (patientInfo != null) {
					// "0000" is the success code; any other code shows the server's error text as
					// a toast.
					if ("0000".equals(patientInfo.getCode())) {
						setPatientInfo();
					} else
						Toast.makeText(HistoryCaseActivity.this,
								patientInfo.getErrorMsg(), Toast.LENGTH_LONG)
								.show();
				} else {
					Toast.makeText(HistoryCaseActivity.this, "网络异常！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:// 获取患者就诊信息
				HistoryCaseEntity historyCaseEntity = (HistoryCaseEntity) msg.obj;
				if (historyCaseEntity != null) {
					if ("0000".equals(historyCaseEntity.getCode())) {
						// After onActivityResult sets resultLists to null, or when the adapter is
						// empty, the reply's list replaces the old one instead of being appended.
						if (!case_adapter.isEmpty() && resultLists!=null) {
							resultLists.addAll(historyCaseEntity.getList());
						} else {
							resultLists = historyCaseEntity.getList();
						}
						if (resultLists.size()==0) {
							headerView.findViewById(R.id.case_record_no_data).setVisibility(View.VISIBLE);
						}else{
							headerView.findViewById(R.id.case_record_no_data).setVisibility(View.GONE);
						}
						case_adapter.setList(resultLists);
						// Moves the cursor to one past the page just received. Example: page 1 of
						// 3 gives current_page 2; after page 3 arrives it becomes 4, which is
						// greater than 3 and stops further loading.
						current_page=historyCaseEntity.getCurrentPage();
						total_page=historyCaseEntity.getTotalPageSize();
						if (current_page <= total_page) {
							++current_page;
						}
					} else
						Toast.makeText(HistoryCaseActivity.this,
								historyCaseEntity.getErrorMsg(),
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(HistoryCaseActivity.this, "网络异常！",
							Toast.LENGTH_LONG).show();
				break;
			case -1:// 异常
				Toast.makeText(HistoryCaseActivity.this, "网络异常！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private void setPatientInfo() {
		String name=patientInfo.getName();
		int age=patientInfo.getAge();
		String sex=patientInfo.getSex();
		String nation=patientInfo.getNation();
		String isMarry=patientInfo.getIsMarry();
		String tel= patientInfo.getTel();
		String idCard=patientInfo.getSid();
		LogUtils.LOG_D(HistoryCaseActivity.class, "idCard="+idCard);
		String address=patientInfo.getAddress();
		/**姓名*/
		if("".equals(name) || name== null || TextUtils.isEmpty(name))
			name="";
		/**性别*/
		if("2".equals(sex))
			sex="女";
		else if("1".equals(sex))
			sex="男";
		else if(sex == null)
			sex="";
		/**民族*/
		if("".equals(nation) || nation== null || TextUtils.isEmpty(nation))
			nation="";
		/**婚姻状况*/
		if("".equals(isMarry) || isMarry== null || TextUtils.isEmpty(isMarry) || "0".equals(isMarry))
		{
			
		}else if("1".equals(isMarry))
		{
		}
		/**联系电话*/
		if("".equals(tel) || tel== null || TextUtils.isEmpty(tel))
			tel="";
		/**身份证号码*/
		if("".equals(idCard) || idCard== null || TextUtils.isEmpty(idCard))
			idCard="";
		/**家庭住址*/
		if("".equals(address) || address== null || TextUtils.isEmpty(address))
			address="";
		
		LogUtils.LOG_D(HistoryCaseActivity.class, "idcard.lenth="+idCard.length());
		// Only 18-character ids are shown, masked to their first two and last two characters with
		// fourteen asterisks between. Any other length leaves idCardNo_tv unchanged.
		if (idCard != null && idCard != "" && idCard.length() == 18) {
			String  paperNo = idCard.substring(0, 2)+"**************"+
					idCard.substring(16, 18);
			idCardNo_tv.setText("身份证号：" + paperNo);
		}
		
		name_sex_age_tv.setText("姓名："+name+"  "+"年龄："+age+"  "+"性别："+sex);
		mariage_tel_tv.setText("民族："+nation+"   "+"手机号码："+tel);
		address_tv.setText("常住地址："+address);
		List<PatientMedicalEntity> medicalList=patientInfo.getMedicalList();
		
		// Each entry is routed by type and historyType to one TextView. Flag "1" shows the entry's
		// content and "0" shows 无; any other flag leaves the view as it was. If two entries map to
		// the same view, the later one wins.
		if (medicalList.size()>0) {
			for (int i = 0; i < medicalList.size(); i++) {
				//基础病史
				if ("1".equals(medicalList.get(i).getType())) {
					// HistoryType "1" is the only kind with structured data: its operation list is
					// shown one "name:  date" per line in option_history_list, and the newline is
					// left off the last entry.
					if ("1".equals(medicalList.get(i).getHistoryType())) {
						if ("1".equals(medicalList.get(i).getFlag())) {
							option_history_flag.setText("");
							List<OperationListEntity> operationList=medicalList.get(i).getOperationList();
							StringBuilder sb=new StringBuilder();
							for (int j = 0; j < operationList.size(); j++) {
								if(j==operationList.size()-1)
									sb.append(operationList.get(j).getOperationName()+":  "+operationList.get(j).getOperationDate());
								else
									sb.append(operationList.get(j).getOperationName()+":  "+operationList.get(j).getOperationDate()+" \n");
							}
							LogUtils.LOG_D(HistoryCaseActivity.class, "手术史"+sb.toString());
							option_history_list.setText(sb.toString());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							option_history_flag.setText("无");
						}
					}else if ("2".equals(medicalList.get(i).getHistoryType())) {
						if ("1".equals(medicalList.get(i).getFlag())) {
							chronic_disease_tv.setText("慢性病："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							chronic_disease_tv.setText("慢性病：无");
						}
					}else if("3".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							allergic_history_tv.setText("过敏史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							allergic_history_tv.setText("过敏史：无");
						}
					}else if("4".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							transfusion_history_tv.setText("输血史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							transfusion_history_tv.setText("输血史：无");
						}
					}else if("5".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							dust_touch_history_tv.setText("粉尘、放射性物质接触史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							dust_touch_history_tv.setText("粉尘、放射性物质接触史：无");
						}
					}else if("6".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							infectious_disease_tv.setText("传染病史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							infectious_disease_tv.setText("传染病史：无");
						}
					}else if("7".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							smoke_history_tv.setText("吸烟史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							smoke_history_tv.setText("吸烟史：无");
						}
					}else if("8".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							drinking_history_tv.setText("酗酒史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							drinking_history_tv.setText("酗酒史：无");
						}
					}else if("9".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							epidemic_touch_history.setText("疫区接触史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							epidemic_touch_history.setText("疫区接触史：无");
						}
					}else if("10".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							drug_touch_history.setText("毒品接触史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							drug_touch_history.setText("毒品接触史：无");
						}
					}else if("11".equals(medicalList.get(i).getHistoryType())){
						if ("1".equals(medicalList.get(i).getFlag())) {
							special_disease_tv.setText("特殊疾病史："+medicalList.get(i).getContent());
						}else if ("0".equals(medicalList.get(i).getFlag())) {
							special_disease_tv.setText("特殊疾病史：无");
						}
					}
				}else if("2".equals(medicalList.get(i).getType())){
					if ("1".equals(medicalList.get(i).getFlag())) {
						familary_dissess_history.setText("遗传病、传染性、特殊疾病史："+medicalList.get(i).getContent());
					}else if ("0".equals(medicalList.get(i).getFlag())) {
						familary_dissess_history.setText("遗传病、传染性、特殊疾病史：无");
					}
				}
			}
		}else if(medicalList.size()==0){
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zoom_rl:
		case R.id.zoom_img:
			// Starts at 0, so the first tap gives 1 (odd), which expands the details and shows the
			// up arrow; the next tap collapses them again.
			count++;
			if (count % 2 == 0) {
				zoom_img.setImageResource(R.drawable.down_arrow);
				personal_details_ll.setVisibility(View.GONE);
				middle_line.setVisibility(View.GONE);
			} else {
				zoom_img.setImageResource(R.drawable.up_arrow);
				personal_details_ll.setVisibility(View.VISIBLE);
				middle_line.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.left_icon:
			finish();
			break;
		case R.id.save_text://添加用药建议
			Intent prescription_intent =new Intent(HistoryCaseActivity.this,WritePrescriptionActivity.class);
			prescription_intent.putExtra("id", userId);
			// Request code 1 is matched in onActivityResult to reload the records once the
			// prescription screen returns RESULT_OK.
			startActivityForResult(prescription_intent, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取患者基本信息
	 * 
	 * @param userId
	 */
	private void getPatientPersionInfo(final String userId) {
		loading.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A Message is always sent, whether the call succeeds or throws, so the loading
				// dialog is always dismissed.
				Message message = new Message();
				try {
					// Runs off the main thread; the result may be null, and the handler reports a
					// null result as a network error.
					PatientInfoEntity ret = appContext
							.getPatientPersionInfo(
									HistoryCaseActivity.this, userId);
					message.obj = ret;
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 获取患者就诊记录
	 * 
	 * @param userId
	 * @param page
	 */
	private void getCaseRecords(final String userId, final String page) {
		// page is sent as a string: "1" for the first load and the reload, and current_page for
		// later pages.
		loading.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					HistoryCaseEntity ret = appContext
							.getPatientCaseInfo(
									HistoryCaseActivity.this, userId, page);
					message.obj = ret;
					// what 2 tells the handler to treat obj as a HistoryCaseEntity; the exception
					// path uses -1 like the patient-info request.
					message.what = 2;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK	&& requestCode==1) {
			// Clearing the list makes the next page-1 reply replace the list rather than append to
			// it, so the new prescription's record shows up without duplicating the existing rows.
			resultLists=null;
			getCaseRecords(userId, "1");
		}
	}
}
