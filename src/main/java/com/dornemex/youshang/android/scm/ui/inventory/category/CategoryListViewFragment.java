/*
 * Shows the "trade" categories as an expandable tree in a ListView, with an added root entry of id
 * 0 listed first. loadData reads the records on the processing handler, then builds the nodes and
 * the adapter on the UI handler. mAllNodes holds the whole tree, and mVisibleNodes holds the rows
 * now shown, which the adapter is built over. expandOrCollapse flips one node and refills that
 * same list in place, so a notify on the adapter is enough to redraw.
 */
package com.dornemex.youshang.android.scm.ui.inventory.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;
import com.dornemex.youshang.android.scm.ui.view.tree.TreeBuilder;

import java.util.ArrayList;
import java.util.List;

public class CategoryListViewFragment extends BaseFragment
{

    private ListView mLv;
    /**
     * Full tree, including collapsed nodes; visibility is always recomputed from this list.
     */
    protected ArrayList<Node> mAllNodes;
    /**
     * The list the adapter displays; it is refilled in place rather than replaced.
     */
    protected List<Node> mVisibleNodes;
    CategoryListAdapter mAdapter;

    // 树形结构，展开原始级别数
    private int mOriginExpandLevel = 1;

    // 类别数据
    private AssistManager mAssistBiz;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.category_list_fm, container, false);
        mLv = (ListView) rootView.findViewById(R.id.lv_product_type_list);
        mAssistBiz = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);

        loadData();

        return rootView;
    }

    /**
     * Reads on the processing handler so the database query stays off the UI thread, then hands
     * the finished list to the UI handler for tree building.
     */
    protected void loadData()
    {
        getProcHandler().post(new Runnable() {
            @Override
            public void run()
            {
                final List<Assist> oldAssists = mAssistBiz.queryTradeTypes();
                final List<Assist> assists = new ArrayList<Assist>();

                // Added root whose id 0 matches the pid that CategoryAddActivity treats as top
                // level.
                Assist allAssist = new Assist();
                allAssist.setId(0L);
                allAssist.setName("全部类别");
                assists.add(allAssist);

                assists.addAll(oldAssists);

                // Reset before each build so every reload starts expanded to the same depth.
                mOriginExpandLevel = 1;

                getUiHandler().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            // Build exceptions are only logged; the outer catch logs any other
                            // failure while setting up the adapter.
                            try {
                                mAllNodes = TreeBuilder.build(assists, mOriginExpandLevel);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            // 要显示的树节点放到visibleNodes里面
                            mVisibleNodes = TreeBuilder.getVisibleNodes(mAllNodes);

                            mAdapter = new CategoryListAdapter(CategoryListViewFragment.this, mLv, mVisibleNodes);
                            mLv.setAdapter(mAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * position indexes mVisibleNodes, the rows now shown. Tapping a leaf does nothing. Clearing
     * and refilling the same list the adapter holds lets notifyDataSetChanged show the new rows.
     */
    public void expandOrCollapse(int position)
    {
        Node n = mVisibleNodes.get(position);

        if (n != null) {// 排除传入参数错误异常
            if (!n.isLeaf()) {// 如果是叶子节点则不响应
                n.setExpand(!n.isExpand());
                List<Node> newVisibleNodes = TreeBuilder.getVisibleNodes(mAllNodes);
                mVisibleNodes.clear();
                mVisibleNodes.addAll(newVisibleNodes);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 从现有的数据获取新添加数据的打开状态
     * 
     * @param tree
     */
    private void copyExpandFromExistsStatus(Node tree)
    {
        // Copies the expand state of the first node in mAllNodes with the same id; if no id
        // matches, tree is left as it is.
        for (Node node : mAllNodes) {
            if (node.getId() == tree.getId()) {
                tree.setExpand(node.isExpand());
                break;
            }
        }
    }

    /**
     * 设置新添加的节点一直打开，直到root
     * 
     * @param expandNodeId
     */
    private void setNewNodeExpanded(List<Node> nodes, long expandNodeId)
    {
        // Finds the first node with expandNodeId, then walks up through its parents and expands
        // each one up to the root, so that node becomes visible. The node itself is not expanded,
        // and an unknown id changes nothing.
        Node node = null;
        for (Node n : nodes) {
            if (n.getId() == expandNodeId) {
                node = n;
                break;
            }
        }

        if (node != null) {
            for (;;) {
                if (node.getParent() != null) {
                    node.getParent().setExpand(true);
                    node = node.getParent();
                } else {
                    break;
                }
            }
        }
    }

}
