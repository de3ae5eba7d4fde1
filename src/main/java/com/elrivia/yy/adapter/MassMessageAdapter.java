/*
 * Binds each mass message to a row showing its recipient count, recipient list, text, date, up to
 * five image thumbnails and a button that sends another message to the same recipients. At most
 * ten messages are shown. The image strip comes from one comma-separated URL string per message.
 * Each rebind sets visibility first, then loads images through the application's image loader.
 * Clicking a thumbnail opens a preview at that image's index. The resend button starts
 * AppendMessageActivity through the hosting MassMessageActivity.
 */
package com.elrivia.yy.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.AppendMessageActivity;
import com.elrivia.yy.activity.MassMessageActivity;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.bean.Msg;
import com.elrivia.yy.uistview.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class MassMessageAdapter extends BaseAdapter {
    private Context context;
    private AppContext appContext;
    /**
     * Replaced as a whole by the constructor and notifyData, so it may become null; getCount
     * treats null the same as an empty list.
     */
    private List<Msg> list=new ArrayList<>();

    public MassMessageAdapter(Context context, AppContext appContext, List<Msg> list) {
        this.appContext = appContext;
        this.context = context;
        this.list=list;
    }

    public void notifyData(List<Msg> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the row count at ten, so with 14 messages only positions 0 to 9 are ever passed to
        // getView and getItem.
        int count = 0;
        if (list != null && !list.isEmpty()) {
            count = list.size() <= 10 ? list.size() : 10;
        }
        return count;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MassMessageAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_mass_message, null);
            holder = new MassMessageAdapter.ViewHolder();

            holder.renshu = (TextView) convertView.findViewById(R.id.renshu);
            holder.mingzi = (TextView) convertView.findViewById(R.id.mingzi);
            holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
            holder.zaifayitiao = (Button) convertView.findViewById(R.id.zaifayitiao);
            holder.mass_msg_date = (TextView) convertView.findViewById(R.id.mass_msg_date);

            holder.h_scrollView = (HorizontalScrollView) convertView.findViewById(R.id.h_scrollView);
            holder.group_img01 = (ImageView) convertView.findViewById(R.id.group_img01);
            holder.group_img02 = (ImageView) convertView.findViewById(R.id.group_img02);
            holder.group_img03 = (ImageView) convertView.findViewById(R.id.group_img03);
            holder.group_img04 = (ImageView) convertView.findViewById(R.id.group_img04);
            holder.group_img05 = (ImageView) convertView.findViewById(R.id.group_img05);

            convertView.setTag(holder);
        } else {
            holder = (MassMessageAdapter.ViewHolder) convertView.getTag();
        }
        Msg msg = list.get(position);
        // Recipient count is the number of comma-separated names, e.g. "a,b,c" gives 3;
        // String.split drops trailing empty strings, so "a,b," also gives 3.
        int num = list.get(position).getToUser().split(",").length;
        holder.renshu.setText(num + "");
        holder.mingzi.setText(msg.getToUser());
        holder.text_content.setText(msg.getContent());
        holder.mass_msg_date.setText(msg.getDate());

        String img_url = msg.getMass_msg_img_url().trim();
        Log.e("test", img_url);
        // The array is captured by the click listeners below, and every bind installs new
        // listeners, so a recycled row previews the URLs of the message it currently shows.
        final String[] group_url = img_url.split(",");

        Log.e("test", group_url.toString());

        // Each thumbnail passes its own index, 0 to 4, together with the whole URL array, so the
        // preview opens on the tapped image and can page through the rest.
        holder.group_img01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.showImagePrivew(context,0,group_url);
            }
        });
        holder.group_img02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.showImagePrivew(context,1,group_url);
            }
        });
        holder.group_img03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.showImagePrivew(context,2,group_url);
            }
        });
        holder.group_img04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.showImagePrivew(context,3,group_url);
            }
        });
        holder.group_img05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.showImagePrivew(context,4,group_url);
            }
        });

        // The URL count decides how many thumbnails stay visible, e.g. "u1,u2,u3" gives three
        // visible images with the fourth and fifth gone; every branch sets all five so values left
        // by a recycled row are overwritten. Length 0 only arises when the string holds nothing
        // but commas, because split discards trailing empty strings.
        if (group_url.length==0){
            holder.h_scrollView.setVisibility(View.GONE);
        }else if (group_url.length==1){
            // Splitting an empty string yields one empty element, so a message without images
            // lands here and the whole strip is hidden.
            if (!group_url[0].equals("") && group_url[0] != null) {
                holder.h_scrollView.setVisibility(View.VISIBLE);
                holder.group_img01.setVisibility(View.VISIBLE);
            }else {
                holder.h_scrollView.setVisibility(View.GONE);
                holder.group_img01.setVisibility(View.GONE);
            }
            holder.group_img02.setVisibility(View.GONE);
            holder.group_img03.setVisibility(View.GONE);
            holder.group_img04.setVisibility(View.GONE);
            holder.group_img05.setVisibility(View.GONE);
        }else if (group_url.length==2){
            holder.h_scrollView.setVisibility(View.VISIBLE);
            holder.group_img01.setVisibility(View.VISIBLE);
            holder.group_img02.setVisibility(View.VISIBLE);
            holder.group_img03.setVisibility(View.GONE);
            holder.group_img04.setVisibility(View.GONE);
            holder.group_img05.setVisibility(View.GONE);
        }else if (group_url.length==3){
            holder.h_scrollView.setVisibility(View.VISIBLE);
            holder.group_img01.setVisibility(View.VISIBLE);
            holder.group_img02.setVisibility(View.VISIBLE);
            holder.group_img03.setVisibility(View.VISIBLE);
            holder.group_img04.setVisibility(View.GONE);
            holder.group_img05.setVisibility(View.GONE);
        }else if (group_url.length==4){
            holder.h_scrollView.setVisibility(View.VISIBLE);
            holder.group_img01.setVisibility(View.VISIBLE);
            holder.group_img02.setVisibility(View.VISIBLE);
            holder.group_img03.setVisibility(View.VISIBLE);
            holder.group_img04.setVisibility(View.VISIBLE);
            holder.group_img05.setVisibility(View.GONE);
        }else if (group_url.length==5){
            holder.h_scrollView.setVisibility(View.VISIBLE);
            holder.group_img01.setVisibility(View.VISIBLE);
            holder.group_img02.setVisibility(View.VISIBLE);
            holder.group_img03.setVisibility(View.VISIBLE);
            holder.group_img04.setVisibility(View.VISIBLE);
            holder.group_img05.setVisibility(View.VISIBLE);
        }

        // The message's recipients go out as "mass_msg_to_users" and its getType value as
        // "mass_msg_uid". The cast requires the adapter's context to be a MassMessageActivity,
        // otherwise the click throws ClassCastException; the result returns to that activity with
        // request code 0.
        holder.zaifayitiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppendMessageActivity.class);
                intent.putExtra("mass_msg_to_users", list.get(position).getToUser());
                intent.putExtra("mass_msg_uid", list.get(position).getType());
                ((MassMessageActivity) context).startActivityForResult(intent, 0);
            }
        });

        // Loads URL i into thumbnail i+1, matching the count handled by the visibility chain
        // above, so a shown thumbnail always receives a fresh image instead of the recycled row's
        // old one.
        if (group_url.length==1){
            appContext.getImageLoader().displayImage(group_url[0],holder.group_img01);
        }else if (group_url.length==2){
            appContext.getImageLoader().displayImage(group_url[0],holder.group_img01);
            appContext.getImageLoader().displayImage(group_url[1],holder.group_img02);
        }else if (group_url.length==3){
            appContext.getImageLoader().displayImage(group_url[0],holder.group_img01);
            appContext.getImageLoader().displayImage(group_url[1],holder.group_img02);
            appContext.getImageLoader().displayImage(group_url[2],holder.group_img03);
        }else if (group_url.length==4){
            appContext.getImageLoader().displayImage(group_url[0],holder.group_img01);
            appContext.getImageLoader().displayImage(group_url[1],holder.group_img02);
            appContext.getImageLoader().displayImage(group_url[2],holder.group_img03);
            appContext.getImageLoader().displayImage(group_url[3],holder.group_img04);
        }else if (group_url.length==5){
            appContext.getImageLoader().displayImage(group_url[0],holder.group_img01);
            appContext.getImageLoader().displayImage(group_url[1],holder.group_img02);
            appContext.getImageLoader().displayImage(group_url[2],holder.group_img03);
            appContext.getImageLoader().displayImage(group_url[3],holder.group_img04);
            appContext.getImageLoader().displayImage(group_url[4],holder.group_img05);
        }

        return convertView;
    }

    /**
     * Holds the row's views, stored as the row tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView renshu;
        TextView mingzi;
        TextView text_content;
        Button zaifayitiao;
        TextView mass_msg_date;

        HorizontalScrollView h_scrollView;
        ImageView group_img01;
        ImageView group_img02;
        ImageView group_img03;
        ImageView group_img04;
        ImageView group_img05;
    }
}
