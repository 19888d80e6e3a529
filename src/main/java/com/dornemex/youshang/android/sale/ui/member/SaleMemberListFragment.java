/*
 * Pages through members in the local database 50 at a time, filtered by the search box text, and
 * reports taps to a select listener; on a tablet, the first row of each first page is reported
 * too. Loading is split across the base class's two handlers: loadData captures the keyword and
 * page offset into fields and posts to the proc handler, which queries ContackService and posts
 * the rows to the UI handler for refreshView. Pull-to-refresh first syncs members and then
 * deletions with the server, and only after both reloads the first page. mCanLoadMore gates
 * end-of-list paging, so only one further page is requested at a time.
 */
package com.dornemex.youshang.android.sale.ui.member;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.sale.ui.member.adapter.MemberAdapter;
import com.dornemex.youshang.android.sale.ui.member.dialog.CreateMemberDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *          描述 - 会员列表
 */
public class SaleMemberListFragment extends BaseFragment {
	public static final String KEY_KEYWORD = "KEY_KEYWORD";

	public static interface OnSaleMemberSelectListener {
		public void onSaleMemberSelected(Contack saleMember);
	}

	/**************************************************** 消息处理 ********************************************************/
	private static final int EVENT_PROC_SYNC_DATA = 200;
	/**
	 * PROC codes go to getProcHandler and UI codes to getUiHandler; each switch below dispatches
	 * only on its own set.
	 */
	private static final int EVENT_PROC_LOAD_DATA_FROM_DB = 201;

	private static final int EVENT_PROC_GET_MEMBER_SIZE = 206;
	private static final int EVENT_UI_REFRESH_SEARCH_VIEW = 207;

	private static final int EVENT_UI_REFRESH_END = 100;
	private static final int EVENT_UI_REFRESH_VIEW = 202;

	private OnSaleMemberSelectListener onSaleMemberSelectListener;

	private CustomActionBar customActionBar;
	private PullToRefreshListView pullToRefreshListView;
	private MemberAdapter saleMemberListAdapter;

	private List<Contack> saleMembers;
	/** 会员Biz接口 */
	private ContackService saleMemberBiz;

	private EditText etSearch;

	private Map<String, Object> mSearchMessageMap;
	@Override
	protected boolean busEventEnable() {
		return true;
	}

	@EventBusSubscribe
	public void onEventBusReceive(Message message) {
        // Code 1001015 reloads the first page from the database; 1008015 only shows the
        // commit-failure toast, through showToastOnUiThread.
        switch (message.what) {
		case 1001015:
			 loadData(false, TYPE_LOAD_FIRST_PAGE);
			break;
        case 1008015:
            showToastOnUiThread(R.string.sale_commit_fail);
        	break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sale_member_list,
				container, false);

		initData();
		initView(rootView);
		// setText on the search box happens here, before bindEvents attaches the text watcher, so
		// a preset keyword does not trigger an extra load.
		setDefaultValues();
		bindEvents();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Initial load, already filtered by any keyword that setDefaultValues placed in the search
		// box.
		loadData(false, TYPE_LOAD_FIRST_PAGE);
	}

	private void initData() {
		saleMemberBiz = new ContackService(
				DatabaseHelper.getDatabaseHelper(getActivity()));

		saleMembers = new ArrayList<Contack>();
		// The adapter wraps this same list instance; refreshView changes it in place and then
		// calls notifyDataSetChanged, and never replaces it.
		saleMemberListAdapter = new MemberAdapter(getActivity(), saleMembers);
		mSearchMessageMap = new HashMap<String, Object>();
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);

		customActionBar = (CustomActionBar) findView(rootView,
				R.id.custom_actionbar);
		pullToRefreshListView = (PullToRefreshListView) findView(rootView,
				R.id.list_view);
		pullToRefreshListView.setAdapter(saleMemberListAdapter);
		etSearch = (EditText) findView(rootView, R.id.et_search);
	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();
		
		if(getArguments() != null){
			String keyword = getArguments().getString(KEY_KEYWORD, "");
			if(!TextUtils.isEmpty(keyword)){
				etSearch.setText(keyword);
				etSearch.setSelection(keyword.length());
			}
		}
	}

	@Override
	protected void bindEvents() {
		customActionBar
				.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

					@Override
					public void onBackClick() {
						getActivity().finish();
					}

					@Override
					public void onRightClick() {
						toCreateMember();
					}
				});

		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Item positions count the pull-to-refresh header row, so the first member
						// is at position 1. Tapping the header gives -1, which showDetail ignores.
						saleMemberListAdapter.setSelectedPosition(position - 1);
						saleMemberListAdapter.notifyDataSetChanged();

						showDetail(position - 1);
					}
				});

		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (mCanLoadMore) {
							// Cleared before the request, so repeated last-item callbacks during a
							// load cannot request the same page twice; refreshView sets it again.
							mCanLoadMore = false;
							loadData(false, TYPE_LOAD_OTHER_PAGE);
						}
					}
				});

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Goes to the server sync path; the spinner ends only when
						// EVENT_UI_REFRESH_END arrives after both syncs.
						loadData(true, TYPE_LOAD_FIRST_PAGE);
					}
				});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Every text change restarts from page one with the text as it is at that moment.
				loadData(false, TYPE_LOAD_FIRST_PAGE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected boolean uiHandlerCallback(Message message) {
		switch (message.what) {
		case EVENT_UI_REFRESH_VIEW:
			// obj is the list that loadDataFromDB posted, and arg1 carries the load type it was
			// asked for.
			List<Contack> members = (List<Contack>) message.obj;// 获取会员列表
			refreshView(members, message.arg1);
			break;
		case EVENT_UI_REFRESH_SEARCH_VIEW:
			if(message.obj != null){
				// For example, a count of 120 gives the hint text followed by "，共120位".
				etSearch.setHint(getString(R.string.sale_member_search_hint) + "，" +
						"共" + message.obj + "位");
			}
			break;
		case EVENT_UI_REFRESH_END:
			pullToRefreshListView.onRefreshComplete();
			break;
		}

		return super.uiHandlerCallback(message);
	}

	@Override
	protected boolean procHandlerCallback(Message message) {
		switch (message.what) {
		case EVENT_PROC_LOAD_DATA_FROM_DB:
			loadDataFromDB(message.arg1);
			break;
		case EVENT_PROC_SYNC_DATA:
			syncMember();
			break;
		case EVENT_PROC_GET_MEMBER_SIZE:
			// Counts valid contacts without the search keyword, so the hint shows the full total.
			int membersSize = saleMemberBiz.countValidContacks();
			getUiHandler().sendMessage(
					getProcHandler().obtainMessage(EVENT_UI_REFRESH_SEARCH_VIEW, membersSize));
			break;
		}

		return super.procHandlerCallback(message);
	}

	/** 刷新UI界面 */
	private void refreshView(List<Contack> members, int loadMoreType) {
		// A first page replaces the shown rows, and later pages append to them.
		if (loadMoreType == TYPE_LOAD_FIRST_PAGE) {
			saleMembers.clear();
		}

		// Only a full page suggests that more rows exist: 50 rows gives true and 37 gives false.
		// When the total is exactly 100, the third request returns 0 rows and paging stops.
		if (members != null && members.size() >= DEFAULT_LOAD_PAGE_SIZE) {
			mCanLoadMore = true;
		} else {
			mCanLoadMore = false;
		}

		if (members != null) {
			saleMembers.addAll(members);
		}
		
		// On the first page, tablet: the first row is selected and shown in the detail pane.
		// Phone: nothing is selected. Appended pages keep the current selection.
		if (loadMoreType == TYPE_LOAD_FIRST_PAGE) {
			if(OrientationManager.getInstance().isTablet()){
				saleMemberListAdapter.setSelectedPosition(0);
			} else {
				saleMemberListAdapter.setSelectedPosition(-1);
			}
		}
		saleMemberListAdapter.notifyDataSetChanged();
		
		// Runs after notifyDataSetChanged so the highlighted row and the detail pane match;
		// showDetail ignores an empty list.
		if(loadMoreType == TYPE_LOAD_FIRST_PAGE && OrientationManager.getInstance().isTablet()){
			showDetail(0);
		}
	}

	/** 从服务器同步 **/
	private void syncMember() {
		// Deletions are synced only inside the member sync's completion callback, and the reload
		// only inside the deletion sync's completion callback; the upload callbacks do nothing.
		SynchManager.synchSaleMember(getActivity(), false, false, true,
				new BaseScheduler<Contack>() {

					@Override
					public void onUploadCompleted(List resultsTask,
							List resultTask2) {
					}

					@Override
					public void onSynchrnzCompleted(int count,
							String synchrnzTable) {
						SynchManager.syncDelete(getActivity(), true, false,
								true, new BaseScheduler<DeleteRecord>() {

									@Override
									public void onUploadCompleted(List t,
											List resultTask2) {

									}

									@Override
									public void onSynchrnzCompleted(int count,
											String synchrnzTable) {
										getUiHandler().sendEmptyMessage(
												EVENT_UI_REFRESH_END);
										loadData(false, TYPE_LOAD_FIRST_PAGE);
									}
								});
					}
				});
	}

	/**
	 * Entry point for hosts after a member was deleted.
	 */
	public void refreshSaleMember() {
		loadData(false, TYPE_LOAD_FIRST_PAGE);
	}

	/**************************************************** 数据处理相关 ********************************************************/
	private static final int TYPE_LOAD_FIRST_PAGE = 1;
	private static final int TYPE_LOAD_OTHER_PAGE = 0;
	/**
	 * Used both as the query limit and as the full-page threshold in refreshView.
	 */
	private final int DEFAULT_LOAD_PAGE_SIZE = 50;

	/** 是否可加载更多 */
	private boolean mCanLoadMore = true;

	/** Offset of the next page, taken on the UI thread when the load is requested. */
	private volatile int mLoadOffset = 0;

	private void loadData(boolean isLoadFromServer, int loadMoreType) {
		// Stored on the calling side, so the proc side reads the keyword as it was when the load
		// was requested.
		mSearchMessageMap.put(KEY_KEYWORD, etSearch.getText().toString().trim());
		if (isLoadFromServer) {
			getProcHandler().sendEmptyMessage(EVENT_PROC_SYNC_DATA);
		} else {
			if(loadMoreType != TYPE_LOAD_FIRST_PAGE){
				// The next page starts after the rows already shown: with 50 rows, the query uses
				// offset 50. First pages leave this field alone and always query from offset 0.
				mLoadOffset = saleMembers.size();
			}
			getProcHandler().sendMessage(
					getProcHandler().obtainMessage(EVENT_PROC_LOAD_DATA_FROM_DB,
							loadMoreType, -1, null));
			if(loadMoreType == TYPE_LOAD_FIRST_PAGE){
				// No further page is loaded until this first page has been shown.
				mCanLoadMore = false;
				// The member count is requested 100 ms later, as a separate message behind the
				// page query.
				getProcHandler().sendEmptyMessageDelayed(EVENT_PROC_GET_MEMBER_SIZE, 100);
			}
		}
	}

	/** 从本地数据库中加载数据 */
	private void loadDataFromDB(int loadMoreType) {
		String keyword = (String) mSearchMessageMap.get(KEY_KEYWORD);
		
		int offset = 0;
		if(loadMoreType != TYPE_LOAD_FIRST_PAGE){
			offset = mLoadOffset;
		}
		
		// The query takes the keyword, the offset and the page size as its limit.
		List<Contack> presetSaleMembers = saleMemberBiz
				.searchContacks(keyword, offset, DEFAULT_LOAD_PAGE_SIZE);
		
		getUiHandler().sendMessage(
				getUiHandler().obtainMessage(EVENT_UI_REFRESH_VIEW, loadMoreType, -1,
						presetSaleMembers));
	}
	
	/** 显示创建会员对话框 */
	private void toCreateMember() {
		final CreateMemberDialog createMemberDialog = new CreateMemberDialog(getActivity(), false);
		createMemberDialog.setOnMemberCreatedListener(new CreateMemberDialog.OnMemberCreatedListener() {
			@Override
			public void onMemberCreated(Contack contack) {
				// Reloads from page one so the new member appears with the current filter.
				loadData(false, TYPE_LOAD_FIRST_PAGE);
			}
		});
		createMemberDialog.show();
	}

	private void showDetail(int position) {
		Contack saleMember = null;
		// The bounds check turns the header tap (-1) and any stale position into a no-op.
		if(saleMembers != null && saleMembers.size() > position && position >= 0){
			saleMember = saleMembers.get(position);
		}
		if (saleMember != null) {
			// setOnSaleMemberSelectListener must have been called before any row can be shown.
			onSaleMemberSelectListener.onSaleMemberSelected(saleMember);
		}
	}
	

	public void setOnSaleMemberSelectListener(
			OnSaleMemberSelectListener onSaleMemberSelectListener) {
		this.onSaleMemberSelectListener = onSaleMemberSelectListener;
	}

}
