/*
 * Binds each diagnosis record to a row that shows its description and, when the record has images,
 * how many it has.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.entity.DiagnoseResultListEntity;

import java.util.List;

/**
 * 选择诊断记录：每行显示一条病历的描述和图片数；行号即列表下标
 */
public class SelectDiagnosisRecordAdapter extends BaseAdapter {
	private Context context;
	private List<DiagnoseResultListEntity> list;

	public SelectDiagnosisRecordAdapter(Context context, List<DiagnoseResultListEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			// Reuses the recycled row when one is given. Both texts are rewritten below, so
			// nothing stale carries over.
			convertView = View.inflate(context, R.layout.adapter_select_diagnosis_record, null);
		}
		DiagnoseResultListEntity d = list.get(position);
		((TextView) convertView.findViewById(R.id.desc_tv)).setText(d.getDesc());
		// A null image list counts as zero. With zero images the second text is set to empty
		// rather than left over from a recycled row; with 3 images it reads 图片 3 张.
		int images = d.getImgList() == null ? 0 : d.getImgList().size();
		((TextView) convertView.findViewById(R.id.add_user_desc_tv)).setText(images > 0 ? "图片 " + images + " 张" : "");
		return convertView;
	}
}
