/*
 * A dialog that shows up to five category levels side by side, each in its own list, so the user
 * can drill down from top-level categories to the one they want. Picking an item posts a child
 * query to the proc handler, and procHandlerCallback sorts the result and hands it to the UI
 * handler with the target level in arg1. uiHandlerCallback then fills that level and empties every
 * deeper one. On confirm, the selected items across all levels become a slash path that is
 * reported with the deepest selected id. initView must run before setDefaultValues, because
 * setDefaultValues wires up the recycler views that initView collects.
 */
package com.dornemex.youshang.android.sale.ui.category;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.billing.adapter.CategoryAdapter2;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.common.util.DensityUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaleSelectCategoryFragmentDialog extends BaseDialogFragment {

    /**
     * One message code is used both for the query request on the proc handler and for its result
     * on the UI handler.
     */
    private final static int EVENT_PROC_QUERY_CATEGORY = 100;

    /**
     * The number of levels. It must match the five recycler views added in initView and the
     * hard-coded 5 in the reset handler.
     */
    private final int mLevel = 5;

    private CustomActionBar customActionBar;

    /**
     * Index i holds the list for level i, in the order initView adds them.
     */
    private List<RecyclerView> mRecyclerViews;

    private List<CategoryAdapter2> mAdapters;

    private OnCategorySelectListener mCategorySelectListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sale_dialog_select_category, null);
        initView(view);
        setDefaultValues();
        return view;
    }

    @Override
    protected void initView(View view) {
        // Hides the dialog title. requestFeature only works before the window content is
        // installed, so it runs here during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        mRecyclerViews = new ArrayList<>(5);
        customActionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        mRecyclerViews.add((RecyclerView) findView(view, R.id.recyclerView_one));
        mRecyclerViews.add((RecyclerView) findView(view, R.id.recyclerView_two));
        mRecyclerViews.add((RecyclerView) findView(view, R.id.recyclerView_three));
        mRecyclerViews.add((RecyclerView) findView(view, R.id.recyclerView_four));
        mRecyclerViews.add((RecyclerView) findView(view, R.id.recyclerView_five));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window to two thirds of the screen in each direction. For example, a 1080x1920
        // screen gives a 720x1280 dialog.
        getDialog().getWindow().setLayout(
                DensityUtil.getScreenWidth(getActivity()) * 2 / 3,
                DensityUtil.getScreenHeight(getActivity()) * 2 / 3);
    }

    @Override
    protected void setDefaultValues() {
        customActionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                dismiss();

                if (mCategorySelectListener != null) {
                    StringBuilder builder = new StringBuilder();
                    long id = 0;
                    String name = null;
                    // Walks the levels in order and appends "/name" for each selected item, so
                    // picking Food at level 0 and Fruit at level 1 gives "/Food/Fruit". Later
                    // levels overwrite id and name, so the deepest selection wins.
                    for (CategoryAdapter2 adapter : mAdapters) {
                        List<Assist> items = adapter.getItems();
                        if (items != null && items.size() > 0) {
                            for (int i = 0; i < items.size(); i++) {
                                Assist assist = items.get(i);
                                if (assist.isSelected()) {
                                    builder.append("/");
                                    builder.append(assist.getName());
                                    id = assist.getId();
                                    name = assist.getName();
                                }
                            }
                        }
                    }
                    // With no selection the id stays 0, and the listener is not called. Any id of
                    // 0 or less counts as no selection.
                    if (id > 0) {
                        mCategorySelectListener.onCategorySelectListener(builder.toString(), name, id);
                    }
                }
            }
        });

        // Reset keeps the top-level list but clears its selection, and empties levels 1 to 4.
        customActionBar.getTxtRight1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapters.get(0).clearSelection();
                for (int i = 1; i < 5; i++) {
                    mAdapters.get(i).clearItems();
                }
            }
        });

        for (RecyclerView recyclerView : mRecyclerViews) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        // The adapters are created here, so mAdapters stays null until setDefaultValues runs. The
        // click listeners above only read it when clicked.
        mAdapters = new ArrayList<>(5);
        for (int x = 0; x < mLevel; x++) {
            CategoryAdapter2 adapter = new CategoryAdapter2();
            mAdapters.add(adapter);
            mRecyclerViews.get(x).setAdapter(adapter);
            // Each listener captures its own level index.
            final int index = x;
            mAdapters.get(x).setListener(new CategoryAdapter2.OnAssistSelectedListener() {
                @Override
                public void onAssistSelected(Assist assist, int position) {
                    // Queries the children of the picked item for level index+1. For the last
                    // level this produces level 5, and uiHandlerCallback drops that result.
                    loadData(index, assist.getId(), true);
                    CategoryAdapter2 adapter = mAdapters.get(index);
                    // Makes the choice single-select within this level: every other item is
                    // cleared before the pick is marked.
                    for (Assist item : adapter.getItems()) {
                        item.setSelected(false);
                    }
                    assist.setSelected(true);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // Initial load of the top-level categories, using a null parent id for level 0.
        loadData(0, null, false);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_PROC_QUERY_CATEGORY:
                AssistManager assistManager = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
                // Fetches the children of the parent id in msg.obj and sorts them by Assist's
                // natural ordering. The target level passes through arg1 unchanged.
                List<Assist> items = assistManager.queryChildTrades((Long) msg.obj);
                Collections.sort(items);
                Message resultMsg = getUiHandler().obtainMessage();
                resultMsg.what = EVENT_PROC_QUERY_CATEGORY;
                resultMsg.obj = items;
                resultMsg.arg1 = msg.arg1;
                getUiHandler().sendMessage(resultMsg);
                break;
        }
        return super.procHandlerCallback(msg);
    }


    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_PROC_QUERY_CATEGORY:
                int level = msg.arg1;
                List<Assist> list = (List<Assist>) msg.obj;
                // A null list or a level past the last adapter leaves the views unchanged.
                // Otherwise deeper levels are emptied, so re-picking at level 1 also clears the
                // stale lists at levels 3 and 4.
                if (list != null && level < mAdapters.size()) {
                    mAdapters.get(level).setItems(list);
                    for (int j = level + 1; j < mAdapters.size(); j++) {
                        mAdapters.get(j).setItems(new ArrayList<Assist>());
                    }
                }
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    // add 为 true 时加载 level 的下一级分类
    private void loadData(int level, Long id, boolean add) {
        // level is the level that was clicked, and add shifts the target to the next level down.
        // For example, loadData(2, id, true) fills level 3.
        if (level < mLevel) {
            Message msg = getProcHandler().obtainMessage();
            if (add) {
                msg.arg1 = level + 1;
            } else {
                msg.arg1 = level;
            }
            msg.what = EVENT_PROC_QUERY_CATEGORY;
            msg.obj = id;
            getProcHandler().sendMessage(msg);
        }
    }

    /**
     * 分类选中监听器
     */
    public interface OnCategorySelectListener {
        /**
         * @param path 分类路径
         * @param name 分类名称
         * @param id   分类id
         */
        void onCategorySelectListener(String path, String name, long id);
    }


    /**
     * With no listener set, confirm only dismisses the dialog.
     */
    public void setmCategorySelectListener(OnCategorySelectListener mSearchListener) {
        this.mCategorySelectListener = mSearchListener;
    }

}
