/*
 * Displays one case record passed in the launching Intent as a serializable CaseBookEntity under
 * "c", with its image thumbnails and prescription entries. onCreate runs init, which binds views
 * and reads the extras, then setData, which fills the text views and builds thumbnails through
 * addImageView1 and addImageView2. Each of those two methods appends incoming URLs to its own list
 * field and rebuilds its container from that whole list. Those lists therefore decide what is
 * shown, what the preview opens and what a delete removes. The prescribe button forwards c, id and
 * patientInfo to PatientIssuedPrescriptionActivity and closes this screen.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.adapter.DiagnosisRecordDetailsAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.CaseBookEntity;
import com.elrivia.yy.entity.PrescriptionItemEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.uistview.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisRecordDetailsActivity extends BaseActivity implements View.OnClickListener
{

    private DiagnosisRecordDetailsAdapter adapter;

    private TextView yishengxingming;

    private TextView shijian;

    private TextView neirong;

    private LinearLayout zhenduanjilutupian;

    private LayoutInflater listContainer = null;

    private Button kaichufang;

    private LinearLayout back_wallet_button;

    /**
     * URLs behind the zhenduanjilutupian thumbnails; grows with each addImageView1 call and
     * shrinks when a thumbnail is deleted.
     */
    private List<String> uploadCertificateUrl = new ArrayList<String>();

    /**
     * URLs behind the tupian thumbnails, gathered from every prescription entry in turn.
     */
    private List<String> uploadPhotoUrl = new ArrayList<String>();

    private AppContext appContext;

    private TextView chufangjilu;

    private TextView shijian1;

    private TextView chufangmingxi;

    private LinearLayout tupian;

    private String id;

    private String patientInfo;

    private ListView listview;

    private CaseBookEntity c;

    private ScrollView sv_container;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_record_details);
        init();
        // setData depends on the views and on c, all of which init sets up.
        setData();
    }

    private void setData()
    {
        // If the Intent carried no "c", every view keeps its layout default.
        if (c != null)
        {
            shijian.setText(c.getAddTime());
            neirong.setText(c.getDesc());
            yishengxingming.setText(c.getAddUserDesc());
            List<String> imageList1 = c.getImageList();
            addImageView1(imageList1);
            List<PrescriptionItemEntity> prescrptiopnLists = c.getPrescrptiopnList();
            if (prescrptiopnLists != null)
            {
                if (prescrptiopnLists.size() > 0)
                {
                    // Each pass overwrites the same three text views, so they end up showing the
                    // last entry, while addImageView2 appends, so the thumbnail row collects
                    // images from all entries. The label is built left to right, integer addition
                    // first: for i = 1 it reads "2.处方记录".
                    for (int i = 0; i < prescrptiopnLists.size(); i++)
                    {
                        PrescriptionItemEntity prescriptionItem = prescrptiopnLists.get(i);
                        chufangjilu.setText(i + 1 + ".处方记录");
                        shijian1.setText(prescriptionItem.getAddTime());
                        chufangmingxi.setText(prescriptionItem.getPreDetail());
                        List<String> imageList2 = prescriptionItem.getPrelist();
                        addImageView2(imageList2);
                    }
                }
            }
        }
    }

    private void init()
    {
        appContext = (AppContext) getApplication();
        @SuppressWarnings("static-access")
        LayoutInflater _listContainer = LayoutInflater.from(this);
        this.listContainer = _listContainer;
        back_wallet_button = (LinearLayout) this.findViewById(R.id.back_wallet_button);
        back_wallet_button.setOnClickListener(this);
        kaichufang = (Button) this.findViewById(R.id.kaichufang);
        kaichufang.setOnClickListener(this);
        shijian = (TextView) this.findViewById(R.id.shijian);
        neirong = (TextView) this.findViewById(R.id.neirong);
        yishengxingming = (TextView) this.findViewById(R.id.yishengxingming);
        zhenduanjilutupian = (LinearLayout) this.findViewById(R.id.zhenduanjilutupian);
        sv_container = (ScrollView) this.findViewById(R.id.sv_container);
        // getExtras() must be non-null, so the launching Intent has to carry at least one extra; c
        // may still be null if "c" is absent, which setData tolerates.
        c = (CaseBookEntity) this.getIntent().getExtras().getSerializable("c");
        id = getIntent().getStringExtra("id");
        patientInfo = getIntent().getStringExtra("patientInfo");
        chufangjilu = (TextView) this.findViewById(R.id.chufangjilu);
        shijian1 = (TextView) this.findViewById(R.id.shijian1);
        chufangmingxi = (TextView) this.findViewById(R.id.chufangmingxi);
        tupian = (LinearLayout) this.findViewById(R.id.tupian);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back_wallet_button:
            finish();
            break;
        case R.id.kaichufang:
            // The next screen receives the same c, id and patientInfo this one was given.
            Intent intent = new Intent(DiagnosisRecordDetailsActivity.this, PatientIssuedPrescriptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("c", c);
            intent.putExtras(bundle);
            intent.putExtra("id", id);
            intent.putExtra("patientInfo", patientInfo);
            startActivity(intent);
            // Finishing after the launch means going back from the prescription screen does not
            // return here.
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Measures every adapter row unconstrained and sums the heights, then adds one divider between
     * each pair of rows; for example, 3 rows of 100px with a 2px divider give 300 + 2 × 2 = 304.
     * It does nothing when listView or adapter is null.
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        if (listView == null || adapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    @SuppressLint("InflateParams")
    private void addImageView1(List<String> imageUrl)
    {
        // Passing null only rebuilds from the current list; the delete handler uses this.
        if (imageUrl != null)
        {
            uploadCertificateUrl.addAll(imageUrl);
        }
        // The loop re-adds a view for every stored URL, so the old views are cleared first to
        // avoid duplicates.
        zhenduanjilutupian.removeAllViews();
        for (int i = 0; i < uploadCertificateUrl.size(); i++)
        {
            final String str = uploadCertificateUrl.get(i);
            View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
            ImageView imageView = (ImageView) lableView.findViewById(R.id.imageview_id);
            appContext.getImageLoader().displayImage(str, imageView);
            // The tag holds the row's position for the click and long-click handlers. After a
            // delete the whole row is rebuilt and re-tagged, so the tags keep matching the list
            // indexes.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The array is copied when the thumbnail is clicked, so the preview
                        // reflects deletions made since the row was built.
                        String img[] = new String[uploadCertificateUrl.size()];
                        for (int i = 0; i < uploadCertificateUrl.size(); i++)
                        {
                            img[i] = uploadCertificateUrl.get(i);
                        }
                        ImagePreviewActivity.showImagePrivew(DiagnosisRecordDetailsActivity.this, (Integer) v.getTag(), img);
                    }
                });
            imageView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        final int index = (Integer) v.getTag();
                        alertDialog = new AlertDialog(DiagnosisRecordDetailsActivity.this, "您确定删除改图片");
                        alertDialog.setClickListenerOk(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Removes the URL only from the in-memory list, then rebuilds
                                    // the row from what remains.
                                    uploadCertificateUrl.remove(index);
                                    addImageView1(null);
                                    alertDialog.dismiss();
                                }
                            });
                        // Returning true consumes the long press, so the click listener does not
                        // also open the preview.
                        return true;
                    }
                });
            zhenduanjilutupian.addView(lableView);
        }
    }

    /**
     * Works like addImageView1, but for the tupian container backed by uploadPhotoUrl.
     */
    private void addImageView2(List<String> imageUrl)
    {
        if (imageUrl != null)
        {
            uploadPhotoUrl.addAll(imageUrl);
        }
        // Cleared before the loop so that thumbnails accumulated from earlier prescription entries
        // are not added twice.
        tupian.removeAllViews();
        for (int i = 0; i < uploadPhotoUrl.size(); i++)
        {
            final String str = uploadPhotoUrl.get(i);
            View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
            ImageView imageView = (ImageView) lableView.findViewById(R.id.imageview_id);
            appContext.getImageLoader().displayImage(str, imageView);
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String img[] = new String[uploadPhotoUrl.size()];
                        for (int i = 0; i < uploadPhotoUrl.size(); i++)
                        {
                            img[i] = uploadPhotoUrl.get(i);
                        }
                        ImagePreviewActivity.showImagePrivew(DiagnosisRecordDetailsActivity.this, (Integer) v.getTag(), img);
                    }
                });
            imageView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        final int index = (Integer) v.getTag();
                        alertDialog = new AlertDialog(DiagnosisRecordDetailsActivity.this, "您确定删除改图片");
                        alertDialog.setClickListenerOk(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Deleting from uploadPhotoUrl and passing null rebuilds the
                                    // tupian row without adding anything new.
                                    uploadPhotoUrl.remove(index);
                                    addImageView2(null);
                                    alertDialog.dismiss();
                                }
                            });
                        return true;
                    }
                });
            tupian.addView(lableView);
        }
    }
}
