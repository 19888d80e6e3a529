/*
 * Shows the goods categories as an expandable tree in a pull-to-refresh swipe list and, when the
 * user has the rights, edits or deletes a category on long press. mAllNodes holds the whole built
 * tree, while mVisibleNodes, shared with the adapter, holds only the rows currently shown; each
 * expand, rename, delete or reload rewrites mVisibleNodes and then notifies the adapter. Loading
 * takes two hops: a MSG_INT_QUERY_COMPLETE message on the proc handler builds the tree from the
 * local database, then the same message value on the UI handler swaps the rows in. Edits and
 * deletes are committed remotely first, and only the onData callback changes the local tree.
 */
package com.dornemex.youshang.android.scm.ui.inventory.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dornemex.component.pullswipelistview.PullToRefreshSwipeMenuListView;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.assist.AssistRemoteRequest;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;
import com.dornemex.youshang.android.scm.ui.view.tree.TreeBuilder;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 商品分类列表Fragment，以树形结构显示商品分类，支持下拉刷新。
 * <p>
 * 有相应权限时，长按分类可编辑或删除分类。
 * <p>
 * action 为 1、3、4 时，点击分类后把选择的商品分类返回给之前的页面。
 */
public class CategorySwipeListViewFragment extends BaseFragment implements
        View.OnClickListener, PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * 商品分类参数
     */
    public static final String KEY_CATEGORY = "KEY_CATEGORY";

    /**
     * 树形Node
     */
    public static final String KEY_NODE = "KEY_NODE";

    /**
     * List中的Item长按事件处理
     */
    private AlertDialog.Builder mListActionBuilder;
    /**
     * The rows in display order; this same list object is handed to the adapter, so it is cleared
     * and refilled in place and never reassigned.
     */
    protected List<Node> mVisibleNodes;
    /**
     * The whole tree as built by TreeBuilder, collapsed descendants included; loadDataFromLocal
     * replaces it, while refreshViewAfterAdd and deletes change it in place, so those need an
     * earlier load to have set it.
     */
    protected ArrayList<Node> mAllNodes;
    private CategorySwipeListAdapter mAdapter;
    private PullToRefreshSwipeMenuListView mListView;
    private LinearLayout mLayoutTreenodeDisplay;

    private AssistManager mAssistBiz;
    /**
     * Adapter index of the last long-pressed row, already reduced by one from the list view
     * position; the dialog handlers and the delete callback both read it, so a new long press
     * before a delete finishes changes which row is removed.
     */
    private int mCurrentClickPosition = -1;
    /**
     * Picker mode from the arguments, 2 when none is given; only the three select and filter modes
     * make a row tap return a result.
     */
    private int mAction;
    /**
     * 本地商品分类请求成功
     */
    private final int MSG_INT_QUERY_COMPLETE = 301;
    /**
     * MSG_INT_QUERY_COMPLETE is used twice: on the proc handler it starts a local load, and on the
     * UI handler it carries the loaded rows. This value carries rows after a remote refresh and
     * also stops the refresh indicator.
     */
    private final int MSG_UI_QUERY_COMPLETE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_swipe_list_fm, container, false);

        mAction = getArguments().getInt("action", 2);

        mListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.slv_product_type_list);

        mLayoutTreenodeDisplay = (LinearLayout) view
                .findViewById(R.id.treenode_display);
        // The header row outside the list; in select modes its click returns an empty Node, see
        // onClick.
        mLayoutTreenodeDisplay.setOnClickListener(this);

        mAssistBiz = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);

        initSwipeListView();

        return view;
    }

    /**
     * 初始化ListView，Item的点击事件，长按事件等
     */
    private void initSwipeListView() {
        initLongClickDialog();
        mListView.setPullRefreshEnable(true);
        // Paging is off because the whole tree comes from one query.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(PreferencesUtil.getInstance().getLastTimeDL(
                BizFactory.BizType.ASSIST));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (mAction) {
                    case CategoryManageSelectActivity.ACTION_SELECT:
                    case CategoryManageSelectActivity.ACTION_FILTER:
                    case CategoryManageSelectActivity.ACTION_SELECT_CONTAIN_ALL: {
                        // The Node is looked up again in the database by id so the result carries
                        // a full Assist; a missing record shows a toast and leaves the screen
                        // open.
                        Node node = (Node) parent.getItemAtPosition(position);
                        Assist assist = null;
                        if (node != null) {
                            Long assistId = Long.valueOf(node.getId());
                            AssistManager biz = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
                            assist = biz.getById(assistId);
                        }
                        if (assist == null) {
                            showToast("没找到对应的商品类别");
                            return;
                        }

                        // Both the Assist under "category" and the Node under KEY_NODE go back to
                        // the caller.
                        Intent intent = new Intent();
                        intent.putExtra("category", assist);
                        intent.putExtra(KEY_NODE, node);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                    default:
                        break;
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A null builder means the user has neither right, so the long press is consumed
                // but shows nothing.
                if (mListActionBuilder != null) {
                    // View的位置和内部的ListView位置不一样
                    mCurrentClickPosition = position - 1;
                    mListActionBuilder.show();
                }

                return true;
            }
        });

        // Created empty and given to the adapter before any data exists; the first load fills it
        // in place.
        mVisibleNodes = new ArrayList<Node>();
        mAdapter = new CategorySwipeListAdapter(this, mVisibleNodes);
        mListView.setAdapter(mAdapter);

        // Starts the first local load on the proc handler; procHandlerCallback builds the rows and
        // posts them back to the UI handler.
        getProcHandler().sendEmptyMessage(MSG_INT_QUERY_COMPLETE);
    }

    /**
     * 长按后出现的操作对话框，没有编辑和删除权限时为 null
     */
    private void initLongClickDialog() {
        mListActionBuilder = new AlertDialog.Builder(getContext());
        // Menu items are added in a fixed order, edit then delete, so an item's index depends on
        // which rights are held.
        List<String> actions = new ArrayList<String>();
        if (UserRightManager.getInstance().canUpdate("TRADETYPE"))
            actions.add("编辑");
        if (UserRightManager.getInstance().canDelete("TRADETYPE"))
            actions.add("删除");

        final String[] actionMenuAll = actions.toArray(new String[actions
                .size()]);

        if (actionMenuAll.length > 0) {

            mListActionBuilder.setItems(actionMenuAll,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is an index into actionMenuAll: with both rights, 0 is edit
                            // and 1 is delete; with only the delete right, the single item 0 is
                            // delete, which is why case 0 checks the update right again.
                            switch (which) {
                                case 0:
                                    if (UserRightManager.getInstance().canUpdate("TRADETYPE")) {
                                        Node node = mVisibleNodes
                                                .get(mCurrentClickPosition);
                                        editCategory(node);
                                    } else {
                                        deleteCategory(mCurrentClickPosition);
                                    }
                                    break;

                                case 1:
                                    deleteCategory(mCurrentClickPosition);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            // Dropping the builder is the signal the long-click listener uses to show nothing.
            mListActionBuilder = null;
        }
    }

    /**
     * 添加商品分类后，更新树结构
     *
     * @param tid 新增商品分类的id
     */
    public void refreshViewAfterAdd(final long tid) {
        // The query and tree build run on the proc handler; only the swap into mAllNodes and the
        // display message run on the UI handler.
        getProcHandler().post(new Runnable() {
            @Override
            public void run() {
                // 重新查询
                List<Assist> types = mAssistBiz.queryTradeTypes();
                List<Assist> weBe = new ArrayList<Assist>();
                weBe.addAll(types);

                // 再次构建树，并copy已有的节点状态，把新增的结点expand后再合并
                mOriginExpandLevel = 0;
                List<Node> allNodes = null;
                try {
                    allNodes = TreeBuilder.build(weBe,
                            mOriginExpandLevel);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Nodes matched by id keep their old expand flag; nodes with no match, such as the
                // added one, keep the flag the build gave them.
                for (Node n : allNodes) {
                    copyExpandFromExistsStatus(n);
                }
                setNewNodeExpanded(allNodes, tid);

                final List<Node> builtNodes = allNodes;
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // mAllNodes is refilled in place here on the UI handler rather than in the
                        // background build.
                        mAllNodes.clear();
                        mAllNodes.addAll(builtNodes);

                        List<Node> toDisplay = TreeBuilder.getVisibleNodes(mAllNodes);
                        // Sent to the UI handler, not the proc handler, so uiHandlerCallback takes
                        // these rows directly without a second database load.
                        Message msg = getUiHandler().obtainMessage();
                        msg.what = MSG_INT_QUERY_COMPLETE;
                        msg.obj = toDisplay;
                        getUiHandler().sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * 展开或折叠指定分组
     */
    public void expandOrCollapse(int position) {

        // position comes straight from the adapter's getView, which indexes this same
        // mVisibleNodes list, so no shift is needed.
        Node n = mVisibleNodes.get(position);
        // Leaves have nothing to toggle, so a tap on one does nothing.
        if (n != null && !n.isLeaf()) {
            n.setExpand(!n.isExpand());

            // 更新整个列表
            List<Node> weBe = TreeBuilder.getVisibleNodes(mAllNodes);
            mVisibleNodes.clear();
            mVisibleNodes.addAll(weBe);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从已存在的节点状态在新建树结构上复制展开状态
     */
    private void copyExpandFromExistsStatus(Node node) {
        // A linear search of the old tree on each call, so copying over a tree of n nodes costs
        // about n times n comparisons; the first id match wins.
        List<Node> currentNodes = mAllNodes;
        for (Node n : currentNodes) {
            if (n.getId() == node.getId()) {
                node.setExpand(n.isExpand());
                break;
            }
        }
    }

    /**
     * 展开新建商品类别的所有上级节点
     */
    private void setNewNodeExpanded(List<Node> nodes, long nid) {
        Node target = null;
        for (Node n : nodes) {
            if (n.getId() == nid) {
                target = n;
                break;
            }
        }

        // Only ancestors are expanded, not the target itself: for a new node C under B under A, B
        // and A are set expanded and C keeps its flag. An id that is not found changes nothing.
        if (target != null) {
            // 向上遍历扩展
            Node parent = target;
            while (parent.getParent() != null) {
                parent = parent.getParent();
                parent.setExpand(true);
            }
        }
    }

    /**
     * 编辑商品分类
     */
    public void editCategory(final Node toEditNode) {
        LayoutInflater inflater = LayoutInflater.from(getActivity()
                .getBaseContext());
        View dialogView = inflater.inflate(
                R.layout.dialog_content_unit_type_edit, null);
        final EditText editText = (EditText) dialogView
                .findViewById(R.id.unit_type_et);
        // Prefilled with the current name so that an unchanged submit skips the duplicate check
        // below.
        editText.setText(toEditNode.getName());
        new CustomDialog.Builder(getActivity())
                .setTitle("修改商品类别")
                .setCustomView(dialogView)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String edit = editText.getText().toString();
                                // An empty name shows a toast and returns without calling dismiss.
                                if (TextUtils.isEmpty(edit)) {
                                    showToastOnUiThread("请输入商品类别名称");
                                } else {
                                    // The duplicate check runs only when the name changed, and it
                                    // passes the service id and the node's parent id along with
                                    // the new name.
                                    if (!edit.equals(toEditNode.getName())) {
                                        if (mAssistBiz.hasTradeNamed(
                                                YSApplication.getServiceId(),
                                                toEditNode.getpId(), edit)) {
                                            showToastOnUiThread("该商品类别名称已经存在了");
                                            return;
                                        }
                                    }
                                    // The rename goes through the stored Assist, with state set to
                                    // 1, and upLoadAssist with action 0; if the record is gone the
                                    // dialog still closes and nothing is sent.
                                    Assist assist = mAssistBiz.getById(Long.valueOf(toEditNode
                                            .getId()));
                                    if (assist != null) {
                                        assist.setName(edit);
                                        assist.setState(1);
                                        upLoadAssist(assist, 0);
                                    }
                                    dialog.dismiss();
                                }
                            }
                        })
                .setNeutralButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * 删除商品分类
     *
     * @param position 要删除的分类在可见列表中的位置
     */
    public void deleteCategory(int position) {
        // Refusals are checked in order: child categories first, then whether the category id is
        // in use, then, only for the one named "默认分类", whether the name is in use.
        Node toCheckNode = mVisibleNodes.get(position);
        if (toCheckNode.getChildren() != null
                && toCheckNode.getChildren().size() > 0) {
            showToastOnUiThread("此类别下存在子类别，请先删除子类别");
            return;
        } else if (mAssistBiz.isCategoryUsed(toCheckNode.getId())) {
            showToastOnUiThread("此类别正在被使用");
            return;
        } else if ("默认分类".equals(toCheckNode.getName())) {
            if (mAssistBiz.isAssistNameUsed(toCheckNode.getName())) {
                showToastOnUiThread("此类别正在被使用");
                return;
            }
        }
        // Passing every check marks the record state 2 and commits it with action 5; the local
        // tree changes only after the server answers.
        Assist toDelete = mAssistBiz.getById(Long.valueOf(toCheckNode.getId()));
        if (toDelete != null) {
            toDelete.setState(2);
            // The onData delete branch removes the row at mCurrentClickPosition, not at this
            // position argument, so both must name the same row, as they do when this is called
            // from the long-press dialog.
            upLoadAssist(toDelete, 5);
        }
    }

    /**
     * Expand level passed to TreeBuilder.build; both loaders set it to 0 before building, so the
     * initial 1 is overwritten before any build.
     */
    private int mOriginExpandLevel = 1;

    /**
     * 从数据库中加载数据
     *
     * @return List<Node> 加载数据库中的商品分类
     */
    private List<Node> loadDataFromLocal() {
        // 查询所有商品类别
        List<Assist> types = mAssistBiz.queryTradeTypes();
        List<Assist> assists = new ArrayList<Assist>();
        assists.addAll(types);

        mOriginExpandLevel = 0;
        try {
            // Replaces mAllNodes with a new list rather than filling it, so expand flags from the
            // old tree are lost on every full load.
            mAllNodes = TreeBuilder.build(assists,
                    mOriginExpandLevel);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return TreeBuilder.getVisibleNodes(mAllNodes);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_UI_QUERY_COMPLETE: {
                // The remote-refresh result also ends the pull-to-refresh spinner here; the
                // local-load result does not.
                onFinishload();

                if (msg.obj != null && (msg.obj instanceof List<?>)) {
                    List<Node> toDisplay = (List<Node>) msg.obj;
                    // An empty or missing list leaves the previous rows on screen, but the adapter
                    // is still notified.
                    if (toDisplay != null && toDisplay.size() > 0) {
                        mVisibleNodes.clear();
                        mVisibleNodes.addAll(toDisplay);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
            case MSG_INT_QUERY_COMPLETE: {
                if (msg.obj != null && (msg.obj instanceof List<?>)) {
                    List<Node> toDisplay = (List<Node>) msg.obj;
                    if (toDisplay != null && toDisplay.size() > 0) {
                        mVisibleNodes.clear();
                        mVisibleNodes.addAll(toDisplay);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
        // Both messages are also passed on to the base class handler.
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_INT_QUERY_COMPLETE: {
                Message dMsg = getUiHandler().obtainMessage();
                dMsg.what = MSG_INT_QUERY_COMPLETE;
                // Runs the database query and tree build on the proc handler, then hands the
                // visible rows to the UI handler under the same what value.
                dMsg.obj = loadDataFromLocal();

                getUiHandler().sendMessage(dMsg);
                break;
            }
            default:
                break;
        }
        return super.procHandlerCallback(msg);
    }

    /**
     * 从远程服务器获取数据并保存在本地数据库中
     */
    private void pullToReflash() {
        AssistRemoteRequest request = (AssistRemoteRequest) BizFactory
                .getRemote(BizFactory.BizType.ASSIST);

        if (request != null) {
            // The remote call refreshes the local data through mAssistBiz; the rows are then
            // reloaded from the database, not from the response body.
            request.queryAssists(mAssistBiz,
                    new AbstractResponseCallback() {
                        // A failure sends no message; the spinner is stopped only through
                        // onFinish.
                        @Override
                        public void onFailure(Request request,
                                              Exception e) {
                        }

                        @Override
                        public boolean onAsyncResponse(
                                RemoteResponse response) {
                            Message msg = getUiHandler()
                                    .obtainMessage();
                            msg.what = MSG_UI_QUERY_COMPLETE;
                            // loadDataFromLocal runs inside the callback before the message is
                            // sent, so the UI handler only swaps lists.
                            msg.obj = loadDataFromLocal();
                            getUiHandler().sendMessage(msg);

                            return super
                                    .onAsyncResponse(response);
                        }

                        @Override
                        public void onFinish() {
                            // MSG_UI_QUERY_COMPLETE also calls onFinishload, so the refresh may be
                            // stopped twice.
                            onFinishload();
                        }
                    });
        }
    }

    /**
     * 上传商品类别信息到远程服务器上和保存到本地中，根据不同的action动作删除，修改或者重新加载。
     *
     * @param assist
     * @param action 0 为修改，5 为删除，其他值重新加载
     */
    private void upLoadAssist(final Assist assist, final int action) {
        // A null assist does nothing: no dialog and no callback.
        if (assist == null) {
            return;
        }

        AssistRemoteRequest request = (AssistRemoteRequest) BizFactory
                .getRemote(BizFactory.BizType.ASSIST);

        if (request != null) {
            request.commitAssist(assist, mAssistBiz,
                    new RequestCallback() {

                        @Override
                        public void onStart() {
                            // A non-cancelable progress dialog stays up from onStart until
                            // onComplete.
                            showNotCancelableDialog(getString(R.string.uploading_now));
                        }

                        @Override
                        public void onComplete() {
                            closeSingleDialog();
                        }

                        @Override
                        public void onRequestError(Request request,
                                                   Exception e) {
                            showToast(R.string.upload_error);
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            showToast(R.string.cloud_sync_failed);
                        }

                        @Override
                        public void onResponse(RemoteResponse response) {
                        }

                        @Override
                        public void onSuccess(Object body) {
                        }

                        @Override
                        public void onData(Object data) {
                            // Local state changes only here: action 0 renames the matching node in
                            // mAllNodes, action 5 unlinks and removes the row, and any other value
                            // reloads everything from the database.
                            switch (action) {
                                case 0:
                                    // The first node with a matching id is renamed and the adapter
                                    // notified; no rebuild of the tree happens.
                                    for (Node n : mAllNodes) {
                                        if (n.getId() == assist
                                                .getId()) {
                                            n.setName(assist
                                                    .getName());
                                            mAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    break;

                                case 5: {
                                    Node toDelete = mVisibleNodes
                                            .get(mCurrentClickPosition);
                                    // A node with a parent is removed from that parent's children,
                                    // and the parent is collapsed once it has no children left.
                                    if (toDelete.getParent() != null) {
                                        toDelete.getParent()
                                                .getChildren()
                                                .remove(toDelete);

                                        if (toDelete
                                                .getParent()
                                                .getChildren()
                                                .size() == 0) {
                                            toDelete
                                                    .getParent()
                                                    .setExpand(false);
                                        }
                                    }

                                    // An iterator is used so the node can be removed from
                                    // mAllNodes while scanning; only the first id match is
                                    // removed.
                                    for (Iterator<Node> iterator = mAllNodes
                                            .iterator(); iterator
                                            .hasNext(); ) {
                                        Node next = iterator.next();
                                        if (next.getId() == toDelete
                                                .getId()) {
                                            iterator.remove();
                                            break;
                                        }
                                    }

                                    // After the server accepts the delete, the local record is set
                                    // to state 5 and saved, which differs from the state 2 that
                                    // was sent up.
                                    assist.setState(5);
                                    mAssistBiz.update(assist);

                                    // The visible row is removed by index, so
                                    // mCurrentClickPosition must still point at it.
                                    mVisibleNodes
                                            .remove(mCurrentClickPosition);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                                default:
                                    // Any other action reloads the whole tree through the proc
                                    // handler, as at startup.
                                    getProcHandler()
                                            .sendEmptyMessage(
                                                    MSG_INT_QUERY_COMPLETE);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 更新刷新时间，停止刷新和加载
     */
    private void onFinishload() {
        // The refresh time comes from the stored last download time for ASSIST, so it shows when
        // data was last fetched, not when the spinner stopped.
        mListView.setRefreshTime(PreferencesUtil.getInstance().getLastTimeDL(
                BizFactory.BizType.ASSIST));
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        pullToReflash();
    }

    @Override
    public void onLoadMore() {
        // Paging is disabled, so this only clears the load indicator after 2000 ms.
        getUiHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 停止刷新和加载
                onFinishload();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.treenode_display: {
                switch (mAction) {
                    case CategoryManageSelectActivity.ACTION_SELECT:
                    case CategoryManageSelectActivity.ACTION_FILTER:
                    case CategoryManageSelectActivity.ACTION_SELECT_CONTAIN_ALL: {
                        // In select modes the header returns a new, empty Node under KEY_NODE and
                        // no "category" extra, unlike a row tap; in other modes the click does
                        // nothing.
                        Node originTreenode = new Node();
                        Intent intent = new Intent();
                        intent.putExtra(KEY_NODE, originTreenode);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }
}
