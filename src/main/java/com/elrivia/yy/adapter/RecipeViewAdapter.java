/*
 * Binds a list of PrescriptionItemEntity records, each row showing the time it was added and its
 * detail text, with an arrow image that opens RecipeInfoActivity for that entry. The list passed
 * to the constructor is kept by reference and read directly by getCount and getItem, so it must be
 * non-null. Row views are recycled with their child views cached in a ViewHolder tag. The context
 * must be an Activity, because the arrow click casts it to start an activity for a result.
 */
package com.elrivia.yy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.RecipeInfoActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.PrescriptionItemEntity;

import java.util.ArrayList;
import java.util.List;

public class RecipeViewAdapter extends BaseAdapter {

    private LayoutInflater listContainer;
    private List<PrescriptionItemEntity> prescriptionItem = new ArrayList<PrescriptionItemEntity>();
    private Context context;
    private AppContext appContext;

    public RecipeViewAdapter(Context context, AppContext appContext, List<PrescriptionItemEntity> prescriptionItemEntities) {
        this.context = context;
        this.appContext = appContext;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.prescriptionItem = prescriptionItemEntities;
    }

    @Override
    public int getCount() {
        return prescriptionItem.size();
    }

    @Override
    public Object getItem(int position) {
        return prescriptionItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes order or length.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.adapter_recipe_view_item, null);
            viewHolder = new ViewHolder();

            viewHolder.recipe_view_ckcf_date = (TextView) convertView.findViewById(R.id.recipe_view_ckcf_date);
            viewHolder.recipe_view_ckcf_remark = (TextView) convertView.findViewById(R.id.recipe_view_ckcf_remark);
            viewHolder.recipe_view_ckcf_next = (ImageView) convertView.findViewById(R.id.recipe_view_ckcf_next);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the click listener below refers to this position's entity.
        final PrescriptionItemEntity entity = prescriptionItem.get(position);
        viewHolder.recipe_view_ckcf_date.setText(entity.getAddTime());
        viewHolder.recipe_view_ckcf_remark.setText(entity.getPreDetail());

        // Reassigned on each bind so a recycled row opens the entry it now shows, not the one it
        // was built for.
        viewHolder.recipe_view_ckcf_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, RecipeInfoActivity.class);

                // putExtra accepts the entity only because its type is Serializable or Parcelable;
                // request code 0 is what the hosting activity later receives in onActivityResult.
                intent.putExtra("prescriptionItemEntity",entity);
                ((Activity) context).startActivityForResult(intent, 0);

            }
        });

        return convertView;

    }


    /**
     * Caches the row's three child views so findViewById runs only when the row is first inflated.
     */
    public static class ViewHolder {
        TextView recipe_view_ckcf_date;//日期
        TextView recipe_view_ckcf_remark;//备注
        ImageView recipe_view_ckcf_next;
    }

}
