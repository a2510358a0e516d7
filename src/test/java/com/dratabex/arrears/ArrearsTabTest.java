package com.dratabex.arrears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dratabex.MainFragmentActivity;
import com.dratabex.ServerTest;
import com.dratabex.charge.PrePaymentActivity1;
import com.dratabex.fragment.MainFragment;
import com.dratabex.util.PreferencesUtils;
import com.norvedex.gd.R;

import org.junit.Test;

public class ArrearsTabTest extends ServerTest {

	/** The arrears tab after a plate is entered on its plate keyboard; returns the list once filled. */
	private ListView search(MainFragmentActivity main, String plate) throws Exception {
		click(main, R.id.radio_snap);
		click(main, R.id.et_searchtext_search);
		// The search field starts the plate keyboard for a result; the test answers in its place
		// with result code 274 and the plate in "plates".
		Intent keyboard = shadowOf(main).getNextStartedActivity();
		assertEquals(MainFragment.class.getName(), keyboard.getComponent().getClassName());
		shadowOf(main).receiveResult(keyboard, 274, new Intent().putExtra("plates", plate));
		ListView list = main.findViewById(R.id.sodoku_listview);
		// The lookup's result is posted to the main looper, so waitFor idles it until the adapter
		// holds this plate's two records.
		waitFor("the arrears", () -> list.getAdapter().getCount() == 2);
		return list;
	}

	/** Ticks a row's box as the collector does. */
	private static void tick(ListView list, int row) throws Exception {
		// Row views exist only once the list has laid them out, so the row is awaited before its
		// check box is clicked.
		waitFor("row " + row, () -> list.getChildAt(row)).findViewById(R.id.charge_ck_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPlatesArrearsAreFoundAndTheTickedOneGoesToPayment() throws Exception {
		MainFragmentActivity main = login();
		ListView list = search(main, "浙B55555");
		tick(list, 0);
		click(main, R.id.charge_btn_pay);
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(PrePaymentActivity1.class.getName(), pay.getComponent().getClassName());
		assertEquals("1", pay.getStringExtra("count"));
		assertTrue(pay.getBooleanExtra("getArrears", false));
		// The ticked row, record 9101, travels as JSON in the evationlist extra, together with
		// count 1 and the getArrears flag.
		assertTrue(pay.getStringExtra("evationlist").contains("\"id\":\"9101\""));
	}

	@Test
	public void anEmptyPlateIsRefusedAndAStayOfOverThirtyDaysCannotBeTicked() throws Exception {
		PreferencesUtils.putInt(app, "chargerule", 2); // the adapter then checks with the level-2 rule
		MainFragmentActivity main = login();
		click(main, R.id.radio_snap);
		// Cancelling while the plate field is still empty gives the under-three-characters
		// refusal.
		click(main, R.id.number_search_btncancel);
		assertEquals("车牌号不能小于3位", toast());
		ListView list = search(main, "浙B55555");
		// Row 1, space A01, is refused under the level-2 rule. No row ends up ticked, so pressing
		// pay below gives the nothing-selected toast.
		tick(list, 1);
		assertEquals("车位号:A01的记录时间差太大,不能结算,请联系管理员", toast());
		click(main, R.id.charge_btn_pay);
		assertEquals("您未选择欠费订单!", toast());
	}
}
