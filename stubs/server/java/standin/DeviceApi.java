package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.US_ASCII;

/**
 * The backend stand-in's endpoints for the parking meters and LED boards (D1-D6): the device registry
 * under rfcaphone/ (form posts without a token: HelperUtil.PostRequest), and the device packages under
 * /DeviceUpZip/ (zips whose "version" file names the firmware's version).
 */
final class DeviceApi {
	private static final String RF = "/stp_handset_v1/rfcaphone/";

	static void register(BackendServer s) throws IOException {
		for (Map.Entry<String, Object> p : s.state.getJSONObject("devicePackages").entrySet()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version"));
				zip.write(p.getValue().toString().getBytes(US_ASCII));
			}
			s.files.put("/DeviceUpZip/" + p.getKey(), out.toByteArray());
		}
		// MibiaoConfigActivity: the meter's name by its number (sent as "mac") and its lot's name
		s.open(RF + "selectDevNameByDevmac.do", r -> {
			JSONObject meter = s.find("meters", "devno", r.data.getString("mac"));
			JSONObject lot = s.find("lots", "no", r.data.getString("parkinglotno"));
			return new JSONObject().fluentPut("name", meter == null ? null : meter.get("devname"))
					.fluentPut("parkname", lot == null ? null : lot.get("name"));
		});
		s.open(RF + "selectAllParkingByParkingNO.do", r -> {
			JSONObject lot = s.find("lots", "no", r.data.getString("parkinglotno"));
			return lot == null ? new JSONArray() : lot.getJSONArray("spaces");
		});
		// a meter is registered under its number, and found again by its MAC
		s.open(RF + "addAndUpdateParkingMeter.do", r -> {
			if (r.data.getString("devno").isEmpty()) {
				return result(0);
			}
			JSONObject meter = s.find("meters", "devmac", r.data.getString("devmac"));
			if (meter == null) {
				s.state.getJSONArray("meters").add(meter = new JSONObject());
			}
			meter.putAll(r.data);
			return result(1);
		});
		s.open(RF + "selectSpacesAndSerailByMac.do", r -> all(s, "geomagnetics", "meterno", r.data.getString("meterno")));
		s.open(RF + "addAndUpdateGeomagnetic.do", r -> geomagnetic(s, r));
		s.open(RF + "delGeomagnetic.do", r -> result(remove(s, "geomagnetics", "spaces", r.data.getString("spaces")) ? 1 : 0));
		s.open(RF + "selectChargeRule.do", r -> BackendServer.ok(s.state.get("chargeRules")));
		s.open(RF + "selectAreaNoByParkinglotNO.do", r -> {
			JSONArray areas = s.state.getJSONObject("areaNos").getJSONArray(r.data.getString("parkno"));
			return areas == null ? new JSONArray() : areas;
		});
		// LED groups of a board (its number "no") and the remaining-space boards they can hold
		s.open(RF + "selectLedGroup.do", r -> all(s, "ledGroups", "no", r.data.getString("no")));
		s.open(RF + "selectLedRemainID.do", r -> all(s, "ledRemains", "no", r.data.getString("no")));
		s.open(RF + "addAndUpdateLedGroup.do", r -> {
			JSONObject group = s.find("ledGroups", "id", r.data.getString("id"));
			if (group == null) {
				s.state.getJSONArray("ledGroups").add(group = new JSONObject().fluentPut("id", nextId(s, "ledGroups")));
			}
			for (String key : new String[] { "no", "name", "remark", "remainid" }) {
				group.put(key, r.data.get(key));
			}
			return result(1);
		});
		s.open(RF + "delLedGroup.do", r -> result(remove(s, "ledGroups", "id", r.data.getString("id")) ? 1 : 0));
		s.open(RF + "selectAllParknameAndParkID.do", r -> {
			JSONArray lots = new JSONArray();
			for (Object o : s.state.getJSONArray("lots")) {
				lots.add(new JSONObject().fluentPut("id", ((JSONObject) o).get("no")).fluentPut("name", ((JSONObject) o).get("name")));
			}
			return lots;
		});
	}

	/**
	 * Adds (tag 0) or updates (tag 1, "id") a meter's sensor. result 1 done, 2 no such space, 3 the space
	 * has a sensor, 4 the serial is bound, 5 the meter has 50.
	 */
	private static Object geomagnetic(BackendServer s, BackendServer.Req r) {
		String id = "1".equals(r.data.getString("tag")) ? r.data.getString("id") : null;
		boolean known = false;
		for (Object o : s.state.getJSONArray("lots")) {
			for (Object space : ((JSONObject) o).getJSONArray("spaces")) {
				known |= ((JSONObject) space).getString("no").equals(r.data.getString("spaces"));
			}
		}
		if (!known) {
			return result(2);
		}
		int count = 0;
		for (Object o : s.state.getJSONArray("geomagnetics")) {
			JSONObject g = (JSONObject) o;
			if (g.getString("id").equals(id)) {
				continue;
			}
			if (g.getString("spaces").equals(r.data.getString("spaces"))) {
				return result(3);
			}
			if (g.getString("serial").equalsIgnoreCase(r.data.getString("serail"))) {
				return result(4);
			}
			count += g.getString("meterno").equals(r.data.getString("meterno")) ? 1 : 0;
		}
		if (id == null && count >= 50) {
			return result(5);
		}
		JSONObject g = id == null ? new JSONObject().fluentPut("id", nextId(s, "geomagnetics")) : s.find("geomagnetics", "id", id);
		if (id == null) {
			s.state.getJSONArray("geomagnetics").add(g);
		}
		g.fluentPut("meterno", r.data.get("meterno")).fluentPut("no", r.data.get("no")).fluentPut("serial", r.data.get("serail"))
				.put("spaces", r.data.get("spaces"));
		return result(1);
	}

	private static JSONObject result(int result) {
		return new JSONObject().fluentPut("result", result);
	}

	private static JSONArray all(BackendServer s, String list, String key, String value) {
		JSONArray found = new JSONArray();
		for (Object o : s.state.getJSONArray(list)) {
			if (((JSONObject) o).getString(key).equals(value)) {
				found.add(o);
			}
		}
		return found;
	}

	private static boolean remove(BackendServer s, String list, String key, String value) {
		return s.state.getJSONArray(list).remove(s.find(list, key, value));
	}

	private static String nextId(BackendServer s, String list) {
		int max = 0;
		for (Object o : s.state.getJSONArray(list)) {
			max = Math.max(max, ((JSONObject) o).getIntValue("id"));
		}
		return String.valueOf(max + 1);
	}
}
