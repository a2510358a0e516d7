package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The backend stand-in's endpoints for receipt printing (P1, P2). */
final class PrintApi {
	/** Where MoreConfigActivity downloads the print templates from (HttpURLUtil.XMLurl). */
	static final String TEMPLATES = "/RFCAFileServer/upload/print/";

	static void register(BackendServer s) throws IOException {
		for (String name : new String[] { "Print.xml", "Print2.xml", "Print3.xml" }) {
			s.files.put(TEMPLATES + name, Files.readAllBytes(Paths.get("stubs/server/print", name)));
		}
		// The receipt's QR link pattern; the app puts the record id in place of {id}.
		s.on("operator/getQRcode.do", r -> BackendServer.ok(new JSONObject()
				.fluentPut("address", "http://" + r.host + s.state.getString("ticketPage"))));
		// Invoice links for the paid records among those sent.
		s.on("oth/getInvoiceQRCode.do", r -> {
			JSONArray result = new JSONArray();
			for (Object id : r.data.getJSONArray("parkingrecordids")) {
				JSONObject rec = s.find("records", "id", String.valueOf(id));
				boolean paid = rec != null && rec.containsKey("endtime");
				result.add(new JSONObject().fluentPut("can_open", paid ? "1" : "0")
						.fluentPut("qrcode", "http://" + r.host + s.state.getString("invoicePage").replace("{id}", String.valueOf(id))));
			}
			return BackendServer.ok(new JSONObject().fluentPut("result", result));
		});
	}
}
