/*
 * Lets the user pick a number of users and a subscription length with plus and minus buttons
 * before going on to payment. Each choice is held as an index into a fixed array, so the shown
 * value can only be one of the listed options. onCreate loads the layout, finds the views,
 * attaches one shared click listener and then shows the defaults and the installed version name.
 * The buy button hands over to PayActivity and closes this screen.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.pay.PayActivity;

/**
 * 购买SCM......
 *
 * **/
public class BuyActivity extends BaseListOrmLiteActivity {
	
	private final static String TAG = BuyActivity.class.getSimpleName();
	private Button btn_buy_immediately;//立即购买
	private TextView tv_origin_price;//原价
	private TextView tv_discount_price;//折后价格
	private TextView tv_user;
	private TextView tv_year;
	private ImageView iv_user_minus;
	private ImageView iv_user_plus;
	private ImageView iv_year_minus;
	private ImageView iv_year_plus;
	/**
	 * Allowed user counts; current_user is an index into this array, not a count.
	 */
	private int[] array_user ={1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	/**
	 * Allowed year values; the list skips 4, so stepping up from 3 goes straight to 5.
	 */
	private int[] array_years = {1, 2, 3, 5};
	private int current_user = 1;
	/**
	 * Index 2 means the screen starts at 3 years, and current_user at index 1 starts at 2 users.
	 */
	private int current_year = 2;
	private TextView tv_scm_versionname;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		initBiz();
		initView();
		bindEvents();
		setDefaultValues();
	}

	private void initBiz() {
	}

	@Override
	protected void initView() {
		tv_scm_versionname = (TextView)findViewById(R.id.tv_scm_versionname);
		btn_buy_immediately = (Button) findViewById(R.id.btn_buy_immediately);
		
		tv_origin_price = (TextView)findViewById(R.id.tv_origin_price);
		// Draws the original price crossed out so it reads as replaced by the discount price.
		tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线
		tv_discount_price = (TextView)findViewById(R.id.tv_discount_price);
		
		tv_user = (TextView)findViewById(R.id.tv_user);
		tv_year = (TextView)findViewById(R.id.tv_year);
		
		iv_user_minus = (ImageView)findViewById(R.id.iv_user_minus);
		iv_user_plus = (ImageView)findViewById(R.id.iv_user_plus);
		iv_year_minus = (ImageView)findViewById(R.id.iv_year_minus);
		iv_year_plus = (ImageView)findViewById(R.id.iv_year_plus);
		
	}
	
	@Override
	protected void bindEvents() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all five buttons and picks the action by view id.
				switch (v.getId()) {
				case R.id.iv_user_minus:
					// The index is clamped at 0 and at the array length minus 1, so repeated taps
					// at either end keep showing the first or last option, e.g. minus at 1 user
					// leaves 1.
					if(current_user>0)
						current_user--;
					tv_user.setText(String.valueOf(array_user[current_user]));
					break;
				case R.id.iv_user_plus:
					if(current_user<array_user.length-1)
						current_user++;
					tv_user.setText(String.valueOf(array_user[current_user]));
					break;
				case R.id.iv_year_minus:
					if(current_year>0)
						current_year--;
					tv_year.setText(String.valueOf(array_years[current_year]));
					break;
				case R.id.iv_year_plus:
					if(current_year < array_years.length-1)
						current_year++;
					tv_year.setText(String.valueOf(array_years[current_year]));
					break;
				case R.id.btn_buy_immediately:
					Intent intent = new Intent(getContext(), PayActivity.class);
					startActivity(intent);
					// Finishing removes the purchase screen, so back from payment does not return
					// here.
					finish();
					
					break;
				default:
					break;
				}
			}
		};
		btn_buy_immediately.setOnClickListener(clickListener);
		iv_user_minus.setOnClickListener(clickListener);
		iv_user_plus.setOnClickListener(clickListener);
		iv_year_minus.setOnClickListener(clickListener);
		iv_year_plus.setOnClickListener(clickListener);
	}

	@Override
	protected void setDefaultValues() {
		setTitle("购买");
		String packageName = getPackageName();
		String versionName = "";
		try {
			// If the package lookup fails, the version label stays empty.
			versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    tv_scm_versionname.setText(versionName);
	    // Shows the values at the default indexes so the labels are filled before any tap.
	    tv_user.setText(String.valueOf(array_user[current_user]));
	    tv_year.setText(String.valueOf(array_years[current_year]));
	}
	
}
