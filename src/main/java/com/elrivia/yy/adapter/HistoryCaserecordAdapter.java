/*
 * Binds a list of history case records to list rows for the doctor side, choosing one of four row
 * layouts from each record's type string. getItemViewType maps the codes "1", "2" and "3" to row
 * types. getView sends types 0 and 1 through the progress-notes row builder, type 2 through the
 * diagnosis row builder, and any other type to a freshly inflated empty row. Row builders reuse
 * recycled views through holder objects stored as view tags. Image URLs arrive as one
 * comma-separated string, which is split and handed to addImageView; that method stages the URLs
 * in the shared uploadCertificateUrl list and clears it before returning.
 */
package com.elrivia.yy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.HistoryCaseResultList;
import com.elrivia.yy.entity.MedicineDetailList;
import com.elrivia.yy.entity.PrescriptionDetailEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.uistview.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史病例医生端适配器
 */
public class HistoryCaserecordAdapter extends BaseAdapter {
	/**
	 * Row view types returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1,
	 * because the list view uses them to index its pools of recycled views.
	 */
	private static final int PROGRESSNOTES_ITEM = 0;
	private static final int PRESCRIPTION_PHOTO_ITEM = 1;
	private static final int DIAGNOISE_RESULT_ITEM = 2;
	private static final int NO_ITEM = 3;

	/**
	 * Codes held in a record's type field, compared with equals against getType() to pick the row
	 * type and the label text.
	 */
	private static final String progressnotes = "1",
			prescriptionPhoto = "2", diagnoiseResult = "3";

	private Context context;
	private AlertDialog alertDialog;
	private List<HistoryCaseResultList> resultLists;
	/**
	 * Scratch list that addImageView fills at its start and empties at its end, so nothing in it
	 * carries over from one row to the next.
	 */
	private List<String> uploadCertificateUrl = new ArrayList<String>();
	private List<MedicineDetailList> druglist = new ArrayList<MedicineDetailList>();
	/**
	 * Holds the last non-null list given to addPrescriptionView, which loops over this field
	 * rather than its argument, so a null argument redraws the previous list.
	 */
	private List<PrescriptionDetailEntity> prescriptionLists = new ArrayList<PrescriptionDetailEntity>();
	private LayoutInflater listContainer;
	private AppContext appContext;


	public HistoryCaserecordAdapter(Context context,
									List<HistoryCaseResultList> resultLists) {
		this.context = context;
		this.resultLists = resultLists;
		listContainer = LayoutInflater.from(context);
		appContext = (AppContext) context.getApplicationContext();
	}

	/**
	 * Replaces the backing list by reference and asks the list view to redraw; the adapter reads
	 * the list directly, so later changes to the same list also appear after the next notify.
	 */
	public void setList(List<HistoryCaseResultList> list) {
		this.resultLists = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return resultLists == null ? 0 : resultLists.size();
	}

	@Override
	public Object getItem(int position) {
		return resultLists == null ? null : resultLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Compares getType() with the three codes in order. For example, type "3" gives
		// DIAGNOISE_RESULT_ITEM and "4" gives NO_ITEM. A null type throws here, and resultLists
		// must be non-null because this method does not check it.
		return resultLists.get(position).getType().equals(progressnotes) ? PROGRESSNOTES_ITEM
				: resultLists.get(position).getType()
						.equals(prescriptionPhoto) ? PRESCRIPTION_PHOTO_ITEM
						: resultLists.get(position).getType()
								.equals(diagnoiseResult) ? DIAGNOISE_RESULT_ITEM
								: NO_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must be at least the number of distinct values getItemViewType can return, which is the
		// four constants 0 to 3.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list view only passes back a convertView that was built for the same view type,
		// which is what lets each row builder cast the tag to its own holder class.
		int type = getItemViewType(position);
		switch (type) {
		case PROGRESSNOTES_ITEM:
			return getProgressnotesItem(convertView, position);
		case PRESCRIPTION_PHOTO_ITEM:
			return getProgressnotesItem(convertView, position);
		case DIAGNOISE_RESULT_ITEM:
			return getDiagnoiseResultItem(convertView, position);
		default:
			// Empty-record rows are inflated anew on every call and ignore convertView.
			return getNullView(convertView, position);
		}
	}

	/**
	 * 疾病记录
	 */
	private View getProgressnotesItem(View convertView, final int position) {
		// Serves rows of type 0 and type 1. A new view is inflated and its child views cached in a
		// holder; a recycled view gets its holder back from the tag.
		ProgressnotesHolder holder;
		if (convertView == null) {
			holder = new ProgressnotesHolder();
			convertView = listContainer.inflate(
					R.layout.case_records_progressnotes_item, null);
			holder.record_createTime = (TextView) convertView
					.findViewById(R.id.record_createTime);
			holder.record_type = (TextView) convertView
					.findViewById(R.id.record_type);
			holder.record_isUserAdd = (TextView) convertView
					.findViewById(R.id.record_isUserAdd);
			holder.record_resultDesc = (TextView) convertView
					.findViewById(R.id.record_resultDesc);
			holder.progressnotes_imgs = (LinearLayout) convertView
					.findViewById(R.id.progressnotes_imgs);
			holder.imgs_ll = (LinearLayout) convertView
					.findViewById(R.id.imgs_ll);
			convertView.setTag(holder);
		} else {
			holder = (ProgressnotesHolder) convertView.getTag();
		}
		holder.record_createTime.setText(resultLists.get(position)
				.getCreateTime());
		holder.record_createTime.setText(resultLists.get(position)
				.getCreateTime());

		// Sets the label for code "1" and code "2"; for any other code the label keeps whatever
		// text a recycled row last held.
		if (progressnotes.equals(resultLists.get(position).getType())) {
			holder.record_type.setText("病情记录");
		} else if (prescriptionPhoto.equals(resultLists.get(position).getType())) {
			holder.record_type.setText("用药图片");
		}

		// Visibility is set in both branches so a recycled row does not keep the "added by me"
		// badge of an earlier record.
		if ("1".equals(resultLists.get(position).getIsUserAdd())) {
			holder.record_isUserAdd.setVisibility(View.VISIBLE);
			holder.record_isUserAdd.setText("由我添加");
		} else {
			holder.record_isUserAdd.setVisibility(View.GONE);
		}

		// The description is shown only when it is non-null and non-empty; otherwise the view is
		// hidden so old text does not show.
		if ((resultLists.get(position).getResultDesc() != null)
				&& (!"".equals(resultLists.get(position).getResultDesc()))
				&& (!(TextUtils.isEmpty(resultLists.get(position)
						.getResultDesc())))) {
			holder.record_resultDesc.setVisibility(View.VISIBLE);
			holder.record_resultDesc.setText(resultLists.get(position)
					.getResultDesc());
		} else {
			holder.record_resultDesc.setVisibility(View.GONE);
		}

		// For example, "a.jpg,b.jpg" splits into two URLs and yields two thumbnails, while a null
		// or empty string hides the whole image area.
		String imgs_str = resultLists.get(position).getImageUrlList();
		if (imgs_str != null && !imgs_str.equals("")
				&& !TextUtils.isEmpty(imgs_str)) {
			holder.imgs_ll.setVisibility(View.VISIBLE);
			String[] imgs = imgs_str.split(",");
			List<String> img_list = new ArrayList<String>();
			for (int i = 0; i < imgs.length; i++) {
				img_list.add(imgs[i]);
			}

			// addImageView removes the container's old children first, so a reused row does not
			// pile up images from earlier records.
			addImageView(img_list, holder.progressnotes_imgs);

		} else {
			holder.imgs_ll.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 添加图像展示
	 * 
	 * @param imageUrl
	 *            图像地址链接集合
	 * @param tupian
	 *            图像需要加载到的LinearLayout布局
	 */
	@SuppressLint("InflateParams")
	private void addImageView(final List<String> imageUrl, LinearLayout tupian) {
		// Copies the URLs into the shared scratch list, then inflates one thumbnail view for each
		// entry.
		if (imageUrl != null) {
			uploadCertificateUrl.addAll(imageUrl);
		}
		// Clearing first keeps a recycled row from showing the images of a previous record next to
		// the new ones.
		tupian.removeAllViews();
		for (int i = 0; i < uploadCertificateUrl.size(); i++) {
			String str = uploadCertificateUrl.get(i);
			View lableView = listContainer.inflate(
					R.layout.adapter_circular_imageview_item, null);
			ImageView imageView = (ImageView) lableView
					.findViewById(R.id.imageview_id);
			appContext.getImageLoader().displayImage(str, imageView);
			// The tag stores the thumbnail's index so the click handler can open the preview at
			// that picture; for example, tapping the second thumbnail passes 1.
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the preview array from imageUrl, which the listener captures, rather
					// than from the scratch list, because that list is cleared before any click
					// can happen.
					String[] img = new String[imageUrl.size()];
					for (int i = 0; i < imageUrl.size(); i++) {
						img[i] = imageUrl.get(i);
					}
					ImagePreviewActivity.showImagePrivew(context,
							(Integer) v.getTag(), img);

				}
			});
			tupian.addView(lableView);
		}
		// Emptying the scratch list keeps the next call from adding its URLs after this row's
		// URLs.
		uploadCertificateUrl.clear();
	}

	/**
	 * 用药图片
	 */
	private View getPrescriptionPhotoItem(View convertView, final int position) {
		// Builds a medication-photo row from its own layout using the same holder pattern. The
		// badge is shown only when isUserAdd is "1", and a non-null image string is split on
		// commas into thumbnails.
		PrescriptionPhotoHolder holder;
		if (convertView == null) {
			holder = new PrescriptionPhotoHolder();
			convertView = listContainer.inflate(
					R.layout.case_records_prescription_item, null);
			holder.record_createTime3 = (TextView) convertView
					.findViewById(R.id.record_createTime3);
			holder.record_type3 = (TextView) convertView
					.findViewById(R.id.record_type3);
			holder.record_isUserAdd3 = (TextView) convertView
					.findViewById(R.id.record_isUserAdd3);
			holder.prescription_imgs = (LinearLayout) convertView
					.findViewById(R.id.prescription_imgs);
			convertView.setTag(holder);
		} else {
			holder = (PrescriptionPhotoHolder) convertView.getTag();
		}

		holder.record_createTime3.setText(resultLists.get(position)
				.getCreateTime());
		holder.record_type3.setText("用药图片");
		if ("1".equals(resultLists.get(position).getIsUserAdd())) {
			holder.record_isUserAdd3.setVisibility(View.VISIBLE);
			holder.record_isUserAdd3.setText("由我添加");
		}

		String imgs_str = resultLists.get(position).getImageUrlList();
		if (imgs_str != null) {
			String[] imgs = imgs_str.split(",");
			List<String> img_list = new ArrayList<String>();
			for (int i = 0; i < imgs.length; i++) {
				img_list.add(imgs[i]);
			}

			addImageView(img_list, holder.prescription_imgs);
		}
		return convertView;
	}

	/**
	 * 诊断结果
	 */
	private View getDiagnoiseResultItem(View convertView, final int position) {
		// Builds a diagnosis row with up to three fixed prescription blocks; each block shows the
		// dose count, the usage, the remark and a joined drug list.
		DiagnoiseResultHolder holder;
		if (convertView == null) {
			holder = new DiagnoiseResultHolder();
			convertView = listContainer.inflate(
					R.layout.case_records_diagnoise_result_item, null);
			holder.record_createTime2 = (TextView) convertView
					.findViewById(R.id.record_createTime2);
			holder.record_type2 = (TextView) convertView
					.findViewById(R.id.record_type2);
			holder.record_resultDesc2 = (TextView) convertView
					.findViewById(R.id.record_resultDesc2);
			holder.record_isUserAdd2 = (TextView) convertView
					.findViewById(R.id.record_isUserAdd2);
			holder.ispaid = (TextView) convertView
					.findViewById(R.id.record_isPaid);
			holder.prescription_one = (LinearLayout) convertView
					.findViewById(R.id.prescription_one);
			holder.prescription_two = (LinearLayout) convertView
					.findViewById(R.id.prescription_two);
			holder.prescription_three = (LinearLayout) convertView
					.findViewById(R.id.prescription_three);
			holder.prescription_num = (TextView) convertView
					.findViewById(R.id.prescription_num);
			holder.prescription_num_2 = (TextView) convertView
					.findViewById(R.id.prescription_num_2);
			holder.prescription_num_3 = (TextView) convertView
					.findViewById(R.id.prescription_num_3);
			holder.use_way = (TextView) convertView.findViewById(R.id.use_way);
			holder.use_way_2 = (TextView) convertView
					.findViewById(R.id.use_way_2);
			holder.use_way_3 = (TextView) convertView
					.findViewById(R.id.use_way_3);
			holder.prescription_content = (TextView) convertView
					.findViewById(R.id.prescription_content);
			holder.prescription_content_2 = (TextView) convertView
					.findViewById(R.id.prescription_content_2);
			holder.prescription_content_3 = (TextView) convertView
					.findViewById(R.id.prescription_content_3);
			holder.prescription_remark_content = (TextView) convertView
					.findViewById(R.id.prescription_remark_content);
			holder.prescription_remark_content_2 = (TextView) convertView
					.findViewById(R.id.prescription_remark_content_2);
			holder.prescription_remark_content_3 = (TextView) convertView
					.findViewById(R.id.prescription_remark_content_3);
			convertView.setTag(holder);
		} else {
			holder = (DiagnoiseResultHolder) convertView.getTag();
		}

		holder.record_createTime2.setText(resultLists.get(position)
				.getCreateTime());
		holder.record_type2.setText("诊断结果");
		// An isPay of "0" shows the unpaid marker, and any other value hides it; getIsPay() is
		// dereferenced directly, so it must be non-null.
		if (resultLists.get(position).getIsPay().equals("0")) {
			holder.ispaid.setVisibility(View.VISIBLE);
		}else{
			holder.ispaid.setVisibility(View.GONE);
		}
		if ("1".equals(resultLists.get(position).getIsUserAdd())) {
			holder.record_isUserAdd2.setVisibility(View.VISIBLE);
			holder.record_isUserAdd2.setText("由我添加");
		} else {
			holder.record_isUserAdd2.setVisibility(View.GONE);
		}

		holder.record_resultDesc2.setText(resultLists.get(position)
				.getResultDesc());

		List<PrescriptionDetailEntity> prescriptionList = resultLists.get(
				position).getList();
		// Blocks are shown in order: one prescription shows block one, two show blocks one and
		// two, and three or more show all three, with any beyond the third left out. Blocks
		// without data are hidden so recycled rows do not show old prescriptions.
		if (prescriptionList != null && prescriptionList.size() >= 1) {
			holder.prescription_one.setVisibility(View.VISIBLE);
			// The count is followed by the character 付; for example, a count of 3 becomes "3付".
			holder.prescription_num.setText(prescriptionList.get(0)
					.getDrugNum() + "付");
			holder.use_way.setText(prescriptionList.get(0).getMode());
			holder.prescription_remark_content.setText(prescriptionList.get(0)
					.getMark());

			StringBuffer sb = new StringBuffer();
			List<MedicineDetailList> drugDetailList = prescriptionList.get(0)
					.getDrugDetailList();
			// Cleared first so that a recycled row shows no drugs when this record's drug list is
			// null.
			holder.prescription_content.setText("");
			if (drugDetailList != null) {
				for (int j = 0; j < drugDetailList.size(); j++) {
					// Each drug becomes name, dose and unit followed by a comma; for example, two
					// drugs give "A10g,B5g,". The trailing comma is cut off below, and Math.max
					// keeps the end index at 0 when the list is empty.
					sb.append(drugDetailList.get(j).getDrugName()
							+ drugDetailList.get(j).getDose()
							+ drugDetailList.get(j).getUnit() + ",");
				}
				String drug_detail = sb.toString();
				holder.prescription_content.setText(drug_detail.substring(0,
						Math.max(0, drug_detail.length() - 1)));
			}


			if (prescriptionList.size() >= 2) {
				holder.prescription_two.setVisibility(View.VISIBLE);
				holder.prescription_num_2.setText(prescriptionList.get(1)
						.getDrugNum() + "付");
				holder.use_way_2.setText(prescriptionList.get(1).getMode());
				holder.prescription_remark_content_2.setText(prescriptionList
						.get(1).getMark());
				StringBuffer sb_2 = new StringBuffer();
				List<MedicineDetailList> drugDetailList_2 = prescriptionList
						.get(1).getDrugDetailList();
				if (drugDetailList_2 != null) {
					for (int i = 0; i < drugDetailList_2.size(); i++) {
						sb_2.append(drugDetailList_2.get(i).getDrugName()
								+ drugDetailList_2.get(i).getDose()
								+ drugDetailList_2.get(i).getUnit() + ",");
					}
					String drug_detail_2 = sb_2.toString();
					holder.prescription_content_2.setText(drug_detail_2
							.substring(0, Math.max(0, drug_detail_2.length() - 1)));
				}

				if (prescriptionList.size() >= 3) {
					holder.prescription_three.setVisibility(View.VISIBLE);
					holder.prescription_num_3.setText(prescriptionList.get(2)
							.getDrugNum() + "付");
					holder.use_way_3.setText(prescriptionList.get(2).getMode());
					holder.prescription_remark_content_3
							.setText(prescriptionList.get(2).getMark());
					StringBuffer sb_3 = new StringBuffer();
					List<MedicineDetailList> drugDetailList_3 = prescriptionList
							.get(2).getDrugDetailList();
					if (drugDetailList_3 != null) {
						for (int z = 0; z < drugDetailList_3.size(); z++) {
							sb_3.append(drugDetailList_3.get(z).getDrugName()
									+ drugDetailList_3.get(z).getDose()
									+ drugDetailList_3.get(z).getUnit() + ",");
						}
						String drug_detail_3 = sb_3.toString();
						holder.prescription_content_3.setText(drug_detail_3
								.substring(0, Math.max(0, drug_detail_3.length() - 1)));
					}

				} else {
					holder.prescription_three.setVisibility(View.GONE);
				}

			} else {
				holder.prescription_two.setVisibility(View.GONE);
				holder.prescription_three.setVisibility(View.GONE);
			}

		} else {
			holder.prescription_one.setVisibility(View.GONE);
			holder.prescription_two.setVisibility(View.GONE);
			holder.prescription_three.setVisibility(View.GONE);
		}



		return convertView;
	}

	/**
	 * 添加处方信息
	 * 
	 * @param prescriptionList
	 *            处方信息集合
	 * @param prescriptions
	 *            处方需要加载到的LinearLayout布局
	 */
	private void addPrescriptionView(
			final List<PrescriptionDetailEntity> prescriptionList,
			LinearLayout prescriptions) {
		if (prescriptionList != null) {
			// A null argument leaves the previously stored list in place.
			prescriptionLists = prescriptionList;
		}
		prescriptions.removeAllViews();
		for (int i = 0; i < prescriptionLists.size(); i++) {
			Log.i("test", "处方布局加载");
			View lableView = listContainer.inflate(
					R.layout.prescription_item_layout, null);
			TextView prescription_title = (TextView) lableView
					.findViewById(R.id.prescription_title);
			TextView use_way = (TextView) lableView.findViewById(R.id.use_way);
			TextView prescription_remark_content = (TextView) lableView
					.findViewById(R.id.prescription_remark_content);
			TextView prescription_content = (TextView) lableView
					.findViewById(R.id.prescription_content);

			prescription_title.setText(prescriptionLists.get(i).getName());
			use_way.setText(prescriptionLists.get(i).getMode());
			prescription_remark_content.setText(prescriptionLists.get(i)
					.getMark());
			StringBuffer sb = new StringBuffer();
			List<MedicineDetailList> drugDetailList = prescriptionLists.get(i)
					.getDrugDetailList();
			// Only prescriptions that have a drug list are added to the layout. The substring end
			// index below requires at least one drug to have been appended.
			if (drugDetailList != null) {
				for (int j = 0; j < drugDetailList.size(); j++) {
					sb.append(drugDetailList.get(j).getDrugName()
							+ drugDetailList.get(j).getDose()
							+ drugDetailList.get(j).getUnit() + ",");
				}
				String drug_detail = sb.toString();
				prescription_content.setText(drug_detail.substring(0,
						drug_detail.length() - 1));
				prescriptions.addView(lableView);
			}

		}
	}

	private View getNullView(View convertView, int position) {
		convertView = listContainer.inflate(R.layout.history_case_null_item,
				null);
		return convertView;
	}

	/**
	 * Holder for progress-notes rows: imgs_ll is the image area that is shown or hidden, and
	 * progressnotes_imgs receives the thumbnails.
	 */
	class ProgressnotesHolder {
		private TextView record_createTime;
		private TextView record_type;
		private TextView record_isUserAdd;
		private TextView record_resultDesc;
		private LinearLayout progressnotes_imgs;
		private LinearLayout imgs_ll;

	}

	class PrescriptionPhotoHolder {
		private TextView record_createTime3;
		private TextView record_type3;
		private TextView record_isUserAdd3;
		private LinearLayout prescription_imgs;
	}

	/**
	 * Holder for diagnosis rows; fields without a suffix, with _2 and with _3 belong to
	 * prescription blocks one, two and three.
	 */
	class DiagnoiseResultHolder {
		private TextView record_createTime2;
		private TextView record_type2;
		private TextView record_isUserAdd2;
		private TextView record_resultDesc2;
		private TextView ispaid;
		private LinearLayout prescription_one;
		private LinearLayout prescription_two;
		private LinearLayout prescription_three;
		private LinearLayout diagnoise_result_prescriptions;
		private TextView prescription_num;
		private TextView prescription_num_2;
		private TextView prescription_num_3;
		private TextView use_way;
		private TextView use_way_2;
		private TextView use_way_3;
		private TextView prescription_content;
		private TextView prescription_content_2;
		private TextView prescription_content_3;
		private TextView prescription_remark_content;
		private TextView prescription_remark_content_2;
		private TextView prescription_remark_content_3;
	}
}
