/*
 * Walks the member screen reached from the sale home. The synced list shows an existing member. A
 * new member is refused first for a short phone and then for a phone already taken, and is finally
 * saved. The new member is then found by name and opened, and a pull to refresh uploads it. Errors
 * from the phone check appear as the phone field's hint.
 */
package com.dornemex.youshang.android.sale.ui.member;

import static com.dornemex.youshang.android.sale.SaleTests.shows;
import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static com.dornemex.youshang.android.sale.SaleTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.sale.R;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import host.Host;
import standin.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop's members from the home: the synced list, a new member checked and saved, search, detail and upload. */
@RunWith(RobolectricTestRunner.class)
public class SaleMemberListFragmentActivityTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = PosTill.open();
	}

	@Test
	public void membersAreListedCreatedFoundOpenedAndUploaded() {
		tap(host, R.id.btn_sale_member);
		host.waitFor(1000);
		assertTrue(shows(host, "陈会员"));

		// The first txt_right opens the new-member form; each later tap on the same id tries to
		// save it.
		tap(host, R.id.txt_right);
		type(host, R.id.edit_member_name, "新会员");
		type(host, R.id.edit_member_phone, "1390000");
		tap(host, R.id.txt_right);
		// A seven-digit number fails the format check, and the error replaces the field's hint.
		assertEquals("1390000不是正确的手机号格式!", ((EditText) view(host, R.id.edit_member_phone)).getHint().toString());
		type(host, R.id.edit_member_phone, "13700000005");
		tap(host, R.id.txt_right);
		// An eleven-digit number already held by a member fails the uniqueness check.
		assertEquals("13700000005该手机号已存在!", ((EditText) view(host, R.id.edit_member_phone)).getHint().toString());
		type(host, R.id.edit_member_phone, "13900000009");
		tap(host, R.id.txt_right);
		host.waitFor(500);
		// Saving returns to the list, which then shows the new phone.
		assertTrue(shows(host, "13900000009"));

		type(host, R.id.et_search, "新会员");
		host.waitFor(500);
		assertFalse(shows(host, "陈会员"));
		ListView list = ((PullToRefreshListView) view(host, R.id.list_view)).getRefreshableView();
		// Child and position 1 of the refreshable list open the member the search found.
		list.performItemClick(list.getChildAt(1), 1, 1);
		host.settle();
		assertTrue(host.top() instanceof SaleMemberDetailFragmentActivity);
		assertEquals("13900000009", text(host, R.id.txt_member_phone));
		host.back();

		((PullToRefreshBase<?>) view(host, R.id.list_view)).setRefreshing();
		host.waitFor(3000);
		JsonObject uploaded = null;
		// The cloud's member table for account set 710001 is searched by phone, keeping the last
		// match. If nothing matches, uploaded stays null and the final get throws, which fails the
		// test.
		for (JsonObject m : CloudStandIn.state().accountSet("710001").table("member")) {
			if ("13900000009".equals(m.get("phone").getAsString())) {
				uploaded = m;
			}
		}
		assertEquals("新会员", uploaded.get("name").getAsString());
	}
}
