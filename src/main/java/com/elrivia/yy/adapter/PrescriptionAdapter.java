/*
 * Renders prescription detail entries as rows showing a title, a count, the usage, a remark and a
 * comma-joined list of drugs with their doses. The int type fixed at construction switches the
 * formatting: type 1 titles each row with the entity name and picks a unit from the drug name,
 * while type 2 titles rows by position and takes each drug's unit from its own data. setList swaps
 * the backing list and asks the attached view to redraw, and a null list is shown as empty. Rows
 * reuse inflated views through a ViewHolder kept as the view tag.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.MedicineDetailList;
import com.elrivia.yy.entity.PrescriptionDetailEntity;

import java.util.List;

public class PrescriptionAdapter extends BaseAdapter {
	private List<PrescriptionDetailEntity> list;
	private Context context;
	private LayoutInflater listContainer;
	private int count = 0;
	/**
	 * Formatting mode read on every bind; a value other than 1 or 2 leaves the title and count
	 * untouched and appends no drugs, so the content shows empty.
	 */
	private int type;

	public PrescriptionAdapter(Context context,
			List<PrescriptionDetailEntity> list, int type) {
		this.context = context;
		this.list = list;
		listContainer = LayoutInflater.from(context);
		this.type = type;
	}

	public void setList(List<PrescriptionDetailEntity> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a position while the list
		// is null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.prescription_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.prescription_title = (TextView) convertView
					.findViewById(R.id.prescription_title);
			viewHolder.prescription_num = (TextView) convertView
					.findViewById(R.id.prescription_num);
			viewHolder.use_way = (TextView) convertView
					.findViewById(R.id.use_way);
			viewHolder.prescription_content = (TextView) convertView
					.findViewById(R.id.prescription_content);
			viewHolder.prescription_remark_content = (TextView) convertView
					.findViewById(R.id.prescription_remark_content);
			viewHolder.prescription_ll = (LinearLayout) convertView
					.findViewById(R.id.prescription_ll);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PrescriptionDetailEntity c = list.get(position);

		if (type == 1) {
			viewHolder.prescription_num.setText("");
			viewHolder.prescription_title.setText(c.getName());

		} else if (type == 2) {
			// In mode 2 the count is the drug number followed by a unit suffix, and only positions
			// 0 to 2 receive a fixed ordinal title.
			viewHolder.prescription_num.setText(c.getDrugNum() + "付");
			if (position == 0) {
				viewHolder.prescription_title.setText("用药一");
			} else if (position == 1) {
				viewHolder.prescription_title.setText("用药二");
			} else if (position == 2) {
				viewHolder.prescription_title.setText("用药三");
			}
		}
		viewHolder.use_way.setText(c.getMode()); // 用法
		viewHolder.prescription_remark_content.setText(c.getMark()); // 备注内容
		List<MedicineDetailList> medicine_list = c.getDrugDetailList();
		StringBuffer sb = new StringBuffer();
		if (medicine_list != null) {
			for (int i = 0; i < medicine_list.size(); i++) {
				// In mode 1 the unit depends on the drug name: the two names checked here are
				// counted in pieces, every other drug in grams. equalsIgnoreCase is called on
				// getDrugName, so each name must be non-null.
				if (type == 1) {
					if (medicine_list.get(i).getDrugName()
							.equalsIgnoreCase("蜈蚣")
							|| medicine_list.get(i).getDrugName()
									.equalsIgnoreCase("天龙")) { // 有些药是几条,不是几克.
						sb.append(medicine_list.get(i).getDrugName()
								+ medicine_list.get(i).getDose() + "条,");
					} else {
						sb.append(medicine_list.get(i).getDrugName()
								+ medicine_list.get(i).getDose() + "克,");
					}

				} else if (type == 2) {
					// Mode 2 takes the unit from each drug's own getUnit value instead of choosing
					// it by name.
					sb.append(medicine_list.get(i).getDrugName()
							+ medicine_list.get(i).getDose()
							+ medicine_list.get(i).getUnit() + ",");
				}
			}
		}
		// Each entry is name, dose, unit and a comma, so the last character is always a trailing
		// comma and is cut: two entries build "n1 d1 u1, n2 d2 u2," and display without the final
		// comma. With no drugs or a null drug list the content is set to empty, so a recycled row
		// shows no stale text.
		String content = sb.toString();
		if (content != null && !"".equals(content) && !TextUtils.isEmpty(content)) {
			viewHolder.prescription_content.setText(content.substring(0,
					content.length() - 1));
		} else {
			viewHolder.prescription_content.setText("");
		}

		return convertView;
	}

	/**
	 * Holds the row's child views; as an inner class each instance also keeps a reference to the
	 * adapter.
	 */
	class ViewHolder {
		private TextView prescription_title;
		private TextView prescription_num;
		private TextView use_way;
		private TextView prescription_content;
		private TextView prescription_remark_content;
		private ImageView up_arrow;
		private LinearLayout prescription_ll;

	}
}
