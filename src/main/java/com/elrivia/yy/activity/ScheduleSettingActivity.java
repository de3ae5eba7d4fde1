/*
 * Shows and edits a doctor's weekly visiting schedule as fourteen slots: a morning and an
 * afternoon for each day from Monday to Sunday, each drawn as either a plus icon or a text label.
 * onCreate wires the views in init and then calls loadingData, which fetches the schedule on a
 * worker thread and passes the result to handler. On success, handler gives each day entry to
 * view, which picks icon or label from that entry's set state. Once a schedule has loaded, tapping
 * a slot opens OutCallLocationManageActivity with that slot's schedule id and a two-digit request
 * code. onActivityResult writes the returned clinic name into the slot without refetching, while
 * other results set isReload so onResume fetches again.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.AmpmEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.ScheduleEntity;
import com.elrivia.yy.entity.ScheduleManageEntity;
import com.elrivia.yy.ui.LoadingDialog;

//出诊档期设置
public class ScheduleSettingActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Application object cast to AppContext; loadingData's worker thread calls its getScheduleSet
	 * to fetch the schedule.
	 */
	private AppContext appContext;
	/**
	 * Progress dialog shown by loadingData and dismissed by handler in case 1 and case -1, which
	 * case 6 also reaches by falling through.
	 */
	private LoadingDialog loading;
	/**
	 * Holds the name from the last OK result in onActivityResult, which writes it straight into
	 * the tapped slot's label.
	 */
	private String clinicName;//地址名称
	/**
	 * Read by onResume. It is false by default, so the first onResume after onCreate does not
	 * fetch a second time. It is not cleared after a fetch, so once true it reloads on every later
	 * resume until a slot result sets it false again.
	 */
	private boolean isReload;
	/**
	 * Schedule id of the slot tapped last, read from scheduleManage and sent as the doctorScheId
	 * extra; each slot tap overwrites it.
	 */
	private String doctorScheId;//日程ID
	/**
	 * Latest schedule response. It stays null until a response with code 0000 arrives, and onClick
	 * ignores slot taps while it is null.
	 */
	private ScheduleManageEntity scheduleManage;
	/**
	 * One label per slot, showing the clinic name or the rest label, plus
	 * schedule_address_manager, the title-bar text reused as the address management action.
	 */
	private TextView monday_morning_tv,monday_afternoon_tv,tuesday_morning_tv,tuesday_afternoon_tv,wednesday_morning_tv,wednesday_afternoon_tv,
						thursday_morning_tv,thursday_afternoon_tv,friday_morning_tv,friday_afternoon_tv,saturday_morning_tv,saturday_afternoon_tv,
						sunday_morning_tv,sunday_afternoon_tv,schedule_address_manager;
	
	/**
	 * One plus icon per slot; view shows it only for set state 0 and hides it otherwise, so a slot
	 * shows either its icon or its label.
	 */
	private ImageView monday_morning_iv,monday_afternoon_iv,tuesday_morning_iv,tuesday_afternoon_iv,wednesday_morning_iv,wednesday_afternoon_iv,
						thursday_morning_iv,thursday_afternoon_iv,friday_morning_iv,friday_afternoon_iv,saturday_morning_iv,saturday_afternoon_iv,
						sunday_morning_iv,sunday_afternoon_iv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_setting);
		// init must run before loadingData, because loadingData shows the dialog and calls
		// appContext, and init creates both.
		init();
		loadingData();//加载日程安排
	}
	
	/**
	 * Looks up every view once and keeps the references in fields. It registers this activity as
	 * the single click listener, and onClick then tells the views apart by id.
	 */
	private void init(){
		appContext = (AppContext)getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		// The back arrow image is made visible, but the listener goes on left_icon, which is the
		// id onClick checks before calling finish.
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		findViewById(R.id.left_icon).setOnClickListener(this);
		((TextView)findViewById(R.id.title_txt)).setText("出诊档期设置");
		
		// The title bar's save_text view is relabelled as the address management action; onClick
		// matches it by R.id.save_text and opens the address screen with request code 0.
		schedule_address_manager = (TextView)findViewById(R.id.save_text);
		schedule_address_manager.setText("地址管理");
		schedule_address_manager.setVisibility(View.VISIBLE);
		schedule_address_manager.setOnClickListener(this);
		
		//周一
		monday_morning_iv = (ImageView)findViewById(R.id.monday_morning_iv);
		monday_afternoon_iv = (ImageView)findViewById(R.id.monday_afternoon_iv);
		monday_morning_tv = (TextView)findViewById(R.id.monday_morning_tv);
		monday_afternoon_tv = (TextView)findViewById(R.id.monday_afternoon_tv);
		
		//周二
		tuesday_morning_iv = (ImageView)findViewById(R.id.tuesday_morning_iv);
		tuesday_afternoon_iv = (ImageView)findViewById(R.id.tuesday_afternoon_iv);
		tuesday_morning_tv = (TextView)findViewById(R.id.tuesday_morning_tv);
		tuesday_afternoon_tv = (TextView)findViewById(R.id.tuesday_afternoon_tv);
		
		//周三
		wednesday_morning_iv = (ImageView)findViewById(R.id.wednesday_morning_iv);
		wednesday_afternoon_iv = (ImageView)findViewById(R.id.wednesday_afternoon_iv);
		wednesday_morning_tv = (TextView)findViewById(R.id.wednesday_morning_tv);
		wednesday_afternoon_tv = (TextView)findViewById(R.id.wednesday_afternoon_tv);
		
		//周四
		thursday_morning_iv = (ImageView)findViewById(R.id.thursday_morning_iv);
		thursday_afternoon_iv = (ImageView)findViewById(R.id.thursday_afternoon_iv);
		thursday_morning_tv = (TextView)findViewById(R.id.thursday_morning_tv);
		thursday_afternoon_tv = (TextView)findViewById(R.id.thursday_afternoon_tv);
	
		//周五
		friday_morning_iv = (ImageView)findViewById(R.id.friday_morning_iv);
		friday_afternoon_iv = (ImageView)findViewById(R.id.friday_afternoon_iv);
		friday_morning_tv = (TextView)findViewById(R.id.friday_morning_tv);
		friday_afternoon_tv = (TextView)findViewById(R.id.friday_afternoon_tv);
	
		//周六
		saturday_morning_iv = (ImageView)findViewById(R.id.saturday_morning_iv);
		saturday_afternoon_iv = (ImageView)findViewById(R.id.saturday_afternoon_iv);
		saturday_morning_tv = (TextView)findViewById(R.id.saturday_morning_tv);
		saturday_afternoon_tv = (TextView)findViewById(R.id.saturday_afternoon_tv);
	
		//周日
		sunday_morning_iv = (ImageView)findViewById(R.id.sunday_morning_iv);
		sunday_afternoon_iv = (ImageView)findViewById(R.id.sunday_afternoon_iv);
		sunday_morning_tv = (TextView)findViewById(R.id.sunday_morning_tv);
		sunday_afternoon_tv = (TextView)findViewById(R.id.sunday_afternoon_tv);

		//添加点击事件
		//周一
		monday_morning_iv.setOnClickListener(this);
		// Each slot's label is registered as well as its icon, and onClick sends either one to the
		// same screen with the same request code, so the slot responds whichever view is showing.
		monday_morning_tv.setOnClickListener(this);
		monday_afternoon_iv.setOnClickListener(this);
		monday_afternoon_tv.setOnClickListener(this);
		//周二
		tuesday_morning_iv.setOnClickListener(this);
		tuesday_morning_tv.setOnClickListener(this);
		tuesday_afternoon_iv.setOnClickListener(this);
		tuesday_afternoon_tv.setOnClickListener(this);
		//周三
		wednesday_morning_iv.setOnClickListener(this);
		wednesday_morning_tv.setOnClickListener(this);
		wednesday_afternoon_iv.setOnClickListener(this);
		wednesday_afternoon_tv.setOnClickListener(this);
		//周四
		thursday_morning_iv.setOnClickListener(this);
		thursday_morning_tv.setOnClickListener(this);
		thursday_afternoon_iv.setOnClickListener(this);
		thursday_afternoon_tv.setOnClickListener(this);
		//周五
		friday_morning_iv.setOnClickListener(this);
		friday_morning_tv.setOnClickListener(this);
		friday_afternoon_iv.setOnClickListener(this);
		friday_afternoon_tv.setOnClickListener(this);
		//周六
		saturday_morning_iv.setOnClickListener(this);
		saturday_morning_tv.setOnClickListener(this);
		saturday_afternoon_iv.setOnClickListener(this);
		saturday_afternoon_tv.setOnClickListener(this);
		//周日
		sunday_morning_iv.setOnClickListener(this);
		sunday_morning_tv.setOnClickListener(this);
		sunday_afternoon_iv.setOnClickListener(this);
		sunday_afternoon_tv.setOnClickListener(this);
	}
	
	/**
	 * Android delivers this before onResume when a started screen returns, so the isReload value
	 * set here decides whether onResume fetches again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Slot codes have two digits: the tens digit is the weekday, 1 for Monday to 7 for Sunday,
		// and the ones digit is 1 for morning or 2 for afternoon. Any other code, such as 0 from
		// the address management screen, leads to a full reload. The flag is set before resultCode
		// is checked, so a cancelled slot pick also skips the reload.
		if(requestCode==11 || requestCode==12 || requestCode==21 || requestCode==22 
				||requestCode==31 || requestCode==32||requestCode==41 || requestCode==42 
				||requestCode==51 || requestCode==52||requestCode==61 || requestCode==62 
				||requestCode==71 || requestCode==72){//选择地点后不用再请求数据，直接更新
			isReload = false;
		}else{
			isReload = true;
		}
		
		// Only an OK result carrying an Intent changes a label; a cancel or a null Intent leaves
		// every slot as it was.
		if(resultCode==RESULT_OK){
				if(data!=null){
					clinicName = data.getStringExtra("clinicName");
					data.getStringExtra("addressId");
					// For example, code 41 is Thursday morning, so thursday_morning_iv is hidden
					// and thursday_morning_tv shows the returned name. A code with no case, such
					// as 0, changes nothing here.
					switch (requestCode) {
					case 11://周一上午
						monday_morning_iv.setVisibility(View.GONE);
						monday_morning_tv.setVisibility(View.VISIBLE);
						// The returned name replaces whatever the label showed before, including
						// the rest label.
						monday_morning_tv.setText(clinicName);
						break;
					case 12://周一下午
						monday_afternoon_iv.setVisibility(View.GONE);
						monday_afternoon_tv.setVisibility(View.VISIBLE);
						monday_afternoon_tv.setText(clinicName);
						break;
					case 21://周二上午
						tuesday_morning_iv.setVisibility(View.GONE);
						tuesday_morning_tv.setVisibility(View.VISIBLE);
						tuesday_morning_tv.setText(clinicName);
						break;
					case 22://周二下午
						tuesday_afternoon_iv.setVisibility(View.GONE);
						tuesday_afternoon_tv.setVisibility(View.VISIBLE);
						tuesday_afternoon_tv.setText(clinicName);
						break;
					case 31://周三上午
						wednesday_morning_iv.setVisibility(View.GONE);
						wednesday_morning_tv.setVisibility(View.VISIBLE);
						wednesday_morning_tv.setText(clinicName);
						break;
					case 32://周三下午
						wednesday_afternoon_iv.setVisibility(View.GONE);
						wednesday_afternoon_tv.setVisibility(View.VISIBLE);
						wednesday_afternoon_tv.setText(clinicName);
						break;
					case 41://周四上午
						thursday_morning_iv.setVisibility(View.GONE);
						thursday_morning_tv.setVisibility(View.VISIBLE);
						thursday_morning_tv.setText(clinicName);
						break;
					case 42://周四下午
						thursday_afternoon_iv.setVisibility(View.GONE);
						thursday_afternoon_tv.setVisibility(View.VISIBLE);
						thursday_afternoon_tv.setText(clinicName);
						break;
					case 51://周五上午
						friday_morning_iv.setVisibility(View.GONE);
						friday_morning_tv.setVisibility(View.VISIBLE);
						friday_morning_tv.setText(clinicName);
						break;
					case 52://周五下午
						friday_afternoon_iv.setVisibility(View.GONE);
						friday_afternoon_tv.setVisibility(View.VISIBLE);
						friday_afternoon_tv.setText(clinicName);
						break;
					case 61://周六上午
						saturday_morning_iv.setVisibility(View.GONE);
						saturday_morning_tv.setVisibility(View.VISIBLE);
						saturday_morning_tv.setText(clinicName);
						break;
					case 62://周六下午
						saturday_afternoon_iv.setVisibility(View.GONE);
						saturday_afternoon_tv.setVisibility(View.VISIBLE);
						saturday_afternoon_tv.setText(clinicName);
						break;
					case 71://周日上午
						sunday_morning_iv.setVisibility(View.GONE);
						sunday_morning_tv.setVisibility(View.VISIBLE);
						sunday_morning_tv.setText(clinicName);
						break;
					// The change is only on screen; scheduleManage keeps the values from the last
					// fetch until the next reload.
					case 72://周日下午
						sunday_afternoon_iv.setVisibility(View.GONE);
						sunday_afternoon_tv.setVisibility(View.VISIBLE);
						sunday_afternoon_tv.setText(clinicName);
						break;
					}
			}
		}
	}

	/**
	 * Handles the back and address actions first. Every slot branch reads from scheduleManage, so
	 * the method returns early while no schedule has loaded.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.left_icon){
			finish();
		}else if(v.getId() == R.id.save_text){//跳转到地址管理界面
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			intent.putExtra("title", "出诊地址编辑");
			// Request code 0 matches no slot code, so on return onActivityResult sets isReload and
			// onResume fetches the whole schedule again.
			startActivityForResult(intent, 0);
		}
		
		// This check comes after the two title-bar actions, so back and address management still
		// work when the fetch failed or is still running.
		if(scheduleManage == null){
			return;
		}
		//周一上午
		if(v.getId() == monday_morning_iv.getId()){//+号
			// Slot lookups require getList() to hold the days in Monday-to-Sunday order, with each
			// day's getAmpm() holding morning at index 0 and afternoon at index 1. Monday morning
			// is list index 0, ampm index 0 and request code 11.
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(0).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 11);
		}else if(v.getId() == monday_morning_tv.getId()){//地址名称
			// The label, shown once a slot has a clinic name or is resting, opens the same picker
			// with the same code as the plus icon.
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(0).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 11);
		}
		
		//周一下午
		if(v.getId() == monday_afternoon_iv.getId()){//+号
			// Afternoon uses ampm index 1 and ones digit 2, giving code 12 for Monday.
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(0).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 12);
		}else if(v.getId() == monday_afternoon_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(0).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 12);
		}
		
		//周二上午
		if(v.getId() == tuesday_morning_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			// The list index is always the request code's tens digit minus one, so Tuesday
			// morning, code 21, reads getList().get(1).getAmpm().get(0).
			doctorScheId = scheduleManage.getList().get(1).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 21);
		}else if(v.getId() == tuesday_morning_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(1).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 21);
		}
		
		//周二下午
		if(v.getId() == tuesday_afternoon_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(1).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 22);
		}else if(v.getId() == tuesday_afternoon_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(1).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 22);
		}
		
		//周三上午
		if(v.getId() == wednesday_morning_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(2).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 31);
		}else if(v.getId() == wednesday_morning_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(2).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 31);
		}
		
		//周三下午
		if(v.getId() == wednesday_afternoon_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			// Wednesday afternoon is list index 2, ampm index 1 and code 32, which
			// onActivityResult routes to wednesday_afternoon_tv.
			doctorScheId = scheduleManage.getList().get(2).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 32);
		}else if(v.getId() == wednesday_afternoon_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(2).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 32);
		}
		
		//周四上午
		if(v.getId() == thursday_morning_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(3).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 41);
		}else if(v.getId() == thursday_morning_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(3).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 41);
		}
		
		//周四下午
		if(v.getId() == thursday_afternoon_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(3).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 42);
		}else if(v.getId() == thursday_afternoon_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(3).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 42);
		}
		
		//周五上午
		if(v.getId() == friday_morning_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			// Friday morning is list index 4 and code 51, so getList() must hold at least five
			// entries for this tap.
			doctorScheId = scheduleManage.getList().get(4).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 51);
		}else if(v.getId() == friday_morning_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(4).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 51);
		}
		
		//周五下午
		if(v.getId() == friday_afternoon_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(4).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 52);
		}else if(v.getId() == friday_afternoon_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(4).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 52);
		}
		
		//周六上午
		if(v.getId() == saturday_morning_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(5).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 61);
		}else if(v.getId() == saturday_morning_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(5).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 61);
		}
		
		//周六下午
		if(v.getId() == saturday_afternoon_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(5).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 62);
		}else if(v.getId() == saturday_afternoon_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(5).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 62);
		}
		
		//周日上午
		if(v.getId() == sunday_morning_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			// Sunday is the last entry at list index 6, so a Sunday tap needs all seven day
			// entries in the list.
			doctorScheId = scheduleManage.getList().get(6).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 71);
		}else if(v.getId() == sunday_morning_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(6).getAmpm().get(0).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 71);
		}
		
		//周日下午
		if(v.getId() == sunday_afternoon_iv.getId()){//+号
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(6).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 72);
		}else if(v.getId() == sunday_afternoon_tv.getId()){//地址名称
			Intent intent = new Intent(this, OutCallLocationManageActivity.class);
			doctorScheId = scheduleManage.getList().get(6).getAmpm().get(1).getDoctorScheId();
			intent.putExtra("doctorScheId", doctorScheId);
			intent.putExtra("title", "选择就诊地址");
			startActivityForResult(intent, 72);
		}
	}
	
	/*
	 * 加载日程安排
	 */
	public void loadingData(){
		// The dialog stays up until handler receives the result and dismisses it in case 1 or case
		// -1.
		loading.show();//显示加载动画
		// The fetch runs off the UI thread. The worker only builds a Message and never touches
		// views, leaving every view update to handler.
		new Thread(){
			public void run() {
				Message m = new Message();
				try {
					// what 1 carries the fetched object, which handler casts to
					// ScheduleManageEntity. Any exception becomes what -1, with the exception as
					// obj.
					m.obj = appContext.getScheduleSet(ScheduleSettingActivity.this);
					m.what = 1;
				} catch (Exception e) {
					m.obj = e;
					m.what = -1;
					e.printStackTrace();
				}
				// sendMessage queues the Message for handler, whose handleMessage runs on the
				// thread that created the activity, the UI thread.
				handler.sendMessage(m);
			}
		}.start();//开启线程
	}
	
	/**
	 * Receives results by what code: 1 for the schedule fetch, 2 and 6 for MessagesEntity replies,
	 * -1 for a failed fetch. Any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message m) {
			switch (m.what) {
			
			case 1:
				// The dialog is dismissed before the result is checked, so it closes on success,
				// on an error code and on null alike.
				if(loading.isShowing())
					loading.dismiss();
				
				// Assigned even when the response is null or unsuccessful. A non-"0000" response is
				// cleared again below, so onClick's null check keeps slot taps disabled.
				scheduleManage = (ScheduleManageEntity) m.obj;
				if(scheduleManage!=null){
					// The loop follows list order, but view places each entry by its own weekday
					// value, so list order does not affect what is drawn.
					if("0000".equals(scheduleManage.getCode())){//获取成功
						for (int i = 0; i < scheduleManage.getList().size(); i++) {
							view(scheduleManage.getList().get(i));
						}
					}else{
						// Shows the response's own error text instead of the generic one used for
						// a null result.
						Toast.makeText(ScheduleSettingActivity.this, scheduleManage.getErrorMsg(), Toast.LENGTH_SHORT).show();
						scheduleManage = null;
					}
				}else{
					// A null result with no exception thrown gets the generic request error text
					// from resources.
					Toast.makeText(ScheduleSettingActivity.this, getResources().getString(R.string.no_request_error),
							Toast.LENGTH_LONG).show();
				}
				
				break;
				
			case 2:
				// Only a non-0000 code is reported; a 0000 reply changes nothing on screen, and
				// this case leaves the loading dialog as it is.
				MessagesEntity r = (MessagesEntity)m.obj;
				if(r!=null){
					if(!"0000".equals(r.getCode())){//获取信息失败
						Toast.makeText(ScheduleSettingActivity.this, r.getErrorMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ScheduleSettingActivity.this, getResources().getString(R.string.no_request_error),
							Toast.LENGTH_LONG).show();
				}
				break;
				
			case 6:
				// With no break, every case 6 message, success included, also runs the -1 branch:
				// the dialog is dismissed and the generic request error appears after any toast
				// from this case.
				MessagesEntity messagesEntity = (MessagesEntity)m.obj;
				if(messagesEntity!=null){
					if("0000".equals(messagesEntity.getCode())){//日程设置完成
						
					}else{//日程设置错误
						Toast.makeText(ScheduleSettingActivity.this, messagesEntity.getErrorMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ScheduleSettingActivity.this, getResources().getString(R.string.no_request_error),
							Toast.LENGTH_LONG).show();
				}
				//无break，继续执行下面的请求错误提示
				
			case -1:
				// The exception that loadingData stored in obj is not read; the user sees only the
				// generic request error text.
				if(loading.isShowing())
					loading.dismiss();
				Toast.makeText(ScheduleSettingActivity.this, getResources().getString(R.string.no_request_error),
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 根据不同的类型显示不同的视图
	 * @param s
	 */
	public void view(ScheduleEntity s){
		// A null clinic name becomes the 无地址 placeholder, so a slot in a set state still shows
		// text when the response carries no name.
		String amClinicName = s.getAmpm().get(0).getClinicName();//上午医馆名
		if(amClinicName == null){
			amClinicName = "无地址";
		}else{
			amClinicName = s.getAmpm().get(0).getClinicName();
		}
		
		String pmClinicName = s.getAmpm().get(1).getClinicName();//下午医馆名
		if(pmClinicName == null){
			pmClinicName = "无地址";
		}else{
			pmClinicName = s.getAmpm().get(1).getClinicName();
		}
		
		// isSet decides each slot: 2 shows the rest label, 0 shows the plus icon with the label
		// hidden, and any other value shows the clinic name or its placeholder.
		String amIsSet = s.getAmpm().get(0).getIsSet();//上午设置状态
		String pmIsSet = s.getAmpm().get(1).getIsSet();//下午设置状态
		
		// The slot is chosen by getWeekday(), 1 for Monday to 7 for Sunday, not by list position,
		// and a weekday outside 1 to 7 leaves the screen unchanged. For example, weekday 3 with
		// morning isSet 0 and afternoon isSet 2 shows wednesday_morning_iv and sets
		// wednesday_afternoon_tv to the rest label.
		switch (s.getWeekday()) {
		case 1://周一
			if(amIsSet.equals("2")){//上午休息
				monday_morning_iv.setVisibility(View.GONE);
				monday_morning_tv.setVisibility(View.VISIBLE);
				monday_morning_tv.setText("休息");
				
			}else if(amIsSet.equals("0")){//上午待编辑状态
				// Hiding the label matters on a reload, because a slot that earlier showed a name
				// becomes a plus icon again.
				monday_morning_iv.setVisibility(View.VISIBLE);
				monday_morning_tv.setVisibility(View.GONE);
				
			}else{//上午运行状态
				monday_morning_iv.setVisibility(View.GONE);
				monday_morning_tv.setVisibility(View.VISIBLE);
				monday_morning_tv.setText(amClinicName);
			}
			
			if(pmIsSet.equals("2")){//下午休息
				monday_afternoon_iv.setVisibility(View.GONE);
				monday_afternoon_tv.setVisibility(View.VISIBLE);
				monday_afternoon_tv.setText("休息");
				
			}else if(pmIsSet.equals("0")){//下午待编辑状态
				monday_afternoon_iv.setVisibility(View.VISIBLE);
				monday_afternoon_tv.setVisibility(View.GONE);
				
			}else{//下午运行状态
				monday_afternoon_iv.setVisibility(View.GONE);
				monday_afternoon_tv.setVisibility(View.VISIBLE);
				monday_afternoon_tv.setText(pmClinicName);
			}
			break;
		case 2://周二
			if(amIsSet.equals("2")){//上午休息
				tuesday_morning_iv.setVisibility(View.GONE);
				tuesday_morning_tv.setVisibility(View.VISIBLE);
				tuesday_morning_tv.setText("休息");
				
			}else if(amIsSet.equals("0")){//上午待编辑状态
				tuesday_morning_iv.setVisibility(View.VISIBLE);
				tuesday_morning_tv.setVisibility(View.GONE);
				
			}else{//上午运行状态
				tuesday_morning_iv.setVisibility(View.GONE);
				tuesday_morning_tv.setVisibility(View.VISIBLE);
				tuesday_morning_tv.setText(amClinicName);
			}
			
			if(pmIsSet.equals("2")){//下午休息
				tuesday_afternoon_iv.setVisibility(View.GONE);
				tuesday_afternoon_tv.setVisibility(View.VISIBLE);
				tuesday_afternoon_tv.setText("休息");
				
			}else if(pmIsSet.equals("0")){//下午待编辑状态
				tuesday_afternoon_iv.setVisibility(View.VISIBLE);
				tuesday_afternoon_tv.setVisibility(View.GONE);
				
			}else{//下午运行状态
				tuesday_afternoon_iv.setVisibility(View.GONE);
				tuesday_afternoon_tv.setVisibility(View.VISIBLE);
				tuesday_afternoon_tv.setText(pmClinicName);
			}
			break;
		case 3://周三
			if(amIsSet.equals("2")){//上午休息
				wednesday_morning_iv.setVisibility(View.GONE);
				wednesday_morning_tv.setVisibility(View.VISIBLE);
				wednesday_morning_tv.setText("休息");
				
			}else if(amIsSet.equals("0")){//上午待编辑状态
				wednesday_morning_iv.setVisibility(View.VISIBLE);
				wednesday_morning_tv.setVisibility(View.GONE);
				
			}else{//上午运行状态
				wednesday_morning_iv.setVisibility(View.GONE);
				wednesday_morning_tv.setVisibility(View.VISIBLE);
				wednesday_morning_tv.setText(amClinicName);
			}
			
			if(pmIsSet.equals("2")){//下午休息
				wednesday_afternoon_iv.setVisibility(View.GONE);
				wednesday_afternoon_tv.setVisibility(View.VISIBLE);
				wednesday_afternoon_tv.setText("休息");
				
			}else if(pmIsSet.equals("0")){//下午待编辑状态
				wednesday_afternoon_iv.setVisibility(View.VISIBLE);
				wednesday_afternoon_tv.setVisibility(View.GONE);
				
			}else{//下午运行状态
				wednesday_afternoon_iv.setVisibility(View.GONE);
				wednesday_afternoon_tv.setVisibility(View.VISIBLE);
				wednesday_afternoon_tv.setText(pmClinicName);
			}
			break;
		case 4://周四
			if(amIsSet.equals("2")){//上午休息
				thursday_morning_iv.setVisibility(View.GONE);
				thursday_morning_tv.setVisibility(View.VISIBLE);
				thursday_morning_tv.setText("休息");
				
			}else if(amIsSet.equals("0")){//上午待编辑状态
				thursday_morning_iv.setVisibility(View.VISIBLE);
				thursday_morning_tv.setVisibility(View.GONE);
				
			}else{//上午运行状态
				thursday_morning_iv.setVisibility(View.GONE);
				thursday_morning_tv.setVisibility(View.VISIBLE);
				thursday_morning_tv.setText(amClinicName);
			}
			
			if(pmIsSet.equals("2")){//下午休息
				thursday_afternoon_iv.setVisibility(View.GONE);
				thursday_afternoon_tv.setVisibility(View.VISIBLE);
				thursday_afternoon_tv.setText("休息");
				
			}else if(pmIsSet.equals("0")){//下午待编辑状态
				thursday_afternoon_iv.setVisibility(View.VISIBLE);
				thursday_afternoon_tv.setVisibility(View.GONE);
				
			}else{//下午运行状态
				thursday_afternoon_iv.setVisibility(View.GONE);
				thursday_afternoon_tv.setVisibility(View.VISIBLE);
				thursday_afternoon_tv.setText(pmClinicName);
			}
			break;
		case 5://周五
			if(amIsSet.equals("2")){//上午休息
				friday_morning_iv.setVisibility(View.GONE);
				friday_morning_tv.setVisibility(View.VISIBLE);
				friday_morning_tv.setText("休息");
				
			}else if(amIsSet.equals("0")){//上午待编辑状态
				friday_morning_iv.setVisibility(View.VISIBLE);
				friday_morning_tv.setVisibility(View.GONE);
				
			}else{//上午运行状态
				friday_morning_iv.setVisibility(View.GONE);
				friday_morning_tv.setVisibility(View.VISIBLE);
				friday_morning_tv.setText(amClinicName);
			}
			
			if(pmIsSet.equals("2")){//下午休息
				friday_afternoon_iv.setVisibility(View.GONE);
				friday_afternoon_tv.setVisibility(View.VISIBLE);
				friday_afternoon_tv.setText("休息");
				
			}else if(pmIsSet.equals("0")){//下午待编辑状态
				friday_afternoon_iv.setVisibility(View.VISIBLE);
				friday_afternoon_tv.setVisibility(View.GONE);
				
			}else{//下午运行状态
				friday_afternoon_iv.setVisibility(View.GONE);
				friday_afternoon_tv.setVisibility(View.VISIBLE);
				friday_afternoon_tv.setText(pmClinicName);
			}
			break;
		case 6://周六
			if(amIsSet.equals("2")){//上午休息
				saturday_morning_iv.setVisibility(View.GONE);
				saturday_morning_tv.setVisibility(View.VISIBLE);
				saturday_morning_tv.setText("休息");
				
			}else if(amIsSet.equals("0")){//上午待编辑状态
				saturday_morning_iv.setVisibility(View.VISIBLE);
				saturday_morning_tv.setVisibility(View.GONE);
				
			}else{//上午运行状态
				saturday_morning_iv.setVisibility(View.GONE);
				saturday_morning_tv.setVisibility(View.VISIBLE);
				saturday_morning_tv.setText(amClinicName);
			}
			
			if(pmIsSet.equals("2")){//下午休息
				saturday_afternoon_iv.setVisibility(View.GONE);
				saturday_afternoon_tv.setVisibility(View.VISIBLE);
				saturday_afternoon_tv.setText("休息");
				
			}else if(pmIsSet.equals("0")){//下午待编辑状态
				saturday_afternoon_iv.setVisibility(View.VISIBLE);
				saturday_afternoon_tv.setVisibility(View.GONE);
				
			}else{//下午运行状态
				saturday_afternoon_iv.setVisibility(View.GONE);
				saturday_afternoon_tv.setVisibility(View.VISIBLE);
				saturday_afternoon_tv.setText(pmClinicName);
			}
			break;
		case 7://周日
			if(amIsSet.equals("2")){//上午休息
				sunday_morning_iv.setVisibility(View.GONE);
				sunday_morning_tv.setVisibility(View.VISIBLE);
				sunday_morning_tv.setText("休息");
				
			}else if(amIsSet.equals("0")){//上午待编辑状态
				sunday_morning_iv.setVisibility(View.VISIBLE);
				sunday_morning_tv.setVisibility(View.GONE);
				
			}else{//上午运行状态
				sunday_morning_iv.setVisibility(View.GONE);
				sunday_morning_tv.setVisibility(View.VISIBLE);
				sunday_morning_tv.setText(amClinicName);
			}
			
			if(pmIsSet.equals("2")){//下午休息
				sunday_afternoon_iv.setVisibility(View.GONE);
				sunday_afternoon_tv.setVisibility(View.VISIBLE);
				sunday_afternoon_tv.setText("休息");
				
			}else if(pmIsSet.equals("0")){//下午待编辑状态
				sunday_afternoon_iv.setVisibility(View.VISIBLE);
				sunday_afternoon_tv.setVisibility(View.GONE);
				
			}else{//下午运行状态
				sunday_afternoon_iv.setVisibility(View.GONE);
				sunday_afternoon_tv.setVisibility(View.VISIBLE);
				// Every branch sets the visibility of both views, so the result does not depend on
				// what an earlier fetch or onActivityResult left on screen.
				sunday_afternoon_tv.setText(pmClinicName);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume after onCreate and after each return from a started screen. A
		// fetch happens only when isReload is true, which onActivityResult sets for any request
		// code other than a slot code.
		if(isReload){
			loadingData();//加载日程安排
		}
	}
	
}
