/*
 * Browses the locally stored chat history with one peer, one day at a time. onCreate reads the
 * current username from preferences and the peer uid and avatar URL from the intent before init
 * uses them to query ChatMsgDao. init opens on the date of the last stored message, or today if
 * that date cannot be parsed, and loads that day's messages into a ChatAdapter. The calendar,
 * first, previous, next and last controls each pick a day, query that day's messages, replace the
 * adapter's list and update the shijian label. nowTime holds the day on screen as a yyyy-MM-dd
 * string, and the previous, next and date-picker actions read it.
 */
package com.elrivia.yy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.ChatAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.db.ChatMsgDao;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.ui.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 功能:查看医生的聊天内容详情
 */
public class ChatRecordActivity extends BaseActivity implements View.OnClickListener{
	private TextView shijian;
	private LinearLayout rilill ;
	private ImageView shangyiye , shouye , xiayiye , weiye;
	private LinearLayout back_hzsqcx_button;
	private ListView liebiao;
	private AppContext appContext;
	private ChatAdapter adapter;
	private List<Msg> listMsg;
	private String handImgUrl;//医生头像
	private int year;//年
	private int month;//月
	private int day;//日
	
	private String peerUid;//对方用户id
	private String currentUsername;//当前用户名
	private ChatMsgDao msgDao;//数据库
	/**
	 * Holds the day on screen; the previous, next and picker actions split it on "-" and expect
	 * three numeric parts.
	 */
	String nowTime;//存储当前日期
	SimpleDateFormat sdFormat;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_record);
		// Set before init because init queries the history with these values.
		currentUsername = PreferencesUtils.getSharePreStr(this, "username");
		peerUid = getIntent().getStringExtra("uid");

		handImgUrl = getIntent().getStringExtra("imgUrl");
		appContext = (AppContext) getApplication();
		init();
	}



	private void init() {
		// Used to parse and then reformat dates; the round trip normalises a value such as
		// year-9-2 to the zero-padded year-09-02 form.
		sdFormat = new SimpleDateFormat("yyyy-MM-dd");
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);
		rilill = (LinearLayout) findViewById(R.id.rilill);
		rilill.setOnClickListener(this);
		shijian = (TextView) findViewById(R.id.shijian);
		shangyiye = (ImageView) findViewById(R.id.shangyiye);
		shangyiye.setOnClickListener(this);
		shouye = (ImageView) findViewById(R.id.shouye);
		shouye.setOnClickListener(this);
		xiayiye = (ImageView) findViewById(R.id.xiayiye);
		xiayiye.setOnClickListener(this);
		weiye = (ImageView) findViewById(R.id.weiye);
		weiye.setOnClickListener(this);
		liebiao = (ListView) findViewById(R.id.liebiao);
		
		//将当天的聊天记录显示在控件上
		msgDao = new ChatMsgDao(this);
		
		//显示最后一条消息的日期
		String lastDate = msgDao.queryTheLastMsgDate(peerUid,currentUsername);
		try {
			// If parsing fails, nowTime stays unset and the fallback to today's date below
			// applies.
			Date date = sdFormat.parse(lastDate);
			lastDate = sdFormat.format(date);
			nowTime = lastDate;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//若最后一条消息日期为空，则将当前日期显示在控件上
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
    	Date mydate = new Date();
    	mycalendar.setTime(mydate);
    	year = mycalendar.get(Calendar.YEAR);
    	month = mycalendar.get(Calendar.MONTH)+1;//获取月份,系统月份的范围为 0-11 ， 所以加1
 	    day = mycalendar.get(Calendar.DAY_OF_MONTH);
		if (nowTime == null || nowTime.equals("")) {
			// Built without zero padding, so month 3 day 5 gives year-3-5, which sdFormat still
			// parses in the later actions.
			nowTime = year+"-"+month+"-"+day;
		}
		if(!TextUtils.isEmpty(nowTime)){
			String[] str = nowTime.split("-");
			// Rejoining the three parts reproduces nowTime as it is.
			shijian.setText(str[0]+"-"+str[1]+"-"+str[2]);
		}
		
		// 查询以该日期为聊天记录日期,返回message的list
		try {
			// lastDate is parsed again here; if that fails, the catch branch builds the adapter
			// without loading any messages. Selecting index size scrolls to the end of the day's
			// messages.
			listMsg = msgDao.queryHistoryMsg(peerUid,currentUsername,sdFormat.format(sdFormat.parse(lastDate)));
			adapter = new ChatAdapter(this,listMsg,appContext,handImgUrl);
			liebiao.setAdapter(adapter);
			liebiao.setSelection(listMsg.size());
		} catch (ParseException e) {
			e.printStackTrace();
			// 没有聊天记录：列表先空着，翻到有记录的日期再显示
			adapter = new ChatAdapter(this,listMsg,appContext,handImgUrl);
			liebiao.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_hzsqcx_button:
			finish();
			break;
		case R.id.rilill:
			//点击日历组件，弹出一个窗口来选择一个日期
			String[] str = nowTime.split("-");
			final DatePicker mDatePicker = new DatePicker(this);
			// DatePicker months are zero-based, so a stored month of 09 opens the picker at index
			// 8.
			mDatePicker.init(Integer.parseInt(str[0]), Integer.parseInt(str[1]) - 1, Integer.parseInt(str[2]), null);
			AlertDialog.Builder timeDialog = new AlertDialog.Builder(this);
			
			timeDialog.setTitle(null);
			timeDialog.setIcon(null);
			timeDialog.setCancelable(false);
			timeDialog.setView(mDatePicker);
			
			timeDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {	
					int year = mDatePicker.getYear();
					// Converted back to a calendar month from 1 to 12 for the label and the query.
					int month = mDatePicker.getMonth() + 1;
					int dayOfMonth = mDatePicker.getDayOfMonth();
					
					mDatePicker.updateDate(year, month, dayOfMonth);
					
					// The label is built without padding; parsing and reformatting below turn it
					// into a padded yyyy-MM-dd value for nowTime and the query.
					shijian.setText(year + "-" + month + "-" + dayOfMonth);
					String timeDialogDate = shijian.getText().toString();
					try {
						if (timeDialogDate.isEmpty()) {
							ToastUtil.showShortToast(ChatRecordActivity.this, "该天聊天记录为空~");
						}else{
							Date date = sdFormat.parse(timeDialogDate);
							timeDialogDate = sdFormat.format(date);
							nowTime = timeDialogDate;
							// 查询以该日期为聊天记录日期,返回message的list
							listMsg = msgDao.queryHistoryMsg(peerUid,currentUsername,timeDialogDate);

							// A null or empty result is swapped for a new empty list, so the
							// adapter clears the previous day instead of keeping it, and a toast
							// reports the empty day.
							if (listMsg == null || listMsg.isEmpty()) {

								listMsg = new ArrayList<Msg>();
								adapter.setList(listMsg);

								ToastUtil.showShortToast(ChatRecordActivity.this, "该天聊天记录为空~");
							}else{
								adapter.setList(listMsg);
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});

			timeDialog.create();
			timeDialog.show();
			break;
		case R.id.shouye:
			//获取第一条消息的日期
			String firstDate = msgDao.queryTheFirstMsgDate(peerUid,currentUsername);
			try {
				if (firstDate.isEmpty()) {
					ToastUtil.showShortToast(this, "该天聊天记录为空~");
					return;
				}else{
					Date date = sdFormat.parse(firstDate);
					firstDate = sdFormat.format(date);
					nowTime = firstDate;
					// 查询以该日期为聊天记录日期,返回message的list
					listMsg = msgDao.queryHistoryMsg(peerUid,currentUsername,firstDate);
					if (listMsg == null || listMsg.isEmpty()) {
						listMsg = new ArrayList<Msg>();
						adapter.setList(listMsg);

						ToastUtil.showShortToast(this, "该天聊天记录为空~");
					}else{
						adapter.setList(listMsg);
					}
					// The label follows the padded form of the first date.
					String[] str_first = firstDate.split("-");
					shijian.setText(str_first[0]+"-"+str_first[1]+"-"+str_first[2]);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.shangyiye:
			//获取上一天的日期
			int  beforeDate = getSecondsFromDate(nowTime);
			nowTime = getDateFromSeconds(beforeDate-86400 + "");
			// 查询以该日期为聊天记录日期,返回message的list
			listMsg = msgDao.queryHistoryMsg(peerUid,currentUsername,nowTime);
			if (listMsg == null || listMsg.isEmpty()) {
				listMsg = new ArrayList<Msg>();
				adapter.setList(listMsg);

				ToastUtil.showShortToast(this, "该天聊天记录为空~");
			}else{
				adapter.setList(listMsg);
			}
			String[] str_shang = nowTime.split("-");
			shijian.setText(str_shang[0]+"-"+str_shang[1]+"-"+str_shang[2]);
			break;
		case R.id.weiye:
			// 显示最后一条消息的日期
			String lastDate = msgDao.queryTheLastMsgDate(peerUid,currentUsername);
			try {
				if (lastDate.isEmpty()) {
					ToastUtil.showShortToast(this, "该天聊天记录为空~");
					return;
				}else{
					Date date = sdFormat.parse(lastDate);
					lastDate = sdFormat.format(date);
					nowTime = lastDate;
					// 查询以该日期为聊天记录日期,返回message的list
					listMsg = msgDao.queryHistoryMsg(peerUid,currentUsername,lastDate);
					if (listMsg == null || listMsg.isEmpty()) {
						listMsg = new ArrayList<Msg>();
						adapter.setList(listMsg);

						ToastUtil.showShortToast(this, "该天聊天记录为空~");
					}else{
						adapter.setList(listMsg);
					}
					String[] str_last = lastDate.split("-");
					shijian.setText(str_last[0]+"-"+str_last[1]+"-"+str_last[2]);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.xiayiye:
			//获取下一天的日期
			int  afterDate = getSecondsFromDate(nowTime);
			// Moves forward one day the same way the previous-day action moves back, adding 86400
			// seconds.
			nowTime = getDateFromSeconds(afterDate+86400 + "");
			// 查询以该日期为聊天记录日期,返回message的list
			listMsg = msgDao.queryHistoryMsg(peerUid,currentUsername,nowTime);
			if (listMsg == null || listMsg.isEmpty()) {

				listMsg = new ArrayList<Msg>();
				adapter.setList(listMsg);

				ToastUtil.showShortToast(this, "该天聊天记录为空~");
			}else{
				adapter.setList(listMsg);
			}
			String[] str_xia = nowTime.split("-");
			shijian.setText(str_xia[0]+"-"+str_xia[1]+"-"+str_xia[2]);
			break;
		}
	}
	//将日期转换为秒数
	public static int getSecondsFromDate(String expireDate) {

		if (expireDate == null || expireDate.trim().equals("")) {

			return 0;
		}

		Date date;

		int seconds = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {

			date = sdf.parse(expireDate);

			// Milliseconds are divided by 1000 before the cast to int, and the result is correct
			// only while the seconds stay below Integer.MAX_VALUE.
			seconds = (int) (date.getTime() / 1000);

		} catch (ParseException e) {

			e.printStackTrace();
		}

		return seconds;
	}
	//将秒数转换为日期
	public static String getDateFromSeconds(String seconds) {

		if (seconds == null) {
			return " ";
		}

		Date date = new Date();
		try {
			// Multiplying by 1000L keeps the arithmetic in long, so large second counts do not
			// wrap around before becoming milliseconds.
			date.setTime(Long.parseLong(seconds) * 1000L);
		} catch (NumberFormatException nfe) {

			nfe.printStackTrace();

			return "Input string:" + seconds + "not correct,eg:2011-01-20";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		return sdf.format(date);
	}
}
