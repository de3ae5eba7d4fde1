/*
 * Shows an agreement page in a WebView, choosing between doctoragreement.html and
 * dituiagreement.html. Without an "invatationNo" extra the doctor page loads at once. With one,
 * showArguement fetches the inviter's state on a worker thread, and mHandler loads the page
 * matching state "2" or "1". pageUrl builds each address from the configured server base. The
 * WebViewClient toggles the progress bar and error views, and tapping the error image reloads the
 * page picked by the last known state.
 */
package com.elrivia.yy.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.AgreementEntity;
import com.elrivia.yy.http.ApiClient;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.ToastUtil;

/**
 * 
 * 描述：协议页面   展示协议网页
 */
public class AgreementActivity extends BaseActivity implements OnClickListener{

	private AppContext appContext;	
	private LoadingDialog loading;//加载框
	/**
	 * Holds the last state returned by the server. It stays "" until a successful request, and
	 * onClick treats "" like "2", reloading the doctor page.
	 */
	private String state = "";

	private WebView webView;
	private ProgressBar progressBar;
	private ImageView net_error_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		init();
		setWebViewListener();
	}

	private void init(){
		loading = new LoadingDialog(AgreementActivity.this);//加载效果
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		
		appContext = (AppContext) getApplication();
		
		LinearLayout leftLayout = (LinearLayout)this.findViewById(R.id.left_icon);//返回
		leftLayout.setOnClickListener(this);
		
		View backView = findViewById(R.id.back_img);
		backView.setVisibility(View.VISIBLE);
		
		TextView titltTextView = (TextView)findViewById(R.id.title_txt);
		titltTextView.setText("必然中医协议");//页面标题
		
		//网页
		webView = (WebView) this.findViewById(R.id.agreement_webView);
		WebSettings settings = webView.getSettings();//控制浏览器的设置
		settings.setJavaScriptEnabled(true);//设置可运行js代码
		
		progressBar = (ProgressBar) this.findViewById(R.id.agreement_progressBar);//加载效果
		net_error_img = (ImageView) this.findViewById(R.id.agreement_net_error);//加载失败提示
		net_error_img.setOnClickListener(this);//点击重新加载
		
		// The key is read exactly as "invatationNo"; without a non-empty value under that key the
		// doctor agreement is shown directly and no request is made.
		String invitationNO = getIntent().getStringExtra("invatationNo");
		
		if (invitationNO == null || "".equals(invitationNO) || TextUtils.isEmpty(invitationNO)) {//如果没有邀请码，展示医生协议
			webView.loadUrl(pageUrl("doctoragreement.html"));//展示链接协议
		}else {//获取邀请我的人身份，展示对应协议
			showArguement(invitationNO);
		}
		
	}
	
	/**
	 * 根据邀请码显示所需的协议
	 * @param invitationNO
	 */
	private void showArguement(final String invitationNO ){
		loading.show();
		// Sends exactly one message whether the call returns or throws an Exception: what 1
		// carrying the AgreementEntity, or what -1 carrying the exception.
		new Thread() {
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.showArguement(
							AgreementActivity.this, invitationNO);
					message.what = 1;
				} catch (Exception e) {
					message.obj = e;
					message.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	public void setWebViewListener() {
		// Every link tapped inside the page is loaded into this same WebView, and returning true
		// tells the WebView that the click has been handled here.
		webView.setWebViewClient(new WebViewClient() {//设置webview的一些属性
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);//开始加载设置进度条出现
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);//加载完成进度条消失
			}
			
			// This callback hides the progress bar and reveals both the error image and its text;
			// onClick hides them again before retrying.
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);//加载完成进度条消失
				net_error_img.setVisibility(View.VISIBLE);
				findViewById(R.id.agreement_net_error_txt).setVisibility(View.VISIBLE);
			}
		});
	}
	
	 Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	
	        	// The dialog is dismissed before the result is handled, so it closes on success,
	        	// on error codes and on failure alike.
	        	if (loading.isShowing()) {
            		loading.dismiss();
				}
	        	switch (msg.what) {
				case 1://请求成功
					AgreementEntity agreementEntity = (AgreementEntity) msg.obj;
					if (agreementEntity != null) {
						if ("0000".equals(agreementEntity.getCode())) {
							state = agreementEntity.getState();
							// A state other than "2" or "1" loads no page. For example, "3"
							// matches neither branch and the WebView stays as it was.
							if(state.equals("2")){
								webView.loadUrl(pageUrl("doctoragreement.html"));//展示链接协议
								
							}else if(state.equals("1")){
								webView.loadUrl(pageUrl("dituiagreement.html"));//展示链接协议
							}
						}else {
							ToastUtil.showShortToast(AgreementActivity.this, agreementEntity.getErrorMsg());
						}
					}else {
						ToastUtil.showShortToast(AgreementActivity.this, "网络异常！");
					}	
					break;

				case -1://请求失败
					ToastUtil.showShortToast(AgreementActivity.this, "系统异常！");
					break;

				default:
					break;
				}
	        }
	 };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement_net_error://加载失败
			net_error_img.setVisibility(View.GONE);
			findViewById(R.id.agreement_net_error_txt).setVisibility(View.GONE);
			// The retry maps "" and "2" to the doctor page and "1" to the other one; any other
			// state reloads nothing. setWebViewListener then installs a new client before the next
			// callbacks arrive.
			if ("".equals(state) || state == null || "2".equals(state))
            {
                webView.loadUrl(pageUrl("doctoragreement.html"));
            }else if ("1".equals(state)) {
			
            	webView.loadUrl(pageUrl("dituiagreement.html"));
			}
            setWebViewListener();
			break;	
		case R.id.left_icon://返回
			finish();
			break;
		default:
			break;
		}
	}
		
	/** 协议页面在服务器地址（设置 api.url）下 */
	private String pageUrl(String page) {
		String base = appContext.getProperty(ApiClient.URL_PROPERTY);
		return (TextUtils.isEmpty(base) ? ApiClient.DEFAULT_URL : base) + page;
	}
}
