/*
 * Builds a medication template, either new or edited, from a list of herbs. The user picks a usage
 * method from a spinner, types herb names with autocomplete from the local medicine database,
 * enters a dose, and each accepted herb becomes a removable row in a flow layout. The field
 * addMedicines is the shared state: setData seeds it in edit mode, notCheckOutMedicines and
 * checkOutMedicines append to it, delete buttons remove from it, and jsonToStr serializes it.
 * Saving builds the payload string, submits it on a background thread, and reports the result
 * through the Handler, finishing with RESULT_OK when the server returns code "0000".
 */
package com.elrivia.yy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.AutoCompleteTextItemAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.MedicineDao;
import com.elrivia.yy.entity.MedicineDetailList;
import com.elrivia.yy.entity.MedicineInfoEntity;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.FlowLayout;
import com.elrivia.yy.ui.LoadingDialog;
import com.elrivia.yy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 新增处方模板
 * 
 */
public class AddPrescriptionActivity extends BaseActivity implements OnClickListener {
	/**
	 * Trimmed snapshots of the four input fields, refreshed by getInputText at the start of every
	 * onClick; onKeyDown reads prescription_name as it was at the last click.
	 */
	private String prescription_name, dose, medical_name, mark;
	private EditText prescription_name_et, medical_dose_et, medical_mark_et;
	private AutoCompleteTextView medical_name_et;
	private PrescriptionDetailEntity prescription;
	/**
	 * Labels from R.array.use_way_type; the spinner position indexes directly into this array, and
	 * setData searches it for the edited template's mode.
	 */
	private String[] use_way_type;
	/**
	 * Usage method used until the spinner or setData assigns one; it is compared in
	 * checkOutMedicines and sent as the template mode by jsonToStr.
	 */
	private String use_way="煎汤";
	private Button save_btn, add_btn;
	private TextView hide_text, name_dose, decail_dose_txt;
	/**
	 * Herbs in the template, in display order; after each addMedicineView rebuild, the row at
	 * container index i shows element i, which the delete handler relies on.
	 */
	private List<MedicineDetailList> addMedicines = new ArrayList<MedicineDetailList>();
	/**
	 * Holds the most recently built entry; every add path replaces it before appending it to
	 * addMedicines.
	 */
	private MedicineDetailList medicineDetailList;
	private Spinner use_way_spinner;
	private FlowLayout medical_container;
	private LoadingDialog loading;
	private String mTitle;
	private AlertDialog alertDialog;
	private ImageView to_medicalDetail_img, delete_img;
	/**
	 * Reassigned for each row inside addMedicineView; the row's delete listener captures the loop
	 * variable rather than these fields.
	 */
	private View item_view;
	private AppContext appContext;
	/**
	 * Template passed under the extra "mode" when editing; its detail id is reused by jsonToStr so
	 * the save updates that template.
	 */
	private PrescriptionDetailEntity mode_entity;
	private MedicineDao medicineDao;
	private MedicineInfoEntity medicineInfo;
	private AutoCompleteTextItemAdapter autoTextAdapter;
	/**
	 * Latest result of the medicine search, handed to the autocomplete adapter on each keystroke.
	 */
	List<MedicineInfoEntity> autoTextLists;
	// 是否怀孕：未孕，孕妇
	private String isPregnant = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_prescription);
		// init must run first: setData, reached through initData, writes into views and reads
		// use_way_type that init assigns.
		init();
		initData();
	}

	private void init() {
		appContext = (AppContext) getApplication();
		loading = new LoadingDialog(this);
		// The text is set again in addPrescription just before showing; tapping outside does not
		// dismiss the dialog while a submit is in flight.
		loading.setLoadText("正在提交...");
		loading.setCanceledOnTouchOutside(false);
		medicineDao = new MedicineDao(this);
		// The title extra selects the mode; initData and jsonToStr call mTitle.equals, so starting
		// the screen without a "title" extra throws NullPointerException.
		mTitle = getIntent().getStringExtra("title");
		findViewById(R.id.left_icon).setOnClickListener(this);
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_txt)).setText(mTitle);

		use_way_spinner = (Spinner) findViewById(R.id.use_way_spinner);
		use_way_type = getResources().getStringArray(R.array.use_way_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddPrescriptionActivity.this, R.layout.spinner_style_layout, use_way_type);
		adapter.setDropDownViewResource(R.layout.spinner_item_layout);
		use_way_spinner.setAdapter(adapter);
		use_way_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen label so later checks and the saved template use it.
				use_way = use_way_type[position];
				use_way_spinner.setSelection(position, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		medical_container = (FlowLayout) findViewById(R.id.medical_container);
		hide_text = (TextView) findViewById(R.id.hide_text);
		to_medicalDetail_img = (ImageView) findViewById(R.id.to_medicalDetail_img);
		to_medicalDetail_img.setOnClickListener(this);
		medical_dose_et = (EditText) findViewById(R.id.medical_dose_et);
		decail_dose_txt = (TextView) findViewById(R.id.decail_dose_txt);
		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		medical_mark_et = (EditText) findViewById(R.id.medical_mark_et);
		prescription_name_et = (EditText) findViewById(R.id.prescription_name_et);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);

		medical_name_et = (AutoCompleteTextView) findViewById(R.id.medical_name_et);
		medical_name_et.setDropDownBackgroundResource(R.color.white);
		autoTextAdapter = new AutoCompleteTextItemAdapter(this);
		medical_name_et.setAdapter(autoTextAdapter);
		/**
		 * 每输入一个字符都要查询一次本地数据
		 */
		medical_name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (!TextUtils.isEmpty(text)) {
					// Each non-empty change reloads from the database with an empty search string
					// and then lets the adapter's filter narrow the list by the typed text. If the
					// result is empty, the adapter keeps its previous list.
					autoTextLists = medicineDao.searchAllMedicine("");

					if (!autoTextLists.isEmpty()) {
						autoTextAdapter.setList(autoTextLists, false);
						autoTextAdapter.getFilter().filter(text.toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				if (!TextUtils.isEmpty(text)) {
					// Re-enables the detail button once a name exists; the click handler still
					// checks the name itself.
					to_medicalDetail_img.setClickable(true);
					// Puts the cursor at the end, so text set by a drop-down pick is not left with
					// the cursor at the start.
					medical_name_et.setSelection(text.length());
					// Unit label: the two named herbs are counted in 条 and anything else in g.
					// notCheckOutMedicines applies the same rule when storing the entry.
					if (text.toString().equalsIgnoreCase("蜈蚣") || text.toString().equalsIgnoreCase("天龙")) {
						decail_dose_txt.setText("条");
					} else {
						decail_dose_txt.setText("g");
					}
				}
			}
		});
		/**
		 * 点击搜索结果填入药名，并转到剂量输入框
		 */
		medical_name_et.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position refers to the adapter's filtered list from getNewLists, not to
				// autoTextLists, so the name is read from there.
				if (!autoTextAdapter.getNewLists().isEmpty()) {
					String drugName = autoTextAdapter.getNewLists().get(position).getDrugName().toString();
					// setText fires the TextWatcher again, which refilters and updates the unit
					// label before focus moves to the dose field.
					medical_name_et.setText(drugName);
					medical_dose_et.requestFocus();
				}
			}
		});
	}

	private void initData() {
		// Only the exact edit title loads a template; any other title leaves the form empty for a
		// new template.
		if (mTitle.equals("修改用药模板")) {
			mode_entity = (PrescriptionDetailEntity) getIntent().getExtras().getSerializable("mode");
			setData();
		}
	}

	/**
	 * Fills the form from mode_entity. If no spinner label equals the template's mode, use_way
	 * keeps its previous value and the spinner is left unchanged.
	 */
	private void setData() {
		prescription_name_et.setText(mode_entity.getName());
		medical_mark_et.setText(mode_entity.getMark());
		for (int i = 0; i < use_way_type.length; i++) {
			if (use_way_type[i].equals(mode_entity.getMode())) {
				use_way_spinner.setSelection(i, true);
				use_way = use_way_type[i];
			}
		}
		if (mode_entity.getDrugDetailList() != null) {
			medical_container.setVisibility(View.VISIBLE);
			hide_text.setVisibility(View.GONE);
			for (int i = 0; i < mode_entity.getDrugDetailList().size(); i++) {
				addMedicines.add(mode_entity.getDrugDetailList().get(i));
				// The container is rebuilt after each append; for three herbs it is rebuilt three
				// times and ends with three rows. Each rebuild also clears the name and dose
				// inputs.
				addMedicineView(addMedicines);
			}
		}
	}

	/**
	 * 获取各个输入框的信息
	 */
	public void getInputText() {
		// Trims every field so that whitespace-only input counts as empty in the checks that
		// follow.
		prescription_name = prescription_name_et.getText().toString().trim();
		dose = medical_dose_et.getText().toString().trim();
		mark = medical_mark_et.getText().toString().trim();
		medical_name = medical_name_et.getText().toString().trim();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with any herbs or a captured name asks for confirmation and returns true to consume
		// the key. With neither, the activity finishes and the event also reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!(addMedicines.size() <= 0 && TextUtils.isEmpty(prescription_name))) {
				alertDialog = new AlertDialog(this, "您确定要放弃编辑用药模板？");
				alertDialog.setNoText("否");
				alertDialog.setOkText("是");
				alertDialog.setClickListenerOk(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Confirming closes the screen without saving; the edits are discarded.
						finish();
						alertDialog.dismiss();
					}
				});
				// 等待用户确认，不直接退出
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Refreshes the snapshots first so every branch below validates what is currently typed.
		getInputText();
		switch (view.getId()) {
		/**
		 * 新增一味药
		 */
		case R.id.add_btn:
			// Duplicate check: names are compared case-insensitively after trimming. A match shows
			// a notice, clears both inputs, resets the unit to g, and skips the validation and add
			// steps.
			boolean isHaveMedicines = false;
			if (addMedicines != null && !addMedicines.isEmpty()) {
				if (!TextUtils.isEmpty(medical_name)) {
					medical_name = medical_name.trim();
				}
				for (int i = 0; i < addMedicines.size(); i++) {
					if (addMedicines.get(i).getDrugName().trim().equalsIgnoreCase(medical_name)) {
						alertDialog = new AlertDialog(this);
						alertDialog.setAlertTitle("已经开过此味药！");
						alertDialog.setNoText("确定");
						isHaveMedicines = true;
						medical_name_et.setText("");
						medical_dose_et.setText("");
						medical_name_et.requestFocus();
						decail_dose_txt.setText("g");
						break;
					}
				}
			}
			if (!isHaveMedicines) {
				// Validation order: name present, name of at least two characters, dose present,
				// dose not the literal "0". A dose such as "0.0" or "00" passes this last check
				// because only the exact string "0" is caught.
				if (TextUtils.isEmpty(medical_name) || "".equals(medical_name) || medical_name == null) {
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("药品名称不能为空！");
					alertDialog.setNoText("确定");
					medical_name_et.requestFocus();
					return;
				} else if (!TextUtils.isEmpty(medical_name) && medical_name != null && medical_name.length() < 2) {
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("请输入两个字或以上的药品名称！");
					alertDialog.setNoText("确定");
					medical_dose_et.requestFocus();
					return;
				} else if (dose.equals("") || dose == null) {
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("药品剂量不能为空！");
					alertDialog.setNoText("确定");
					medical_dose_et.requestFocus();
					return;
				} else if (dose.equals("0")) {
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("药品剂量不能为0！");
					alertDialog.setNoText("返回修改");
					// The zero-dose dialog's button clears the dose and refocuses it; nothing is
					// added.
					alertDialog.setClickListenerNo(new OnClickListener() {

						@Override
						public void onClick(View v) {
							medical_dose_et.setText("");
							medical_dose_et.requestFocus();
							alertDialog.dismiss();
						}
					});
				} else {
					// 查询药典并添加此药
					decail_dose_txt.setText("g");
					// Re-reads the name from the field because notCheckOutMedicines stores the
					// medical_name field itself, not its first argument.
					medical_name = medical_name_et.getText().toString().trim();
					notCheckOutMedicines(medical_name, dose);
					medical_container.setVisibility(View.VISIBLE);
					hide_text.setVisibility(View.GONE);
				}
			}
			break;
		/**
		 * 保存用药模板
		 */
		case R.id.save_btn:
			// Saving needs a template name and at least one herb; otherwise only a notice dialog
			// appears.
			if (TextUtils.isEmpty(prescription_name) || "".equals(prescription_name) || prescription_name == null) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("请填写用药模板标签!");
				alertDialog.setNoText("确定");
			} else if (addMedicines == null || addMedicines.size() < 1) {
				alertDialog = new AlertDialog(this);
				alertDialog.setAlertTitle("用药模板内容不能为空!");
				alertDialog.setNoText("确定");
			} else {
				try {
					String pre_Details = jsonToStr();
					addPrescription(pre_Details);
					// jsonToStr runs a second time for the log. The first call has already turned
					// an empty isPregnant into "0", and "0" matches neither branch, so the logged
					// string equals the submitted one.
					LogUtils.LOG_D(AddPrescriptionActivity.class, "参数：preDetail=" + jsonToStr());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		/**
		 * 跳转至药品详情 MedicineDetailsActivity
		 */
		case R.id.to_medicalDetail_img:
			// Opening the detail page needs a name that the database knows; its detail id goes to
			// MedicineDetailsActivity under "detailId".
			if (medical_name == null || "".equals(medical_name) || TextUtils.isEmpty(medical_name)) {
				alertDialog = new AlertDialog(this);
				alertDialog.setNoText("确定");
				alertDialog.setAlertTitle("请先输入药名！");
				medical_name_et.requestFocus();
			} else {
				// The lookup runs twice, once to test for a match and once to read the id.
				if (medicineDao.queryTheOneMedicine(medical_name) != null) {
					String medical_Id = medicineDao.queryTheOneMedicine(medical_name).getDetailId();
					Intent detail_intent = new Intent(this, MedicineDetailsActivity.class);
					detail_intent.putExtra("detailId", medical_Id);
					startActivity(detail_intent);
				} else {
					alertDialog = new AlertDialog(this);
					alertDialog.setNoText("确定");
					alertDialog.setAlertTitle("该药在药典中暂无记录！");
				}
			}
			break;
		case R.id.left_icon:
			// Same rule as the back key, but using the name captured by this click.
			if (addMedicines.size() <= 0 && TextUtils.isEmpty(prescription_name)) {
				finish();
			} else {
				alertDialog = new AlertDialog(this, "您确定要放弃编辑用药模板？");
				alertDialog.setNoText("否");
				alertDialog.setOkText("是");
				alertDialog.setClickListenerOk(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						alertDialog.dismiss();
					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 向FlowLayout添加药品条目,并显示药品的名称和剂量
	 */
	private void addMedicineView(final List<MedicineDetailList> addMedicines) {
		// Clears the container and inflates one row per entry, so the views always mirror the list
		// order. Afterwards it empties the name and dose inputs and refocuses the name for the
		// next herb.
		medical_container.removeAllViews();

		for (final MedicineDetailList add : addMedicines) {
			item_view = LayoutInflater.from(this).inflate(R.layout.flowlayout_item_layout, null);
			name_dose = (TextView) item_view.findViewById(R.id.name_dose);
			delete_img = (ImageView) item_view.findViewById(R.id.delete_img);
			delete_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finds each entry whose name equals this row's name, ignoring case, and
					// offers to delete it. Confirming removes the list element and the view at the
					// same index, keeping list and container aligned without a rebuild.
					for (int i = 0; i < addMedicines.size(); i++) {
						if (addMedicines.get(i).getDrugName().equalsIgnoreCase(add.getDrugName())) {
							alertDialog = new AlertDialog(AddPrescriptionActivity.this, "是否删除此药？");
							// The index is copied into a final local so the confirm listener can
							// use the value from the time of the tap.
							final int finalI = i;
							alertDialog.setClickListenerOk(new OnClickListener() {

								@Override
								public void onClick(View v) {
									addMedicines.remove(finalI);
									medical_container.removeViewAt(finalI);
									alertDialog.dismiss();
								}
							});
						}
					}
				}
			});
			// Row label is name, two spaces, dose, a space, then unit; for example "甘草  6 g".
			name_dose.setText(add.getDrugName() + "  " + add.getDose() + " " + add.getUnit());
			medical_container.addView(item_view);
		}
		medical_dose_et.setText("");
		medical_name_et.setText("");

		medical_name_et.requestFocus();
	}

	/**
	 * 用药模板新增药品，不做禁用药检查
	 */
	public void notCheckOutMedicines(String mName, String gNum) {
		medicineInfo = medicineDao.queryTheOneMedicine(mName);
		if (medicineInfo != null) {
			medicineInfo.getPregnantDisable();
			medicineInfo.getIsHavePoison();
			medicineInfo.getDecoctMin();
			medicineInfo.getDecoctMax();
			String decoctMethod = medicineInfo.getDecoctMethod();
			medicineInfo.getPillsMin();
			medicineInfo.getPillsMax();
			medicineInfo.getPillsNum();
			String pillsMethod = medicineInfo.getPillsMethod();
			medicineDetailList = new MedicineDetailList();
			medicineDetailList.setDrugName(medical_name);
			medicineDetailList.setDose(dose);
			// Same unit rule as the TextWatcher: 条 for the two named herbs, g otherwise; an empty
			// name leaves the unit unset.
			if (!TextUtils.isEmpty(medical_name)) {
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
			// The herb is not in the database: "return to edit" only closes the dialog, and "keep
			// this herb" adds it with empty methods.
			alertDialog = new AlertDialog(AddPrescriptionActivity.this, "药典中不存在此药，继续添加，您个人将承担可能的风险？");
			alertDialog.setNoText("返回修改");
			alertDialog.setOkText("继续用此药");
			alertDialog.setClickListenerOk(new OnClickListener() {

				@Override
				public void onClick(View v) {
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
					medicineDetailList.setDescription("");// 新增方注
					// Marks the entry as confirmed by the doctor, with isExist "0", because there
					// is no database record behind it.
					medicineDetailList.setDoctorConfirmOk(true);// 医生确认
					medicineDetailList.setIsExist("0");// 是否存在
					addMedicines.add(medicineDetailList);
					addMedicineView(addMedicines);
					alertDialog.dismiss();
				}
			});
			alertDialog.setClickListenerNo(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
	}

	
	/**
	 * Grades an herb before adding it. A pregnancy flag of 慎 (caution) or 禁 (forbidden) sets
	 * RANK_HIGH; anything else sets RANK_LOW and an empty message prefix. The poison level (大, 中,
	 * 小) and the usage method then decide whether to block with a dialog, ask for confirmation, or
	 * add with unit g. Any getter returning null makes the equalsIgnoreCase calls throw.
	 */
	public void checkOutMedicines(String mName, String gNum) {
		MedicineInfoEntity medicineInfo = medicineDao.queryTheOneMedicine(mName);
		if (medicineInfo != null) {
			Log.i("test", medicineInfo + "");
			String pregnantDisable = medicineInfo.getPregnantDisable();
			String isHavePoison = medicineInfo.getIsHavePoison();
			String decoctMin = medicineInfo.getDecoctMin();
			String decoctMax = medicineInfo.getDecoctMax();
			medicineInfo.getDecoctMethod();
			String pillsMin = medicineInfo.getPillsMin();
			String pillsMax = medicineInfo.getPillsMax();
			medicineInfo.getPillsNum();
			medicineInfo.getPillsMethod();
			// 判断条件
			int medicine_rank;
			String alertDialogString;
			// External use has no dose-limit checks; only the pregnancy flag and the poison level
			// are considered.
			if (use_way.equalsIgnoreCase("外用")) {
				if (pregnantDisable.equalsIgnoreCase("慎")) {
					medicine_rank = RANK_HIGH;
					alertDialogString = "此药为孕妇慎用药，";
				} else if (pregnantDisable.equalsIgnoreCase("禁")) {
					medicine_rank = RANK_HIGH;
					alertDialogString = "此药为孕妇禁用药，";
				} else {
					medicine_rank = RANK_LOW;
					alertDialogString = "";
				}
				// A large poison level always blocks, regardless of rank.
				if (isHavePoison.equalsIgnoreCase("大")) {
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle("此药有大毒，不支持保存模板!");
					alertDialog.setClickListenerNo(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							medical_name_et.setText("");
							medical_dose_et.setText("");
							medical_name_et.requestFocus();
						}
					});
				} else if (isHavePoison.equalsIgnoreCase("中")) {
					// A medium poison level blocks when the herb is pregnancy-flagged; otherwise a
					// confirmation adds it with unit g.
					if (medicine_rank == RANK_HIGH) {
						alertDialog = new AlertDialog(this);
						alertDialog.setAlertTitle(alertDialogString + "不支持保存模板!");
						alertDialog.setClickListenerNo(new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								medical_name_et.setText("");
								medical_dose_et.setText("");
								medical_name_et.requestFocus();
							}
						});
					} else {
						alertDialog = new AlertDialog(this, alertDialogString + "此药有毒，继续开此药表示您将放弃杏林云诊为您提供的法律支持服务?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");
						alertDialog.setClickListenerOk(new OnClickListener() {

							@Override
							public void onClick(View v) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								addMedicines.add(medicineDetailList);
								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
					}
				} else if (isHavePoison.equalsIgnoreCase("小")) {
					alertDialog = new AlertDialog(this);
					alertDialog.setAlertTitle(alertDialogString + "不支持保存模板!");
					alertDialog.setClickListenerNo(new OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							medical_name_et.setText("");
							medical_dose_et.setText("");
							medical_name_et.requestFocus();
						}
					});
				} else {
					// With no poison level, a RANK_HIGH herb is blocked and a RANK_LOW herb falls
					// through to a direct add.
					if (medicine_rank == RANK_HIGH) {
						alertDialog = new AlertDialog(this);
						alertDialog.setAlertTitle(alertDialogString + "不支持保存模板!");
						alertDialog.setClickListenerNo(new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								medical_name_et.setText("");
								medical_dose_et.setText("");
								medical_name_et.requestFocus();
							}
						});
					} else if (medicine_rank == RANK_MIDDLE) {
						alertDialog = new AlertDialog(this, alertDialogString + "继续开此药表示您将放弃杏林云诊为您提供的法律支持服务?");
						alertDialog.setNoText("返回修改");
						alertDialog.setOkText("继续用此药");
						alertDialog.setClickListenerOk(new OnClickListener() {

							@Override
							public void onClick(View v) {
								medicineDetailList = new MedicineDetailList();
								medicineDetailList.setDrugName(medical_name);
								medicineDetailList.setDose(dose);
								medicineDetailList.setUnit("g");
								addMedicines.add(medicineDetailList);
								addMedicineView(addMedicines);
								alertDialog.dismiss();
							}
						});
						alertDialog.setClickListenerNo(new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
					} else {
						// Added without any dialog, and always with unit g.
						medicineDetailList = new MedicineDetailList();
						medicineDetailList.setDrugName(medical_name);
						medicineDetailList.setDose(dose);
						medicineDetailList.setUnit("g");
						addMedicines.add(medicineDetailList);
						addMedicineView(addMedicines);
					}
				}
			} else {
				// For internal use with a caution flag, the dose is compared with the decoction
				// maximum when the method is 煎汤 and with the pill maximum otherwise. For example,
				// gNum "12" against decoctMax "9" appends an over-limit note showing 9.0.
				// Non-numeric strings make parseFloat throw NumberFormatException.
				if (pregnantDisable.equalsIgnoreCase("慎")) {
					alertDialogString = "此药为孕妇慎用药，";
					medicine_rank = RANK_HIGH;
					if (use_way.equalsIgnoreCase("煎汤")) {
						float decoctMinFloat = Float.parseFloat(decoctMin);
						float decoctMaxFloat = Float.parseFloat(decoctMax);
						float doseNumberFloat = Float.parseFloat(gNum);
						if (doseNumberFloat > decoctMaxFloat) {
							alertDialogString = alertDialogString + "并已超法律最高限量（药典最高限量" + decoctMaxFloat + "g），";
						}
					} else {
						float pillsMinFloat = Float.parseFloat(pillsMin);
						float pillsMaxFloat = Float.parseFloat(pillsMax);
						float doseNumberFloat = Float.parseFloat(gNum);
						if (doseNumberFloat > pillsMaxFloat) {
							alertDialogString = alertDialogString + "并已超法律最高限量（药典最高限量" + pillsMaxFloat + "g），";
						}
					}
				} else if (pregnantDisable.equalsIgnoreCase("禁")) {
					alertDialogString = "此药为孕妇禁用药，";
					medicine_rank = RANK_HIGH;
				} else {
					alertDialogString = "";
					medicine_rank = RANK_LOW;
				}
				// For internal use with a large poison level, every branch shows a blocking
				// dialog; only the title changes, depending on rank and on whether the dose
				// exceeds the maximum.
				if (isHavePoison.equalsIgnoreCase("大")) {
					if (use_way.equalsIgnoreCase("煎汤")) {
						float decoctMinFloat = Float.parseFloat(decoctMin);
						float decoctMaxFloat = Float.parseFloat(decoctMax);
						float doseNumberFloat = Float.parseFloat(gNum);
						if (doseNumberFloat > decoctMaxFloat) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + "此药有大毒，不支持保存模板!");
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有大毒，不支持保存模板!");
							}
							alertDialog.setClickListenerNo(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									medical_name_et.setText("");
									medical_dose_et.setText("");
									medical_name_et.requestFocus();
								}
							});
						} else {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + ",不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有大毒，不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							}
						}
					} else {
						float pillsMinFloat = Float.parseFloat(pillsMin);
						float pillsMaxFloat = Float.parseFloat(pillsMax);
						float doseNumberFloat = Float.parseFloat(gNum);
						if (doseNumberFloat > pillsMaxFloat) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + "此药有大毒，不支持保存模板!");
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有大毒，不支持保存模板!");
							}
							alertDialog.setClickListenerNo(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									medical_name_et.setText("");
									medical_dose_et.setText("");
									medical_name_et.requestFocus();
								}
							});
						} else {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + ",不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有大毒，不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							}
						}
					}
				} else if (isHavePoison.equalsIgnoreCase("中")) {
					// A medium poison level under internal use also blocks in every branch; the
					// limit check only chooses the message text.
					if (use_way.equalsIgnoreCase("煎汤")) {
						float decoctMinFloat = Float.parseFloat(decoctMin);
						float decoctMaxFloat = Float.parseFloat(decoctMax);
						float doseNumberFloat = Float.parseFloat(gNum);
						if (doseNumberFloat > decoctMaxFloat) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + "此药有毒，不支持保存模板!");
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有毒，不支持保存模板!");
							}
							alertDialog.setClickListenerNo(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									medical_name_et.setText("");
									medical_dose_et.setText("");
									medical_name_et.requestFocus();
								}
							});
						} else {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + ",不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有毒，不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							}
						}
					} else {
						float pillsMinFloat = Float.parseFloat(pillsMin);
						float pillsMaxFloat = Float.parseFloat(pillsMax);
						float doseNumberFloat = Float.parseFloat(gNum);
						if (doseNumberFloat > pillsMaxFloat) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + "此药有毒，不支持保存模板!");
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有毒，不支持保存模板!");
							}
							alertDialog.setClickListenerNo(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									medical_name_et.setText("");
									medical_dose_et.setText("");
									medical_name_et.requestFocus();
								}
							});
						} else {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + "不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有毒，不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							}
						}
					}
				} else if (isHavePoison.equalsIgnoreCase("小")) {
					// A small poison level under internal use blocks in every branch as well, with
					// the dose limit again only affecting the wording.
					if (use_way.equalsIgnoreCase("煎汤")) {
						float decoctMinFloat = Float.parseFloat(decoctMin);
						float decoctMaxFloat = Float.parseFloat(decoctMax);
						float doseNumberFloat = Float.parseFloat(gNum);
						if (doseNumberFloat > decoctMaxFloat) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + ",不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有小毒，不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							}
						} else {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + "不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有小毒,不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							}
						}
					} else {
						float pillsMinFloat = Float.parseFloat(pillsMin);
						float pillsMaxFloat = Float.parseFloat(pillsMax);
						float doseNumberFloat = Float.parseFloat(gNum);
						if (doseNumberFloat > pillsMaxFloat) {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + ",不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有小毒,不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							}
						} else {
							if (medicine_rank == RANK_HIGH) {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle(alertDialogString + "不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							} else {
								alertDialog = new AlertDialog(this);
								alertDialog.setAlertTitle("此药有小毒,不支持保存模板!");
								alertDialog.setClickListenerNo(new OnClickListener() {

									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										medical_name_et.setText("");
										medical_dose_et.setText("");
										medical_name_et.requestFocus();
									}
								});
							}
						}
					}
				} else {
					// An internal-use herb with no poison level is blocked when pregnancy-flagged
					// and added directly with unit g when RANK_LOW.
					if (medicine_rank == RANK_HIGH) {
						alertDialog = new AlertDialog(this);
						alertDialog.setAlertTitle(alertDialogString + "不支持保存模板!");
						alertDialog.setClickListenerNo(new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								medical_name_et.setText("");
								medical_dose_et.setText("");
								medical_name_et.requestFocus();
							}
						});
					} else if (medicine_rank == RANK_MIDDLE) {
						alertDialog = new AlertDialog(this);
						alertDialog.setAlertTitle(alertDialogString + "不支持保存模板!");
						alertDialog.setClickListenerNo(new OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								medical_name_et.setText("");
								medical_dose_et.setText("");
								medical_name_et.requestFocus();
							}
						});
					} else {
						medicineDetailList = new MedicineDetailList();
						medicineDetailList.setDrugName(medical_name);
						medicineDetailList.setDose(dose);
						medicineDetailList.setUnit("g");
						addMedicines.add(medicineDetailList);
						addMedicineView(addMedicines);
					}
				}
			}
		}
	}

	/**
	 * Builds a fresh entity on each call. In edit mode the edited template's detail id is reused,
	 * in add mode it is empty, and any other title leaves it unset. The returned payload is the
	 * entity's toString output.
	 */
	private String jsonToStr() throws JSONException {
		prescription = new PrescriptionDetailEntity();

		if (mTitle.equals("修改用药模板")) {
			prescription.setDetailId(mode_entity.getDetailId());
		} else if (mTitle.equals("新增用药模板")) {
			prescription.setDetailId("");
		}
		prescription.setName(prescription_name);
		prescription.setMode(use_way);
		prescription.setMark(mark);
		// Maps the pregnancy state to a flag, writing it back to the field: "" or 未孕 gives "0" and
		// 孕妇 gives "1". Any other value, including an earlier "0", is kept as it is.
		if ("".equals(isPregnant) || "未孕".equals(isPregnant)) {
			isPregnant = "0";
		} else if ("孕妇".equals(isPregnant)) {
			isPregnant = "1";
		}
		prescription.setIsPregnant(isPregnant);
		// Fixed values sent for every template.
		prescription.setDrugNum("");
		prescription.setIsSure("0");
		prescription.setIsSavePre("0");
		// Copies the entries into a new list, so later changes to addMedicines do not change the
		// entity's list; the entry objects themselves are shared.
		List<MedicineDetailList> drugDetailList = new ArrayList<MedicineDetailList>();
		for (int i = 0; i < addMedicines.size(); i++) {
			drugDetailList.add(addMedicines.get(i));
		}
		prescription.setDrugDetailList(drugDetailList);
		return prescription.toString();
	}

	/**
	 * 保存用药模板，并向服务器提交数据
	 */
	private void addPrescription(final String preDetail) {
		// Shows the loading dialog on the main thread before the network call starts.
		if (loading != null) {
			loading.show();
			loading.setLoadText("正在提交……");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The network call runs off the main thread. On success, what is 1 and obj
					// holds the returned object; any exception sets what to -1 and stores the
					// exception.
					msg.obj = appContext.addPrescription(AddPrescriptionActivity.this, preDetail);
					msg.what = 1;
				} catch (Exception e) {
					msg.obj = e;
					msg.what = -1;
					e.printStackTrace();
				}
				// Sending through the handler returns the result to the thread that created it,
				// where the dialog and toasts can be touched.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is constructed, so messages are handled on that
	 * thread's looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Hides the loading dialog first, so it disappears whatever the outcome.
			if (loading.isShowing()) {
				loading.dismiss();
			}
			if (msg.what == 1) {
				PrescriptionDetailEntity entity = (PrescriptionDetailEntity) msg.obj;
				if (entity != null) {
					// "0000" means success: RESULT_OK goes back to the starting activity and the
					// screen closes. Any other code shows the code followed by the server's error
					// text and keeps the screen open.
					if ("0000".equals(entity.getCode())) {
						Toast.makeText(AddPrescriptionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(AddPrescriptionActivity.this, entity.getCode() + entity.getErrorMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null result is reported like a failed request.
					Toast.makeText(AddPrescriptionActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == -1) {
				Toast.makeText(AddPrescriptionActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * Rank levels compared in checkOutMedicines: higher means the pregnancy flag makes the herb
	 * riskier to add.
	 */
	public static final int RANK_LOW = 1;
	public static final int RANK_MIDDLE = 2;
	public static final int RANK_HIGH = 3;
}
