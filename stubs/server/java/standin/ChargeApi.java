package standin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.BackendServer.fail;
import static standin.BackendServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.util.Calc_fee;
import com.dratabex.util.Calc_fee_level2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The backend stand-in's endpoints for the charge tab (C1-C15). A parking record ("records") is
 * open while it has no endtime; "paid" is what was paid on it (fen). The fee of a stay follows the
 * lot's "chargerule" with the app's own calculators (1: Calc_fee, else Calc_fee_level2). Payers'
 * codes ("payCodes", balance in fen, "confirm" when the payer must confirm on the phone) pay what
 * the handset scans; QR orders are paid when the payer's phone opens their code_url, which pushes
 * the success to the handsets. Reserved spaces have geo "3" and an entry in "reservations". A
 * seed record may give "parkedMinutes" instead of a starttime: it started that long before the
 * server.
 */
final class ChargeApi {
	private static final String API = "/stp_handset_v1/";
	/** A plate photographed this soon after its last stay ended gets that stay back (lastrec). */
	private static final int REGEN_MINUTES = 10;
	private static final int PAGE = 5;

	private final BackendServer s;
	private final JSONArray orders = new JSONArray();

	private ChargeApi(BackendServer s) {
		this.s = s;
	}

	static void register(BackendServer s) {
		ChargeApi c = new ChargeApi(s);
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			if (rec.containsKey("parkedMinutes")) {
				rec.put("starttime", time(new Date(System.currentTimeMillis() - rec.getLongValue("parkedMinutes") * 60000)));
			}
		}
		s.on("car/enter.do", c::enter);
		s.on("car/exit.do", c::exit);
		s.on("car/isparking.do", r -> {
			JSONObject rec = c.find(null, "plates", r.data.getString("plateno"));
			return ok(new JSONObject().fluentPut("parkingno", rec == null ? "" : rec.get("spaces")));
		});
		s.on("car/savePhoto.do", c::savePhoto);
		s.on("parking/setOpMode.do", c::setOpMode);
		s.on("billing.do", c::billing);
		s.on("parkrec/delLongTime.do", c::delLongTime);
		s.on("parkrec/arrears.do", r -> ok(new JSONObject().fluentPut("records", c.arrears(r.data.getString("plateno")))));
		s.on("parkrec/countArrears.do", r -> {
			long total = 0;
			JSONArray list = c.arrears(r.data.getString("plateno"));
			for (Object o : list) {
				total += ((JSONObject) o).getLongValue("arrear");
			}
			return ok(new JSONObject().fluentPut("num", list.size()).fluentPut("totalArrearAmount", total));
		});
		s.on("parkrec/byTime.do", c::byTime);
		s.on("pay/cashPay.do", r -> c.pay(r.data.getString("parkingrecordids"), r.data.getLongValue("money"), "6"));
		s.on("pay/thirdPay.do", r -> c.codePay(r, r.data.getString("type").equals("10") ? "203"
				: r.data.getString("type").equals("8") ? "3" : "5"));
		s.on("pay/walletPay.do", r -> c.codePay(r, "300"));
		s.on("order/query.do", c::query);
		s.on("pay/uploadRuralCreditPayRecord.do", r -> {
			if (c.order("bank", r.data.getString("platTransNo")) != null) {
				return fail("400", "交易记录已上传");
			}
			c.orders.add(new JSONObject().fluentPut("no", r.data.get("platTransNo")).fluentPut("kind", "bank"));
			return c.pay(r.data.getString("parkingrecordids"), r.data.getLongValue("money"), "400");
		});
		s.open(API + "wx/qrcode.do", r -> c.qrOrder(r, "wx", r.data.getJSONArray("item").getString(0),
				r.data.getDoubleValue("amt")));
		s.open(API + "thirdPay.do", r -> {
			JSONObject rec = r.data.getJSONArray("records").getJSONObject(0);
			return c.qrOrder(r, "ali", rec.getString("parkingrecordid"), rec.getDoubleValue("receivables") * 100);
		});
		s.open(API + "qr/pay.do", c::qrPaid);
		s.on("qrCode/apply.do", r -> {
			JSONObject rec = c.find("id", r.data.getString("recordid"));
			if (rec == null) {
				return fail("400", "停车记录不存在");
			}
			rec.putIfAbsent("qrcode", "PK" + rec.get("id") + UUID.randomUUID().toString().substring(0, 8));
			return ok(new JSONObject().fluentPut("qrcode", rec.get("qrcode")));
		});
		s.on("qrCode/use.do", c::qrUse);
		s.open(API + "reserve/info.do", r -> {
			JSONObject res = s.find("reservations", "space", r.data.getString("parkingno"));
			return res == null ? fail("400", "该车位没有预约")
					: ok(new JSONObject().fluentPut("carno", res.get("plate")).fluentPut("reserveTime", res.get("reserveTime")));
		});
		s.open(API + "reserve/arrive.do", r -> c.arrive(r, true));
		s.open(API + "reserve/nonReservedArrive.do", r -> c.arrive(r, false));
		s.open(API + "reserve/listByParkinglot.do", r -> {
			JSONArray list = new JSONArray();
			for (Object o : s.state.getJSONArray("reservations")) {
				JSONObject res = (JSONObject) o;
				JSONObject lot = s.find("lots", "id", res.getString("lot"));
				if (lot.getString("no").equals(r.data.getString("parkinglotno"))) {
					list.add(new JSONObject().fluentPut("carno", res.get("plate")).fluentPut("reserveTime", res.get("reserveTime"))
							.fluentPut("parkname", lot.get("name")).fluentPut("parkingno", res.get("space"))
							.fluentPut("parkingid", lot.get("id")));
				}
			}
			return ok(list);
		});
		s.open(API + "card/unbind.do", r -> {
			JSONObject op = s.find("operators", "account", r.data.getString("username"));
			JSONObject rec = op == null ? null : c.open(s.lot(op), r.data.getString("parkingno"));
			if (rec == null || rec.remove("cardid") == null) {
				return fail("400", "该车位没有绑卡");
			}
			return ok(new JSONObject());
		});
		s.on("handset_h5/query.html", c::queryPage);
	}

	/*------------------------------ entry, exit, photo, mode ------------------------------*/

	private Object enter(BackendServer.Req r) {
		JSONObject lot = s.lot(r.operator);
		String space = r.data.getString("parkingno");
		if (space(lot, space) == null) {
			return fail("400", "车位不存在");
		}
		if (open(lot, space) != null) {
			return fail("400", "该车位已有车");
		}
		JSONObject rec = start(lot, space, "");
		rec.put("starttime", r.data.getString("enterTime"));
		rec.put("ctype", r.data.containsKey("ctype") ? r.data.get("ctype") : "0");
		return ok(new JSONObject().fluentPut("recordid", rec.get("id")));
	}

	/** Ends the record (recordid, or the handset's parkingrecordid) at exitTime, paid or not. */
	private Object exit(BackendServer.Req r) throws ParseException {
		String id = r.data.containsKey("recordid") ? r.data.getString("recordid") : r.data.getString("parkingrecordid");
		JSONObject rec = find("id", id.split(",")[0]);
		if (rec == null || rec.containsKey("endtime")) {
			return fail("400", rec == null ? "停车记录不存在" : "该车辆已离场");
		}
		rec.put("endtime", r.data.getString("exitTime"));
		long fee = fee(rec);
		rec.put("chargestate", fee == 0 ? "0" : rec.getLongValue("paid") >= fee ? "2" : "3");
		return ok(new JSONObject().fluentPut("recordid", rec.get("id")).fluentPut("state", rec.get("chargestate")));
	}

	private Object savePhoto(BackendServer.Req r) throws ParseException {
		JSONObject rec = find("id", r.data.getString("recordid"));
		if (rec == null || rec.containsKey("endtime")) {
			return fail("400", "停车记录不存在");
		}
		String plate = r.data.getString("plateno");
		rec.put("photourl", r.data.get("photourl"));
		rec.put("plates", plate);
		JSONObject reply = new JSONObject().fluentPut("result", 1);
		long start = date(rec.getString("starttime")).getTime();
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject last = (JSONObject) o;
			if (last.containsKey("endtime") && plate.equals(last.getString("plates")) && last.get("lot").equals(rec.get("lot"))
					&& start - date(last.getString("endtime")).getTime() <= REGEN_MINUTES * 60000L
					&& start >= date(last.getString("endtime")).getTime()) {
				reply.put("lastrec", new JSONObject().fluentPut("id", last.get("id")).fluentPut("photourl", last.get("photourl"))
						.fluentPut("intime", last.get("starttime")).fluentPut("outtime", last.get("endtime"))
						.fluentPut("parkingid", last.get("lot")).fluentPut("carno", plate).toJSONString());
			}
		}
		return ok(reply);
	}

	/** cmd "geo" puts the space in geomagnetic mode (geo "1"), "manual" in manual mode ("2"). */
	private Object setOpMode(BackendServer.Req r) {
		JSONObject space = space(s.lot(r.operator), r.data.getString("parkingno"));
		if (space == null || "-1".equals(space.getString("geo"))) {
			return fail("400", space == null ? "车位不存在" : "车位无地磁，只支持手动模式");
		}
		space.put("geo", "geo".equals(envelope(r).getString("cmd")) ? "1" : "2");
		return ok(new JSONObject());
	}

	/*------------------------------ fees ------------------------------*/

	/** The fee of each stay sent (fen); the reply echoes the request's id, which the app checks. */
	private Object billing(BackendServer.Req r) throws ParseException {
		JSONObject lot = s.lot(r.operator);
		JSONArray bills = new JSONArray();
		for (Object o : r.data.getJSONArray("arraybill")) {
			JSONObject bill = (JSONObject) o;
			String space = bill.getString("parkingno");
			JSONObject rec = find(lot, "starttime", bill.getString("starttime"));
			if (rec == null || !space.equals(rec.getString("spaces"))) {
				rec = open(lot, space);
			}
			long receivable = fee(lot, date(bill.getString("starttime")), date(bill.getString("endtime")));
			long received = rec == null ? 0 : rec.getLongValue("paid");
			bills.add(new JSONObject().fluentPut("parkingno", space).fluentPut("receivable", receivable)
					.fluentPut("received", received).fluentPut("duein", Math.max(0, receivable - received)));
		}
		return ok(bills).fluentPut("id", envelope(r).get("id"));
	}

	/** Deletes a record that started over a week ago; "result" tells how many went. */
	private Object delLongTime(BackendServer.Req r) throws ParseException {
		JSONObject rec = find("id", r.data.getString("recordid"));
		boolean old = rec != null && date(rec.getString("starttime")).getTime() < System.currentTimeMillis() - 7 * 86400000L;
		if (old) {
			s.state.getJSONArray("records").remove(rec);
		}
		return ok(new JSONObject()).fluentPut("result", old ? 1 : 0);
	}

	/** The plate's ended stays that are not fully paid, in the shape parkrec/arrears.do gives. */
	private JSONArray arrears(String plate) throws ParseException {
		JSONArray list = new JSONArray();
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			if (rec.containsKey("endtime") && rec.getString("plates").equals(plate) && due(rec) > 0) {
				JSONObject lot = s.find("lots", "id", rec.getString("lot"));
				list.add(new JSONObject().fluentPut("parkingrecordid", rec.get("id")).fluentPut("parkinglotno", lot.get("no"))
						.fluentPut("parkname", lot.get("name")).fluentPut("parkingno", rec.get("spaces"))
						.fluentPut("carno", plate).fluentPut("arrear", due(rec)).fluentPut("intime", rec.get("starttime"))
						.fluentPut("outtime", rec.get("endtime")).fluentPut("time", duration(rec))
						.fluentPut("photourl", rec.get("photourl")).fluentPut("payway", rec.get("payway"))
						.fluentPut("spacestate", "0").fluentPut("chargestate", rec.get("chargestate")));
			}
		}
		return list;
	}

	/** The lot's stays that started between beginTime and endTime, newest first, a page of 5. */
	private Object byTime(BackendServer.Req r) throws ParseException {
		JSONObject lot = s.lot(r.operator);
		String begin = r.data.getString("beginTime"), end = r.data.getString("endTime");
		List<JSONObject> found = new ArrayList<>();
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			String start = rec.getString("starttime");
			if (rec.get("lot").equals(lot.get("id")) && start.compareTo(begin) >= 0 && start.compareTo(end) <= 0) {
				found.add(rec);
			}
		}
		found.sort((a, b) -> b.getString("starttime").compareTo(a.getString("starttime")));
		int from = (r.data.getIntValue("pagenumber") - 1) * PAGE;
		JSONArray page = new JSONArray();
		for (JSONObject rec : found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))) {
			page.add(row(lot, rec).fluentPut("totalfees", rec.getLongValue("paid")).fluentPut("time", duration(rec))
					.fluentPut("spacestate", rec.containsKey("endtime") ? "0" : "1"));
		}
		return ok(page);
	}

	/*------------------------------ payments ------------------------------*/

	/** Pays money (fen) on the records "a,b,...": each ended one its due, the last one the rest. */
	private Object pay(String ids, long money, String payway) throws ParseException {
		String[] list = ids.trim().split(",");
		for (String id : list) {
			if (find("id", id) == null) {
				return fail("400", "停车记录不存在");
			}
		}
		if (money <= 0) {
			return fail("400", "金额错误");
		}
		for (int i = 0; i < list.length; i++) {
			JSONObject rec = find("id", list[i]);
			long take = i == list.length - 1 ? money : Math.min(money, due(rec));
			money -= take;
			rec.put("paid", rec.getLongValue("paid") + take);
			rec.put("payway", payway);
			if (rec.containsKey("endtime") && due(rec) <= 0) {
				rec.put("chargestate", "2");
			}
		}
		return ok(new JSONObject());
	}

	/** A payer's code scanned by the handset: paid from the code's balance, or 715 while the payer confirms. */
	private Object codePay(BackendServer.Req r, String payway) throws ParseException {
		JSONObject payer = s.find("payCodes", "code", r.data.getString("authCode"));
		long money = r.data.getLongValue("money");
		if (payer == null) {
			return fail("400", "付款码无效");
		}
		if (payer.getLongValue("balance") < money) {
			return fail("400", "余额不足");
		}
		JSONObject order = new JSONObject().fluentPut("no", UUID.randomUUID().toString().replace("-", ""))
				.fluentPut("kind", "code").fluentPut("payer", payer.get("code")).fluentPut("money", money)
				.fluentPut("ids", r.data.get("parkingrecordids")).fluentPut("payway", payway);
		orders.add(order);
		JSONObject data = new JSONObject().fluentPut("out_trade_no", order.get("no"));
		if ("1".equals(payer.getString("confirm"))) {
			return fail("715", "等待用户输入支付密码").fluentPut("data", data);
		}
		Object paid = settle(order);
		return paid != null ? paid : ok(data);
	}

	/** The state of a code payment; one waiting for the payer is paid once the payer has confirmed. */
	private Object query(BackendServer.Req r) throws ParseException {
		JSONObject order = order("code", r.data.getString("out_trade_no"));
		if (order == null) {
			return fail("400", "订单不存在");
		}
		Object paid = order.containsKey("paid") ? null : settle(order);
		for (String id : order.getString("ids").split(",")) {
			endIfPaid(s, find("id", id)); // PaySMKActivity lets the car go without car/exit.do
		}
		return paid != null ? paid : ok(new JSONObject().fluentPut("out_trade_no", order.get("no")).fluentPut("trade_state", "SUCCESS"));
	}

	/** Takes the order's money from the payer and pays the records; null when done, else the failure. */
	private Object settle(JSONObject order) throws ParseException {
		JSONObject payer = s.find("payCodes", "code", order.getString("payer"));
		long money = order.getLongValue("money");
		if (payer.getLongValue("balance") < money) {
			return fail("400", "余额不足");
		}
		payer.put("balance", payer.getLongValue("balance") - money);
		order.put("paid", true);
		JSONObject res = (JSONObject) pay(order.getString("ids"), money, order.getString("payway"));
		return "200".equals(res.getString("errno")) ? null : res;
	}

	/** A WeChat or Alipay QR order for one record; its code_url is where the payer's phone pays. */
	private Object qrOrder(BackendServer.Req r, String kind, String id, double amount) {
		JSONObject rec = find("id", id);
		if (rec == null) {
			return fail("400", "停车记录不存在");
		}
		String no = UUID.randomUUID().toString().replace("-", "");
		JSONObject op = s.find("operators", "account", r.data.containsKey("opname") ? r.data.getString("opname")
				: r.data.getJSONObject("pay").getString("opname"));
		orders.add(new JSONObject().fluentPut("no", no).fluentPut("kind", kind).fluentPut("ids", id)
				.fluentPut("money", Math.round(amount)).fluentPut("opname", op == null ? "" : op.get("account")));
		return ok(new JSONObject().fluentPut("code_url", "http://" + r.host + API + "qr/pay.do?no=" + no));
	}

	/** The payer's phone opened a code_url: the order is paid and the handsets are told. */
	private Object qrPaid(BackendServer.Req r) throws Exception {
		JSONObject order = order("wx", r.data.getString("no"));
		order = order != null ? order : order("ali", r.data.getString("no"));
		if (order == null || order.containsKey("paid")) {
			return fail("400", order == null ? "订单不存在" : "订单已支付");
		}
		String payway = order.getString("kind").equals("wx") ? "3" : "5";
		JSONObject res = (JSONObject) pay(order.getString("ids"), order.getLongValue("money"), payway);
		order.put("paid", true);
		JSONObject rec = find("id", order.getString("ids"));
		endIfPaid(s, rec); // the app lets the car go without car/exit.do
		JSONObject msg = payway.equals("3")
				? new JSONObject().fluentPut("type", "wxpay").fluentPut("parkingno", rec.get("spaces")).fluentPut("opname", order.get("opname"))
				: new JSONObject().fluentPut("type", "6").fluentPut("content", new JSONObject().fluentPut("id", rec.get("id")));
		s.push(new JSONObject().fluentPut("type", "0").fluentPut("messageid", order.get("no")).fluentPut("msg", msg).toJSONString());
		return res;
	}

	private JSONObject order(String kind, String no) {
		for (Object o : orders) {
			JSONObject order = (JSONObject) o;
			if (order.getString("kind").equals(kind) && order.getString("no").equals(no)) {
				return order;
			}
		}
		return null;
	}

	/*------------------------------ QR ticket, reservations, query page ------------------------------*/

	/** The stay a parking ticket's QR code stands for, with what is still due on it. */
	private Object qrUse(BackendServer.Req r) throws ParseException {
		JSONObject rec = find("qrcode", r.data.getString("qrcode"));
		if (rec == null) {
			return fail("400", "二维码无效");
		}
		JSONObject lot = s.find("lots", "id", rec.getString("lot"));
		JSONObject record = new JSONObject().fluentPut("parkingrecordid", rec.get("id")).fluentPut("parkname", lot.get("name"))
				.fluentPut("parkingno", rec.get("spaces")).fluentPut("carno", rec.get("plates"))
				.fluentPut("intime", rec.get("starttime")).fluentPut("outtime", end(rec)).fluentPut("photourl", rec.get("photourl"));
		JSONObject fee = new JSONObject().fluentPut("dueinAmount", due(rec)).fluentPut("durations", duration(rec));
		return ok(new JSONObject().fluentPut("record", record).fluentPut("fee", fee));
	}

	/** The car on a reserved space arrived (the reserved one or another): its stay starts, the reservation ends. */
	private Object arrive(BackendServer.Req r, boolean reserved) {
		JSONObject res = s.find("reservations", "space", r.data.getString("parkingno"));
		if (res == null) {
			return fail("400", "该车位没有预约");
		}
		JSONObject lot = s.find("lots", "id", res.getString("lot"));
		s.state.getJSONArray("reservations").remove(res);
		space(lot, res.getString("space")).put("geo", "0");
		JSONObject rec = start(lot, res.getString("space"), reserved ? res.getString("plate") : "");
		return ok(new JSONObject().fluentPut("recordid", rec.get("id")));
	}

	/**
	 * handset_h5/query.html: the stays of a plate (state=car) or on a space (state=park) that are
	 * open or not paid; each row's button hands its record to the app's bridge (AndroidWebView).
	 */
	private Object queryPage(BackendServer.Req r) throws ParseException {
		JSONObject lot = s.lot(r.operator);
		boolean car = "car".equals(r.data.getString("state"));
		String key = car ? r.data.getString("plateno") : r.data.getString("parkingno");
		JSONArray rows = new JSONArray();
		StringBuilder html = new StringBuilder();
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			if (rec.get("lot").equals(lot.get("id")) && key.equals(rec.getString(car ? "plates" : "spaces"))
					&& (!rec.containsKey("endtime") || due(rec) > 0)) {
				long fee = fee(rec);
				html.append("<p>").append(rec.get("plates")).append(' ').append(rec.get("spaces")).append(' ')
						.append(rec.get("starttime")).append(" 应收").append(fee / 100.0).append("元 <button onclick=\"AndroidWebView.showInfoFromJs(JSON.stringify(recs[")
						.append(rows.size()).append("]))\">收费</button></p>\n");
				rows.add(row(lot, rec).fluentPut("chargestate", rec.containsKey("endtime") ? rec.get("chargestate") : "4")
						.fluentPut("receivable", fee).fluentPut("proceeds", rec.getLongValue("paid"))
						.fluentPut("totalfees", due(rec)));
			}
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>停车查询</title></head><body>\n<script>var recs = "
				+ rows.toJSONString() + ";</script>\n" + (rows.isEmpty() ? "<p>没有查到停车记录</p>\n" : html) + "</body></html>\n";
	}

	/*------------------------------ state ------------------------------*/

	private JSONObject row(JSONObject lot, JSONObject rec) {
		return new JSONObject().fluentPut("id", rec.get("id")).fluentPut("parkname", lot.get("name"))
				.fluentPut("parkinglotno", lot.get("no")).fluentPut("spaces", rec.get("spaces")).fluentPut("plates", rec.get("plates"))
				.fluentPut("starttime", rec.get("starttime")).fluentPut("endtime", end(rec))
				.fluentPut("photourl", rec.get("photourl")).fluentPut("payway", rec.get("payway")).fluentPut("chargestate", rec.get("chargestate"));
	}

	private JSONObject start(JSONObject lot, String space, String plate) {
		long id = 0;
		for (Object o : s.state.getJSONArray("records")) {
			id = Math.max(id, ((JSONObject) o).getLongValue("id"));
		}
		JSONObject rec = new JSONObject().fluentPut("id", String.valueOf(id + 1)).fluentPut("lot", lot.get("id"))
				.fluentPut("spaces", space).fluentPut("plates", plate).fluentPut("starttime", time(new Date()))
				.fluentPut("photourl", "").fluentPut("totalfees", "0").fluentPut("chargestate", "4").fluentPut("payway", "")
				.fluentPut("ctype", "0");
		s.state.getJSONArray("records").add(rec);
		return rec;
	}

	private static JSONObject space(JSONObject lot, String no) {
		for (Object o : lot.getJSONArray("spaces")) {
			if (((JSONObject) o).getString("no").equals(no)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The open record on the space. */
	private JSONObject open(JSONObject lot, String space) {
		for (Object o : s.current(lot)) {
			if (((JSONObject) o).getString("spaces").equals(space)) {
				return find("id", ((JSONObject) o).getString("id"));
			}
		}
		return null;
	}

	/** The first record (of the lot, or of any lot and open when lot is null) whose key is value. */
	private JSONObject find(JSONObject lot, String key, String value) {
		for (Object o : s.state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			if (value != null && value.equals(rec.getString(key))
					&& (lot == null ? !rec.containsKey("endtime") : rec.get("lot").equals(lot.get("id")))) {
				return rec;
			}
		}
		return null;
	}

	private JSONObject find(String key, String value) {
		return s.find("records", key, value);
	}

	/** The fee (fen) of the stay from..to by the lot's charge rule. */
	private static long fee(JSONObject lot, Date from, Date to) {
		double yuan = "1".equals(lot.getString("chargerule")) ? Calc_fee.calc_park_fee(from, to)
				: Calc_fee_level2.calc_park_fee(from, to);
		return Math.round(yuan * 100);
	}

	/** The fee of the record's stay, up to now while it is open. */
	private long fee(JSONObject rec) throws ParseException {
		return fee(s.find("lots", "id", rec.getString("lot")), date(rec.getString("starttime")), date(end(rec)));
	}

	private long due(JSONObject rec) throws ParseException {
		return Math.max(0, fee(rec) - rec.getLongValue("paid"));
	}

	/** Ends an open record that is paid in full, as exit does: for payments after which the app sends no car/exit.do. */
	static void endIfPaid(BackendServer s, JSONObject rec) throws ParseException {
		if (rec != null && !rec.containsKey("endtime")) {
			long fee = fee(s.find("lots", "id", rec.getString("lot")), date(rec.getString("starttime")), new Date());
			if (rec.getLongValue("paid") >= fee) {
				rec.put("endtime", time(new Date()));
				rec.put("chargestate", fee == 0 ? "0" : "2");
			}
		}
	}

	private static String end(JSONObject rec) {
		return rec.containsKey("endtime") ? rec.getString("endtime") : time(new Date());
	}

	private static String duration(JSONObject rec) throws ParseException {
		long min = (date(end(rec)).getTime() - date(rec.getString("starttime")).getTime()) / 60000;
		return (min >= 60 ? min / 60 + "小时" : "") + min % 60 + "分";
	}

	/** The whole request body: the "data" the app sent and the envelope around it (cmd, id). */
	private static JSONObject envelope(BackendServer.Req r) {
		return JSON.parseObject(new String(r.body, UTF_8));
	}

	private static String time(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	private static Date date(String time) throws ParseException {
		return new SimpleDateFormat("yyyyMMddHHmmss").parse(time);
	}
}
