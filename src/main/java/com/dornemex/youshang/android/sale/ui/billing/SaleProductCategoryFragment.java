/*
 * Loads trade-type categories as a tree, shows the visible nodes in a list, and reports selections
 * to a listener as lists of category names. Loading has two handler steps. The proc handler
 * queries the categories, builds the nodes and maps every node name, including each descendant, to
 * the index of its top-level row. The UI handler stores that map, gives it to the listener and
 * refreshes the list. After each reload the earlier choice is restored, by name when a filter name
 * is set, otherwise by node id. Position -1 means no category and sends an empty name list.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.billing.adapter.CategoryAdapter;
import com.dornemex.youshang.android.sale.ui.widget.WrapContentGridLayoutManager;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;
import com.dornemex.youshang.android.scm.ui.view.tree.TreeBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品分类
 *
 */
public class SaleProductCategoryFragment extends BaseFragment {


    /**
     * Message codes: the first triggers the query in the proc handler, the second delivers its
     * result to the UI handler.
     */
    private static final int EVENT_PROC_QUERY_CATEGORY = 100;
    private static final int EVENT_UI_REFRESH_CATEGORY = 101;

    /**
     * Index meaning that no row is selected; the listener then receives an empty name list.
     */
    public static final int ALL_CATEGORY_POSITION = -1;

    /**
     * Category name mapped to the index in mNodeList of the top-level row that the name falls
     * under.
     */
    private HashMap<String, Integer> mCategoryNamePositionMap = new HashMap<>();

    private OnCategorySelectListener mOnCategorySelectListner;
    private RecyclerView recyclerView;
    private CategoryAdapter mCategoryAdapter;
    /**
     * Rows currently shown; the adapter is handed this same list.
     */
    private List<Node> mNodeList = new ArrayList<>();
    /**
     * Matched by id against freshly loaded nodes, so the selection survives reloads.
     */
    private Node lastSelectNode;
    /**
     * Set by name filtering and cleared by row clicks or clearCategorySelect; when it is set,
     * refreshData restores the selection by this name rather than by lastSelectNode.
     */
    private String lastSelectCategoryName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_product_category, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        loadCategory();
    }

    public void loadCategory() {
        // Requests made before the fragment is attached are dropped.
        if (isAdded()) {
            getProcHandler().sendEmptyMessage(EVENT_PROC_QUERY_CATEGORY);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerCategory);
        mCategoryAdapter = new CategoryAdapter();
        recyclerView.setAdapter(mCategoryAdapter);
        if (OrientationManager.getInstance().isTablet()) {
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 1, 0));
        } else {
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 1, 1));
        }
        mCategoryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(ViewHolder vh) {
                if (vh != null) {
                    // 被点击条目在列表中的位置
                    int position = recyclerView.getChildAdapterPosition(vh.itemView);
                    // Marks only the clicked row as selected and remembers it by node.
                    if (mNodeList != null) {
                        for (int i = 0; i < mNodeList.size(); i++) {
                            if (i == position) {
                                mNodeList.get(i).setIsSelect(true);
                            } else {
                                mNodeList.get(i).setIsSelect(false);
                            }
                        }
                        lastSelectNode = mNodeList.get(position);
                        // A click discards any name filter, so the next reload restores by node
                        // instead.
                        lastSelectCategoryName = null;
                        refreshRecyclerView();
                    }
                    onCategorySelect(position);
                }
            }
        });
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_PROC_QUERY_CATEGORY:
                // If TreeBuilder.build throws, the stack trace is printed and treesNodes stays
                // empty, so an empty list is shown.
                List<Assist> tradeAssists = ((AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST)).queryTradeTypes();
                ArrayList<Node> treesNodes = new ArrayList<>();
                try {
                    treesNodes = TreeBuilder.build(tradeAssists, 0);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                List<Node> list = TreeBuilder.getVisibleNodes(treesNodes);
                HashMap<String, Integer> namePositionMap = new HashMap<>();
                if(list != null && !list.isEmpty()) {
                    for (int i=0;i<list.size(); i++) {
                        // Every visible top-level row and its whole subtree are mapped to that
                        // row's index.
                        getCategoryNamePositionMap(namePositionMap, list.get(i), i);
                    }
                }
                // The list and the map travel together as a two-element array; uiHandlerCallback
                // unpacks them in the same order.
                getUiHandler().sendMessage(getUiHandler().obtainMessage(EVENT_UI_REFRESH_CATEGORY, new Object[]{list, namePositionMap}));
                break;

            default:
                break;
        }
        // Every message also goes to the base handler, and its result is returned.
        return super.procHandlerCallback(msg);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case EVENT_UI_REFRESH_CATEGORY:
                Object[] loaded = (Object[]) msg.obj;
                List<Node> list = (List<Node>) loaded[0];
                // The map is replaced only while attached; otherwise the listener still gets the
                // previous contents.
                if (isAdded()) {
                    mCategoryNamePositionMap.clear();
                    mCategoryNamePositionMap.putAll((Map<String, Integer>) loaded[1]);
                }
                if (mOnCategorySelectListner != null) {
                    mOnCategorySelectListner.setCategoryNamePositionMap(mCategoryNamePositionMap);
                }
                refreshData(list);
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    /**
     * 获取分类名称和node节点的映射
     * @param map
     * @param node
     * @param position
     */
    private void getCategoryNamePositionMap(Map<String, Integer> map, Node node, int position) {
        if(map != null && node != null) {
            map.put(node.getName(), position);
            if(node.getChildren() != null && !node.getChildren().isEmpty()) {
                for (Node n : node.getChildren()) {
                    getCategoryNamePositionMap(map, n, position);
                }
            }
        }
    }

    public void scroll() {
        // Scrolls the list 500 pixels horizontally.
        recyclerView.smoothScrollBy(500, 0);
    }

    /**
     * Position -1 passes the size check and yields an empty list. Otherwise the names joined for
     * that node are split on commas and empty pieces are dropped, so "A,,B" gives [A, B].
     */
    private void onCategorySelect(int groupPosition) {
        if (mOnCategorySelectListner != null && mNodeList.size() > groupPosition) {
            List<String> categoryName = new ArrayList<>();
            String result = null;
            if(groupPosition > ALL_CATEGORY_POSITION) {
                result = InventrySaHelper.joinNodeNames(mNodeList.get(groupPosition));
            } else {
                result = null;
            }
            if (!TextUtils.isEmpty(result)) {
                String[] tempCategoryNameList = result.split(",");
                if (tempCategoryNameList.length > 0) {
                    for (int i = 0; i < tempCategoryNameList.length; i++) {
                        if (!TextUtils.isEmpty(tempCategoryNameList[i])) {
                            categoryName.add(tempCategoryNameList[i]);
                        }
                    }
                }
            }
            mOnCategorySelectListner.onCategorySelect(groupPosition, categoryName);
        }
    }

    /**
     * 分类过滤
     * @param categoryName
     */
    public void onCategorySelectFiltrate(String categoryName) {
        // The name is remembered even when it is not found; an unknown name gives position -1 and
        // an empty list. A known name is searched for only inside the subtree of its mapped
        // top-level row.
        if (mOnCategorySelectListner != null && categoryName != null) {
            lastSelectCategoryName = categoryName;
            int groupPosition = mCategoryNamePositionMap.get(categoryName) == null ? -1 : mCategoryNamePositionMap.get(categoryName);
            List<String> categoryNameList = new ArrayList<>();
            String result = null;
            Node node = groupPosition > -1 ?  InventrySaHelper.findNode(mNodeList.get(groupPosition), categoryName) : null;
            if(node != null) {
                result = InventrySaHelper.joinNodeNames(node);
            } else {
                result = null;
            }
            if (!TextUtils.isEmpty(result)) {
                String[] tempCategoryNameList = result.split(",");
                if (tempCategoryNameList.length > 0) {
                    for (int i = 0; i < tempCategoryNameList.length; i++) {
                        if (!TextUtils.isEmpty(tempCategoryNameList[i])) {
                            categoryNameList.add(tempCategoryNameList[i]);
                        }
                    }
                }
            }
            mOnCategorySelectListner.onCategorySelect(groupPosition, categoryNameList);
        }
    }

    /**
     * Replaces the rows, re-selects the row whose id matches lastSelectNode, redraws, and then
     * tells the listener the restored choice again, by name filter when one is set, otherwise by
     * position.
     */
    private void refreshData(List<Node> list) {
        if (isAdded()) {
            mNodeList.clear();
            if(list != null) {
                mNodeList.addAll(list);
            }
            int position = getSelectedNodeIndex();
            // At -1 no row is marked, and onCategorySelect below sends an empty list.
            if (position != ALL_CATEGORY_POSITION) {
                mNodeList.get(position).setIsSelect(true);
            }
            refreshRecyclerView();
            if(!TextUtils.isEmpty(lastSelectCategoryName)) {
                onCategorySelectFiltrate(lastSelectCategoryName);
            } else {
                onCategorySelect(position);
            }
        }
    }

    /**
     * 找到上次选择的node
     *
     * @return 索引
     */
    private int getSelectedNodeIndex() {
        // Returns the index of the first row whose id equals that of the remembered node, or -1
        // when nothing is remembered or no row matches.
        if (lastSelectNode != null && mNodeList != null && mNodeList.size() > 0) {
            for (int i = 0; i < mNodeList.size(); i++) {
                if (mNodeList.get(i).getId() == lastSelectNode.getId()) {
                    return i;
                }
            }
        }
        return ALL_CATEGORY_POSITION;
    }

    private void refreshRecyclerView() {
        // The adapter receives mNodeList itself, so it always reflects the current rows and their
        // select flags.
        mCategoryAdapter.setItems(mNodeList);
    }

    /**
     * Clears the marks and both remembered choices, so the next reload selects nothing; the
     * listener is not notified.
     */
    public void clearCategorySelect() {
        for (Node node : mNodeList) {
            node.setIsSelect(false);
        }
        lastSelectNode = null;
        lastSelectCategoryName = null;
        refreshRecyclerView();
    }

    public void setOnCategorySelectListener(OnCategorySelectListener l) {
        mOnCategorySelectListner = l;
    }

    /**
     * onCategorySelect receives the row index, or -1, and the names of the chosen category;
     * setCategoryNamePositionMap receives the map after each load.
     */
    public interface OnCategorySelectListener {
        void onCategorySelect(int position, List<String> list);
        void setCategoryNamePositionMap(Map<String, Integer> map);
    }
}
