/*
 * Shows a list of medicines with a letter header above the first medicine of each initial letter.
 * Sections are the character codes of each item's uppercased first letter, and getView compares an
 * item's section with the first position of that section to decide whether to show the header. The
 * list is supplied after construction through setList.
 */
package com.elrivia.yy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.MedicineInfoEntity;

import java.util.List;

public class MedicineItemAdapter extends BaseAdapter implements
		SectionIndexer {

	private List<MedicineInfoEntity> lists;
	private Context context;

	public MedicineItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list is allowed and yields zero rows through getCount.
	 */
	public void setList(List<MedicineInfoEntity> lists) {
		this.lists = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_medicine_item, null);
			viewHolder = new ViewHolder();
			viewHolder.group_title = (TextView) convertView
					.findViewById(R.id.group_title);
			viewHolder.column_title = (TextView) convertView
					.findViewById(R.id.column_title);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		MedicineInfoEntity medicineInfo = lists.get(position);
		// Name and second name combine with full-width parentheses, e.g. "A" and " B " give
		// "A（B）"; the second name is trimmed first.
		if(!TextUtils.isEmpty(medicineInfo.getDrugName())){
			if(!TextUtils.isEmpty(medicineInfo.getSecondName())){
				String secondName = medicineInfo.getSecondName().trim();
				viewHolder.column_title.setText(medicineInfo.getDrugName()+"（"+secondName+"）");
			}else{
				viewHolder.column_title.setText(medicineInfo.getDrugName());
			}
		}
		// For first letters "a","A","b" the sections are 65, 65, 66, so headers appear at
		// positions 0 and 2. A header shows only above the first matching item, so items sharing a
		// letter sit under one header only when they are adjacent.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section))
		{
			viewHolder.group_title.setVisibility(View.VISIBLE);
			viewHolder.group_title.setText(medicineInfo.getFristLeter().toUpperCase());
		}
		else
		{
			viewHolder.group_title.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView group_title;
		TextView column_title;
	}

	@Override
	public int getSectionForPosition(int position) {
		// getFristLeter must be non-empty, since charAt(0) on an empty string throws
		// StringIndexOutOfBoundsException.
		return lists.get(position).getFristLeter().toUpperCase().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top, so the first item with that initial wins; -1 means no item has
		// that letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = lists.get(i).getFristLeter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
