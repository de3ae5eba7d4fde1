/*
 * Lets the user set a tag for one contact and saves it through a background request. onCreate
 * takes the "name" and "id" extras, and init prefills the tag field from the locally stored
 * contact. Pressing save validates the tag and calls addRemarksTag, which shows a loading dialog
 * and runs appContext.patientLabel on a new thread. The thread posts the outcome to handler, which
 * dismisses the dialog, reports the result, and on success broadcasts "constact_data_update" and
 * finishes.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.ConstactDao;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 添加备注和标签页面
 */
public class AddRemarksTagActivity extends BaseActivity implements OnClickListener {

	private LinearLayout back_hzsqcx_button; // 左上角的布局
	private TextView name_text; // 名字
	private EditText addbeizhu, addbiaoqian;
	private Button baocun;
	/**
	 * biaoqian is the tag and beizhu the remark, both captured trimmed on each save click; name
	 * and id arrive with the launching intent.
	 */
	private String name, biaoqian, beizhu;
	private String id;
	private AppContext appContext;
	private LoadingDialog loading;
	private ConstactDao constactDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remarks_tag);
		if (getIntent() != null) {
			name = getIntent().getStringExtra("name");
			id = getIntent().getStringExtra("id");
		}
		init();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(AddRemarksTagActivity.this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);

		back_hzsqcx_button = (LinearLayout) findViewById(R.id.back_hzsqcx_button);
		back_hzsqcx_button.setOnClickListener(this);//左上角返回按钮

		addbeizhu = (EditText) findViewById(R.id.addbeizhu);//备注
		addbiaoqian = (EditText) findViewById(R.id.addbiaoqian);//标签

		name_text = (TextView) findViewById(R.id.name_text);//姓名
		name_text.setText(name);

		baocun = (Button) findViewById(R.id.baocun);//保存按钮
		baocun.setOnClickListener(this);

		constactDao = new ConstactDao(AddRemarksTagActivity.this);
		// The stored username holds comma-separated values, and the second element, when present,
		// prefills the tag with the cursor placed at its end. For example, "x,follow-up" shows
		// "follow-up", while "x" splits into one element and leaves the field empty.
		if (constactDao.queryTheOneConstact(id) != null) {
			String username = constactDao.queryTheOneConstact(id).getUsername();
			if (!TextUtils.isEmpty(username)) {
				String[] strings = username.split(",");//获取本地储存的标签内容
				if (strings.length >= 2) {
					addbiaoqian.setText(strings[1]);
					addbiaoqian.setSelection(strings[1].length());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_hzsqcx_button://点击返回上个页面
			finish();
			break;
		case R.id.baocun://保存按钮
			biaoqian = addbiaoqian.getText().toString().trim();
			beizhu = addbeizhu.getText().toString().trim();
			// An empty trimmed tag returns here after the toast, so the later non-empty check is
			// true whenever it is reached.
			if (biaoqian.equals("")) {
				Toast.makeText(AddRemarksTagActivity.this, "请输入标签内容！", Toast.LENGTH_LONG).show();
				return;
			}
			id = getIntent().getStringExtra("id");
			if (!biaoqian.equals("")) {
				addRemarksTag(id, biaoqian);//写标签方法
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and the dialog; the worker thread only posts to
	 * it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MessagesEntity me = (MessagesEntity) msg.obj;
			loading.dismiss();//无论返回什么，都销毁加载提示
			// When patientLabel throws, the worker leaves obj unset, so me is null and the network
			// toast is shown. A returned entity with code "0000" counts as success; any other code
			// is shown joined to its error message.
			if (me != null) {
				switch (msg.what) {
				case 1://请求成功
					if ("0000".equals(me.getCode())) {
						Toast.makeText(AddRemarksTagActivity.this, "保存成功", Toast.LENGTH_LONG).show();
						sendBroadcast(new Intent("constact_data_update"));//发送广播通知联系人页面刷新数据
						finish();//关闭页面
					} else {
						Toast.makeText(AddRemarksTagActivity.this, me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(AddRemarksTagActivity.this, me.getErrorMsg(), Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(AddRemarksTagActivity.this, "系统异常！请稍候再试！", Toast.LENGTH_LONG).show();
					break;
				}
			} else {
				Toast.makeText(AddRemarksTagActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 添加标签
	 * 
	 * @param id
	 * @param biaoqian
	 */
	public void addRemarksTag(final String id, final String biaoqian) {
		loading.show();//加载页面提示
		// Exactly one message is sent whether patientLabel returns or throws an Exception, so the
		// dialog shown above is dismissed either way.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.patientLabel(AddRemarksTagActivity.this, id, biaoqian);
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
