/*
 * Shows a chat screen. It fills a ListView with sample messages and appends each message the user
 * sends, and it shows the patient's last treatment date in the header. onCreate calls init first
 * to bind the views and the loading dialog, then starts the background lookup of the last
 * treatment date for a fixed id, then builds the message list. initData creates COUNT entries from
 * msgArray and dataArray, alternating between two senders, and gives the list to ChatPagesAdapter.
 * send adds typed text to the same mDataArrays list and notifies the adapter. The date lookup
 * calls appContext.getLastDate on a worker thread, and the handler writes its result into
 * zuihoujiuzhenshijian on the main thread.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.ChatPagesAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.ChatPagesBean;
import com.elrivia.yy.entity.LastInTreatmentDateEntity;
import com.elrivia.yy.ui.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 功能:聊天界面
 */
public class ChatPagesActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back_hzsqcx_button;
	private ImageView renwu, yuyin , biaoqing , tianjia;
	private EditText shuru;
	private TextView zuihoujiuzhenshijian,mingzi,bingqing;

	private RelativeLayout chakanbinglirl;
	private AppContext appContext;
	/**
	 * Number of sample entries: initData reads msgArray and dataArray at indexes 0 to COUNT-1, so
	 * both arrays must hold at least COUNT items (each holds 12).
	 */
	private static final int COUNT = 12;// ceshishuju

	private LoadingDialog loading;
	private String[] msgArray = new String[] { "有大吗", "有！你呢？", "我也有",
			"那上吧", "打啊！你放大啊！", "你TM咋不放大呢？留大抢人头啊？CAO！你个菜B",
			"2B不解释", "尼滚...", "今晚去网吧包夜吧？", "有毛片吗？", "种子一大堆啊~还怕没片？",
			"OK,搞起！！" };
	private ListView listview;
	private String[] dataArray = new String[] { "2012-09-22 18:00:02",
			"2012-09-22 18:10:22", "2012-09-22 18:11:24",
			"2012-09-22 18:20:23", "2012-09-22 18:30:31",
			"2012-09-22 18:35:37", "2012-09-22 18:40:13",
			"2012-09-22 18:50:26", "2012-09-22 18:52:57",
			"2012-09-22 18:55:11", "2012-09-22 18:56:45",
			"2012-09-22 18:57:33" };
	private ChatPagesAdapter adapter;
	private List<ChatPagesBean> mDataArrays = new ArrayList<ChatPagesBean>();
	
	/**
	 * Fixed id used by onCreate for the last-treatment-date lookup.
	 */
	private String id = "2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_pages);
		// Must run first: getLastInTreatmentDate shows the loading dialog and initData sets the
		// adapter on listview, and init assigns both.
		init();
		getLastInTreatmentDate(id);//获取最后就诊时间
		initData();
	}
	
	
	
	private void initData() {

		for (int i = 0; i < COUNT; i++) {
			ChatPagesBean chatPagesBean = new ChatPagesBean();
			chatPagesBean.setDate(dataArray[i]);
			// Even indexes take the first name with msgType true and odd indexes the second with
			// msgType false, so i=0 is the first sender and i=1 the second.
			if(i % 2 == 0){
				chatPagesBean.setName("肖B");
				chatPagesBean.setMsgType(true);
			}else{
				chatPagesBean.setName("必败");
				chatPagesBean.setMsgType(false);
			}
			
			chatPagesBean.setMessage(msgArray[i]);
			mDataArrays.add(chatPagesBean);
		}

		// send later appends to mDataArrays and calls notifyDataSetChanged on this adapter, so the
		// list shown grows without a new adapter.
		adapter = new ChatPagesAdapter(this, mDataArrays);
		listview.setAdapter(adapter);
	}



	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		
		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);
		
		renwu = (ImageView) findViewById(R.id.renwu);
		renwu.setOnClickListener(this);
		
		mingzi = (TextView) findViewById(R.id.mingzi);
		bingqing = (TextView) findViewById(R.id.bingqing);
		
		shuru = (EditText) findViewById(R.id.shuru);
		zuihoujiuzhenshijian = (TextView) findViewById(R.id.zuihoujiuzhenshijian);
		chakanbinglirl = (RelativeLayout) findViewById(R.id.chakanbinglirl);
		chakanbinglirl.setOnClickListener(this);
		yuyin = (ImageView) findViewById(R.id.yuyin);
		yuyin.setOnClickListener(this);
		biaoqing = (ImageView) findViewById(R.id.biaoqing);
		biaoqing.setOnClickListener(this);
		tianjia = (ImageView) findViewById(R.id.tianjia);
		tianjia.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_hzsqcx_button:
			finish();
			break;
        case R.id.renwu:
        	// The renwu image serves as the send button.
        	send();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送消息
	 */
	private void send() {
		String  contString = shuru.getText().toString();
		// Only empty text is skipped; the text is not trimmed, so a message of only spaces is
		// still sent.
		if (contString.length() > 0) {
			ChatPagesBean chatPagesBean = new ChatPagesBean();
			chatPagesBean.setName("必败");
			chatPagesBean.setDate(getDate());
			chatPagesBean.setMessage(contString);
			// Outgoing messages use the second name and msgType false, the same as odd-index
			// sample entries.
			chatPagesBean.setMsgType(false);
			
			mDataArrays.add(chatPagesBean);
			adapter.notifyDataSetChanged();
			shuru.setText("");
			
			// getCount already includes the new row after the notify, so count-1 scrolls to the
			// message just added.
			listview.setSelection(listview.getCount() - 1);
		}
	}
	
	/**
	 * 获取时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDate() {
		// The pattern matches the timestamps in dataArray, so sent and sample messages show times
		// in one format.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}
	
	/**
	 * 获取最后就诊时间
	 */
	public void getLastInTreatmentDate(final String id){
		loading.show();
		new Thread(){
			public void run() {
				Message message = new Message();
				try {
					// Blocking lookup on a worker thread; an exception leaves obj null and sets
					// what to -1.
					Object obj = appContext.getLastDate(ChatPagesActivity.this, id);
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
			LastInTreatmentDateEntity me = (LastInTreatmentDateEntity) msg.obj;
			loading.dismiss();
			// A null obj, which covers every exception from the worker, goes to the network toast,
			// so case -1 runs only with a non-null entity.
			if(me != null){
				switch (msg.what) {
				case 1:
					if("0000".equals(me.getCode())){
						zuihoujiuzhenshijian.setText("于"+me.getDateStr()+"进行最后就诊");
					}
					else{
						// On a non-success code, the code is shown in front of the error text to
						// help tell failures apart.
						Toast.makeText(ChatPagesActivity.this, me.getCode()+me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(ChatPagesActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(ChatPagesActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
					break;
				}
			}else{
				Toast.makeText(ChatPagesActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};
}
