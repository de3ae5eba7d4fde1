/*
 * Lists prescription records numbered from 1, each with its time, detail text and a strip of
 * images loaded through the application's image loader. Tapping an image opens
 * ImagePreviewActivity at that image's index over the row's current URL list. A long press asks
 * for confirmation and, on OK, removes the image from the row's own copy of the URLs and rebuilds
 * the strip. Removals change only that copy, so the entity's list stays the same and the next bind
 * of the row shows every image again.
 */
package com.elrivia.yy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.elrivia.yy.entity.PrescriptionItemEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.uistview.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisRecordDetailsAdapter extends BaseAdapter {
	private LayoutInflater listContainer = null;
	private Context context;
	private List<PrescriptionItemEntity> list;
	private AlertDialog alertDialog;

	private AppContext appContext;
	private List<String> uploadCertificateUrl = new ArrayList<>();

	public DiagnosisRecordDetailsAdapter(Context context,
			List<PrescriptionItemEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("test", "getView****************************************");
		// Both are set on every bind because addImageView1 uses them and the constructor sets
		// neither.
		appContext = (AppContext) context.getApplicationContext();
		listContainer = LayoutInflater.from(context);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = View.inflate(context,
					R.layout.adapter_diagnosis_record_details, null);
			viewHolder.chufangjilu = (TextView) convertView
					.findViewById(R.id.chufangjilu);
			viewHolder.shijian1 = (TextView) convertView
					.findViewById(R.id.shijian1);
			viewHolder.chufangmingxi = (TextView) convertView
					.findViewById(R.id.chufangmingxi);
			viewHolder.tupian = (LinearLayout) convertView
					.findViewById(R.id.tupian);
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		PrescriptionItemEntity prescriptionItemEntity = list.get(position);
		// The position is incremented before display, so index 0 reads as record 1.
		viewHolder.chufangjilu.setText(++position + ".处方记录");
		viewHolder.shijian1.setText(prescriptionItemEntity.getAddTime());
		viewHolder.chufangmingxi
				.setText(prescriptionItemEntity.getPreDetail());
		List<String> prelist = prescriptionItemEntity.getPrelist();
		addImageView1(prelist, viewHolder.tupian);
		return convertView;
	}

	@SuppressLint("InflateParams")
	private void addImageView1(List<String> imageUrl, final LinearLayout tupian) {
		// A private copy of the URLs, so deletions from this strip never alter the entity's list;
		// a null list gives an empty strip.
		final List<String> uploadCertificateUrl = new ArrayList<>();
		if (imageUrl != null)
			uploadCertificateUrl.addAll(imageUrl);
		Log.i("test", "imageUrl.size()=" + uploadCertificateUrl.size());
		// Clearing first stops a recycled row from showing the previous row's images and lets the
		// delete path rebuild in place.
		tupian.removeAllViews();
		for (int i = 0; i < uploadCertificateUrl.size(); i++) {
			String data = uploadCertificateUrl.get(i);
			View lableView = listContainer.inflate(
					R.layout.adapter_circular_imageview_item, null);
			ImageView tv = (ImageView) lableView
					.findViewById(R.id.imageview_id);

			appContext.getImageLoader().displayImage(data, tv);
			// The loop index is stored as the tag so both listeners know which image was touched;
			// each rebuild numbers the tags from 0 again.
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The array is built from the list as it is at tap time, so earlier deletions
					// are reflected in the preview.
					String[] img = new String[uploadCertificateUrl.size()];
					for (int i = 0; i < uploadCertificateUrl.size(); i++) {
						img[i] = uploadCertificateUrl.get(i);
					}
					ImagePreviewActivity.showImagePrivew(context,
							(Integer) v.getTag(), img);
				}
			});

			tv.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Builds a confirm dialog. OK removes this index and rebuilds the strip from
					// this row's remaining images. Returning true consumes the long press, so the click
					// does not also fire.
					final int index = (Integer) v.getTag();
					alertDialog = new AlertDialog(context, "您确定删除该图片");
					alertDialog.setClickListenerOk(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// index is a primitive int, so this removes by position, not by
							// matching an object.
							uploadCertificateUrl.remove(index);
							addImageView1(uploadCertificateUrl, tupian);
							alertDialog.dismiss();
						}
					});
					return true;
				}
			});
			tupian.addView(lableView);
		}

	}

	class ViewHolder {
		private TextView chufangjilu;
		private TextView shijian1;
		private TextView chufangmingxi;
		private LinearLayout tupian;
	}

}
