/*
 * Backs an auto-complete box for medicine names. setList supplies the medicines and picks which
 * spelling field to search. getFilter returns one ArrayFilter that matches each typed text against
 * a snapshot of the full list and publishes the matches as the list on show, which getNewLists
 * hands back. The snapshot is taken the first time the filter runs after setList, so searching a
 * different full list needs another setList call.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.MedicineInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteTextItemAdapter extends BaseAdapter implements ListAdapter, Filterable {
	private Context context;

	/**
	 * The medicines currently shown by this adapter.
	 */
	private List<MedicineInfoEntity> lists;

	/**
	 * Created the first time getFilter is called and then reused for every filter request.
	 */
	private ArrayFilter mFilter;

	/**
	 * Copy of the full medicine list, taken on the first filtering pass after each setList.
	 */
	private ArrayList<MedicineInfoEntity> mUnfilteredData = new ArrayList<MedicineInfoEntity>();

	/**
	 * Lock held while reading the unfiltered data for an empty filter.
	 */
	private final Object mLock = new Object();
	/**
	 * Points at the same list as lists after each publishResults, and stays empty until the first
	 * filter result arrives.
	 */
	private List<MedicineInfoEntity> newLists = new ArrayList<MedicineInfoEntity>();

	public AutoCompleteTextItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Picks the spelling field the filter searches: drugPx when true, spell when false.
	 */
	boolean isHeNan = false;
	public void setList(List<MedicineInfoEntity> lists, boolean isHeNan) {
		this.lists = lists;
		this.isHeNan = isHeNan;
		// Clearing the snapshot makes the next performFiltering copy the new list instead of
		// matching against the old one.
		mUnfilteredData = new ArrayList<MedicineInfoEntity>();
		notifyDataSetChanged();
	}

	public List<MedicineInfoEntity> getNewLists() {
		return newLists;
	}

	@Override
	public int getCount() {
		// lists is null until setList is first called, so the box shows no rows until then.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.auto_complete_text_item, null);
			viewHolder = new ViewHolder();
			viewHolder.auto_title = (TextView) convertView.findViewById(R.id.auto_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (lists != null && !lists.isEmpty()) {
			MedicineInfoEntity medicineInfo = lists.get(position);
			if (medicineInfo != null) {
				String secondName = medicineInfo.getSecondName();
				// A second name is added in parentheses, so drug name "A" with second name "B"
				// shows as "A(B)". An empty or null second name shows only the drug name.
				if(!TextUtils.isEmpty(secondName)){
					viewHolder.auto_title.setText(medicineInfo.getDrugName()+"("+medicineInfo.getSecondName()+")");
				}else{
					viewHolder.auto_title.setText(medicineInfo.getDrugName());
				}
			}
		}
		return convertView;
	}
	static class ViewHolder {
		TextView auto_title;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * <p>
	 * Keeps the items whose drug name, or pinyin spelling (drugPx when
	 * isHeNan, otherwise spell), contains the typed text. An empty text
	 * restores the full list.
	 * </p>
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The list on show is copied only while the snapshot is empty, which is the first run
			// after setList. Later runs keep matching that copy even though lists then holds
			// filtered results.
			if (mUnfilteredData.isEmpty() && lists != null) {
				mUnfilteredData = new ArrayList<MedicineInfoEntity>(lists);
			}

			// Empty or null text publishes the whole snapshot, which brings back the full list.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<MedicineInfoEntity> list = mUnfilteredData;
					results.values = list;
					results.count = list.size();
				}
			} else {
				// The text is used as typed with indexOf, so a match is a case-sensitive substring
				// anywhere in the field. For example, "ab" matches "xaby" but not "xAby".
				String prefixString = prefix.toString();

				ArrayList<MedicineInfoEntity> unfilteredValues = mUnfilteredData;
				int count = unfilteredValues.size();

				ArrayList<MedicineInfoEntity> newValues = new ArrayList<MedicineInfoEntity>(count);

				for (int i = 0; i < count; i++) {
					final MedicineInfoEntity pc = unfilteredValues.get(i);
					if(pc != null){
						// The drug name is tested first and the spelling field only when the name
						// fails, so each medicine is added to newValues at most once.
						if(isHeNan){
							if(pc.getDrugName() != null && pc.getDrugName().indexOf(prefixString) !=-1){
								newValues.add(pc);
							}else if (pc.getDrugPx() !=null && pc.getDrugPx().indexOf(prefixString) !=-1) {
								newValues.add(pc);
							}
						}else{
							if(pc.getDrugName() != null && pc.getDrugName().indexOf(prefixString) !=-1){
								newValues.add(pc);
							}else if (pc.getSpell() !=null && pc.getSpell().indexOf(prefixString) !=-1 ) {
								newValues.add(pc);
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Both lists and newLists now point at the filtered results, so getCount, getView and
			// getNewLists all see the same matches.
			lists = (List<MedicineInfoEntity>) results.values;
			newLists = lists;
			// Zero matches signal that the data set is invalid; any match signals a normal change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
