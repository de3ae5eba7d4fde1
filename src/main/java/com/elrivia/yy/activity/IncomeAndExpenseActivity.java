/*
 * Shows a paged list of payment records and a total amount for one year-month, which the user
 * picks in a date dialog. init builds the "yyyy-MM" key in data for the current month, and
 * onCreate then requests page 1 and the total. Each request runs on its own thread and posts a
 * Message to mHandler, which updates the list, the paging counters and the total on the UI thread.
 * Scrolling to the bottom requests the next page. Picking a new month clears the list and requests
 * page 1 and the total again.
 */
package com.elrivia.yy.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.CostAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.IncomeAndExpenseEntity;
import com.elrivia.yy.entity.ListDataEntity;
import com.elrivia.yy.entity.TotalPriceEntity;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.LogUtils;

import java.util.Calendar;
import java.util.List;

public class IncomeAndExpenseActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView mlistView;
	private ImageView select_date_img;
	private AppContext appContext;
	private String data;// 年-月
	private TextView pay_detail_month_tv;// 月份
	private TextView pay_detail_year_tv;// 年份
	private ListView income_expense_lv;
	private CostAdapter mAdapter;
	private List<ListDataEntity> list;
	/**
	 * Holds the next page to request, not the last page shown: the handler stores the server's
	 * page number and adds one while pages remain. Because the field is static, its value is
	 * shared by every instance of this screen.
	 */
	private static int current_page = 1;// 当前页码
	/**
	 * True when the last row is on screen; onScroll sets it, and the footer counts as a row.
	 */
	private boolean isLoad;
	private int total_page;// 总页数
	private View footView;// 底部view
	private ProgressBar listview_foot_progress;// 底部滑动进度条
	private TextView listview_foot_more;// 底部滚动提示文字
	private TextView total_income;// 总收入
	private Calendar mCal;// 当前日期
	private LoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_and_expense);
		init();
		getPaymentDetailsList("1", data);
		getTotalPrice(data);
	}

	private void init() {

		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);

		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		findViewById(R.id.left_icon).setOnClickListener(this);

		TextView header_title_txt = (TextView) findViewById(R.id.title_txt);
		header_title_txt.setText("收支明细");

		mCal = Calendar.getInstance();

		pay_detail_month_tv = (TextView) findViewById(R.id.pay_detail_month_tv);
		pay_detail_year_tv = (TextView) findViewById(R.id.pay_detail_year_tv);
		select_date_img = (ImageView) findViewById(R.id.select_date_img);
		total_income = (TextView) findViewById(R.id.total_income);
		mlistView = (ListView) findViewById(R.id.income_expense_lv);

		pay_detail_month_tv.setText(mCal.get(Calendar.MONTH) + 1 + "");// 默认加载该月份
		pay_detail_year_tv.setText("月/" + mCal.get(Calendar.YEAR));

		footView = LayoutInflater.from(this).inflate(R.layout.listview_footer,
				null);
		listview_foot_progress = (ProgressBar) footView
				.findViewById(R.id.listview_foot_progress);
		listview_foot_more = (TextView) footView
				.findViewById(R.id.listview_foot_more);
		mlistView.addFooterView(footView);

		mAdapter = new CostAdapter(this, list);
		mlistView.setAdapter(mAdapter);
		select_date_img.setOnClickListener(this);
		// Calendar.MONTH is zero-based, so values 0–8 are months 1–9 and get a leading zero. For
		// example, MONTH 2 shows "3" and data becomes "<year>-03".
		if (mCal.get(Calendar.MONTH) < 9) {
			data = mCal.get(Calendar.YEAR) + "-0"
					+ pay_detail_month_tv.getText().toString().trim();
		} else {
			data = mCal.get(Calendar.YEAR) + "-"
					+ pay_detail_month_tv.getText().toString().trim();
		}

		// 滚动监听事件
		mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// More rows load only after scrolling stops with the bottom in view. For example,
				// a reply for page 1 of 3 leaves current_page at 2, so this requests "2". After
				// page 3 of 3 it is 4, which falls to the else branch and shows the no-more text.
				if (isLoad && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& current_page <= total_page) {// 若到了最底部的处理事件
					listview_foot_more.setVisibility(View.VISIBLE);
					listview_foot_progress.setVisibility(View.VISIBLE);
					listview_foot_more.setText("正在获取更多数据...");
					getPaymentDetailsList(current_page + "", data);// 加载更多数据
				} else if (current_page > total_page) {
					listview_foot_progress.setVisibility(View.GONE);
					listview_foot_more.setText("没有更多数据了");
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isLoad = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.select_date_img:// 选择日期控件

			// ---动态创建日期控件并显示在对话框上而不进行跳转
			DatePickerDialog mDialog = new DatePickerDialog(
					IncomeAndExpenseActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based like Calendar.MONTH, hence the +1 here and
							// the < 9 padding test below.
							pay_detail_month_tv.setText((monthOfYear + 1) + "");
							pay_detail_year_tv.setText("月/" + year);
							if (monthOfYear < 9) {
								data = year + "-0"
										+ pay_detail_month_tv.getText()
												.toString().trim();
							} else {
								data = year + "-"
										+ pay_detail_month_tv.getText()
												.toString().trim();
							}
							// Drops the previous month's rows from the adapter before page 1 of
							// the new month is requested.
							mAdapter.setList(null);
							LogUtils.LOG_D(IncomeAndExpenseActivity.class,
									"data = " + data);
							getPaymentDetailsList("1", data);// 根据年月请求当月数据
							getTotalPrice(data);// 获取当月总金额
						}
					}, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH),
					mCal.get(Calendar.DAY_OF_MONTH));
			mDialog.show();
			// The search runs after show(), so the dialog's decor view already holds its content.
			DatePicker dp = findDatePicker((ViewGroup) mDialog.getWindow()
					.getDecorView());
			// 隐藏日的选择控件，只选年月
			if (dp != null) {
				// This depends on the picker's internal layout: it hides the third child of the
				// first child of its first child.
				ViewGroup group = ((ViewGroup) dp.getChildAt(0));
				((ViewGroup) group.getChildAt(0)).getChildAt(2).setVisibility(
						View.GONE);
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
	 * 在对话框的视图树中递归查找DatePicker
	 * 
	 * @param group
	 * @return 找到的DatePicker，未找到时为null
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Searches depth-first and returns the first DatePicker found in child order.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Created on the UI thread, so handleMessage runs there. Both request threads report through
	 * it with what 1 for records, 2 for the total, or -1 for an exception.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both requests share one loading dialog, so whichever reply arrives first hides it.
			if (loading.isShowing()) {
				loading.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(IncomeAndExpenseActivity.this, "系统异常！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:// 请求明细数据
				final IncomeAndExpenseEntity me = (IncomeAndExpenseEntity) msg.obj;
				if (me != null) {
					if ("0000".equals(me.getCode())) {
						// For a first load a fresh list replaces the old one; otherwise the new
						// page's records are appended, so earlier pages stay visible.
						if (mAdapter.isEmpty() || list == null) {// 加载空列表
							list = me.getList();

						} else {
							list.addAll(me.getList());// 加载更多数据
						}
						mAdapter.setList(list);

						// The server's page number and page count drive the scroll listener's
						// load-more test.
						current_page = me.getCurrentPage();
						total_page = me.getTotalPages();
						if (current_page <= total_page) {
							current_page++;
						}
					} else {
						Toast.makeText(IncomeAndExpenseActivity.this,
								me.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(IncomeAndExpenseActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 请求总收入
				TotalPriceEntity priceEntity = (TotalPriceEntity) msg.obj;
				if (priceEntity != null) {
					if (priceEntity.getCode().equals("0000")) {
						// A null or empty total leaves the previous text unchanged; otherwise the
						// total is shown with a 元 suffix.
						if (priceEntity.getTotalPrice() != null
								&& !"".equals(priceEntity.getTotalPrice())) {
							total_income.setText(priceEntity.getTotalPrice()
									+ "元");
						}
					} else {
						Toast.makeText(IncomeAndExpenseActivity.this,
								priceEntity.getErrorMsg(), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					LogUtils.LOG_D(
							PaymentDetailsActivity.class,
							"case 2  "
									+ "网络异常！");
					Toast.makeText(IncomeAndExpenseActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * page is a page number in string form ("1" for a fresh load) and data is the "yyyy-MM" key.
	 * The appContext call runs off the UI thread.
	 */
	public void getPaymentDetailsList(final String page, final String data) {
		loading.show();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext.getPaymentDetailsList(
							IncomeAndExpenseActivity.this, page, data);
					// what is set only after the call returns, so if the call throws, what becomes
					// -1 and obj stays unset.
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Follows the same thread-and-Message pattern as getPaymentDetailsList, but reports with what
	 * 2.
	 */
	public void getTotalPrice(final String data) {
		loading.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.getTotalPrice(
							IncomeAndExpenseActivity.this, data);
					msg.what = 2;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();

	}
}
