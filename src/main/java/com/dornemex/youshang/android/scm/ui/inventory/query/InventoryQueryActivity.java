/*
 * Shows the product list inherited from ProductListBaseActivity and, on a tap, fetches that
 * product's stock per location from the server and shows it in a dialog. bindEvents wires the scan
 * icon to the barcode capture screen. onProductItemClick reads three display preferences and
 * passes them, with the product and SKU ids, to queryInventoryDetail. The reply's "list" array is
 * parsed into InventoryQueryItem rows and handed to showDetail. The loading indicator is shown
 * before the request and hidden in onFinish.
 */
package com.dornemex.youshang.android.scm.ui.inventory.query;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.inventory.InventoryRemoteService;
import com.dornemex.youshang.android.scm.business.inventory.product.InventoryQueryItem;
import com.dornemex.youshang.android.scm.business.inventory.product.ProductItem;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.view.sortview.SortModel;
import com.squareup.okhttp.Request;
import com.zxing.activity.CaptureActivity;

import java.util.List;

/**
 * Stock query: the cloud's product list with stock per location, searchable and filtered by
 * location; a tap on a product shows its stock in every location.
 */
public class InventoryQueryActivity extends ProductListBaseActivity {

	/**
	 * Created in onCreate; used both to send the detail request and to parse the JSON of its
	 * reply.
	 */
	private InventoryRemoteService remoteService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.inventory_query_title);
		remoteService = new InventoryRemoteService();
	}

	@Override
	protected int getContentLayoutResId() {
		return R.layout.activity_inventory_query;
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		imgScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request code REQUEST_TOSCAN lets the scan result be told apart from other
				// activity results.
				startActivityForResult(new Intent(getContext(), CaptureActivity.class), REQUEST_TOSCAN);
			}
		});
	}

	@Override
	protected void onProductItemClick(int position) {
		// Guards against a position that no longer exists, e.g. a click on index 5 after a search
		// has cut the list to 3 rows.
		if (position < 0 || position >= getDatas().size()) {
			return;
		}
		SortModel model = getDatas().get(position);
		final ProductItem item = (ProductItem) model.getObj();
		// Unless the user has changed them, the defaults are SKU display off (0), zero stock shown
		// (1) and multi-unit display off (0).
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		showLoading();
		remoteService.queryInventoryDetail(item.getInvId(), item.getSkuId(),
				prefs.getInt("pref_product_show_sku", 0), prefs.getInt("pref_product_show_zero", 1),
				prefs.getInt("pref_product_show_multi_unit", 0), new ResultResponseHandler() {

					@Override
					public void onSuccess(RemoteResponse response) {
						List<InventoryQueryItem> list = null;
						try {
							// A missing response or data object leaves list null, which showDetail
							// turns into the "empty" toast rather than the error toast.
							if (response != null && response.getRequiredDataObject() != null) {
								list = remoteService.fromJson(response.getRequiredDataObject().optString("list"),
										new TypeToken<List<InventoryQueryItem>>() {
										}.getType());
							}
						} catch (YSException e) {
							e.printStackTrace();
							showToast(R.string.error_query);
							// Returning here skips showDetail, so a parse failure shows only the
							// error toast.
							return;
						}
						showDetail(item.getInvName(), list);
					}

					@Override
					public void onFailure(Request request, Exception exception) {
						showToast(R.string.error_query);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The loading indicator is closed here, in one place, rather than in each
						// outcome.
						hideLoading();
					}
				});
	}

	private void showDetail(String title, List<InventoryQueryItem> list) {
		// Null and empty lists are handled alike: a toast and no dialog.
		if (list == null || list.isEmpty()) {
			showToast(R.string.inventory_query_detail_empty);
			return;
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new InventoryLocationAdapter(this, list));
		// When the product name is null or empty, the title falls back to the screen title.
		new AlertDialog.Builder(this)
				.setTitle(TextUtils.isEmpty(title) ? getString(R.string.inventory_query_title) : title)
				.setView(listView)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
