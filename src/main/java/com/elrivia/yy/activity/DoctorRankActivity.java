/*
 * Shows the doctor's current rank, score progress and the score still needed for the next rank,
 * loading the data off the main thread. init fills the views with placeholders (zero needed, empty
 * progress), then getRankMess shows a loading dialog and runs AppContext.getRankMess on a worker
 * thread. The worker posts a Message to mHandler: what 1 with the result, or what -1 with the
 * exception. mHandler runs on the main thread, dismisses the dialog and fills in the views.
 * doctor_rank is updated there and handed back to the caller when the back icon is clicked.
 */
package com.elrivia.yy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.RankEntity;
import com.elrivia.yy.fragment.SettingFragment;
import com.elrivia.yy.ui.LoadingDialog;

/**
 * 
 * 类说明：医生等级的Activity
 */
public class DoctorRankActivity extends Activity implements View.OnClickListener {
	private ProgressBar mRankProgress;
	private TextView doctor_rank_txt;
	private TextView from_rank;
	private TextView to_rank;
	private TextView rank_score;
	private TextView mNextScore;
	/**
	 * The initial value is replaced in init by the layout's from_rank text and later by the loaded
	 * rank name; onClick returns whatever it holds at that moment.
	 */
	private String doctor_rank = "医工";
	/**
	 * Kept as a string because its length sets where the red span ends.
	 */
	private String need_score;
	private AppContext appContext;
	private LoadingDialog loading;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_rank);
		init();

		getRankMess();
	}

	/**
	 * 
	 * 方法说明：初始化
	 * 
	 */
	private void init() {
		loading = new LoadingDialog(this);
		loading.setLoadText("努力加载中...");
		loading.setCanceledOnTouchOutside(false);
		appContext = (AppContext) getApplication();
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		findViewById(R.id.left_icon).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt)).setText("等级说明");
		mRankProgress = (ProgressBar) findViewById(R.id.rank_progress_bar);
		doctor_rank_txt = (TextView) findViewById(R.id.doctor_rank_txt);
		from_rank = (TextView) findViewById(R.id.from_rank);
		rank_score = (TextView) findViewById(R.id.rank_score);
		to_rank = (TextView) findViewById(R.id.to_rank);
		// Seeds the rank from the layout, so leaving before the load finishes still returns what
		// the screen shows.
		doctor_rank = from_rank.getText().toString().trim();
		need_score = "" + 0;
		text = "距离下一等级还需" + need_score + "积分";
		mNextScore = (TextView) findViewById(R.id.to_next_rank_score);
		SpannableString ss = new SpannableString(text);
		// 8 is the character length of the fixed prefix before the number; with need_score "0" the
		// red span covers only index 8 and the rest is "积分".
		ss.setSpan(new TextAppearanceSpan(this, R.style.rank_score_comment), 0,
				8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new TextAppearanceSpan(this, R.style.rank_score_red), 8,
				8 + need_score.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new TextAppearanceSpan(this, R.style.rank_score_comment),
				8 + need_score.length(), text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mNextScore.setText(ss, TextView.BufferType.SPANNABLE);
		// Placeholder scale until the response sets the real maximum and current score.
		mRankProgress.setMax(100);
		mRankProgress.setProgress(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_icon:
			// setResult delivers this intent's extras to the activity that started this one for a
			// result; the target class only names the component.
			Intent intent = new Intent(this, SettingFragment.class);
			intent.putExtra("doctorRank", doctor_rank);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 方法说明：获取医生相关的资料
	 * 
	 */
	private void getRankMess() {
		loading.show();
		// The request runs on its own thread, and the handler brings the result back to the UI
		// thread to touch the views.
		new Thread() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					message.obj = appContext
							.getRankMess(DoctorRankActivity.this);
					// what is 1 even when the call returns null; the handler treats a null entity
					// as a network error.
					message.what = 1;
				} catch (Exception e) {
					message.what = -1;
					message.obj = e;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}

		}.start();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first so that every outcome, including errors, clears it.
			if (loading.isShowing()) {
				loading.dismiss();
			}
			switch (msg.what) {
			case 1:
				RankEntity rankEntity = (RankEntity) msg.obj;
				if (rankEntity != null) {
					// Only code "0000" fills the screen; any other code shows the entity's own
					// error message.
					if (rankEntity.getCode().equals("0000")) {
						if (rankEntity.getLvlName() != null) {
							doctor_rank_txt.setText(rankEntity.getLvlName());
							doctor_rank = rankEntity.getLvlName();
							from_rank.setText(rankEntity.getLvlName());
						}
						if (rankEntity.getCurrentScaleNum() != null
								&& rankEntity.getMaxScaleNum() != null) {
							rank_score.setText(rankEntity.getCurrentScaleNum()
									+ "/" + rankEntity.getMaxScaleNum());
							int current_score = Integer.parseInt(rankEntity
									.getCurrentScaleNum());
							int total_score = Integer.parseInt(rankEntity
									.getMaxScaleNum());
							// For current "30" and max "100": need_score is "70", the red span
							// covers indexes 8–10, and the bar shows 30 of 100.
							need_score = "" + (total_score - current_score);
							text = "距离下一等级还需" + need_score + "积分";
							SpannableString ss = new SpannableString(text);
							ss.setSpan(new TextAppearanceSpan(
									DoctorRankActivity.this,
									R.style.rank_score_comment), 0, 8,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(new TextAppearanceSpan(
									DoctorRankActivity.this,
									R.style.rank_score_red), 8, 8 + need_score.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(
									new TextAppearanceSpan(
											DoctorRankActivity.this,
											R.style.rank_score_comment),
									8 + need_score.length(),
									text.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mNextScore.setText(ss, TextView.BufferType.SPANNABLE);
							mRankProgress.setMax(total_score);
							mRankProgress.setProgress(current_score);
						}
						// Maps each rank name to the next one in the chain; a name outside these
						// four leaves to_rank unchanged.
						if ("医工".equals(rankEntity.getLvlName())) {
							to_rank.setText("医匠");
						} else if ("医匠".equals(rankEntity.getLvlName())) {
							to_rank.setText("医家");
						} else if ("医家".equals(rankEntity.getLvlName())) {
							to_rank.setText("医王");
						} else if ("医王".equals(rankEntity.getLvlName())) {
							to_rank.setText("医圣");
						}

					} else {
						Toast.makeText(DoctorRankActivity.this,
								rankEntity.getErrorMsg(), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(DoctorRankActivity.this, "网络异常！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reached by what -1, which the worker sets when getRankMess throws.
			default:
				Toast.makeText(DoctorRankActivity.this, "系统异常！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
