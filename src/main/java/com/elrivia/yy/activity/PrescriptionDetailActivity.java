/*
 * Runs the screen where a doctor builds a prescription and submits it. init reads the intent
 * extras and the saved areaCode; a code starting with 0016 switches to granule mode and fetches an
 * area drug list on a worker thread. The add button validates the name and dose,
 * notCheckOutMedicines appends an item to addMedicines, and addMedicineView redraws every chip
 * from that list. Save turns the form into a string with jsonToStr, and writePrescription posts it
 * off the main thread. The Handler then either finishes with RESULT_OK or lists rule warnings and
 * can resubmit through jsonToStrChangeIsSure; setData loads a stored prescription or a picked
 * template into the form.
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.AutoCompleteTextItemAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.MedicineDao;
import com.elrivia.yy.entity.AreaMedicineInfoList;
import com.elrivia.yy.entity.MedicineDetailList;
import com.elrivia.yy.entity.MedicineInfoEntity;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.entity.PrescriptionListsEntity;
import com.elrivia.yy.entity.ValidataRuleItemEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.FlowLayout;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.ui.PreferencesUtils;
import com.elrivia.yy.utils.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Every clickable view wired in init shares this class as its listener, so onClick dispatches on
 * the view id, and each click first refreshes the input fields through getInputText.
 */
public class PrescriptionDetailActivity extends BaseActivity implements View.OnClickListener{

	private RadioButton radioYinpian;
	private RadioButton radioKeli;
	/**
	 * Rebuilt from scratch by each jsonToStr or jsonToStrChangeIsSure call; it is the single
	 * prescription that goes into the submitted string.
	 */
	private PrescriptionDetailEntity prescription;
	private String prescription_name;
	private EditText prescription_name_et;
	private AutoCompleteTextView medical_name_et;
	private EditText medical_dose_et;
	private EditText medical_mark_et;
	private EditText prescription_num_et;
	/**
	 * Source for setData: the intent's "prescription" extra in modify mode, or the "mode" extra
	 * returned by PrescriptionModeActivity. In granule mode setData overwrites the doses of its
	 * drug items in place while rounding them to package sizes.
	 */
	private PrescriptionDetailEntity mode_entity;
	/**
	 * Holds exactly one entry after each build; its toString is the payload handed to
	 * writePrescription.
	 */
	private List<PrescriptionDetailEntity> preDetailList;
	private MedicineDao medicineDao;
	/**
	 * Trimmed dose text from the last getInputText; notCheckOutMedicines and checkOutMedicines
	 * store this field, not their gNum argument, on the items they build.
	 */
	private String dose;
	private AutoCompleteTextItemAdapter autoTextAdapter;
	private String[] use_way_type;
	private Spinner use_way_spinner;
	/**
	 * Data handed to the autocomplete adapter, reassigned on non-empty text changes: the area list
	 * in granule mode, otherwise the result of the local database search.
	 */
	List<MedicineInfoEntity> autoTextLists;
    /**
     * Area drug list taken from the what 2 message; it stays null when the fetch fails or returns
     * nothing, and then granule mode offers no suggestions and setData keeps no drugs.
     */
    List<MedicineInfoEntity> areaAutoLists;
	private Button add_btn;
	private AlertDialog alertDialog;
	private TextView hide_text;
	private View item_view;
	private TextView name_dose;
	private FlowLayout medical_container;
	private ImageView delete_img;
	/**
	 * Scratch item shared by every add path; each path assigns a new instance before filling it,
	 * so earlier items already in addMedicines are not touched.
	 */
	private MedicineDetailList medicineDetailList;
	private Button save_btn;
	/**
	 * Requested count from prescription_num_et, null until the first getInputText;
	 * TextUtils.isEmpty treats that null as empty, so the back checks also hold before any click.
	 */
	private String drugNum;
	 
	private ImageView agreen_img;
	private ImageView agreen_img_ok;
	/**
	 * Holds the tag object of whichever toggle image is active, agreen_img when template saving is
	 * off and agreen_img_ok when it is on.
	 */
	private Integer tag;
	/**
	 * Starts empty so addMedicineView can call equals and indexOf on it even before any click has
	 * run getInputText.
	 */
	private String mark = "";
	private String medical_name;

	/**
	 * Risk levels used only inside checkOutMedicines, where a local rank starts at RANK_LOW and is
	 * raised to RANK_MIDDLE by a pregnancy flag on the drug.
	 */
	public final static int RANK_LOW = 1;
	public final static int RANK_MIDDLE = 2;
	public final static int RANK_HIGH = 3;

	/**
	 * Created on the main thread when the activity is built, so these branches run on the UI
	 * thread even though the messages come from worker threads. what 1 carries the submit result,
	 * what -1 an exception from either worker and what 2 the area drug list; any other value, such
	 * as the default 0, only dismisses the loading dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading.isShowing()) {
				loading.dismiss();
			}
			if (msg.what == 1) {
	
				PrescriptionListsEntity mEntity = (PrescriptionListsEntity) msg.obj;
				if (mEntity != null) {
					// Code 0000 means saved: the returned entity goes back to the caller as the
					// "prescriptions" extra with RESULT_OK and the screen closes.
					if ("0000".equals(mEntity.getCode())) {
						//保存成功
						Intent back_intent = new Intent(PrescriptionDetailActivity.this,WritePrescriptionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("prescriptions", mEntity);
						back_intent.putExtras(bundle);
						setResult(RESULT_OK, back_intent);
						finish();
					} else {

						// Any other code that carries rules builds a numbered message, e.g. two
						// rules titled A and B give "1、A\r\n2、B\r\n" followed by the closing
						// question.
						StringBuffer stringBuffer = new StringBuffer();

						if (mEntity.getValidataRuleList() != null && !mEntity.getValidataRuleList().isEmpty()) {
							// Kept in the field so the No button below can still match rule drug
							// names against addMedicines after the dialog returns.
							validataRuleList = mEntity.getValidataRuleList();
							for (int i = 0; i < validataRuleList.size(); i++) {
								stringBuffer.append((i + 1) + "、" + mEntity.getValidataRuleList().get(i).getTitleText()+ "\r\n");
							}
							stringBuffer.append("若用此药您可能会面临较大的医疗风险？");
							
							alertDialog = new AlertDialog(PrescriptionDetailActivity.this, stringBuffer.toString(),true);
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
						
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										// Resubmits with isSure "1", marking that the doctor
										// confirmed despite the rule warnings.
										writePrescription(jsonToStrChangeIsSure());
										LogUtils.LOG_D(PrescriptionDetailActivity.class, "preDetailList---jsonToStrChangeIsSure()  " + jsonToStrChangeIsSure());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									
									//返回修改后，把校验未通过的药标红
									if(addMedicines != null && !addMedicines.isEmpty() && validataRuleList != null && !validataRuleList.isEmpty()) {
										// Matching is by exact drugName equality; each matched
										// item gets doctorConfirmOk true, and the full redraw in
										// addMedicineView paints those chips #b03d3d and turns
										// template saving off.
										for (int i = 0; i < addMedicines.size(); i++) {
											for (int j = 0; j < validataRuleList.size(); j++) {
												if (addMedicines.get(i).getDrugName().equals(validataRuleList.get(j).getDrugName())) {
													addMedicines.get(i).setDoctorConfirmOk(true);
												}
											}
										}
										addMedicineView(addMedicines);
									}
									alertDialog.dismiss();
								}
							});
						}else {
							// A failure code without a rule list is reported as a network error,
							// the same as a null entity.
							Toast.makeText(PrescriptionDetailActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
						}
					}	
				} else {
					Toast.makeText(PrescriptionDetailActivity.this, "网络异常！",Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == -1) {
				// Any exception from either worker lands here; the generic string resource is
				// shown and the form is left as it was, so the doctor can try again.
				Toast.makeText(
						PrescriptionDetailActivity.this,
						getResources()
								.getString(R.string.no_request_error),
						Toast.LENGTH_LONG).show();
			}else if(msg.what == 2){
                // The list must arrive before modify mode calls setData, because in granule mode
                // setData keeps only drugs found in areaAutoLists; if the list is null or empty
                // setData is never reached and the form stays empty.
                AreaMedicineInfoList areaMedicineInfoList = (AreaMedicineInfoList) msg.obj;
                if(areaMedicineInfoList != null) {
                    if (areaMedicineInfoList.getDrugList() != null && !areaMedicineInfoList.getDrugList().isEmpty()) {
                        areaAutoLists = areaMedicineInfoList.getDrugList();

                        //修改用药建议时，拿到地区药品列表后再加载原方子
                        if ("修改用药建议".equals(mTitle)) {
                            mode_entity = (PrescriptionDetailEntity) getIntent().getExtras().getSerializable("prescription");
                            LogUtils.LOG_D(PrescriptionDetailActivity.class,"修改用药建议   mode_entity = " + mode_entity.toString());
                            setData();
                        }
                    }
                }
            }
		}
	};

    /**
     * Chooses the mode by exact string match: "添加用药建议" for a new prescription, "修改用药建议" for
     * editing the one in the intent; the payload builders and both back handlers branch on it.
     */
    private String mTitle;
    private AppContext appContext;
	private String userId;

	/**
	 * Mode sent with the prescription; the spinner and setData update it, and the value "煎汤" also
	 * decides whether addMedicineView collects decoct or pills methods.
	 */
	private String use_way = "煎汤";
	private String sex;  //性别
	private String isPregnant;  //是否是孕妇

	/**
	 * Starts true; only the give-up buttons in modify mode clear it, and nothing in this class
	 * sets it back.
	 */
	private boolean is_modify = true;
	/**
	 * Working list of added drugs. addMedicineView rebuilds medical_container from it in order, so
	 * chip i shows item i, which the delete handler relies on when it removes the same index from
	 * both.
	 */
	private List<MedicineDetailList> addMedicines = new ArrayList<MedicineDetailList>();
	private List<ValidataRuleItemEntity> validataRuleList = new ArrayList<ValidataRuleItemEntity>();
	private ImageView case_img;
	private MedicineInfoEntity medicineInfo;
	private LoadingDialog loading;
	private String mAreaCode;               //用户areaCode
	private String mCityName;                  //用户所在城市
	/**
	 * Set once in init from the area code; it drives granule mode, the area drug list, the
	 * dose-multiple check, and the type (2 or 1) and doctorAreaCode sent in the payload.
	 */
	private boolean isHeNan = false;                //是否是河南地区
	private Button select_prescription_mode;
	/**
	 * Package size of the last suggestion picked in granule mode; the add button requires the dose
	 * to be a whole multiple of it, and it keeps its value until another suggestion is picked.
	 */
	private String mDrugStandard;
	/**
	 * Set true by picking any suggestion and not reset afterwards; notCheckOutMedicines shows its
	 * granule refusal only while it is false.
	 */
	private boolean isInHeNanAreaAutoLists = false;
	private TextView decail_name_is_henan_desc;
	private TextView decail_dose_txt;
	private ImageView to_medicalDetail_img;

	/**
	 * setContentView must run before init, since init looks up every view by id and would get null
	 * otherwise.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_detail);
		init();
	}

	/**
	 * Wires all views and listeners, decides granule mode from the stored area code, and in modify
	 * mode loads the stored prescription; in granule mode that load waits for the handler's what 2
	 * branch.
	 */
	private void init() {

        // The application object performs both network calls made by the worker threads in this
        // class.
        appContext = (AppContext) getApplication();
		medicineDao = new MedicineDao(PrescriptionDetailActivity.this);
		loading = new LoadingDialog(PrescriptionDetailActivity.this);
		loading.setLoadText("正在提交...");
		loading.setCanceledOnTouchOutside(false);

		// Intent extras: id is passed on to HistoryCaseActivity, isPregnant feeds the risk checks
		// and the payload, and title picks add or modify mode.
		userId = getIntent().getStringExtra("id");
		sex = getIntent().getStringExtra("sex");
		isPregnant = getIntent().getStringExtra("isPregnant");
		mTitle = getIntent().getStringExtra("title");

		mAreaCode = PreferencesUtils.getStringSp(PrescriptionDetailActivity.this,"areaCode");
		mCityName = PreferencesUtils.getStringSp(PrescriptionDetailActivity.this,"CityName");
		//判断用户是否是河南用户   0016
		if(!TextUtils.isEmpty(mAreaCode)) {
			// Only the first four characters are compared, so the stored code needs at least four
			// characters here and eight for the later substring(0, 8) calls; a code starting 0016
			// sets isHeNan.
			if(mAreaCode.substring(0,4).equalsIgnoreCase("0016")) {
				isHeNan = true;
			}else {
				isHeNan = false;
			}
		}

		radioYinpian = (RadioButton) findViewById(R.id.radio_button_yinpian);
		radioKeli = (RadioButton) findViewById(R.id.radio_button_keli);
		decail_name_is_henan_desc= (TextView) findViewById(R.id.decail_name_is_henan_desc);
		decail_name_is_henan_desc.setVisibility(View.GONE);

		// Granule mode forces the granule radio on and locks the other one, then fetches the area
		// drug list for the first eight characters of the area code off the main thread.
		if(isHeNan){
			radioKeli.setChecked(true);
			radioKeli.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_true);
			radioYinpian.setChecked(false);
			radioYinpian.setClickable(false);
			radioYinpian.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_false);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// A new Message has what 0 until a branch below sets it, and the handler
					// treats 0 as nothing more than a reason to dismiss the loading dialog.
					Message msg = new Message();
					try {
						if(!TextUtils.isEmpty(mAreaCode)) {
							msg.obj = appContext.getDrugListForAreaCode(PrescriptionDetailActivity.this, mAreaCode.substring(0, 8));
							msg.what = 2;
						}
					} catch (Exception e) {
						msg.obj = e;
						msg.what = -1;
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}).start();

		}else {

			// Any other area, or no stored code, forces the other radio on and locks the granule
			// radio instead.
			radioKeli.setChecked(false);
			radioKeli.setClickable(false);
			radioKeli.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_false);
			radioYinpian.setChecked(true);
			radioYinpian.setBackgroundResource(R.drawable.activity_app_clean_child_checkbox_true);
		}

		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText(mTitle);

		case_img = (ImageView) findViewById(R.id.case_img);
		case_img.setVisibility(View.VISIBLE);
		case_img.setOnClickListener(this);

		select_prescription_mode = (Button) findViewById(R.id.select_prescription_mode);
		select_prescription_mode.setOnClickListener(this);

		use_way_spinner = (Spinner) findViewById(R.id.use_way_spinner);
		use_way_type = getResources().getStringArray(R.array.use_way_type);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_style_layout,use_way_type);
		adapter.setDropDownViewResource(R.layout.spinner_item_layout);
		use_way_spinner.setAdapter(adapter);

		// use_way follows the spinner, so chips added later pick decoct or pills methods and the
		// payload carries the mode currently shown.
		use_way_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,int i, long l) {
				use_way = use_way_type[i];
				use_way_spinner.setSelection(i, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		medical_container = (FlowLayout) findViewById(R.id.medical_container);

		hide_text = (TextView) findViewById(R.id.hide_text);
		medical_name_et = (AutoCompleteTextView) findViewById(R.id.medical_name_autotext);
		medical_name_et.setDropDownBackgroundResource(R.color.white);
		autoTextAdapter = new AutoCompleteTextItemAdapter(PrescriptionDetailActivity.this);
		medical_name_et.setAdapter(autoTextAdapter);

		to_medicalDetail_img = (ImageView) findViewById(R.id.to_medicalDetail_img);
		to_medicalDetail_img.setOnClickListener(this);

		medical_dose_et = (EditText) findViewById(R.id.medical_dose_et);
		decail_dose_txt = (TextView) findViewById(R.id.decail_dose_txt);

		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);

		medical_mark_et = (EditText) findViewById(R.id.medical_mark_et);
		agreen_img = (ImageView) findViewById(R.id.agreen_img);
		agreen_img_ok = (ImageView) findViewById(R.id.agreen_img_ok);
		// Each image is tagged with its own drawable id so tag can record which one is active; tag
		// starts with agreen_img's value, meaning template saving is off.
		agreen_img_ok.setTag(R.drawable.agreen_ok_img);
		agreen_img.setTag(R.drawable.agreen_bg);

		tag = (Integer) agreen_img.getTag();
		agreen_img.setOnClickListener(this);
		agreen_img_ok.setOnClickListener(this);

		prescription_num_et = (EditText) findViewById(R.id.prescription_num_et);
		prescription_name_et = (EditText) findViewById(R.id.prescription_name_et);
		// The label field starts grey and unfocusable; it becomes editable only when template
		// saving is switched on or a named template is loaded.
		prescription_name_et.setBackgroundColor(Color.parseColor("#EBEAE6"));
		prescription_name_et.setFocusableInTouchMode(false);
		prescription_name_et.setFocusable(false);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);


		// Each change picks the suggestion source before filtering: in granule mode the area list
		// is used when it has entries, otherwise the previous source stays; elsewhere the local
		// table is searched through searchAllMedicine with an empty string. Nothing is filtered
		// when the source is null or empty.
		medical_name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,int i2) {
				//如果输入框不为空，显示下拉框
				if (!TextUtils.isEmpty(charSequence)) {
					if(isHeNan){
                        if(areaAutoLists!=null && !areaAutoLists.isEmpty()){
							autoTextLists = areaAutoLists;
                        }
					}
					else {
						autoTextLists = medicineDao.searchAllMedicine("");
					}
					if (autoTextLists != null && !autoTextLists.isEmpty()) {
						autoTextAdapter.setList(autoTextLists,isHeNan);
						autoTextAdapter.getFilter().filter(charSequence.toString());// 显示下拉框
					}
				}
				// Runs on every change, including the setText from a picked suggestion, so the
				// item click handler has to show the package hint after it sets the text.
				decail_name_is_henan_desc.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Only non-empty text updates the unit label, so clearing the name field leaves
				// the label as it was and callers reset it by hand.
				if (!TextUtils.isEmpty(editable)) {
					to_medicalDetail_img.setClickable(true);
					medical_name_et.setSelection(editable.length());
					// 蜈蚣 and 天龙 are counted in 条 and everything else in g, the same unit choice
					// notCheckOutMedicines stores on the item.
					if(editable.toString().equalsIgnoreCase("蜈蚣")  || editable.toString().equalsIgnoreCase("天龙")){
						decail_dose_txt.setText("条");
					}else{
						decail_dose_txt.setText("g");
					}
				}
			}
		});

		medical_name_et.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int i, long l) {
				// Position i indexes the adapter's filtered list from getNewLists, not
				// autoTextLists, because the drop-down shows only the filtered entries.
				if (!autoTextAdapter.getNewLists().isEmpty()) {

					String drugName = autoTextAdapter.getNewLists().get(i).getDrugName().toString();

					medical_name_et.setText(drugName);
					medical_dose_et.requestFocus();
					isInHeNanAreaAutoLists = true;

					// With a drug standard of 10, the hint says the package is 10g and the dose
					// must be a multiple of 10g; mDrugStandard keeps the same value for the add
					// button's check.
					if(isHeNan){
						decail_name_is_henan_desc.setVisibility(View.VISIBLE);
						decail_name_is_henan_desc.setText(drugName + ":包装规格为" + autoTextAdapter.getNewLists().get(i).getDrugStandard() + "g," + "剂量请输入"+autoTextAdapter.getNewLists().get(i).getDrugStandard()+"g的倍数");

						mDrugStandard = autoTextAdapter.getNewLists().get(i).getDrugStandard();
					}
				}
			}
		});

		//非河南地区直接加载要修改的方子，河南地区在拿到地区药品列表后再加载
		if(!isHeNan) {
			// The intent must carry the "prescription" extra in modify mode, since it is read and
			// logged without a null check.
			if ("修改用药建议".equals(mTitle)) {
				mode_entity = (PrescriptionDetailEntity) getIntent().getExtras().getSerializable("prescription");
				LogUtils.LOG_D(PrescriptionDetailActivity.class, "修改用药建议   mode_entity = " + mode_entity.toString());
				setData();
			}
		}
	}

	/**
	 * Snapshots every input field, trimmed, into the fields the rest of the class reads; onClick
	 * calls it first, so these values are as of the latest click.
	 */
	public void getInputText(){
		prescription_name = prescription_name_et.getText().toString().trim();      //获得用药标签
		dose = medical_dose_et.getText().toString().trim();							//获得剂量
		mark = medical_mark_et.getText().toString().trim();						//获得备注
		medical_name = medical_name_et.getText().toString().trim();				//获得药品名称
		drugNum = prescription_num_et.getText().toString().trim();				//获得用药建议数量
	}
	
	/**
	 * Back key: leaves at once when nothing was added and no quantity entered, otherwise asks
	 * before discarding the edits.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (addMedicines.isEmpty() && addMedicines.size() <= 0 && TextUtils.isEmpty(drugNum)) {
				finish();
			} else {
				alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "用药建议信息未提交，是否放弃？");
				alertDialog.setNoText("继续编辑");
				alertDialog.setOkText("放弃");

				// In add mode give-up just closes. In modify mode give-up submits the stored
				// prescription unchanged, so the screen closes only after the server answers with
				// code 0000.
				if (mTitle.equals("添加用药建议")) {
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
							alertDialog.dismiss();
						}
					});
				} else if (mTitle.equals("修改用药建议")) {
					// is_modify is set to false when give-up is pressed. From then on, jsonToStr
					// and jsonToStrChangeIsSure send the stored prescription's values instead of
					// the edited fields or a picked template.
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							is_modify = false;
							try {
								writePrescription(jsonToStr());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							alertDialog.dismiss();
						}
					});
				}
				// Returning true consumes the key, so the default back handling does not close the
				// activity while the dialog is showing.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Central click dispatcher; each branch reads the values captured by getInputText at its start
	 * rather than the views.
	 */
	@Override
	public void onClick(View view) {
		getInputText();

		switch (view.getId()) {
		// Opens the detail entry for the typed name when the local database has it;
		// queryTheOneMedicine runs twice, once to test and once to read the detailId.
		case R.id.to_medicalDetail_img:
			if (medical_name != null && !"".equals(medical_name) && !TextUtils.isEmpty(medical_name)) {

				if (medicineDao.queryTheOneMedicine(medical_name) != null) {
					String medical_Id = medicineDao.queryTheOneMedicine(medical_name).getDetailId();
					Intent detail_intent = new Intent(PrescriptionDetailActivity.this,MedicineDetailsActivity.class);
					detail_intent.putExtra("detailId", medical_Id);
					startActivity(detail_intent);
				} else {
					alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
					alertDialog.setNoText("确定");
					alertDialog.setAlertTitle("该药在药典中暂无记录！");
				}
			} else {
				alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
				alertDialog.setNoText("确定");
				alertDialog.setAlertTitle("请先输入药名！");
				medical_name_et.requestFocus();
			}

			break;
		case R.id.add_btn:
			boolean isHaveMedicines = false;
			if(addMedicines != null && !addMedicines.isEmpty()){
				if(!TextUtils.isEmpty(medical_name)) {
					medical_name = medical_name.trim();
				}
				for (int i = 0; i < addMedicines.size(); i++) {
					// Names are compared trimmed and case-insensitively, so a name that differs
					// only in case or surrounding spaces counts as already added.
					if (addMedicines.get(i).getDrugName().trim().equalsIgnoreCase(medical_name)) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
						alertDialog.setAlertTitle("已经开过此味药！");
						alertDialog.setNoText("确定");
						isHaveMedicines = true;
						// afterTextChanged ignores empty text, so the unit label is reset to g
						// here by hand after the inputs are cleared.
						medical_name_et.setText("");
						medical_dose_et.setText("");
						medical_name_et.requestFocus();
						decail_dose_txt.setText("g");
						break;
					}
				}
			}
			// Checks run in order: name present, name at least two characters, dose present, dose
			// text not "0", dose text not "."; only when all pass is an item built.
			if(!isHaveMedicines) {
				if (!TextUtils.isEmpty(medical_name) && !"".equals(medical_name) && medical_name != null) {
					if (!TextUtils.isEmpty(medical_name) && medical_name != null && medical_name.length() < 2) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
						alertDialog.setAlertTitle("请输入两个字或以上的药品名称！");
						alertDialog.setNoText("确定");
						medical_dose_et.requestFocus();
					} else {
						if (!dose.equals("") && dose != null) {
							if (dose.equals("0")) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
								alertDialog.setAlertTitle("药品剂量不能为0！");
								alertDialog.setNoText("返回修改");
								alertDialog.setClickListenerNo(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										medical_dose_et.setText("");
										medical_dose_et.requestFocus();
										alertDialog.dismiss();
									}
								});
							}else  if (dose.equals(".")) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
								alertDialog.setAlertTitle("请输入剂量。");
								alertDialog.setNoText("返回修改");
								alertDialog.setClickListenerNo(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										medical_dose_et.setText("");
										medical_dose_et.requestFocus();
										alertDialog.dismiss();
									}
								});
							} else {
							    // In granule mode with a picked standard the dose must divide
							    // evenly: dose 30 with standard 10 leaves 0 and is accepted, dose
							    // 25 leaves 5 and is rejected. Outside granule mode, or with no
							    // standard picked, the dose is taken as typed.
							    if(!TextUtils.isEmpty(dose) && isHeNan && !TextUtils.isEmpty(mDrugStandard)) {
									float difference = Float.parseFloat(dose.toString().trim()) % Float.parseFloat(mDrugStandard.toString().trim());
									if( difference == 0) {
										decail_dose_txt.setText("g");
										// The name is read again from the field just before
										// notCheckOutMedicines, which also reads the medical_name
										// and dose fields directly.
										medical_name = medical_name_et.getText().toString().trim();
										notCheckOutMedicines(medical_name, dose);
										medical_container.setVisibility(View.VISIBLE);
										hide_text.setVisibility(View.GONE);
										decail_name_is_henan_desc.setVisibility(View.GONE);
									}else{
										alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
										alertDialog.setAlertTitle("请参考药品规格填写剂量。");
										alertDialog.setNoText("返回修改");
										alertDialog.setClickListenerNo(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												medical_dose_et.setText("");
												medical_dose_et.requestFocus();
												alertDialog.dismiss();
											}
										});
									}
								}else{
									decail_dose_txt.setText("g");
									medical_name = medical_name_et.getText().toString().trim();
									notCheckOutMedicines(medical_name,dose);
									medical_container.setVisibility(View.VISIBLE);
									hide_text.setVisibility(View.GONE);
									decail_name_is_henan_desc.setVisibility(View.GONE);
								}
							}
						} else {
							alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
							alertDialog.setAlertTitle("药品剂量不能为空！");
							alertDialog.setNoText("确定");
							medical_dose_et.requestFocus();
						}
					}
				} else {
					alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
					alertDialog.setAlertTitle("药品名称不能为空！");
					alertDialog.setNoText("确定");
					medical_name_et.requestFocus();
				}
			}
			break;
		case R.id.save_btn:
			// Save needs a quantity, at least one drug and, when template saving is on, a label;
			// jsonToStr takes everything else from the fields captured by getInputText.
			if (!drugNum.equals("") && !TextUtils.isEmpty(drugNum) && drugNum != null) {
				if(addMedicines != null && addMedicines.size() >= 1) {
					if (tag == agreen_img_ok.getTag() && (prescription_name.equals("")
							|| prescription_name == null || TextUtils.isEmpty(prescription_name))) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
						alertDialog.setAlertTitle("请输入用药标签！");
						alertDialog.setNoText("确定");
						prescription_name_et.requestFocus();
					} else {
						try {
							writePrescription(jsonToStr());
							LogUtils.LOG_D(PrescriptionDetailActivity.class,"preDetailList" +jsonToStr());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else {
					alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
					alertDialog.setAlertTitle("用药建议内容不能为空！");
					alertDialog.setNoText("确定");
					medical_name_et.requestFocus();
				}
			} else {
				alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
				alertDialog.setAlertTitle("请填写用药建议数量！");
				alertDialog.setNoText("确定");
				prescription_num_et.requestFocus();
			}
			break;
		// Request code 1 is the one onActivityResult accepts; the granule flag travels along as
		// the isHeNan extra.
		case R.id.select_prescription_mode:
			Intent mode_intent = new Intent(PrescriptionDetailActivity.this, PrescriptionModeActivity.class);
			mode_intent.putExtra("isHeNan",isHeNan);
			startActivityForResult(mode_intent, 1);
			break;
		case R.id.agreen_img:

			// Counts red items (doctorConfirmOk true). Two red out of three shows a warning that
			// red drugs are filtered before saving; three out of three refuses template saving;
			// none, or an empty list, enables it at once.
			boolean doctorConfirmOk = false;
			int count = 0;
			if(addMedicines != null && !addMedicines.isEmpty()) {
				for (MedicineDetailList add : addMedicines) {
					if (add.getDoctorConfirmOk()) {
						doctorConfirmOk = true;
						count++;
					}else {
						doctorConfirmOk = false;
					}
				}
			}
			if (count != 0 && count < addMedicines.size()) {
				alertDialog = new AlertDialog(PrescriptionDetailActivity.this,"标记红色的药品不符合药典标准，继续保存，系统将会自动过滤标红药品后，保存到用药模板。");
				alertDialog.setNoText("取消");
				alertDialog.setOkText("保存");
				alertDialog.setClickListenerOk(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Enabling template saving means showing the checked image, switching tag
						// to its id and making the label field editable and focused.
						agreen_img_ok.setVisibility(View.VISIBLE);
						tag = (Integer) agreen_img_ok.getTag();
						prescription_name_et.setHint("请输入用药标签");
						prescription_name_et.setBackgroundColor(Color.parseColor("#FFFFFF"));
						prescription_name_et.setFocusableInTouchMode(true);
						prescription_name_et.setFocusable(true);
						prescription_name_et.requestFocus();
						alertDialog.dismiss();
					}
				});
				alertDialog.setClickListenerNo(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
					}
				});
			}else if(doctorConfirmOk && count == addMedicines.size()) {
				alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
				alertDialog.setAlertTitle("已添加的药品均不符合药典标准，不支持保存用药模板");
				alertDialog.setNoText("返回修改");
				agreen_img_ok.setVisibility(View.GONE);
			}else {
				agreen_img_ok.setVisibility(View.VISIBLE);
				tag = (Integer) agreen_img_ok.getTag();
				prescription_name_et.setHint("请输入用药标签");
				prescription_name_et.setBackgroundColor(Color.parseColor("#FFFFFF"));
				prescription_name_et.setFocusableInTouchMode(true);
				prescription_name_et.setFocusable(true);
				prescription_name_et.requestFocus();
			}
			break;
		case R.id.agreen_img_ok:
			// Turning template saving off resets tag, clears the label and greys the field again,
			// so the next payload sends isSavePre 0.
			agreen_img_ok.setVisibility(View.GONE);
			tag = (Integer) agreen_img.getTag();

			prescription_name_et.setText("");
			prescription_name_et.setHint("");
			prescription_name_et.setBackgroundColor(Color.parseColor("#EBEAE6"));
			prescription_name_et.setFocusableInTouchMode(false);
			prescription_name_et.setFocusable(false);
			break;
		case R.id.left_icon:
			// Same leave-or-confirm logic as the back key in onKeyDown.
			if (addMedicines.size() <= 0 && TextUtils.isEmpty(drugNum)) {
				finish();
			} else {
				alertDialog = new AlertDialog(PrescriptionDetailActivity.this,"用药建议信息未提交，是否放弃？");
				alertDialog.setNoText("继续编辑");
				alertDialog.setOkText("放弃");

				if (mTitle.equals("添加用药建议")) {
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
							alertDialog.dismiss();
						}
					});
				} else if (mTitle.equals("修改用药建议")) {
					// See onKeyDown: after give-up, submits send the stored prescription's content.
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							is_modify = false;
							try {
								writePrescription(jsonToStr());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							alertDialog.dismiss();
						}
					});
				}
			}
			break;
		case R.id.case_img:
			// Opens the case history for the id the caller passed in.
			Intent case_intent = new Intent(this, HistoryCaseActivity.class);
			case_intent.putExtra("id", userId);
			startActivity(case_intent);
			break;
		}
	}

	/**
	 * Rebuilds every chip from the given list, so it must run after each change to addMedicines;
	 * it also rebuilds the note text from the items' methods and finally clears both inputs for
	 * the next drug.
	 */
	private void addMedicineView(List<MedicineDetailList> addMedicines) {
		String medicinesMark = "";
		medical_container.removeAllViews();
		for (MedicineDetailList add : addMedicines) {

			// Each pass reuses the item_view, name_dose and delete_img fields; the listeners
			// capture the loop's add item, not these fields, so each chip deletes its own drug.
			item_view = LayoutInflater.from(this).inflate(R.layout.flowlayout_item_layout, null);
			name_dose = (TextView) item_view.findViewById(R.id.name_dose);
			delete_img = (ImageView) item_view.findViewById(R.id.delete_img);

			delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The chip's item is found by case-insensitive name, and after confirmation
					// that index is removed from both the list and the container, which match
					// because chips were added in list order.
					for (int i = 0; i < addMedicines.size(); i++) {
						if (addMedicines.get(i).getDrugName().equalsIgnoreCase(add.getDrugName())) {
							alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "是否删除此药？");
							final int finalI = i;
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									addMedicines.remove(finalI);
									medical_container.removeViewAt(finalI);
									alertDialog.dismiss();
								}
							});
						}
					}
				}
			});

			// A red item switches template saving back off if it was on, both on screen and in
			// tag.
			if (add.getDoctorConfirmOk()) {
				name_dose.setTextColor(Color.parseColor("#b03d3d"));
				// A red item turns template saving back off, both visually and in the tag field.
				if (agreen_img_ok.isShown()) {
					agreen_img_ok.setVisibility(View.GONE);
					agreen_img.setVisibility(View.VISIBLE);
					tag = (Integer) agreen_img.getTag();
				}
			} else {
				name_dose.setTextColor(Color.parseColor("#1a1a1a"));
			}
			// Chip text is name, two spaces, dose, one space and unit, e.g. "X  10 g".
			name_dose.setText(add.getDrugName() + "  " + add.getDose() + " " + add.getUnit());
			medical_container.addView(item_view);

			// Decoction mode collects decoct methods, any other mode pills methods, and items with
			// no method are skipped. Items A and B with methods m and n give "A m,B n" in
			// decoction mode and "A m, B n" otherwise; the note field is overwritten only when at
			// least one item contributes.
			if (use_way.equalsIgnoreCase("煎汤")) {
				if (!TextUtils.isEmpty(add.getDecoctMethod()) && (!mark.equals("") || (mark.indexOf(add.getDrugName()) == -1))) {
					if (!medicinesMark.equals("")) {
						medicinesMark += ",";
					}
					medicinesMark += add.getDrugName() + " " + add.getDecoctMethod();
					medical_mark_et.setText(medicinesMark.toString());
				}
			} else {
				if (!TextUtils.isEmpty(add.getPillsMethod()) && (!mark.equals("") || (mark.indexOf(add.getDrugName()) == -1))) {
					if (!medicinesMark.equals("")) {
						medicinesMark += ", ";
					}
					medicinesMark += add.getDrugName() + " " + add.getPillsMethod();

					medical_mark_et.setText(medicinesMark.toString());
				}
			}
		}
		medical_dose_et.setText("");
		medical_name_et.setText("");
		medical_name_et.requestFocus();
	}

	/**
	 * Adds one drug using only the local database lookup, without the dose and toxicity dialogs of
	 * checkOutMedicines. A known drug is added at once with its decoct and pills methods, taking
	 * name and dose from the medical_name and dose fields.
	 */
	public void notCheckOutMedicines(String mName, String gNum) {

		medicineInfo = medicineDao.queryTheOneMedicine(mName);
		if (medicineInfo != null) {
			String isPregnantable = medicineInfo.getPregnantDisable();
			String isHavePoison = medicineInfo.getIsHavePoison();
			String decoctMin = medicineInfo.getDecoctMin();
			String decoctMax = medicineInfo.getDecoctMax();
			String decoctMethod = medicineInfo.getDecoctMethod();
			String pillsMin = medicineInfo.getPillsMin();
			String pillsMax = medicineInfo.getPillsMax();
			String pillsNum = medicineInfo.getPillsNum();
			String pillsMethod = medicineInfo.getPillsMethod();

			medicineDetailList = new MedicineDetailList();
			medicineDetailList.setDrugName(medical_name);
			medicineDetailList.setDose(dose);
			if (!TextUtils.isEmpty(medical_name)) {
				// 蜈蚣 and 天龙 are stored in 条 and everything else in g, matching the unit label the
				// name field shows.
				if (medical_name.equalsIgnoreCase("蜈蚣") || medical_name.equalsIgnoreCase("天龙")) {
					medicineDetailList.setUnit("条");
				} else {
					medicineDetailList.setUnit("g");
				}
			}
			medicineDetailList.setDecoctMethod(decoctMethod);
			medicineDetailList.setPillsMethod(pillsMethod);
			addMedicines.add(medicineDetailList);
			addMedicineView(addMedicines);

		} else {
          // Unknown drug in granule mode: refused with a dialog only while no suggestion has been
          // picked; once any suggestion has been picked, nothing is added and no dialog appears.
          if(isHeNan){
			  if(!isInHeNanAreaAutoLists){
				  alertDialog = new AlertDialog(PrescriptionDetailActivity.this);
				  alertDialog.setAlertTitle("该药不支持开颗粒！ ");
				  alertDialog.setNoText("返回修改");
				  alertDialog.setClickListenerNo(new View.OnClickListener() {
					  @Override
					  public void onClick(View view) {
						  medical_name_et.setText("");
						  medical_dose_et.setText("");
						  medical_name_et.requestFocus();
						  alertDialog.dismiss();
					  }
				  });
			  }
		  }
			else {
			// Unknown drug outside granule mode: after the doctor confirms, the item is added red
			// (doctorConfirmOk true) with isExist 0 and empty methods, so the template check at
			// agreen_img counts it as red.
			alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "药典中不存在此药，继续添加，您个人将承担可能的风险？");
			alertDialog.setNoText("返回修改");
			alertDialog.setOkText("继续用此药");
			alertDialog.setClickListenerOk(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					medicineDetailList = new MedicineDetailList();
					medicineDetailList.setDrugName(medical_name);
					medicineDetailList.setDose(dose);
					if (!TextUtils.isEmpty(medical_name)) {
						if (medical_name.equalsIgnoreCase("蜈蚣") || medical_name.equalsIgnoreCase("天龙")) {
							medicineDetailList.setUnit("条");
						} else {
							medicineDetailList.setUnit("g");
						}
					}
					medicineDetailList.setDecoctMethod("");
					medicineDetailList.setPillsMethod("");
					medicineDetailList.setDescription("");
					medicineDetailList.setDoctorConfirmOk(true);
					medicineDetailList.setIsExist("0");

					addMedicines.add(medicineDetailList);
					addMedicineView(addMedicines);
					alertDialog.dismiss();
				}
			});
			alertDialog.setClickListenerNo(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
				}
			});
		}
		}
	}

	/**
	 * Adds one drug after risk checks on its local database entry: pregnancy flags, toxicity level
	 * and, except for external use, the dose against the decoct or pills maximum. Each risky case
	 * shows a confirm dialog and adds the item only on OK, usually with a description and often
	 * with doctorConfirmOk true, which shows it red; a drug with no flags is added at once.
	 */
	public void checkOutMedicines(String mName, String gNum) {

		medicineInfo = medicineDao.queryTheOneMedicine(mName);
		if (medicineInfo != null) {
			String isPregnantable = medicineInfo.getPregnantDisable(); 
			String isHavePoison = medicineInfo.getIsHavePoison();	  
			String decoctMin = medicineInfo.getDecoctMin();
			String decoctMax = medicineInfo.getDecoctMax();
			String decoctMethod = medicineInfo.getDecoctMethod();
			String pillsMin = medicineInfo.getPillsMin();
			String pillsMax = medicineInfo.getPillsMax();
			String pillsNum = medicineInfo.getPillsNum();
			String pillsMethod = medicineInfo.getPillsMethod();
			String alertDialogString = "";
			int medicine_rank = RANK_LOW;  //用药级别，码越大风险越高

			// External use (外用) skips every dose comparison; only the pregnancy flags and the
			// toxicity level choose the dialog.
			if (use_way.equalsIgnoreCase("外用")) {
				if (!TextUtils.isEmpty(isPregnant) && isPregnant.equalsIgnoreCase("孕妇")) {
					medicineDetailList = new MedicineDetailList();
					if (isPregnantable.equalsIgnoreCase("慎")) {
						alertDialogString = "此药为孕妇慎用药，";
						medicine_rank = RANK_MIDDLE;
						medicineDetailList.setPregnantDisable("慎");
					} else if (isPregnantable.equalsIgnoreCase("禁")) {
						alertDialogString = "此药为孕妇禁用药，";
						medicine_rank = RANK_MIDDLE;
						medicineDetailList.setPregnantDisable("禁");
					}
				}
				// Severe toxicity (大) always asks, whatever the pregnancy result.
				if (!TextUtils.isEmpty(isHavePoison) && isHavePoison.equalsIgnoreCase("大")) {
					alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "此药有大毒，若用此药您可能会面临较大的医疗风险?");
					alertDialog.setNoText("返回修改");
					alertDialog.setOkText("继续用此药");
					alertDialog.setClickListenerOk(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							medicineDetailList = new MedicineDetailList();
							medicineDetailList.setDrugName(medical_name);
							medicineDetailList.setDose(dose);
							medicineDetailList.setUnit("g");
							medicineDetailList.setDecoctMethod(decoctMethod);
							medicineDetailList.setPillsMethod(pillsMethod);
							medicineDetailList.setDescription(mName + "有严重药毒性");
							addMedicines.add(medicineDetailList);

							addMedicineView(addMedicines);
							alertDialog.dismiss();
						}
					});
					alertDialog.setClickListenerNo(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alertDialog.dismiss();
						}
					});
				} else if (!TextUtils.isEmpty(isHavePoison) && isHavePoison.equalsIgnoreCase("中")) {
					if (medicine_rank == RANK_HIGH) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有毒，若用此药您可能会面临较大的医疗风险?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");
						alertDialog.setClickListenerOk(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDescription(mName + "为孕妇禁用药，有药毒性");

								addMedicines.add(medicineDetailList);

								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					} else {
						// Any pregnancy prefix leads the message, e.g. 此药为孕妇慎用药， followed by the
						// toxicity sentence; the OK handler rebuilds the matching description from
						// the same captured prefix.
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有毒，若用此药您可能会面临医疗风险?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");
						String finalAlertDialogString9 = alertDialogString;
						alertDialog.setClickListenerOk(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								if (!TextUtils.isEmpty(finalAlertDialogString9)) {
									if (isPregnantable.equalsIgnoreCase("慎")) {
										medicineDetailList.setDescription(mName + "为孕妇慎用药，有药毒性");
									} else if (isPregnantable.equalsIgnoreCase("禁")) {
										medicineDetailList.setDescription(mName + "为孕妇禁用药，有药毒性");
									}
								} else {
									medicineDetailList.setDescription(mName + "有药毒性");
								}
								addMedicines.add(medicineDetailList);

								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					}
				} else if (!TextUtils.isEmpty(isHavePoison) && isHavePoison.equalsIgnoreCase("小")) {
					if (medicine_rank == RANK_HIGH) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有小毒，若用此药您可能会面临较大的医疗风险?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");
						alertDialog.setClickListenerOk(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDescription(mName + "为孕妇禁用药，有轻微药毒性");

								addMedicines.add(medicineDetailList);

								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					} else {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有小毒，若用此药您可能会面临医疗风险?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");
						String finalAlertDialogString10 = alertDialogString;
						alertDialog.setClickListenerOk(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDoctorConfirmOk(true);

								if (!TextUtils.isEmpty(finalAlertDialogString10)) {
									if (isPregnantable.equalsIgnoreCase("慎")) {
										medicineDetailList.setDescription(mName + "为孕妇慎用药，有药毒性");
									} else if (isPregnantable.equalsIgnoreCase("禁")) {
										medicineDetailList.setDescription(mName + "为孕妇禁用药，有药毒性");
									}
								} else {
									medicineDetailList.setDescription(mName + "有轻微药毒性");
								}
								addMedicines.add(medicineDetailList);

								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					}
				} else {
					// No toxicity: a pregnancy flag (RANK_MIDDLE) asks first, otherwise the item
					// is added at once without a description.
					if (medicine_rank == RANK_HIGH) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "若用此药您可能会面临较大的医疗风险?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");
						alertDialog.setClickListenerOk(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDescription(mName + "为孕妇禁用药");

								addMedicines.add(medicineDetailList);
								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					} else if (medicine_rank == RANK_MIDDLE) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "若用此药您可能会面临较大的医疗风险?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");
						String finalAlertDialogString11 = alertDialogString;
						alertDialog.setClickListenerOk(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDoctorConfirmOk(true);

								if (!TextUtils.isEmpty(finalAlertDialogString11)) {
									if (isPregnantable.equalsIgnoreCase("慎")) {
										medicineDetailList.setDescription(mName + "为孕妇慎用药");
									} else if (isPregnantable.equalsIgnoreCase("禁")) {
										medicineDetailList.setDescription(mName + "为孕妇禁用药");
									}
								}
								addMedicines.add(medicineDetailList);
								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					} else {
						medicineDetailList = new MedicineDetailList();
						medicineDetailList.setDrugName(medical_name);
						medicineDetailList.setDose(dose);
						medicineDetailList.setUnit("g");
						medicineDetailList.setDecoctMethod(decoctMethod);
						medicineDetailList.setPillsMethod(pillsMethod);
						addMedicines.add(medicineDetailList);
						addMedicineView(addMedicines);
					}
				}
			} else {
				// Internal use with a pregnant patient: 慎 also compares the dose with the decoct
				// maximum in decoction mode, or the pills maximum otherwise, only to choose the
				// prefix text; 禁 just sets its prefix. Both raise the rank to RANK_MIDDLE.
				if (!TextUtils.isEmpty(isPregnant) && isPregnant.equalsIgnoreCase("孕妇")) {
					medicineDetailList = new MedicineDetailList();
					if (isPregnantable.equalsIgnoreCase("慎")) {
						medicineDetailList.setPregnantDisable("慎");
						if (use_way.equalsIgnoreCase("煎汤")) {
							float dMin = 0;
							float dMax = 0;
							float g = 0;
							if (!TextUtils.isEmpty(decoctMin)) {
								dMin = Float.parseFloat(decoctMin);
							}
							if (!TextUtils.isEmpty(decoctMax)) {
								dMax = Float.parseFloat(decoctMax);
							}
							g = Float.parseFloat(gNum);
							// With decoctMax 9 and dose 12 the prefix names the limit as 9.0g,
							// since a float concatenates with one decimal; an empty decoctMax
							// leaves the limit at 0, so any positive dose counts as over it.
							if (g > dMax) {
								alertDialogString = "此药为孕妇慎用药，并已超法律最高限量（药典最高限量" + dMax + "g），";
								medicine_rank = RANK_MIDDLE;
							} else {
								medicine_rank = RANK_MIDDLE;
								alertDialogString = "此药为孕妇慎用药，";
							}
						} else {
							float pMin = 0;
							float pMax = 0;
							float g = 0;
							// pillsMin must parse as a number here; Float.parseFloat throws
							// NumberFormatException on an empty string.
							pMin = Float.parseFloat(pillsMin);
							if (!TextUtils.isEmpty(pillsMax)) {
								pMax = Float.parseFloat(pillsMax);
							}
							g = Float.parseFloat(gNum);
							if (g > pMax) {
								alertDialogString = "此药为孕妇慎用药，并已超法律最高限量（药典最高限量" + pMax + "g），";
								medicine_rank = RANK_MIDDLE;
							} else {
								alertDialogString = "此药为孕妇慎用药，";
								medicine_rank = RANK_MIDDLE;
							}
						}
					} else if (isPregnantable.equalsIgnoreCase("禁")) {
						alertDialogString = "此药为孕妇禁用药，";
						medicine_rank = RANK_MIDDLE;
						medicineDetailList.setPregnantDisable("禁");
					}
				}

				// Severe toxicity, internal use: the dose is compared with the current mode's
				// maximum; the over-limit message includes the pregnancy prefix only when the rank
				// is RANK_HIGH, and the item is described as exceeding the recommended amount.
				if (!TextUtils.isEmpty(isHavePoison) && isHavePoison.equalsIgnoreCase("大")) {
					if (use_way.equalsIgnoreCase("煎汤")) {
						// decoctMin is parsed without an empty check, so it must hold a number
						// whenever this branch runs.
						float dMin = Float.parseFloat(decoctMin);
						float dMax = 0;
						if (!TextUtils.isEmpty(decoctMax)) {
							dMax = Float.parseFloat(decoctMax);
						}
						float g = Float.parseFloat(gNum);
						if (g > dMax) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有大毒，并已超法律最高限量（药典最高限量 " + dMax + "g），若用此药您可能会面临较大的医疗风险?");
							} else {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "此药有大毒，并已超法律最高限量（药典最高限量 " + dMax + "g），若用此药您可能会面临较大的医疗风险?");
							}
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);

									medicineDetailList.setDescription(mName + "有严重药毒性，已超药典建议用量");
									addMedicines.add(medicineDetailList);

									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
						} else {
							alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有大毒，若用此药您可能会面临较大的医疗风险?");
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
							String finalAlertDialogString12 = alertDialogString;
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);
									if (!TextUtils.isEmpty(finalAlertDialogString12)) {
										if (isPregnantable.equalsIgnoreCase("慎")) {
											medicineDetailList.setDescription(mName + "为孕妇慎用药，有严重药毒性");
										} else if (isPregnantable.equalsIgnoreCase("禁")) {
											medicineDetailList.setDescription(mName + "为孕妇禁用药，有严重药毒性");
										}
									} else {
										medicineDetailList.setDescription(mName + "有严重药毒性");
									}
									addMedicines.add(medicineDetailList);

									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
						}
					} else {
						float pMin = Float.parseFloat(pillsMin);
						float pMax = 0;
						if (!TextUtils.isEmpty(pillsMax)) {
							pMax = Float.parseFloat(pillsMax);
						}
						float g = Float.parseFloat(gNum);
						if (g > pMax) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有大毒，并已超法律最高限量（药典最高限量 " + pMax + "g），若用此药您可能会面临较大的医疗风险?");
							} else {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "此药有大毒，并已超法律最高限量（药典最高限量 " + pMax + "g），若用此药您可能会面临较大的医疗风险?");
							}
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);
									medicineDetailList.setDescription(mName + "有严重药毒性，已超药典建议用量");
									addMedicines.add(medicineDetailList);

									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
						} else {
							alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有大毒，若用此药您可能会面临较大的医疗风险?");
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
							String finalAlertDialogString13 = alertDialogString;
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);
									if (!TextUtils.isEmpty(finalAlertDialogString13)) {
										if (isPregnantable.equalsIgnoreCase("慎")) {
											medicineDetailList.setDescription(mName + "为孕妇慎用药，有严重药毒性");
										} else if (isPregnantable.equalsIgnoreCase("禁")) {
											medicineDetailList.setDescription(mName + "为孕妇禁用药，有严重药毒性");
										}
									} else {
										medicineDetailList.setDescription(mName + "有严重药毒性");
									}
									addMedicines.add(medicineDetailList);

									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
						}
					}
				} else if (!TextUtils.isEmpty(isHavePoison) && isHavePoison.equalsIgnoreCase("中")) {
					// Moderate toxicity (中) follows the same shape as the severe branch, with its
					// own descriptions for over-limit and within-limit doses.
					if (use_way.equalsIgnoreCase("煎汤")) {
						float dMin = Float.parseFloat(decoctMin);
						float dMax = 0;
						if (!TextUtils.isEmpty(decoctMax)) {
							dMax = Float.parseFloat(decoctMax);
						}
						float g = Float.parseFloat(gNum);
						if (g > dMax) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有毒，并已超法律最高限量（药典最高限量 " + dMax + "g），若用此药您可能会面临较大的医疗风险?");
							} else {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "此药有毒，并已超法律最高限量（药典最高限量 " + dMax + "g），若用此药您可能会面临较大的医疗风险?");
							}
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);
									medicineDetailList.setDescription(mName + "有药毒性，已超药典建议用量");
									addMedicines.add(medicineDetailList);

									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
						} else {
							alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有毒，若用此药您可能会面临较大的医疗风险?");
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
							String finalAlertDialogString14 = alertDialogString;
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);
									if (!TextUtils.isEmpty(finalAlertDialogString14)) {
										if (isPregnantable.equalsIgnoreCase("慎")) {
											medicineDetailList.setDescription(mName + "为孕妇慎用药，有药毒性");
										} else if (isPregnantable.equalsIgnoreCase("禁")) {
											medicineDetailList.setDescription(mName + "为孕妇禁用药，有药毒性");
										}
									} else {
										medicineDetailList.setDescription(mName + "有药毒性");
									}
									addMedicines.add(medicineDetailList);

									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
						}
					} else {
						float pMin = Float.parseFloat(pillsMin);
						float pMax = 0;
						if (!TextUtils.isEmpty(pillsMax)) {
							pMax = Float.parseFloat(pillsMax);
						}
						float g = Float.parseFloat(gNum);
						if (g > pMax) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有毒，并已超法律最高限量（药典最高限量 " + pMax + "g），若用此药您可能会面临较大的医疗风险?");
							} else {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "此药有毒，并已超法律最高限量（药典最高限量 " + pMax + "g），若用此药您可能会面临较大的医疗风险?");
							}
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);
									medicineDetailList.setDescription(mName + "有药毒性，已超药典建议用量");
									addMedicines.add(medicineDetailList);

									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
						} else {
							alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有毒，若用此药您可能会面临较大的医疗风险?");
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");
							String finalAlertDialogString15 = alertDialogString;
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);
									if (!TextUtils.isEmpty(finalAlertDialogString15)) {
										if (isPregnantable.equalsIgnoreCase("慎")) {
											medicineDetailList.setDescription(mName + "为孕妇慎用药，有药毒性");
										} else if (isPregnantable.equalsIgnoreCase("禁")) {
											medicineDetailList.setDescription(mName + "为孕妇禁用药，有药毒性");
										}
									} else {
										medicineDetailList.setDescription(mName + "有药毒性");
									}
									addMedicines.add(medicineDetailList);

									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
						}
					}
				} else if (!TextUtils.isEmpty(isHavePoison) && isHavePoison.equalsIgnoreCase("小")) {
					// Mild toxicity (小): over the limit always asks; within the limit a pregnancy
					// flag asks, and with no flag the item is added at once with an empty
					// description.
					if (use_way.equalsIgnoreCase("煎汤")) {
						float dMin = Float.parseFloat(decoctMin);
						float dMax = 0;
						if (!TextUtils.isEmpty(decoctMax)) {
							dMax = Float.parseFloat(decoctMax);
						}
						float g = Float.parseFloat(gNum);
						if (g > dMax) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有小毒，并已超法律最高限量（药典最高限量 " + dMax + "g），若用此药您可能会面临较大的医疗风险?");
								alertDialog.setNoText("返回修改");
								alertDialog.setOkText("继续用此药");

								String finalAlertDialogString = alertDialogString;
								alertDialog.setClickListenerOk(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										medicineDetailList = new MedicineDetailList();
										medicineDetailList.setDrugName(medical_name);
										medicineDetailList.setDose(dose);
										medicineDetailList.setUnit("g");
										medicineDetailList.setDecoctMethod(decoctMethod);
										medicineDetailList.setPillsMethod(pillsMethod);
										medicineDetailList.setDoctorConfirmOk(true);

										if (!TextUtils.isEmpty(finalAlertDialogString)) {
											if (isPregnantable.equalsIgnoreCase("慎")) {
												medicineDetailList.setDescription(mName + "为孕妇慎用药，有轻微药毒性，已超药典建议用量");
											} else if (isPregnantable.equalsIgnoreCase("禁")) {
												medicineDetailList.setDescription(mName + "为孕妇禁用药，有轻微药毒性，已超药典建议用量");
											}
										} else {
											medicineDetailList.setDescription(mName + "有轻微药毒性，已超药典建议用量");
										}
										addMedicines.add(medicineDetailList);

										addMedicineView(addMedicines);
										alertDialog.dismiss();
									}
								});
								alertDialog.setClickListenerNo(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
									}
								});
							} else {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有小毒，并已超法律最高限量（药典最高限量 " + dMax + "g），若用此药您可能会面临较大的医疗风险?");
								alertDialog.setNoText("返回修改");
								alertDialog.setOkText("继续用此药");

								String finalAlertDialogString1 = alertDialogString;
								alertDialog.setClickListenerOk(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										medicineDetailList = new MedicineDetailList();
										medicineDetailList.setDrugName(medical_name);
										medicineDetailList.setDose(dose);
										medicineDetailList.setUnit("g");
										medicineDetailList.setDecoctMethod(decoctMethod);
										medicineDetailList.setPillsMethod(pillsMethod);
										medicineDetailList.setDoctorConfirmOk(true);

										if (!TextUtils.isEmpty(finalAlertDialogString1)) {
											if (isPregnantable.equalsIgnoreCase("慎")) {
												medicineDetailList.setDescription(mName + "为孕妇慎用药，有轻微药毒性，已超药典建议用量");
											} else if (isPregnantable.equalsIgnoreCase("禁")) {
												medicineDetailList.setDescription(mName + "为孕妇禁用药，有轻微药毒性，已超药典建议用量");
											}
										} else {
											medicineDetailList.setDescription(mName + "有轻微药毒性，已超药典建议用量");
										}
										addMedicines.add(medicineDetailList);

										addMedicineView(addMedicines);
										alertDialog.dismiss();
									}
								});
								alertDialog.setClickListenerNo(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
									}
								});
							}
						} else {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "若用此药您可能会面临较大的医疗风险?");
								alertDialog.setNoText("返回修改");
								alertDialog.setOkText("继续用此药");

								String finalAlertDialogString2 = alertDialogString;
								alertDialog.setClickListenerOk(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										medicineDetailList = new MedicineDetailList();
										medicineDetailList.setDrugName(medical_name);
										medicineDetailList.setDose(dose);
										medicineDetailList.setUnit("g");
										medicineDetailList.setDecoctMethod(decoctMethod);
										medicineDetailList.setPillsMethod(pillsMethod);
										medicineDetailList.setDoctorConfirmOk(true);

										if (!TextUtils.isEmpty(finalAlertDialogString2)) {
											if (isPregnantable.equalsIgnoreCase("慎")) {
												medicineDetailList.setDescription(mName + "为孕妇慎用药，有轻微药毒性");
											} else if (isPregnantable.equalsIgnoreCase("禁")) {
												medicineDetailList.setDescription(mName + "为孕妇禁用药，有轻微药毒性");
											}
										} else {
											medicineDetailList.setDescription(mName + "有轻微药毒性");
										}
										addMedicines.add(medicineDetailList);

										addMedicineView(addMedicines);
										alertDialog.dismiss();
									}
								});
								alertDialog.setClickListenerNo(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
									}
								});
							} else if (medicine_rank == RANK_MIDDLE) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "若用此药您可能会面临较大的医疗风险?");
								alertDialog.setNoText("返回修改");
								alertDialog.setOkText("继续用此药");

								String finalAlertDialogString3 = alertDialogString;
								alertDialog.setClickListenerOk(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										medicineDetailList = new MedicineDetailList();
										medicineDetailList.setDrugName(medical_name);
										medicineDetailList.setDose(dose);
										medicineDetailList.setUnit("g");
										medicineDetailList.setDecoctMethod(decoctMethod);
										medicineDetailList.setPillsMethod(pillsMethod);
										medicineDetailList.setDoctorConfirmOk(true);

										if (!TextUtils.isEmpty(finalAlertDialogString3)) {
											if (isPregnantable.equalsIgnoreCase("慎")) {
												medicineDetailList.setDescription(mName + "为孕妇慎用药，有轻微药毒性");
											} else if (isPregnantable.equalsIgnoreCase("禁")) {
												medicineDetailList.setDescription(mName + "为孕妇禁用药，有轻微药毒性");
											}
										} else {
											medicineDetailList.setDescription(mName + "有轻微药毒性");
										}
										addMedicines.add(medicineDetailList);

										addMedicineView(addMedicines);
										alertDialog.dismiss();
									}
								});
								alertDialog.setClickListenerNo(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
									}
								});
							} else {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDescription("");
								addMedicines.add(medicineDetailList);
								addMedicineView(addMedicines);
							}
						}
					} else {
						float pMin = Float.parseFloat(pillsMin);
						float pMax = 0;
						if (!TextUtils.isEmpty(pillsMax)) {
							pMax = Float.parseFloat(pillsMax);
						}
						float g = Float.parseFloat(gNum);

						// On the pills path an over-limit dose asks without checking the rank,
						// with the pregnancy prefix leading the message.
						if (g > pMax) {
							alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "此药有小毒，并已超法律最高限量（药典最高限量 " + pMax + "g），若用此药您可能会面临较大的医疗风险?");
							alertDialog.setNoText("返回修改");
							alertDialog.setOkText("继续用此药");

							String finalAlertDialogString4 = alertDialogString;
							alertDialog.setClickListenerOk(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									medicineDetailList = new MedicineDetailList();
									medicineDetailList.setDrugName(medical_name);
									medicineDetailList.setDose(dose);
									medicineDetailList.setUnit("g");
									medicineDetailList.setDecoctMethod(decoctMethod);
									medicineDetailList.setPillsMethod(pillsMethod);
									medicineDetailList.setDoctorConfirmOk(true);

									if (!TextUtils.isEmpty(finalAlertDialogString4)) {
										if (isPregnantable.equalsIgnoreCase("慎")) {
											medicineDetailList.setDescription(mName + "为孕妇慎用药，有轻微药毒性，已超药典建议用量");
										} else if (isPregnantable.equalsIgnoreCase("禁")) {
											medicineDetailList.setDescription(mName + "为孕妇禁用药，有轻微药毒性，已超药典建议用量");
										}
									} else {
										medicineDetailList.setDescription(mName + "有轻微药毒性，已超药典建议用量");
									}
									addMedicines.add(medicineDetailList);
									addMedicineView(addMedicines);
									alertDialog.dismiss();
								}
							});
							alertDialog.setClickListenerNo(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									alertDialog.dismiss();
								}
							});
						} else {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "若用此药您可能会面临较大的医疗风险?");
								alertDialog.setNoText("返回修改");
								alertDialog.setOkText("继续用此药");

								String finalAlertDialogString5 = alertDialogString;
								alertDialog.setClickListenerOk(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										medicineDetailList = new MedicineDetailList();
										medicineDetailList.setDrugName(medical_name);
										medicineDetailList.setDose(dose);
										medicineDetailList.setUnit("g");
										medicineDetailList.setDecoctMethod(decoctMethod);
										medicineDetailList.setPillsMethod(pillsMethod);
										medicineDetailList.setDoctorConfirmOk(true);

										if (!TextUtils.isEmpty(finalAlertDialogString5)) {
											if (isPregnantable.equalsIgnoreCase("慎")) {
												medicineDetailList.setDescription(mName + "为孕妇慎用药，有轻微药毒性");
											} else if (isPregnantable.equalsIgnoreCase("禁")) {
												medicineDetailList.setDescription(mName + "为孕妇禁用药，有轻微药毒性");
											}
										} else {
											medicineDetailList.setDescription(mName + "有轻微药毒性");
										}
										addMedicines.add(medicineDetailList);
										addMedicineView(addMedicines);
										alertDialog.dismiss();
									}
								});
								alertDialog.setClickListenerNo(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
									}
								});
							} else if (medicine_rank == RANK_MIDDLE) {
								alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "若用此药您可能会面临较大的医疗风险?");
								alertDialog.setNoText("返回修改");
								alertDialog.setOkText("继续用此药");

								String finalAlertDialogString6 = alertDialogString;
								alertDialog.setClickListenerOk(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										medicineDetailList = new MedicineDetailList();
										medicineDetailList.setDrugName(medical_name);
										medicineDetailList.setDose(dose);
										medicineDetailList.setUnit("g");
										medicineDetailList.setDecoctMethod(decoctMethod);
										medicineDetailList.setPillsMethod(pillsMethod);
										medicineDetailList.setDoctorConfirmOk(true);

										if (!TextUtils.isEmpty(finalAlertDialogString6)) {
											if (isPregnantable.equalsIgnoreCase("慎")) {
												medicineDetailList.setDescription(mName + "为孕妇慎用药，有轻微药毒性");
											} else if (isPregnantable.equalsIgnoreCase("禁")) {
												medicineDetailList.setDescription(mName + "为孕妇禁用药，有轻微药毒性");
											}
										} else {
											medicineDetailList.setDescription(mName + "有轻微药毒性");
										}

										addMedicines.add(medicineDetailList);
										addMedicineView(addMedicines);
										alertDialog.dismiss();
									}
								});
								alertDialog.setClickListenerNo(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
									}
								});
							} else {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDescription("");
								addMedicines.add(medicineDetailList);
								addMedicineView(addMedicines);
							}
						}
					}
				} else {
					// No toxicity, internal use: a pregnancy flag asks and the OK handler
					// describes only the pregnancy class; with no flag the item is added directly.
					if (medicine_rank == RANK_HIGH) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "若用此药您可能会面临较大的医疗风险?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");

						String finalAlertDialogString7 = alertDialogString;
						alertDialog.setClickListenerOk(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDoctorConfirmOk(true);

								if (!TextUtils.isEmpty(finalAlertDialogString7)) {
									if (isPregnantable.equalsIgnoreCase("慎")) {
										medicineDetailList.setDescription(mName + "为孕妇慎用药");
									} else if (isPregnantable.equalsIgnoreCase("禁")) {
										medicineDetailList.setDescription(mName + "为孕妇禁用药");
									}
								}

								addMedicines.add(medicineDetailList);

								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					} else if (medicine_rank == RANK_MIDDLE) {
						alertDialog = new AlertDialog(PrescriptionDetailActivity.this, alertDialogString + "，若用此药您可能会面临较大的医疗风险?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");

						String finalAlertDialogString8 = alertDialogString;
						alertDialog.setClickListenerOk(new View.OnClickListener() {
							@Override
							public void onClick(View view) {  
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								medicineDetailList.setDecoctMethod(decoctMethod);
								medicineDetailList.setPillsMethod(pillsMethod);
								medicineDetailList.setDoctorConfirmOk(true);   

								if (!TextUtils.isEmpty(finalAlertDialogString8)) {
									if (isPregnantable.equalsIgnoreCase("慎")) {
										medicineDetailList.setDescription(mName + "为孕妇慎用药");
									} else if (isPregnantable.equalsIgnoreCase("禁")) {
										medicineDetailList.setDescription(mName + "为孕妇禁用药");
									}
								}
								addMedicines.add(medicineDetailList);
								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});
					} else {
						medicineDetailList = new MedicineDetailList();
						medicineDetailList.setDrugName(medical_name);
						medicineDetailList.setDose(dose);
						medicineDetailList.setUnit("g");
						medicineDetailList.setDecoctMethod(decoctMethod);
						medicineDetailList.setPillsMethod(pillsMethod);
						addMedicines.add(medicineDetailList);
						addMedicineView(addMedicines);
					}
				}
			}
		} else {
			// Unknown drug: the same confirm-and-mark-red flow as notCheckOutMedicines, except
			// that the unit is always g, including for 蜈蚣 and 天龙.
			alertDialog = new AlertDialog(PrescriptionDetailActivity.this, "药典中不存在此药，继续添加，您个人将承担可能的风险？");
			alertDialog.setNoText("返回修改");
			alertDialog.setOkText("继续用此药");
			alertDialog.setClickListenerOk(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					medicineDetailList = new MedicineDetailList();
					medicineDetailList.setDrugName(medical_name);
					medicineDetailList.setDose(dose);
					medicineDetailList.setUnit("g");
					medicineDetailList.setDecoctMethod("");
					medicineDetailList.setPillsMethod("");
					medicineDetailList.setDescription("");
					medicineDetailList.setDoctorConfirmOk(true);
					medicineDetailList.setIsExist("0");

					addMedicines.add(medicineDetailList);
					addMedicineView(addMedicines);
					alertDialog.dismiss();
				}
			});
			alertDialog.setClickListenerNo(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Builds the submitted string from one PrescriptionDetailEntity. Modify mode uses the form
	 * while is_modify is true and the stored prescription after give-up; add mode takes everything
	 * from the form with an empty detailId and isSure 0. Any other title yields an entity with no
	 * fields set.
	 */
	private String jsonToStr() throws JSONException {
		preDetailList = new ArrayList<PrescriptionDetailEntity>();
		prescription = new PrescriptionDetailEntity();
		List<MedicineDetailList> drugDetailList = new ArrayList<MedicineDetailList>();

		if ("修改用药建议".equals(mTitle)) {   				   // 修改药方
			// jsonToStr reads detailId and isSure, and after give-up every field, from the
			// prescription passed in the intent, not from a template picked through onActivityResult.
			PrescriptionDetailEntity stored = (PrescriptionDetailEntity) getIntent().getExtras().getSerializable("prescription");
			prescription.setDetailId(stored.getDetailId());
			if (!is_modify) {
				prescription.setName(stored.getName());
				prescription.setMode(stored.getMode());
				prescription.setMark(stored.getMark());
				prescription.setDrugNum(stored.getDrugNum());
				prescription.setIsPregnant(stored.getIsPregnant());
				prescription.setIsSure(stored.getIsSure());

				prescription.setDrugDetailList(stored.getDrugDetailList());
				prescription.setIsSavePre(stored.getIsSavePre());

				// Granule mode sends type 2 plus the first eight characters of the area code as
				// doctorAreaCode; every other case sends type 1 and no area code.
				if(isHeNan) {
					prescription.setType("2");
					if (!TextUtils.isEmpty(mAreaCode)) {
						prescription.setDoctorAreaCode(mAreaCode.substring(0, 8));
					}
				}else{
					prescription.setType("1");
				}

			} else {
				prescription.setName(prescription_name);
				prescription.setMode(use_way);
				prescription.setMark(mark);

				// An empty or null isPregnant is left unset here instead of being sent.
				if(!TextUtils.isEmpty(isPregnant)) {
					prescription.setIsPregnant(isPregnant);
				}
				prescription.setDrugNum(drugNum);
				prescription.setIsSure(stored.getIsSure());

				if(isHeNan) {
					prescription.setType("2");
					if (!TextUtils.isEmpty(mAreaCode)) {
						prescription.setDoctorAreaCode(mAreaCode.substring(0, 8));
					}
				}else{
					prescription.setType("1");
				}

				// Compares by reference against the Integer objects stored as view tags; tag only
				// ever receives one of those two objects, so isSavePre is 1 with template saving
				// on and 0 with it off.
				if (tag == agreen_img_ok.getTag()) {
					prescription.setIsSavePre("1");
				} else if (tag == agreen_img.getTag()) {
					prescription.setIsSavePre("0");
				}
				// Copies the item references into a new list; the MedicineDetailList objects
				// themselves are shared with addMedicines.
				for (int i = 0; i < addMedicines.size(); i++) {
					drugDetailList.add(addMedicines.get(i));
				}
				prescription.setDrugDetailList(drugDetailList);
			}
		} else if ("添加用药建议".equals(mTitle)) {   //添加用药建议
			prescription.setDetailId("");
			prescription.setName(prescription_name);
			prescription.setMode(use_way);
			prescription.setMark(mark);

			// Converts the pregnancy state to a code and writes it back into the isPregnant field:
			// "" or 未孕 gives 0, 孕妇 gives 1, and any other value, null included, is sent unchanged.
			// After the first call the field holds the code, not the original text.
			if("".equals(isPregnant) || "未孕".equals(isPregnant)) {
				isPregnant = "0";
			}else if("孕妇".equals(isPregnant)){
				isPregnant = "1";
			}
			prescription.setIsPregnant(isPregnant);
			prescription.setDrugNum(drugNum);
			prescription.setIsSure("0");

			if(isHeNan) {
				prescription.setType("2");
				if (!TextUtils.isEmpty(mAreaCode)) {
					prescription.setDoctorAreaCode(mAreaCode.substring(0, 8));
				}
			}else{
				prescription.setType("1");
			}

			if (tag == agreen_img_ok.getTag()) {
				prescription.setIsSavePre("1");
			} else if (tag == agreen_img.getTag()) {
				prescription.setIsSavePre("0");
			}

			for (int i = 0; i < addMedicines.size(); i++) {
				drugDetailList.add(addMedicines.get(i));
			}
			prescription.setDrugDetailList(drugDetailList);
		}
        // The list's toString wraps the entity's toString in square brackets, so the exact text
        // sent depends on PrescriptionDetailEntity.toString.
        preDetailList.add(prescription);
		return preDetailList.toString();
	}

	/**
	 * Same payload as jsonToStr, except that it sends isSure "1" (add mode and edited modify mode)
	 * and modify mode sends isPregnant without the empty check.
	 */
	private String jsonToStrChangeIsSure() throws JSONException {
		preDetailList = new ArrayList<PrescriptionDetailEntity>();
		prescription = new PrescriptionDetailEntity();
		List<MedicineDetailList> drugDetailList = new ArrayList<MedicineDetailList>();

		if ("修改用药建议".equals(mTitle)) {   				   // 修改药方
			PrescriptionDetailEntity stored = (PrescriptionDetailEntity) getIntent().getExtras().getSerializable("prescription");
			prescription.setDetailId(stored.getDetailId());
			if (!is_modify) {
				prescription.setName(stored.getName());
				prescription.setMode(stored.getMode());
				prescription.setMark(stored.getMark());
				prescription.setDrugNum(stored.getDrugNum());
				prescription.setIsPregnant(stored.getIsPregnant());
				prescription.setIsSure(stored.getIsSure());

				prescription.setDrugDetailList(stored.getDrugDetailList());
				prescription.setIsSavePre(stored.getIsSavePre());

				if(isHeNan) {
					prescription.setType("2");
					if (!TextUtils.isEmpty(mAreaCode)) {
						prescription.setDoctorAreaCode(mAreaCode.substring(0, 8));
					}
				}else{
					prescription.setType("1");
				}

			} else {
				prescription.setName(prescription_name);
				prescription.setMode(use_way);
				prescription.setMark(mark);
				prescription.setIsPregnant(isPregnant);
				prescription.setDrugNum(drugNum);
				prescription.setIsSure("1");

				if(isHeNan) {
					prescription.setType("2");
					if (!TextUtils.isEmpty(mAreaCode)) {
						prescription.setDoctorAreaCode(mAreaCode.substring(0, 8));
					}
				}else{
					prescription.setType("1");
				}

				if (tag == agreen_img_ok.getTag()) {
					prescription.setIsSavePre("1");
				} else if (tag == agreen_img.getTag()) {
					prescription.setIsSavePre("0");
				}
				for (int i = 0; i < addMedicines.size(); i++) {
					drugDetailList.add(addMedicines.get(i));
				}
				prescription.setDrugDetailList(drugDetailList);
			}
		} else if ("添加用药建议".equals(mTitle)) {   //添加用药建议
			prescription.setDetailId("");
			prescription.setName(prescription_name);
			prescription.setMode(use_way);
			prescription.setMark(mark);

			// Shares the write-back into the isPregnant field with jsonToStr, so after either call
			// the field already holds 0 or 1 and is sent as that.
			if("".equals(isPregnant) || "未孕".equals(isPregnant)) {
				isPregnant = "0";
			}else if("孕妇".equals(isPregnant)){
				isPregnant = "1";
			}

			prescription.setIsPregnant(isPregnant);
			prescription.setDrugNum(drugNum);
			prescription.setIsSure("1");
			if(isHeNan) {
				prescription.setType("2");
				if (!TextUtils.isEmpty(mAreaCode)) {
					prescription.setDoctorAreaCode(mAreaCode.substring(0, 8));
				}
			}else{
				prescription.setType("1");
			}

			if (tag == agreen_img_ok.getTag()) {
				prescription.setIsSavePre("1");
			} else if (tag == agreen_img.getTag()) {
				prescription.setIsSavePre("0");
			}

			for (int i = 0; i < addMedicines.size(); i++) {
				drugDetailList.add(addMedicines.get(i));
			}
			prescription.setDrugDetailList(drugDetailList);
		}
		preDetailList.add(prescription);
		return preDetailList.toString();
	}

	/**
	 * Shows the loading dialog, then posts the payload from a worker thread; the result or
	 * exception returns to the handler as what 1 or -1, and the handler dismisses the dialog in
	 * both cases. The parameter shadows the preDetailList field, so the worker sends exactly the
	 * string it was given.
	 */
	private void writePrescription(final String preDetailList) {
        	if (loading !=null) {
				loading.show();
				loading.setLoadText("正在提交……");
        	}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.writePrescription(PrescriptionDetailActivity.this, preDetailList);
					msg.what = 1;
				} catch (Exception e) {
					msg.obj = e;
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Only request code 1 with RESULT_OK is handled: the picked template arrives in the "mode"
	 * extra and replaces the current drug list through setData.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				mode_entity = (PrescriptionDetailEntity) data.getExtras().getSerializable("mode");
				setData();
			}
		}
	}

	/**
	 * Replaces the form with mode_entity: clears addMedicines, copies the note, quantity and mode,
	 * then re-adds the drugs. Granule mode keeps only drugs whose names match the area list
	 * case-insensitively and rounds their doses; the rest are dropped without notice. A named
	 * entity makes the label field editable.
	 */
	private void setData() {
		addMedicines.clear();
		if (!TextUtils.isEmpty(mode_entity.getName()) && !"".equals(mode_entity.getName()) && mode_entity.getName() != null) {
			prescription_name_et.setHint("请输入用药标签");
			prescription_name_et.setBackgroundColor(Color.parseColor("#FFFFFF"));
			prescription_name_et.setFocusableInTouchMode(true);
			prescription_name_et.setFocusable(true);
			prescription_name_et.requestFocus();
		}
		// The note set here is overwritten by addMedicineView whenever an added item carries a
		// method for the current mode.
		medical_mark_et.setText(mode_entity.getMark());
		prescription_num_et.setText(mode_entity.getDrugNum());

		// Matches the stored mode against the spinner entries exactly; with no match the spinner
		// and use_way keep their current values.
		for (int i = 0; i < use_way_type.length; i++) {
			if (use_way_type[i].equals(mode_entity.getMode())) {
				use_way_spinner.setSelection(i, true);
				use_way = use_way_type[i];
			}
		}

		if (mode_entity.getDrugDetailList() != null) {
			medical_container.setVisibility(View.VISIBLE);
			hide_text.setVisibility(View.GONE);
			int modeDrugNum = mode_entity.getDrugDetailList().size();
			for (int i = 0; i < modeDrugNum; i++) {
				if (isHeNan) {
					if (areaAutoLists != null && !areaAutoLists.isEmpty()) {
						for (int j = 0; j < areaAutoLists.size(); j++) {

							LogUtils.LOG_D(PrescriptionDetailActivity.class, "河南药典中的药" + areaAutoLists.get(j).getDrugName());

							if (mode_entity.getDrugDetailList().get(i).getDrugName().equalsIgnoreCase(areaAutoLists.get(j).getDrugName())) {
								// Both the stored dose and the area standard must parse as
								// numbers, or Float.parseFloat throws NumberFormatException.
								float mode_entityDose = Float.parseFloat(mode_entity.getDrugDetailList().get(i).getDose());
								float areaAutoDrugStandard = Float.parseFloat(areaAutoLists.get(j).getDrugStandard());
								// Rounds the stored dose down to a whole multiple of the drug
								// standard, with one standard as the minimum. With standard 10:
								// dose 25 gives floor(2.5)*10 = 20, and dose 6 gives 10. Whole
								// results drop the decimal part; with standard 2.5, dose 8 gives
								// 3*2.5 = 7.5, stored as "7.5".
								if (mode_entityDose <= areaAutoDrugStandard) {
									mode_entity.getDrugDetailList().get(i).setDose(formatDose(areaAutoDrugStandard));
								} else {
									mode_entity.getDrugDetailList().get(i).setDose(formatDose((float) (Math.floor(mode_entityDose / areaAutoDrugStandard) * areaAutoDrugStandard)));
								}
								addMedicines.add(mode_entity.getDrugDetailList().get(i));
								// Redrawing after each added drug rebuilds every chip each time;
								// the final screen is the same as one redraw at the end.
								addMedicineView(addMedicines);
							}
						}
					}
				} else {
					addMedicines.add(mode_entity.getDrugDetailList().get(i));
					addMedicineView(addMedicines);
				}
			}
		}
	}

	/**
	 * new BigDecimal(float) takes the float's exact binary value, so 0.1f starts as
	 * 0.100000001490116...; rounding to three places HALF_UP gives 0.100 and stripTrailingZeros
	 * leaves 0.1. toPlainString matters for whole tens: 20 strips to 2E+1, which toPlainString
	 * prints as 20.
	 */
	private String formatDose(float value) {
		return new BigDecimal(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
