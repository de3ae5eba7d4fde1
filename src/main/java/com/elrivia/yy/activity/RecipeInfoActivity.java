/*
 * Displays a single prescription that the caller passed in, showing its date, its detail text and
 * one image for each URL, and lets the user delete it. Deleting asks for confirmation in a dialog,
 * then calls the server on a worker thread. The handler receives the result on the main thread
 * and, on success, sets result code 1 and closes the screen. init() must run before view(),
 * because view() uses the widgets and inflater that init() sets up.
 */
package com.elrivia.yy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.yy.R;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.entity.MessagesEntity;
import com.elrivia.yy.entity.PrescriptionItemEntity;
import com.elrivia.yy.ui.AlertDialog;
import com.elrivia.yy.ui.LoadingDialog;

public class RecipeInfoActivity extends BaseActivity implements View.OnClickListener {

    private AppContext appContext;

    private PrescriptionItemEntity prescriptionItemEntity;

    private LinearLayout back_cfxq_button;
    private LinearLayout back_ckcf_addhz_button;

    private LoadingDialog loading;

    private AlertDialog alertDialog = null;

    private LayoutInflater listContainer = null; // 视图容器

    private TextView recipe_info_date;
    private TextView recipe_info_mark;
    private LinearLayout recipe_info_lableList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_info);
        init();
        view();
    }

    private void init() {
        appContext = (AppContext) getApplication();
        loading = new LoadingDialog(this);
        loading.setLoadText("努力加载中...");
        loading.setCanceledOnTouchOutside(false);

        // The starting intent must carry extras; the entity inside them may still be missing, in
        // which case view() shows nothing.
        prescriptionItemEntity = (PrescriptionItemEntity) getIntent().getExtras().getSerializable(
                "prescriptionItemEntity");
        listContainer = LayoutInflater.from(this);
        back_cfxq_button = (LinearLayout) findViewById(R.id.back_cfxq_button);
        back_ckcf_addhz_button = (LinearLayout) findViewById(R.id.back_ckcf_addhz_button);
        recipe_info_date = (TextView) findViewById(R.id.recipe_info_date);
        recipe_info_mark = (TextView) findViewById(R.id.recipe_info_mark);
        recipe_info_lableList = (LinearLayout) findViewById(R.id.recipe_info_lableList);
        back_cfxq_button.setOnClickListener(this);
        back_ckcf_addhz_button.setOnClickListener(this);
    }

    private void view() {
        if (prescriptionItemEntity != null) {
            // Existing image views are cleared first, so calling this again does not duplicate the
            // images.
            recipe_info_lableList.removeAllViews();
            recipe_info_date.setText(prescriptionItemEntity.getAddTime());
            recipe_info_mark.setText(prescriptionItemEntity.getPreDetail());
            if (prescriptionItemEntity.getPrelist() != null) {
                // One circular image item is inflated per URL and filled by the app's image
                // loader; a null list adds no images.
                for (String url : prescriptionItemEntity.getPrelist()) {
                    View lableView = listContainer.inflate(R.layout.adapter_circular_imageview_item, null);
                    appContext.getImageLoader().displayImage(url, (ImageView) lableView.findViewById(R.id.imageview_id));
                    recipe_info_lableList.addView(lableView);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading.dismiss();
            // An exception leaves obj null, so every failed request ends in the network-error
            // branch below.
            MessagesEntity me = (MessagesEntity) msg.obj;
            if (me != null) {
                switch (msg.what) {
                    case 1:// 删除结果
                        if ("0000".equals(me.getCode())) {
                            // Result code 1 tells the caller the prescription was deleted.
                            RecipeInfoActivity.this.setResult(1);
                            Toast.makeText(RecipeInfoActivity.this, "删除成功", Toast.LENGTH_LONG)
                                    .show();
                            finish();
                        } else {
                            Toast.makeText(RecipeInfoActivity.this,
                                    me.getCode() + me.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                        break;

                    // Reached only for a non-null result whose what is not 1.
                    default:
                        Toast.makeText(RecipeInfoActivity.this, "系统异常！请稍候再试！",
                                Toast.LENGTH_LONG).show();
                        break;
                }
            } else {
                Toast.makeText(RecipeInfoActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Shows the loading dialog and deletes by the entity's prescription id on a worker thread; the
     * handler dismisses the dialog whatever the outcome.
     */
    private void deletePrescription() {
        loading.show();
        new Thread() {
            public void run() {
                Message message = new Message();
                try {
                    message.obj = appContext.deletePrescription(RecipeInfoActivity.this,
                            prescriptionItemEntity.getPrescriptionId());
                    message.what = 1;
                } catch (Exception e) {
                    // With what = -1 and no obj, the handler shows the network-error toast.
                    message.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(message);

            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == back_cfxq_button.getId()) {
            finish();// 返回
        } else if (v.getId() == back_ckcf_addhz_button.getId()) {// 删除处方
            // Tapping delete builds a confirmation dialog from a string resource; the delete only
            // begins when its OK button is pressed.
            alertDialog = new AlertDialog(this, getResources().getString(
                    R.string.string_cfxq_alert_sf));
            // The OK button starts the background delete and then closes the confirmation dialog;
            // the loading dialog covers the wait.
            alertDialog.setClickListenerOk(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deletePrescription();
                    alertDialog.dismiss();
                }

            });

        }
    }

}
