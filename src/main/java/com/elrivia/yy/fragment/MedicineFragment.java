/*
 * Shows a searchable, letter-indexed list of medicines and opens a details screen for the one
 * chosen. initData loads the full list on a worker thread, from MedicineDao first and from the
 * network through AppContext when the store is empty, then posts runnableChangeMsg to fill
 * mMedicineAdapter on the main thread. Each edit of the search field queries MedicineDao again and
 * swaps between the full-list layout and the search-result layout. The two ListViews keep separate
 * adapters and separate backing lists, medicineLists and searchLists, which their click handlers
 * index.
 */
package com.elrivia.yy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.yy.R;
import com.elrivia.yy.activity.MedicineDetailsActivity;
import com.elrivia.yy.activity.MyQrCodeActivity;
import com.elrivia.yy.adapter.MedicineItemAdapter;
import com.elrivia.yy.app.AppContext;
import com.elrivia.yy.db.MedicineDao;
import com.elrivia.yy.entity.MedicineInfoEntity;
import com.elrivia.yy.entity.MedicineListEntity;
import com.elrivia.yy.view.ClearEditText;
import com.elrivia.yy.view.MyLetterSortView;
import com.elrivia.yy.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品搜索 Fragment
 * 
 */
public class MedicineFragment extends Fragment implements View.OnClickListener {

    private View mBaseView;
    private Context mContext;
    private LinearLayout code_wdzs_button;
    private TitleBarView mTitleBarView;
    private TextView tv_mid_letter;
    private ListView mMedicineListView;
    private ListView mSearchListView;
    private AppContext appContext;
    private MedicineListEntity medicineData;
    private MedicineDao medicineDao;
    private ClearEditText mClearEditText;
    private MedicineItemAdapter mMedicineAdapter;
    private MedicineItemAdapter mSearchAdapter;
    /**
     * Backing list of the full view; initData replaces it on a worker thread, and
     * runnableChangeMsg passes it to the adapter.
     */
    private List<MedicineInfoEntity> medicineLists = new ArrayList<MedicineInfoEntity>();
    /**
     * Latest search result, replaced on every text change and indexed by the search list's clicks.
     */
    private List<MedicineInfoEntity> searchLists = new ArrayList<MedicineInfoEntity>();
    private View mMedicinelayout;
    private FrameLayout mSearchlayout;
    private InputMethodManager inputMethodManager;
    /**
     * Created with the fragment, so posted runnables run on that thread's looper, which lets the
     * worker thread hand its result to the UI.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted by initData once loading ends, including when both sources yield nothing.
     */
    private Runnable runnableChangeMsg = new Runnable() {
        @Override
        public void run() {
            mMedicineAdapter.setList(medicineLists);
        }
    };
    private MyLetterSortView right_letter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAO and AppContext must exist before findView and initData use them.
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_medicine, null);
        appContext = (AppContext) mContext.getApplicationContext();
        medicineDao = new MedicineDao(mContext);
        findView();
        initData();
        return mBaseView;
    }

    /**
     * Prefers the local store; the network list is used only when the store has no rows.
     */
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    medicineLists = medicineDao.searchAllMedicine("");
                    if (medicineLists == null || medicineLists.isEmpty()) {
                        medicineData = appContext.getMedicineInfo();
                        // The network list is accepted only when the response is present, its code
                        // equals "0000" and its list is not empty; otherwise medicineLists keeps
                        // the store's result.
                        if (medicineData != null && "0000".equals(medicineData.getCode())
                                && !medicineData.getList().isEmpty()) {
                            medicineLists = medicineData.getList();
                        }
                    }
                    // Posted only when the load completes; an exception skips it and leaves the
                    // full list empty.
                    mHandler.post(runnableChangeMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void findView() {
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
        // Shows only the second title element and hides the rest.
        mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.medicine);
        code_wdzs_button = (LinearLayout) mBaseView.findViewById(R.id.title_message_button);
        code_wdzs_button.setOnClickListener(this);
        mClearEditText = (ClearEditText) mBaseView.findViewById(R.id.et_medicine_search);
        mMedicinelayout = mBaseView.findViewById(R.id.medicine_layout);
        mSearchlayout = (FrameLayout) mBaseView.findViewById(R.id.search_layout);
        right_letter = (MyLetterSortView) mBaseView.findViewById(R.id.right_letter);
        tv_mid_letter = (TextView) mBaseView.findViewById(R.id.tv_mid_letter);
        // The side letter bar shows the touched letter in tv_mid_letter.
        right_letter.setTextView(tv_mid_letter);

        mMedicineListView = (ListView) mBaseView.findViewById(R.id.medicine_lv);
        mSearchListView = (ListView) mBaseView.findViewById(R.id.search_list);
        // The search results stay hidden until a non-empty key finds a match.
        mSearchlayout.setVisibility(View.GONE);

        mMedicineAdapter = new MedicineItemAdapter(mContext);
        mMedicineListView.setAdapter(mMedicineAdapter);
        mSearchAdapter = new MedicineItemAdapter(mContext);
        mSearchListView.setAdapter(mSearchAdapter);

        right_letter.setOnTouchingLetterChangedListener(new MyLetterSortView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first item of the touched letter's section; -1 means there is none,
                // and the list does not move.
                int position = mMedicineAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mMedicineListView.setSelection(position);
                }
            }
        });

        // 药品明细
        mMedicineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MedicineDetailsActivity.class);
                if (medicineLists != null && !medicineLists.isEmpty()) {
                    // The position indexes medicineLists; search results are kept in searchLists.
                    intent.putExtra("detailId", medicineLists.get(position).getDetailId());
                    startActivity(intent);
                }
            }
        });
        // 关闭软键盘
        mMedicineListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on touches to the list; returning false still lets the list
                // scroll and take clicks.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getActivity().getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        // 搜索item
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MedicineDetailsActivity.class);
                if (searchLists != null && !searchLists.isEmpty()) {
                    intent.putExtra("detailId", searchLists.get(position).getDetailId());
                    // The second name is passed trimmed, and only when it has text.
                    if (!TextUtils.isEmpty(searchLists.get(position).getSecondName())) {
                        intent.putExtra("SecondName", searchLists.get(position).getSecondName().trim());
                    }
                    startActivity(intent);
                }
            }
        });
        // 搜索功能
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches again on every character typed or deleted, so clearing the field brings
                // back the full list.
                getSearchData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Queries MedicineDao directly, so search covers stored rows only, not a list fetched from the
     * network.
     */
    private void getSearchData(String key) {
        mSearchListView.setTextFilterEnabled(true);
        searchLists = medicineDao.searchAllMedicine(key);
        // Example: key "a" with three matches shows the search layout with those three; an empty
        // key, or a key with no match, shows the full list again.
        if (searchLists.size() >= 1 && !TextUtils.isEmpty(key)) {
            mMedicinelayout.setVisibility(View.INVISIBLE);
            mSearchlayout.setVisibility(View.VISIBLE);
            mSearchAdapter.setList(searchLists);

        } else {
            mMedicinelayout.setVisibility(View.VISIBLE);
            mSearchlayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        Intent i;
        switch (v.getId()) {
        case R.id.title_message_button:
            i = new Intent(mContext, MyQrCodeActivity.class);
            startActivity(i);
            break;
        default:
            break;
        }
    }

    /**
     * 释放操作
     */
    @Override
    public void onDestroy() {
        // Removes the pending list update and any other queued work, so a load that ends after
        // destruction does not touch the adapter.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(runnableChangeMsg);
            if (null != mHandler) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }
}
