/*
 * Shows one message passed in the launching intent under "messagel": its title and date, then
 * either its inline text (type "1") or a fetched conversation (type "2"). Marking as read,
 * deleting and fetching the conversation each run on a new background thread that posts a Message
 * whose what code (1 delete, 2 mark read, 3 detail, -1 exception) and result object go to the
 * shared handler on the main thread. The handler also dismisses the shared loading dialog. init
 * must run before show, since show reads the views and entity that init sets.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessageDetailEntity;
import com.elrivia.yy.entity.MessageDetailItemEntity;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.MsgEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;

import java.util.List;

public class MessageViewActivity  extends BaseActivity{
	
	/**标题*/
	private TextView message_view_title;
	/**时间*/
	private TextView message_view_date;
	/**内容*/
	private TextView message_view_content;
	/**追踪留言*/
	private Button message_view_hf_button;
	/**返回*/
	private LinearLayout message_view_back;
	/**删除按钮*/
	private LinearLayout message_view_delete;
	/**加载框*/
	private LoadingDialog loading;
	private AlertDialog alertDialog;
	private AppContext appContext;
	private MsgEntity entity;
	private LinearLayout message_view_zs;
	private TextView message_view_content1;
	private TextView message_view_content2;
	
	/**
	 * Created as a field while the activity is built on the main thread, so this no-argument
	 * Handler binds to the main looper and handleMessage can touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// When a worker's AppContext call throws, obj is never assigned, so such failures
			// reach the null branch and show the network-error toast.
			MessagesEntity me = (MessagesEntity)msg.obj;
			// Dismissed first for every reply. When show starts both the detail fetch and the
			// mark-read call, they share one dialog and the first reply hides it.
			loading.dismiss();
			if (me != null) {
				switch (msg.what) {
				case -1:
					Toast.makeText(MessageViewActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				case 1:
					// "0000" is the success code here; a successful delete closes this screen.
					if("0000".equals(me.getCode())){
						MessageViewActivity.this.finish();
						Toast.makeText(MessageViewActivity.this, "操作成功！",Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(MessageViewActivity.this, me.getCode()+me.getErrorMsg(),
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					// A successful mark-read is silent; only a failed one is reported.
					if (!"0000".equals(me.getCode())) {
						Toast.makeText(MessageViewActivity.this, me.getCode() + "--" + me.getErrorMsg(),
								Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					if("0000".equals(me.getCode())){
						// The cast requires the detail call to return a MessageDetailEntity,
						// otherwise it throws ClassCastException.
						reply((MessageDetailEntity)me);
					}else{
						Toast.makeText(MessageViewActivity.this, me.getCode()+"--"+me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					Toast.makeText(MessageViewActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(MessageViewActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_view);
		init();
		show();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading=new LoadingDialog(MessageViewActivity.this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		
		message_view_back = (LinearLayout) this.findViewById(R.id.message_view_back);
		message_view_delete = (LinearLayout) this.findViewById(R.id.message_view_delete);
		
		message_view_title = (TextView) this.findViewById(R.id.message_view_title);
		message_view_date = (TextView) this.findViewById(R.id.message_view_date);
		message_view_content = (TextView) this.findViewById(R.id.message_view_content);
		message_view_hf_button = (Button) this.findViewById(R.id.message_view_hf_button);
		message_view_zs = (LinearLayout) this.findViewById(R.id.message_view_zs);
		message_view_content1 = (TextView) this.findViewById(R.id.message_view_content1);
		message_view_content2 = (TextView) this.findViewById(R.id.message_view_content2);
		// The intent must carry an extras bundle; if the bundle lacks "messagel", entity is null
		// and show reports bad data.
		entity = (MsgEntity) this.getIntent().getExtras().getSerializable("messagel");
		
		message_view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageViewActivity.this.finish();
			}
		});
		
		message_view_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press builds a new confirm dialog; deletion starts only from its OK button,
				// which then dismisses it.
				alertDialog = new AlertDialog(MessageViewActivity.this, "您确定删除改消息");
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteMes();
						alertDialog.dismiss();
					}
				});
			}
		});
		
		message_view_hf_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageViewActivity.this, MessageReplyActivity.class);
				// The tag is the MessageDetailEntity stored by reply, which makes the button
				// visible only when the conversation has a single entry.
				intent.putExtra("messagel", (MessageDetailEntity)v.getTag());
				MessageViewActivity.this.startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 0, cancelled or not, reloads the conversation so a reply just
		// sent shows up.
		if(requestCode==0){
			getMesDetailById();
		}
	}
	
	private void show() {
		if (entity != null) {
			// The raw status string is appended to the title.
			message_view_title.setText(entity.getTitle() + entity.getStatus());
			message_view_date.setText(entity.getCreatedDate());
			// Type "2" fetches the conversation asynchronously and swaps the plain text view for
			// the conversation panel. Other types leave the layout's default visibility.
			if ("2".equals(entity.getType())) {
				getMesDetailById();
				message_view_content.setVisibility(View.GONE);
				message_view_zs.setVisibility(View.VISIBLE);
			}else if("1".equals(entity.getType())){
				message_view_content.setVisibility(View.VISIBLE);
				message_view_zs.setVisibility(View.GONE);
				message_view_content.setText(entity.getContent());
			}
			// Status "0" triggers the mark-opened call.
			if ("0".equals(entity.getStatus())) {
				updateMes();
			}
		} else {
			Toast.makeText(MessageViewActivity.this, "数据异常，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the conversation panel from the detail list. With two or more entries it shows the
	 * first two and hides the reply button; with one it shows that entry, shows the button and
	 * tags it with the detail. An empty list throws on get(0).
	 */
	private void reply(MessageDetailEntity detailEntity){
		List<MessageDetailItemEntity> detailEntities = detailEntity.getList();
		MessageDetailItemEntity detailItemEntity1 = detailEntities.get(0);
		if(detailEntity.getList().size()>1){
			MessageDetailItemEntity detailItemEntity2 = detailEntities.get(1);
			message_view_content1.setText(detailItemEntity1.getFromName()+" 给 "+detailItemEntity1.getToName()+" 留言：\n   "
					+detailItemEntity1.getContent()+"\n   时间："+detailItemEntity1.getSendTime());
			message_view_content2.setText(detailItemEntity2.getFromName()+" 给 "+detailItemEntity2.getToName()+" 留言：\n   "
					+detailItemEntity2.getContent()+"\n   时间："+detailItemEntity2.getSendTime());
			message_view_hf_button.setVisibility(View.GONE);
		}else{
			message_view_content1.setText(detailItemEntity1.getFromName()+" 给 "+detailItemEntity1.getToName()+" 留言：\n   "
					+detailItemEntity1.getContent()+"\n   时间："+detailItemEntity1.getSendTime());
			message_view_hf_button.setVisibility(View.VISIBLE);
			message_view_hf_button.setTag(detailEntity);
		}
	}
	
	/**
	 * 删除消息
	 */
	public void deleteMes(){
		loading.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The id is turned into a string by concatenation.
					msg.obj = appContext.deleteMes(MessageViewActivity.this, entity.getId()+"");
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 更改消息打开状态
	 */
	public void updateMes(){
		loading.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.updateMes(MessageViewActivity.this, entity.getId()+"");
					msg.what = 2;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 获取消息详情
	 */
	public void getMesDetailById(){
		loading.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.getMesDetailById(MessageViewActivity.this, entity.getTargetId());
					msg.what = 3;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
