package com.dornemex.youshang.android.scm.ui.inventory.pdcheck;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.ResponseResult;
import com.dornemex.youshang.android.scm.business.global.request.callback.ResponseHandler;
import com.dornemex.youshang.android.scm.business.global.request.result.FailItem;
import com.dornemex.youshang.android.scm.business.global.request.result.SuccessItem;
import com.dornemex.youshang.android.scm.business.inventory.invoiin.InvoiinRemote;
import com.dornemex.youshang.android.scm.business.inventory.invoiout.InvoioutRemote;
import com.dornemex.youshang.android.scm.business.inventory.pdcheck.PdCheckParser;
import com.dornemex.youshang.android.scm.business.inventory.pdcheck.PdCheckRequest;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDCheckItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDGeneratorItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.squareup.okhttp.Request;

import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Stock check: lists the cloud's book stock per product and location, lets the user enter the
 * counted quantity of each, and turns the differences into a stock gain bill (in) and a stock
 * loss bill (out) on the cloud.
 */
public class PDCheckActivity extends BaseFragmentOrmLiteActivity {

	/** Sent by PDCheckConfirmDialog after a counted quantity was entered. */
	private static final int MSG_UI_COUNT_CHANGED = 1706;
	private static final int MSG_UI_SHOW_ITEMS = 1;
	private static final int MSG_PROC_LOAD = 2;
	private static final int MSG_PROC_GENERATE = 3;
	private static final int MENU_ITEM_GENERATE = 130;
	private static final int PAGE_SIZE = 50;
	/** Stock gain; every other generated bill type is a stock loss. */
	private static final int TRANS_TYPE_GAIN = 150701;

	private final List<PDCheckItem> items = new ArrayList<PDCheckItem>();
	/** Counted items that differ from the book, by location id and "invId_skuId". */
	private final OrderHashMap<Long, OrderHashMap<String, PDCheckItem>> changedItems =
			new OrderHashMap<Long, OrderHashMap<String, PDCheckItem>>();

	private PdCheckRequest request;
	private PDCheckAdapter adapter;
	private EditText searchEdit;
	private TextView changedText;
	private Button loadMoreButton;
	private int page = 1;
	/** Keyword of the list shown, used when more of it is loaded. */
	private String searchKeyword = "";
	private int pendingCommits;
	private boolean commitFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdcheck);
		setActionBarTitle(R.string.pdcheck_title);
		request = new PdCheckRequest();
		initView();
		bindEvents();
		load(true);
	}

	@Override
	protected void initView() {
		searchEdit = (EditText) findView(R.id.et_pdcheck_search);
		changedText = (TextView) findView(R.id.tv_pdcheck_changed);
		ListView listView = (ListView) findView(R.id.lv_pdcheck);
		loadMoreButton = new Button(this);
		loadMoreButton.setText(R.string.pdcheck_load_more);
		loadMoreButton.setVisibility(View.GONE);
		listView.addFooterView(loadMoreButton);
		adapter = new PDCheckAdapter(this, items, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < items.size()) {
					PDCheckConfirmDialog dialog = new PDCheckConfirmDialog(PDCheckActivity.this);
					dialog.showConfirmDialog(items.get(position), changedItems, getUiHandler());
					dialog.show();
				}
			}
		});
		refreshChangedText();
	}

	@Override
	protected void bindEvents() {
		findView(R.id.btn_pdcheck_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(true);
			}
		});
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(false);
			}
		});
	}

	private void load(boolean refresh) {
		showSingleDialog(getString(R.string.tip_loading));
		if (refresh) {
			searchKeyword = searchEdit.getText().toString().trim();
		}
		Message msg = getProcHandler().obtainMessage(MSG_PROC_LOAD, refresh ? 1 : 0, 0,
				searchKeyword);
		getProcHandler().sendMessage(msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(MENU_GROUP_ID, MENU_ITEM_GENERATE, 0, R.string.pdcheck_generate);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ITEM_GENERATE) {
			if (changedList().isEmpty()) {
				showToast(R.string.pdcheck_no_change);
			} else {
				showNotCancelableDialog(getString(R.string.pdcheck_generating));
				getProcHandler().sendEmptyMessage(MSG_PROC_GENERATE);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_PROC_LOAD:
			loadPage(msg.arg1 == 1, (String) msg.obj);
			return true;
		case MSG_PROC_GENERATE:
			generate();
			return true;
		default:
			return super.procHandlerCallback(msg);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean uiHandlerCallback(Message msg) {
		switch (msg.what) {
		case MSG_UI_SHOW_ITEMS: {
			List<PDCheckItem> loaded = (List<PDCheckItem>) msg.obj;
			if (msg.arg1 == 1) {
				items.clear();
			}
			for (PDCheckItem item : loaded) {
				// A counted item keeps its count when the list is reloaded.
				OrderHashMap<String, PDCheckItem> location = changedItems.get(item.getLocationId());
				PDCheckItem counted = location == null ? null : location.get(item.getInvId() + "_" + item.getSkuId());
				items.add(counted == null ? item : counted);
			}
			markLocationHeaders();
			adapter.setItems(items);
			loadMoreButton.setVisibility(loaded.size() < PAGE_SIZE ? View.GONE : View.VISIBLE);
			closeSingleDialog();
			return true;
		}
		case MSG_UI_COUNT_CHANGED:
			adapter.notifyDataSetChanged();
			refreshChangedText();
			return true;
		default:
			return super.uiHandlerCallback(msg);
		}
	}

	private void loadPage(boolean refresh, String keyword) {
		int pageToLoad = refresh ? 1 : page + 1;
		ResponseResult result = request.queryPdList(String.valueOf(pageToLoad), String.valueOf(PAGE_SIZE), keyword,
				"-1", "-1", "-1", "1");
		List<PDCheckItem> loaded = null;
		if (result != null && result.isSuccess()) {
			try {
				loaded = PdCheckParser.parseCheckItems(result.getDataObject()).get();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (loaded == null) {
			closeSingleDialog();
			showToastOnUiThread(getString(R.string.pdcheck_load_failed));
			return;
		}
		page = pageToLoad;
		getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_UI_SHOW_ITEMS, refresh ? 1 : 0, 0, loaded));
	}

	/**
	 * Asks the cloud to generate the gain and loss bills for the counted differences, then
	 * commits each generated bill with its lines.
	 */
	private void generate() {
		List<PDCheckItem> changed = changedList();
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		ResponseResult result = request.uploadGeneratorPd(PdCheckParser.buildUploadGenerator(date, changed));
		HashMap<Integer, PDGeneratorItem> generated = null;
		if (result != null && result.isSuccess()) {
			try {
				generated = PdCheckParser.parseGeneratorItems(result.getDataObject());
			} catch (YSException e) {
				e.printStackTrace();
			}
		}
		if (generated == null || generated.isEmpty()) {
			closeSingleDialog();
			showToastOnUiThread(getString(R.string.pdcheck_generate_failed,
					result == null ? "" : String.valueOf(result.getReturnMsg())));
			return;
		}

		List<PDCheckItem> gains = new ArrayList<PDCheckItem>();
		List<PDCheckItem> losses = new ArrayList<PDCheckItem>();
		for (PDCheckItem item : changed) {
			if (item.getQtyChange().compareTo(item.getQty()) > 0) {
				gains.add(item);
			} else {
				losses.add(item);
			}
		}
		List<UploadPDCheckItem> uploads = new ArrayList<UploadPDCheckItem>();
		List<Boolean> isGain = new ArrayList<Boolean>();
		for (Integer transType : generated.keySet()) {
			boolean gain = transType == TRANS_TYPE_GAIN;
			for (UploadPDCheckItem upload : PdCheckParser.buildUploadItems(transType, Calendar.getInstance(),
					gain ? gains : losses, generated)) {
				uploads.add(upload);
				isGain.add(gain);
			}
		}
		pendingCommits = uploads.size();
		commitFailed = false;
		if (pendingCommits == 0) {
			onGenerated();
			return;
		}
		InvoiinRemote inRemote = (InvoiinRemote) BizFactory.getRemote(BizFactory.BizType.INVOIIN);
		InvoioutRemote outRemote = (InvoioutRemote) BizFactory.getRemote(BizFactory.BizType.INVOIOUT);
		for (int i = 0; i < uploads.size(); i++) {
			ResponseHandler handler = new CommitHandler();
			if (isGain.get(i)) {
				inRemote.commitItem(uploads.get(i), handler);
			} else {
				outRemote.commitItem(uploads.get(i), handler);
			}
		}
	}

	private void onGenerated() {
		getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				closeSingleDialog();
				showToast(R.string.pdcheck_generate_done);
				changedItems.clear();
				refreshChangedText();
				load(true);
			}
		});
	}

	private List<PDCheckItem> changedList() {
		List<PDCheckItem> list = new ArrayList<PDCheckItem>();
		for (OrderHashMap<String, PDCheckItem> location : changedItems.entryList()) {
			list.addAll(location.entryList());
		}
		return list;
	}

	/**
	 * The location name shows above the first row of each location.
	 */
	private void markLocationHeaders() {
		Long lastLocation = null;
		for (PDCheckItem item : items) {
			item.setShowLocation(lastLocation == null || !lastLocation.equals(item.getLocationId()));
			lastLocation = item.getLocationId();
		}
	}

	private void refreshChangedText() {
		changedText.setText(getString(R.string.pdcheck_changed, changedList().size()));
	}

	/**
	 * Commits one generated bill; the last one to finish ends the generation.
	 */
	private class CommitHandler extends ResponseHandler {

		@Override
		public boolean handleResult(Date serverTime, SuccessItem success, FailItem fail) {
			boolean ok = success != null && fail == null;
			if (!ok) {
				commitFailed = true;
			}
			if (fail != null) {
				showToastOnUiThread(getString(R.string.pdcheck_generate_failed, fail.getReason()));
			}
			return ok;
		}

		@Override
		public void onFailure(Request request, Exception e) {
			commitFailed = true;
			showToastOnUiThread(getString(R.string.pdcheck_generate_failed, String.valueOf(e.getMessage())));
		}

		@Override
		public void onFinish() {
			synchronized (PDCheckActivity.this) {
				pendingCommits--;
				if (pendingCommits > 0) {
					return;
				}
			}
			if (commitFailed) {
				getUiHandler().post(new Runnable() {
					@Override
					public void run() {
						closeSingleDialog();
					}
				});
			} else {
				onGenerated();
			}
		}
	}
}
