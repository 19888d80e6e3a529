package com.dornemex.youshang.android.scm.ui.inventory;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;
import com.dornemex.youshang.android.scm.ui.view.tree.TreeBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter of the product list: sort order, whether numbers and pictures show (kept in the default
 * preferences), and a category. The chosen category node comes back as "KEY_NODE" (none for all
 * categories), and "KEY_NEED_RELOAD_ADAPTER" tells whether the display settings changed.
 */
public class ProductFilterActivity extends BaseFragmentOrmLiteActivity {

	private static final int MSG_UI_SHOW_CATEGORIES = 1;

	private SharedPreferences prefs;
	private RadioGroup orderGroup;
	private CheckBox hideNumberBox;
	private CheckBox hidePictureBox;
	private ListView categoryList;
	/** Every category, depth first; position 0 of the list is "all categories". */
	private List<Node> nodes = new ArrayList<Node>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_filter);
		setActionBarTitle(R.string.product_filter_title);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
		setDefaultValues();
		bindEvents();
	}

	@Override
	protected void initView() {
		orderGroup = (RadioGroup) findView(R.id.rg_product_filter_order);
		hideNumberBox = (CheckBox) findView(R.id.cb_product_filter_hide_number);
		hidePictureBox = (CheckBox) findView(R.id.cb_product_filter_hide_picture);
		categoryList = (ListView) findView(R.id.lv_product_filter_category);
	}

	@Override
	protected void setDefaultValues() {
		switch (prefs.getInt("pref_product_order_type", 0)) {
		case 1:
			orderGroup.check(R.id.rb_product_filter_order_letter);
			break;
		case 2:
			orderGroup.check(R.id.rb_product_filter_order_number);
			break;
		default:
			orderGroup.check(R.id.rb_product_filter_order_time);
			break;
		}
		hideNumberBox.setChecked(prefs.getBoolean("product_scanmode_isnonumber", true));
		hidePictureBox.setChecked(prefs.getBoolean("product_scanmode_isnopic", false));
		getProcHandler().post(new Runnable() {
			@Override
			public void run() {
				List<Assist> assists = ((AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST))
						.queryTradeTypes();
				List<Node> built = new ArrayList<Node>();
				try {
					built = TreeBuilder.build(assists, 0);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				getUiHandler().sendMessage(getUiHandler().obtainMessage(MSG_UI_SHOW_CATEGORIES, built));
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean uiHandlerCallback(Message msg) {
		if (msg.what == MSG_UI_SHOW_CATEGORIES) {
			nodes = (List<Node>) msg.obj;
			List<String> labels = new ArrayList<String>();
			labels.add(getString(R.string.product_filter_all_category));
			for (Node node : nodes) {
				StringBuilder label = new StringBuilder();
				for (int i = 0; i < node.getLevel(); i++) {
					label.append("    ");
				}
				labels.add(label.append(node.getName()).toString());
			}
			categoryList.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice, labels));
			categoryList.setItemChecked(0, true);
			return true;
		}
		return super.uiHandlerCallback(msg);
	}

	@Override
	protected void bindEvents() {
		findView(R.id.btn_product_filter_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithFilter();
			}
		});
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				categoryList.setItemChecked(position, true);
			}
		});
	}

	private void finishWithFilter() {
		int orderType;
		int checked = orderGroup.getCheckedRadioButtonId();
		if (checked == R.id.rb_product_filter_order_letter) {
			orderType = 1;
		} else if (checked == R.id.rb_product_filter_order_number) {
			orderType = 2;
		} else {
			orderType = 0;
		}
		boolean changed = orderType != prefs.getInt("pref_product_order_type", 0)
				|| hideNumberBox.isChecked() != prefs.getBoolean("product_scanmode_isnonumber", true)
				|| hidePictureBox.isChecked() != prefs.getBoolean("product_scanmode_isnopic", false);
		prefs.edit().putInt("pref_product_order_type", orderType)
				.putBoolean("product_scanmode_isnonumber", hideNumberBox.isChecked())
				.putBoolean("product_scanmode_isnopic", hidePictureBox.isChecked()).commit();

		Intent data = new Intent();
		int position = categoryList.getCheckedItemPosition();
		if (position > 0 && position <= nodes.size()) {
			data.putExtra("KEY_NODE", nodes.get(position - 1));
		}
		data.putExtra("KEY_NEED_RELOAD_ADAPTER", changed ? ProductHomeActivity.VALUE_NEED_RELOAD
				: ProductHomeActivity.VALUE_NOT_NEED_RELOAD);
		setResult(RESULT_OK, data);
		finish();
	}
}
