package standin;

import static standin.BackendServer.fail;
import static standin.BackendServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The backend stand-in's endpoints for the NFC card jobs (N1-N3, T3). Parking cards ("cards": the
 * purse is on the card itself) have a state and the lots and plates a month card is good for; the
 * charges the handset made on them are uploaded to "cardCharges". The "yw" card service keeps an
 * account per card ("cardAccounts", amount in fen) that pay.do, payAdd.do debit; it is called
 * without a token (the app sends token "").
 */
final class CardApi {
	private static final String API = "/stp_handset_v1/";

	static void register(BackendServer s) {
		s.on("card/queryState.do", r -> {
			JSONObject card = s.find("cards", "cardNo", r.data.getString("cardNo"));
			if (card == null) {
				return ok(new JSONObject()); // empty data: the card is not in the system
			}
			boolean here = card.getJSONArray("lots").contains(r.data.getString("parkinglotno"));
			return ok(new JSONObject().fluentPut("state", card.get("state"))
					.fluentPut("parkApplicable", here ? "1" : "0").fluentPut("plateno", card.get("plates")));
		});
		s.on("card/uploadChargeRecords.do", r -> {
			JSONObject card = r.data.getJSONObject("card");
			if (s.find("cards", "cardNo", card.getString("cardNo")) == null) {
				return fail("400", "该卡不存在");
			}
			JSONObject record = r.data.getJSONObject("record");
			s.state.getJSONArray("cardCharges").add(new JSONObject(record).fluentPutAll(card));
			String type = card.getString("cardType");
			String[] ids = record.getString("parkingrecordids").split(",");
			paid(s, ids[ids.length - 1], record.getLongValue("paidAmt"), type.equals("2") ? "84" : type.equals("3") ? "83" : "82");
			return ok(new JSONObject());
		});
		s.on("card/listChargeRecord.do", r -> {
			JSONArray list = new JSONArray();
			for (Object o : s.state.getJSONArray("cardCharges")) {
				if (((JSONObject) o).getString("cardNo").equals(r.data.getString("cardNo"))) {
					list.add(o);
				}
			}
			return ok(list);
		});
		s.on("operator/bindCard.do", r -> {
			String no = r.data.getString("cardNo");
			JSONObject holder = s.find("operators", "card", no);
			if (no.isEmpty() || holder != null && holder != r.operator) {
				return fail("400", no.isEmpty() ? "请刷卡" : "该卡已绑定" + holder.getString("name"));
			}
			r.operator.put("card", no);
			return ok(new JSONObject());
		});

		// the "yw" card accounts
		s.open(API + "card/bind.do", r -> {
			JSONObject acc = s.find("cardAccounts", "cardid", r.data.getString("cardid"));
			if (acc == null) {
				return fail("400", "无此账户信息");
			}
			JSONObject rec = s.find("records", "id", r.data.getString("parkingrecordid"));
			if (rec != null) {
				rec.put("cardid", acc.get("cardid"));
			}
			return ok(new JSONObject().fluentPut("amount", yuan(acc.getIntValue("amount")))
					.fluentPut("status", acc.get("status")).fluentPut("records", acc.get("records")));
		});
		s.open(API + "card/balance.do", r -> {
			JSONObject acc = s.find("cardAccounts", "cardid", r.data.getString("cardid"));
			if (acc == null) {
				return fail("400", "无此账户信息");
			}
			String amount = yuan(acc.getIntValue("amount"));
			return ok(new JSONObject().fluentPut("amount", amount)).fluentPut("amount", amount); // YWMainActivity reads it at the top
		});
		s.open(API + "card/payRecord.do", r -> {
			JSONObject acc = s.find("cardAccounts", "cardid", r.data.getString("cardid"));
			return acc == null ? fail("400", "无此账户信息") : ok(acc.get("records"));
		});
		// a parking fee: types 101-103 are paid from the account of card tno (or of the card bound to
		// the record), 82-84 were already taken from the card's own purse
		s.open(API + "pay.do", r -> {
			JSONObject d = r.data;
			JSONObject rec = s.find("records", "id", d.getString("parkingrecordid"));
			int fen = (int) Double.parseDouble(d.getString("money"));
			if (d.getString("type").startsWith("10")) {
				String cardid = d.getString("tno").isEmpty() && rec != null ? rec.getString("cardid") : d.getString("tno");
				Object failed = debit(s, cardid, fen, record(rec == null ? "" : s.lot(rec).getString("name"),
						d.getString("parkingno"), rec == null ? "" : rec.getString("plates"), fen, d.getString("intime"),
						d.getString("endtime")));
				if (failed != null) {
					return failed;
				}
			}
			paid(s, d.getString("parkingrecordid"), fen, d.getString("type"));
			ChargeApi.endIfPaid(s, rec); // the card screens let the car go without car/exit.do
			return ok(new JSONObject().fluentPut("state", "2"));
		});
		// arrears paid from the card's account (YWMainActivity / Main3Activity post to both paths)
		BackendServer.Handler payAdd = r -> {
			JSONArray records = r.data.getJSONArray("records");
			JSONObject[] entries = new JSONObject[records.size()];
			int[] fens = new int[entries.length];
			int total = 0;
			for (int i = 0; i < entries.length; i++) {
				JSONObject a = records.getJSONObject(i);
				fens[i] = (int) Math.round(Double.parseDouble(a.getString("receivables")) * 100);
				total += fens[i];
				entries[i] = record(a.getString("parkname"), a.getString("parkingno"), a.getString("plateno"), fens[i],
						a.getString("eventtime"), a.getString("exittime"));
			}
			Object failed = debit(s, r.data.getJSONObject("card").getString("cardid"), total, entries);
			if (failed != null) {
				return failed;
			}
			for (int i = 0; i < entries.length; i++) {
				paid(s, records.getJSONObject(i).getString("parkingrecordid"), fens[i], "101");
			}
			return ok(new JSONObject().fluentPut("count", String.valueOf(entries.length)));
		};
		s.open(API + "payAdd.do", payAdd);
		s.open("/BillingService/payAdd.do", payAdd);
		// the card pages of MainActivity22 (handset_h5/) and YWMainActivity
		BackendServer.Handler page = r -> {
			JSONObject acc = s.find("cardAccounts", "cardid", r.data.getString("cardid"));
			String balance = r.data.containsKey("balance") ? r.data.getString("balance") : acc == null ? "" : yuan(acc.getIntValue("amount"));
			StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>卡消费信息</title></head><body>\n<h3>卡号 ")
					.append(r.data.get("cardid")).append(" 余额 ").append(balance).append(" 元</h3>\n");
			JSONArray records = acc == null ? new JSONArray() : acc.getJSONArray("records"); // as card/payRecord.do gives them
			int charges = 0;
			for (Object o : s.state.getJSONArray("cardCharges")) { // a parking card's, as card/listChargeRecord.do gives them
				JSONObject c = (JSONObject) o;
				if (c.getString("cardNo").equals(r.data.getString("cardid"))) {
					html.append("<p>").append(c.get("paidTime")).append(" 停车记录 ").append(c.get("parkingrecordids")).append(' ')
							.append(yuan(c.getIntValue("paidAmt"))).append("元</p>\n");
					charges++;
				}
			}
			for (Object o : records) {
				JSONObject rec = (JSONObject) o;
				html.append("<p>").append(rec.get("parkname")).append(' ').append(rec.get("parkingno")).append(' ').append(rec.get("plateno"))
						.append(' ').append(rec.get("eventtime")).append(" - ").append(rec.get("exittime")).append(' ').append(rec.get("account"))
						.append("元</p>\n");
			}
			return html.append(records.isEmpty() && charges == 0 ? "<p>没有消费记录</p>\n" : "").append("</body></html>\n").toString();
		};
		s.open(API + "handset_h5/card-consume-info.html", page);
		s.open(API + "card-consume-info.html", page);
	}

	/** Takes fen from the card's account and keeps the records; the failure reply, or null. */
	private static Object debit(BackendServer s, String cardid, int fen, JSONObject... records) {
		JSONObject acc = s.find("cardAccounts", "cardid", cardid);
		if (acc == null) {
			return fail("400", "无此账户信息");
		}
		if (acc.getIntValue("amount") < fen) {
			return fail("400", "余额不足,余额为" + yuan(acc.getIntValue("amount")) + "元");
		}
		acc.put("amount", acc.getIntValue("amount") - fen);
		for (JSONObject rec : records) {
			acc.getJSONArray("records").add(rec);
		}
		return null;
	}

	/** Puts fen paid by card on the parking record (ChargeApi's "paid"); an ended one is then settled. */
	private static void paid(BackendServer s, String id, long fen, String payway) {
		JSONObject rec = s.find("records", "id", id);
		if (rec != null) {
			rec.put("paid", rec.getLongValue("paid") + fen);
			rec.put("payway", payway);
			if (rec.containsKey("endtime")) {
				rec.put("chargestate", "2");
			}
		}
	}

	/** One consumption record as CardInfoAdapter shows it; parkingtime in seconds. */
	private static JSONObject record(String parkname, String space, String plate, int fen, String in, String out) {
		long seconds;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
			seconds = (f.parse(out.replaceAll("\\D", "")).getTime() - f.parse(in.replaceAll("\\D", "")).getTime()) / 1000;
		} catch (ParseException e) {
			seconds = 0; // a time the record was sent without
		}
		return new JSONObject().fluentPut("parkname", parkname).fluentPut("parkingno", space).fluentPut("plateno", plate)
				.fluentPut("account", yuan(fen)).fluentPut("parkingtime", String.valueOf(seconds))
				.fluentPut("eventtime", in).fluentPut("exittime", out);
	}

	private static String yuan(int fen) {
		return String.format("%.2f", fen / 100.0);
	}
}
