/*
 * Drives the phone billing screen through the PosTill helpers. setUp opens the till, taps the
 * billing button and keeps the new activity's decor view in screen, where every test and
 * settleAmount look up their views. The tests cover several flows: picking products by category,
 * by search with Enter and from search results; editing one bill line and discounting the whole
 * bill; choosing a salesman and a member; holding a bill and restoring it; and opening and closing
 * the settle page. Each amount is read from the settle page through settleAmount, which closes the
 * page again so the next step starts back on the bill.
 */
package com.dornemex.youshang.android.sale.ui.billing;

import static com.dornemex.youshang.android.sale.PosTill.pick;
import static com.dornemex.youshang.android.sale.PosTill.tap;
import static com.dornemex.youshang.android.sale.PosTill.text;
import static com.dornemex.youshang.android.sale.PosTill.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dornemex.youshang.android.sale.PosTill;
import com.dornemex.youshang.android.sale.R;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Billing on a phone: from the sale home to a bill of products picked by category and by search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosTill.Ime.class)
public class SaleBillingPortraitActivityTest {
	private Host host;
	private View screen;

	@Before
	public void setUp() throws Exception {
		host = PosTill.open();
		tap(host, host.top().getWindow().getDecorView(), R.id.btn_sale_billing);
		host.waitFor(1000);
		// The decor view is taken only after the wait, once the billing activity is on top; taken
		// earlier, it would belong to the home's window.
		screen = host.top().getWindow().getDecorView();
		assertTrue(host.top() instanceof SaleBillingPortraitActivity);
	}

	@Test
	public void picksProductsAndEditsTheBill() throws Exception {
		// by category: 零食 lists its two products
		RecyclerView categories = screen.findViewById(R.id.recyclerCategory);
		RecyclerView products = screen.findViewById(R.id.recyclerProduct);
		pick(host, categories, 0);
		host.waitFor(500);
		assertEquals(2, products.getAdapter().getItemCount());
		// The first product of the category goes on the bill at 6, the first term of the 11.5
		// asserted below.
		pick(host, products, 0);
		// by search with Enter
		type(host, (EditText) screen.findViewById(R.id.et_search), "可乐\n");
		host.waitFor(500);
		// by search, picking from what it lists
		type(host, (EditText) screen.findViewById(R.id.et_search), "矿泉");
		host.waitFor(500);
		assertEquals(1, products.getAdapter().getItemCount());
		pick(host, products, 0);
		// Three lines of one each.
		assertEquals("3", text(screen, R.id.text_total_num));
		assertEquals("11.5", text(screen, R.id.text_receivable)); // 6 + 3.5 + 2, shown at the quantity precision

		// the water's line: one more, by the case (45), 90 %, then 40 a case
		pick(host, (RecyclerView) screen.findViewById(R.id.recycler_product), 2);
		host.waitFor(800);
		View detail = screen.findViewById(R.id.layout_settacct);
		tap(host, detail, R.id.image_num_plus);
		((Spinner) detail.findViewById(R.id.spinner_unit)).setSelection(1);
		// settle lets the spinner's selection take effect before the amount is read.
		host.settle();
		// Plus makes two; at the case unit of 45 that is 2 × 45 = 90. The next steps give 90 % of
		// that, 81, and then 2 × 40 × 0.9 = 72 once the price is 40.
		assertEquals("90", text(detail, R.id.text_amount));
		type(host, (EditText) detail.findViewById(R.id.text_disrate), "90");
		assertEquals("81", text(detail, R.id.text_amount));
		type(host, (EditText) detail.findViewById(R.id.text_price), "40");
		assertEquals("72", text(detail, R.id.text_amount));
		tap(host, detail, R.id.text_save);
		// The count goes from 3 to 4 with the extra water, and 81.5 = 6 + 3.5 + 72, the edited
		// line replacing the water's 2.
		assertEquals("4", text(screen, R.id.text_total_num));
		assertEquals("81.5", settleAmount());

		// the whole bill at 80 %
		tap(host, screen, R.id.layout_discount);
		// The bill discount dialog takes 80 and is confirmed on txt_right, so 81.5 × 0.8 = 65.2.
		type(host, (EditText) Host.dialog().findViewById(R.id.edit_disrate), "80");
		Host.dialog().findViewById(R.id.txt_right).performClick();
		host.settle();
		assertEquals("65.2", settleAmount());
	}

	@Test
	public void memberPricesSalesmanAndAHeldBillComeBack() {
		RecyclerView products = screen.findViewById(R.id.recyclerProduct);
		host.waitFor(500);
		// Row 2 of the grid, the crisps, twice: 2 × 6 = 12 before any member is chosen.
		pick(host, products, 2);
		pick(host, products, 2);
		assertEquals("12", settleAmount());

		tap(host, screen, R.id.layout_select_salesman);
		host.waitFor(500);
		// Row 1 of the salesman dialog's list; this choice is checked again after the held bill
		// comes back.
		pick(host, (RecyclerView) Host.dialog().findViewById(R.id.recyclerView), 1);
		tap(host, screen, R.id.text_select_member);
		host.waitFor(500);
		ListView members = Host.dialog().findViewById(android.R.id.list);
		// Child and position 1 of the member dialog's list choose the member whose name is
		// asserted next.
		members.performItemClick(members.getChildAt(1), 1, 1);
		host.settle();
		assertEquals("陈会员", text(screen, R.id.text_member_name));
		assertEquals("11", settleAmount()); // two crisps at the member price of 5.50

		// With items on the bill, layout_hold asks for confirmation, and the positive button parks
		// the bill: the bill empties and the held count becomes 1.
		tap(host, screen, R.id.layout_hold);
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("0", text(screen, R.id.text_total_num));
		assertEquals("1", text(screen, R.id.text_hold_num));

		// With the bill empty, the same button lists the held bills instead. Clicking child 0
		// restores the bill with its member, salesman and member price, so the settle amount stays
		// 11.
		tap(host, screen, R.id.layout_hold);
		ExpandableListView held = Host.dialog().findViewById(R.id.expand_list_view);
		held.performItemClick(held.getChildAt(0), 0, 0);
		host.settle();
		assertEquals("2", text(screen, R.id.text_total_num));
		assertEquals("陈会员", text(screen, R.id.text_member_name));
		assertTrue(text(screen, R.id.text_select_salesman).endsWith("李收银"));
		assertEquals("11", settleAmount());
	}

	@Test
	public void settlePageClosedAtOnceLeavesTheProductsShown() {
		host.waitFor(500);
		pick(host, (RecyclerView) screen.findViewById(R.id.recyclerProduct), 2);
		// Opening the settle page and closing it at once must bring back layout_content, the
		// product area, after the 600 ms wait.
		tap(host, screen, R.id.text_settle_account);
		tap(host, screen.findViewById(R.id.layout_settacct), R.id.txt_back);
		host.waitFor(600);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_content).getVisibility());
	}

	/** The amount the settle page asks for (shown to two places), after which it is closed again. */
	private String settleAmount() {
		tap(host, screen, R.id.text_settle_account);
		// Both 600 ms waits let the page open or close before it is read or the caller carries on.
		host.waitFor(600);
		View page = screen.findViewById(R.id.layout_settacct);
		String amount = text(page, R.id.text_receipt);
		tap(host, page, R.id.txt_back);
		host.waitFor(600);
		return amount;
	}
}
