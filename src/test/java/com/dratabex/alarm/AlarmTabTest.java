/*
 * Checks the alarm tab against the alarms held in the fake server's state. A pushed alarm must
 * appear under its type with a count, open through the details and item screens, and leave the
 * pending list once handled. The pending and all lists of one type must page by five, with handled
 * alarms left out of pending. details() opens a details list directly for a status and type, and
 * rows() counts only the data rows of a list.
 */
package com.dratabex.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.MainFragmentActivity;
import com.dratabex.ServerTest;
import com.dratabex.alarm.model.AlarmType;
import com.norvedex.gd.R;

import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlarmTabTest extends ServerTest {

	private static final String TYPE = "地磁离线";

	/** The details list of one alarm type, on its pending (status 1) or all (0) tab. */
	private static AlarmTypeDetailsActivity details(String status, String type) {
		return Robolectric.buildActivity(AlarmTypeDetailsActivity.class,
				new Intent().putExtra("status", status).putExtra("alarmType", type)).setup().get();
	}

	/** Rows shown by a details list (the list has a refresh header and a load-more footer). */
	private static int rows(AlarmTypeDetailsActivity a, int list) {
		ListView view = a.findViewById(list);
		// For example, an adapter count of 7 means 5 alarms; a list with no adapter yet counts as
		// 0.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - 2;
	}

	@Test
	public void aPushedAlarmIsListedUnderItsTypeAndHandled() throws Exception {
		MainFragmentActivity main = login();
		startService();
		// the server pushes its alarm 7001 to the handset
		JSONObject alarm = server.state.getJSONArray("alarms").getJSONObject(0); // 7001, pending
		// The alarm's own fields are nested as a JSON string under content, inside a type "4"
		// message for lot 101's parking lot.
		JSONObject content = new JSONObject().fluentPut("id", "7001").fluentPut("type", TYPE)
				.fluentPut("content", alarm.get("content")).fluentPut("moditime", alarm.get("time"));
		JSONObject msg = new JSONObject().fluentPut("type", "4").fluentPut("parkinglotid", "330100101")
				.fluentPut("parkingName", "文三路停车场").fluentPut("content", content.toJSONString());
		server.push(new JSONObject().fluentPut("type", "4").fluentPut("messageid", "m1").fluentPut("msg", msg).toJSONString());

		click(main, R.id.radio_alarm);
		ListView types = main.findViewById(R.id.alarm_pend_type_listview);
		// The check yields the type's row index once it is listed, and null until then.
		int row = waitFor("the alarm's type", () -> {
			for (int i = 0; types.getAdapter() != null && i < types.getAdapter().getCount(); i++) {
				if (TYPE.equals(((AlarmType) types.getAdapter().getItem(i)).getSubject())) {
					return i;
				}
			}
			return null;
		});
		// Only the pushed alarm is pending under this type.
		assertEquals(1, ((AlarmType) types.getAdapter().getItem(row)).getNubmer());
		types.performItemClick(null, row, row);
		AlarmTypeDetailsActivity list = next(main, AlarmTypeDetailsActivity.class);
		waitFor("the alarm", () -> rows(list, R.id.alarm_pend_listview_id) == 1);
		((ListView) list.findViewById(R.id.alarm_pend_listview_id)).performItemClick(null, 1, 1);
		AlarmItemActivity item = next(list, AlarmItemActivity.class);
		assertEquals(alarm.get("content"), ((TextView) item.findViewById(R.id.alarm_preview_content_id)).getText().toString());
		// back to the pending list of the type, as it was opened
		click(item, R.id.btnBack);
		// Back from the item must reopen the pending list it came from, not the all list.
		AlarmTypeDetailsActivity again = next(item, AlarmTypeDetailsActivity.class);
		waitFor("the alarm again", () -> rows(again, R.id.alarm_pend_listview_id) == 1);
		((ListView) again.findViewById(R.id.alarm_pend_listview_id)).performItemClick(null, 1, 1);
		item = next(again, AlarmItemActivity.class);
		click(item, R.id.alarm_preiview_btnsure);
		AlarmCancelActivity handle = next(item, AlarmCancelActivity.class);
		click(handle, R.id.btnExit);
		assertEquals("处理成功", toast());
		// Handling the alarm changes its status in the fake server's state.
		assertEquals("已处理", alarm.get("status"));
		waitFor("the pending list emptied", () -> rows(again, R.id.alarm_pend_listview_id) == 0);
	}

	@Test
	public void thePendingTabLeavesHandledAlarmsOutAndBothPageByFive() throws Exception {
		MainFragmentActivity main = login();
		click(main, R.id.radio_alarm);
		JSONArray alarms = server.state.getJSONArray("alarms");
		// Adds ids 7101 to 7107 to the fake server, all 车位占用, with only 7107 handled.
		for (int i = 1; i <= 7; i++) { // six pending, one handled
			alarms.add(new JSONObject().fluentPut("id", "710" + i).fluentPut("lot", "101").fluentPut("type", "车位占用")
					.fluentPut("content", "A0" + i).fluentPut("time", "2024-03-0" + i + " 09:00:00").fluentPut("status", i == 7 ? "已处理" : "未处理"));
		}
		AlarmTypeDetailsActivity all = details("0", "车位占用");
		all.onRefresh(); // pulled down: fetched from the server
		// The first page holds five of the seven alarms.
		waitFor("the first page", () -> rows(all, R.id.alarm_all_listview_id) == 5);
		all.onLoad(); // scrolled to the end
		waitFor("the second page", () -> rows(all, R.id.alarm_all_listview_id) == 7);
		// Resuming the fragment reloads the type counts.
		main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).onResume(); // back on the alarm tab
		Adapter types = ((ListView) main.findViewById(R.id.alarm_pend_type_listview)).getAdapter();
		assertTrue(IntStream.range(0, types.getCount()).mapToObj(i -> (AlarmType) types.getItem(i))
				.anyMatch(t -> t.getSubject().equals("车位占用") && t.getNubmer() == 6));
		AlarmTypeDetailsActivity pending = details("1", "车位占用");
		waitFor("the first page", () -> rows(pending, R.id.alarm_pend_listview_id) == 5);
		pending.onLoad();
		// The pending list ends after six, with the handled alarm left out.
		waitFor("the second page", () -> rows(pending, R.id.alarm_pend_listview_id) == 6);
	}
}
