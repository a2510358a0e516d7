package standin;

import static standin.BackendServer.fail;
import static standin.BackendServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The backend stand-in's endpoints for the photo jobs (F1-F4). */
final class PhotoApi {
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	static void register(BackendServer s) {
		s.on("oth/getRegenTimeRange.do", r -> ok(s.state.get("regenTimeRange")));
		s.on("parkrec/regen2same.do", r -> regen(s, r, r.data.getString("plateno"), r.data.getString("photourl")));
		s.on("parkrec/regen2diff.do", r -> regen(s, r, "", ""));
		s.on("parkrec/rectify.do", r -> rectify(s, r));
	}

	/**
	 * Vehicle confirm (SnapLItemShowPhotoActivity2): the record on the space ends a day after its entry and a
	 * new one starts then, for the same car (plate and photo sent) or another car (none). An ended record nothing
	 * was paid on is arrears (chargestate 5), and escape tells the handset its plate owes.
	 */
	private static Object regen(BackendServer s, BackendServer.Req r, String plates, String photourl) {
		JSONArray records = s.state.getJSONArray("records");
		JSONObject old = null;
		long id = 0;
		for (Object o : records) {
			JSONObject rec = (JSONObject) o;
			id = Math.max(id, rec.getLongValue("id"));
			if (rec.get("lot").equals(r.operator.get("lot")) && rec.get("spaces").equals(r.data.get("parkingno"))
					&& !rec.containsKey("endtime")) {
				old = rec;
			}
		}
		if (old == null) {
			return fail("400", "该车位没有停车记录");
		}
		String start = LocalDateTime.parse(old.getString("starttime"), STAMP).plusDays(1).format(STAMP);
		boolean owes = old.getLongValue("paid") == 0;
		old.put("endtime", start);
		if (owes) {
			old.put("chargestate", "5");
		}
		records.add(new JSONObject().fluentPut("id", String.valueOf(id + 1)).fluentPut("lot", old.get("lot"))
				.fluentPut("spaces", old.get("spaces")).fluentPut("plates", plates).fluentPut("starttime", start)
				.fluentPut("photourl", photourl).fluentPut("totalfees", "0").fluentPut("chargestate", "4")
				.fluentPut("payway", "").fluentPut("ctype", "0"));
		return ok(new JSONObject().fluentPut("id", String.valueOf(id + 1)).fluentPut("escape", owes ? "1" : "0"));
	}

	/**
	 * Short-stay correction (SnapLItemShowPhotoActivityLastParking): the car seen leaving and coming back never
	 * moved, so its previous record (oldRecordid) is open again, on the space of the record opened since for the
	 * plate, which goes. The reply gives the entry time and card binding the handset restores.
	 */
	private static Object rectify(BackendServer s, BackendServer.Req r) {
		JSONObject old = s.find("records", "id", r.data.getString("oldRecordid"));
		JSONObject now = null;
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			if (rec != old && rec.get("lot").equals(r.operator.get("lot")) && rec.get("plates").equals(r.data.get("plateno"))
					&& !rec.containsKey("endtime")) {
				now = rec;
			}
		}
		if (old == null || now == null) {
			return fail("400", "没有可纠正的停车记录");
		}
		s.state.getJSONArray("records").remove(now);
		old.remove("endtime");
		old.fluentPut("spaces", now.get("spaces")).put("chargestate", "4");
		String start = LocalDateTime.parse(old.getString("starttime"), STAMP)
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		return ok(new JSONObject().fluentPut("starttime", start).fluentPut("bind", old.containsKey("cardid") ? "1" : "0")
				.fluentPut("cardid", old.get("cardid")).fluentPut("type", old.get("ctype")));
	}
}
