package standin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.BackendServer.fail;
import static standin.BackendServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.util.Calc_fee;
import com.dratabex.util.Calc_fee_level2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend stand-in's endpoints for the arrears, alarm and set tabs (A1, L1, T1-T16), and the
 * intercom's call line. Alarms ("alarms") belong to a lot and are "未处理" until handled; the lots
 * an operator may switch to are all lots for an administrator (type "0"), else the operator's own.
 */
final class SetApi {
	private static final String PHONE = "/stp_handset_v1/rfcaphone/";
	/** RealtimeIntercomActivity gives no port: RtmpClient's default. */
	static final int INTERCOM_PORT = 1935;

	static void register(BackendServer s) throws IOException {
		s.on("parkrec/findArrearsByPlateno.do", r -> arrears(s, r.data.getString("plateno")));
		s.open(PHONE + "alarmlist.do", r -> alarms(s, r));
		s.open(PHONE + "alarmupdate.do", r -> {
			JSONObject alarm = s.find("alarms", "id", r.data.getString("id"));
			if (alarm == null) {
				return fail("400", "报警不存在");
			}
			alarm.fluentPut("status", "已处理").fluentPut("time", now("yyyy-MM-dd HH:mm:ss")).put("handler", r.data.get("username"));
			return new JSONObject().fluentPut("time", alarm.get("time"));
		});
		s.on("operator/bindCard.do", r -> {
			JSONObject holder = s.find("operators", "card", r.data.getString("cardNo"));
			if (holder != null && holder != r.operator) {
				return fail("400", "该卡已绑定" + holder.get("account"));
			}
			r.operator.put("card", r.data.getString("cardNo"));
			return ok(new JSONObject());
		});
		s.on("operator/modifyPassword.do", r -> {
			if (!r.operator.getString("password").equals(r.data.getString("oldPassword"))) {
				return fail("400", "原密码错误");
			}
			r.operator.put("password", r.data.getString("newPassword"));
			return ok(new JSONObject());
		});
		s.on("operator/call.do", r -> {
			list(s, "calls").add(new JSONObject(r.data).fluentPut("from", r.operator.get("account")).fluentPut("time", now("yyyyMMddHHmmss")));
			return ok(new JSONObject());
		});
		s.open(PHONE + "carout.do", r -> cardPaid(s, r));
		s.on("handset_h5/statistics.html", r -> statistics(s, r));
		// The apk that oth/latestVersion.do names.
		JSONObject version = s.state.getJSONObject("version");
		s.files.put(version.getString("path"), ("apk of version " + version.get("version")).getBytes(UTF_8));
		s.open(PHONE + "remainSyn.do", r -> {
			JSONArray spaces = JSON.parseArray(r.data.getString("remainsyn"));
			s.state.put("remain", spaces);
			return new JSONObject().fluentPut("result", spaces.size());
		});
		s.on("parkinglot/allPrivileged.do", r -> {
			JSONArray lots = new JSONArray();
			for (JSONObject lot : privileged(s, r.operator)) {
				lots.add(new JSONObject().fluentPut("parkinglotname", lot.get("name")).fluentPut("parkinglotno", lot.get("no")));
			}
			return ok(lots);
		});
		s.on("parkinglot/switch.do", r -> {
			JSONObject lot = s.find("lots", "no", r.data.getString("parkinglotno"));
			if (!privileged(s, r.operator).contains(lot)) {
				return fail("400", "无权操作该停车场");
			}
			r.operator.put("lot", lot.get("id"));
			return ok(new JSONObject());
		});
		s.open(PHONE + "getcontact.do", r -> {
			JSONArray contacts = new JSONArray();
			for (Object o : s.state.getJSONArray("operators")) {
				JSONObject op = (JSONObject) o;
				if (!op.getString("account").equals(r.data.getString("username"))) {
					contacts.add(new JSONObject().fluentPut("account", op.get("account")).fluentPut("name", op.get("name"))
							.fluentPut("phone", op.get("phone")).fluentPut("parkname", s.lot(op).get("name")));
				}
			}
			return contacts;
		});
		// A call reminder: the callee's handset gets push type 16 (CodeService's call notification).
		s.open(PHONE + "callpush.do", r -> {
			list(s, "calls").add(new JSONObject(r.data).fluentPut("time", now("yyyyMMddHHmmss")));
			JSONObject msg = new JSONObject(r.data).fluentPut("type", "16");
			return new JSONObject().fluentPut("result", s.push(new JSONObject().fluentPut("type", "16").fluentPut("msg", msg).toJSONString()));
		});
		intercom(s);
	}

	/** The plate's ended stays not fully paid, each as an arrears row (chargestate 5, totalfees the fen due). */
	private static Object arrears(BackendServer s, String plate) throws ParseException {
		JSONArray list = new JSONArray();
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			if (rec.containsKey("endtime") && rec.getString("plates").equals(plate)) {
				JSONObject lot = s.find("lots", "id", rec.getString("lot"));
				long due = fee(lot, rec) - rec.getLongValue("paid");
				if (due > 0) {
					list.add(((JSONObject) rec.clone()).fluentPut("totalfees", due).fluentPut("chargestate", "5")
							.fluentPut("spacestate", "0").fluentPut("parkinglotno", lot.get("no"))
							.fluentPut("parkingname", lot.get("name")).fluentPut("parkingid", lot.get("id")));
				}
			}
		}
		return ok(list);
	}

	/** The fee (fen) of an ended stay by the lot's charge rule, with the app's own calculators. */
	private static long fee(JSONObject lot, JSONObject rec) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		Date from = f.parse(rec.getString("starttime")), to = f.parse(rec.getString("endtime"));
		return Math.round(100 * ("1".equals(lot.getString("chargerule")) ? Calc_fee.calc_park_fee(from, to)
				: Calc_fee_level2.calc_park_fee(from, to)));
	}

	/** The newest alarms of the user's lot, at most pagenumber: all (type 0) or those not handled. */
	private static Object alarms(BackendServer s, BackendServer.Req r) {
		JSONObject lot = s.lot(s.find("operators", "account", r.data.getString("username")));
		List<JSONObject> found = new ArrayList<>();
		for (Object o : s.state.getJSONArray("alarms")) {
			JSONObject alarm = (JSONObject) o;
			if (alarm.get("lot").equals(lot.get("id")) && ("0".equals(r.data.getString("type")) || !"已处理".equals(alarm.get("status")))) {
				found.add(alarm);
			}
		}
		found.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		JSONArray page = new JSONArray();
		for (JSONObject alarm : found.subList(0, Math.min(found.size(), r.data.getIntValue("pagenumber")))) {
			page.add(new JSONObject().fluentPut("id", alarm.get("id")).fluentPut("parkid", lot.get("no"))
					.fluentPut("parkname", lot.get("name")).fluentPut("type", alarm.get("type"))
					.fluentPut("content", alarm.get("content")).fluentPut("time", alarm.get("time")).fluentPut("status", alarm.get("status")));
		}
		return page;
	}

	/** A card payment made while offline: each record "a,b" ends (if open) paid by the card; "result" counts them. */
	private static Object cardPaid(BackendServer s, BackendServer.Req r) {
		int n = 0;
		for (String id : r.data.getString("id").split(",")) {
			JSONObject rec = s.find("records", "id", id);
			if (rec != null) {
				rec.putIfAbsent("endtime", r.data.getString("outtime").replaceAll("\\D", ""));
				rec.fluentPut("cardid", r.data.get("tno")).fluentPut("payway", r.data.get("type")).put("chargestate", "2");
				n++;
			}
		}
		if (n > 0) {
			JSONObject rec = s.find("records", "id", r.data.getString("id").split(",")[0]);
			rec.put("paid", rec.getLongValue("paid") + Math.round(r.data.getDoubleValue("money") * 100));
		}
		return new JSONObject().fluentPut("result", n);
	}

	/** handset_h5/statistics.html: the stays of the operator's lot that ended today, and what was paid on them. */
	private static Object statistics(BackendServer s, BackendServer.Req r) {
		JSONObject lot = s.lot(r.operator);
		String today = now("yyyyMMdd");
		int count = 0;
		long paid = 0;
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			if (rec.get("lot").equals(lot.get("id")) && rec.getString("endtime") != null && rec.getString("endtime").startsWith(today)) {
				count++;
				paid += rec.getLongValue("paid");
			}
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>收费统计</title></head><body>\n<h3>"
				+ r.data.get("account_name") + " (" + r.data.get("account_id") + ") " + lot.get("name") + " " + today + "</h3>\n<p>离场 "
				+ count + " 辆，收费 " + paid / 100.0 + " 元</p>\n</body></html>\n";
	}

	private static List<JSONObject> privileged(BackendServer s, JSONObject op) {
		List<JSONObject> lots = new ArrayList<>();
		for (Object o : s.state.getJSONArray("lots")) {
			if ("0".equals(op.getString("type")) || o == s.lot(op)) {
				lots.add((JSONObject) o);
			}
		}
		return lots;
	}

	private static JSONArray list(BackendServer s, String key) {
		if (!s.state.containsKey(key)) {
			s.state.put(key, new JSONArray());
		}
		return s.state.getJSONArray(key);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * The intercom's call line on loopback (RtmpClient's stand-in protocol): a connection sends one
	 * line, "PUBLISH live/x" (answered OK; x is on line until that connection closes) or
	 * "PLAY live/x" (OK while x is on line, else OFFLINE). Left out when another stand-in holds the port.
	 */
	private static void intercom(BackendServer s) throws IOException {
		ServerSocket line = new ServerSocket();
		line.setReuseAddress(true);
		try {
			line.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), INTERCOM_PORT));
		} catch (BindException e) {
			line.close();
			return;
		}
		s.closing.add(line);
		List<String> online = new CopyOnWriteArrayList<>();
		BackendServer.thread(() -> {
			while (true) {
				Socket c = line.accept();
				s.closing.add(c);
				BackendServer.thread(() -> {
					BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), UTF_8));
					String[] call = String.valueOf(in.readLine()).split(" ", 2);
					boolean publish = call[0].equals("PUBLISH");
					if (publish) {
						online.add(call[1]);
					}
					c.getOutputStream().write(((publish || online.contains(call[call.length - 1])) ? "OK\n" : "OFFLINE\n").getBytes(UTF_8));
					try {
						while (in.read() >= 0) {
							// the call lasts until the handset hangs up
						}
					} finally {
						if (publish) {
							online.remove(call[1]);
						}
						c.close();
					}
				});
			}
		});
	}
}
