package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the handset backend: the HTTP API (JSON under /stp_handset_v1/, uploads under /RFCAFileServer/)
 * and the MINA text-line push channel, each on its own loopback port (the push channel's is the app's "tcpPort"
 * setting, given to {@link #startPush}). State lives in memory,
 * seeded from stubs/server/seed.json (path relative to the project root); uploads are kept in the folder given.
 */
public class BackendServer {
	public static final String SEED = "stubs/server/seed.json";
	private static final String API = "/stp_handset_v1/";

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	interface Task {
		void run() throws Exception;
	}

	/** One request: what it was sent (the JSON body's "data", or form / query params) and who sent it. */
	static class Req {
		String path, host, contentType, token;
		byte[] body;
		JSONObject data, operator;
	}

	public final JSONObject state; // tests set up and read the server side through it
	private final Map<String, Handler> routes = new HashMap<>();
	private final Set<String> open = new HashSet<>(); // answered without a token
	private final Map<String, JSONObject> tokens = new HashMap<>(); // token -> operator
	final Map<String, byte[]> files = new HashMap<>(); // files served as they are, by path
	final Path uploads; // uploaded files, kept under their filepath and served under /RFCAFileServer
	private final List<Line> clients = new CopyOnWriteArrayList<>();
	final List<Closeable> closing = new CopyOnWriteArrayList<>(); // areas' own listeners, closed by stop()
	private HttpServer http;
	private ServerSocket push;

	public BackendServer() throws IOException {
		this(Files.createTempDirectory("uploads"));
	}

	public BackendServer(Path uploads) throws IOException {
		this.uploads = uploads;
		state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(SEED)), UTF_8));
		open(API + "account/login.do", this::login);
		open(API + "account/fastLogin.do", r -> session(find("operators", "card", r.data.getString("cardNo")), "该卡未绑定"));
		open("/RFCAFileServer/upload.do", this::upload);
		on("operator/logout.do", r -> {
			tokens.remove(r.token);
			return ok(new JSONObject());
		});
		on("operator/updateState.do", r -> {
			r.operator.put("longitude", r.data.get("longitude"));
			r.operator.put("latitude", r.data.get("latitude"));
			return ok(new JSONObject());
		});
		on("operator/getTime.do", r -> ok(new JSONObject().fluentPut("Interval_time", state.get("locationMinutes"))));
		on("operator/remindPhoto.do", r -> ok(new JSONObject().fluentPut("Interval_time", state.get("remindPhotoMinutes"))));
		on("oth/cunsumeKey.do", r -> ok(new JSONObject().fluentPut("consumeKey", state.get("consumeKey"))));
		on("oth/getSupportedPaytype.do", r -> ok(new JSONObject().fluentPut("paytypes", state.get("paytypes"))));
		on("oth/getInvoiceEnabled.do", r -> ok(new JSONObject().fluentPut("enabled", state.get("invoiceEnabled"))));
		on("oth/latestVersion.do", r -> {
			JSONObject v = state.getJSONObject("version");
			return ok(new JSONObject().fluentPut("version", v.get("version")).fluentPut("url", "http://" + r.host + v.get("path")));
		});
		on("parkinglot/findRelParkings.do", this::relParkings);
		on("parkrec/listCurrent.do", r -> ok(current(lot(r.operator))));
		ChargeApi.register(this);
		SetApi.register(this);
		DeviceApi.register(this);
		PrintApi.register(this);
		CardApi.register(this);
		PhotoApi.register(this);
	}

	void on(String path, Handler h) {
		routes.put(API + path, h);
	}

	void open(String path, Handler h) {
		routes.put(path, h);
		open.add(path);
	}

	/** Starts the HTTP server on a free loopback port and returns it: the port the app is configured with. */
	public int start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.start();
		return http.getAddress().getPort();
	}

	/** Starts the push channel on the given loopback port. */
	public void startPush(int port) throws IOException {
		push = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		thread(() -> {
			while (true) {
				Socket s = push.accept();
				thread(() -> connect(s));
			}
		});
	}

	public void stop() throws IOException {
		if (push != null) {
			push.close();
		}
		http.stop(0);
		for (Line c : clients) {
			c.socket.close();
		}
		for (Closeable c : closing) {
			c.close();
		}
	}

	/** Whether a push-channel client (the app's MinaMainClient) is connected. */
	public boolean pushConnected() {
		return !clients.isEmpty();
	}

	/** Sends one line to every connected push-channel client; returns how many it reached. */
	public int push(String line) throws IOException {
		int n = 0;
		for (Line c : clients) {
			c.send(line);
			n++;
		}
		return n;
	}

	/*------------------------------ handlers ------------------------------*/

	private Object login(Req r) {
		JSONObject op = find("operators", "account", r.data.getString("username"));
		if (op == null || !op.getString("password").equals(r.data.getString("password"))) {
			return fail("400", "密码错误");
		}
		String lotId = r.data.getString("parkinglotno"); // sent on the "hn" channel only
		if (lotId != null && !lotId.equals(op.getString("lot"))) {
			return fail("400", "停车场id错误");
		}
		return session(op, null);
	}

	/** Issues a token for the operator: the login reply LoginActivity / SwitchUserActivity read. */
	private Object session(JSONObject op, String unknown) {
		if (op == null) {
			return fail("400", unknown);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, op);
		JSONObject lot = lot(op);
		JSONObject parkinglot = new JSONObject().fluentPut("parkinglotid", lot.get("id"))
				.fluentPut("parkinglotno", lot.get("no")).fluentPut("parkname", lot.get("name"))
				.fluentPut("magon", lot.get("magon"));
		return ok(new JSONObject().fluentPut("token", token).fluentPut("username", op.get("account"))
				.fluentPut("name", op.get("name")).fluentPut("type", op.get("type"))
				.fluentPut("parkinglot", parkinglot).fluentPut("parkings", current(lot)));
	}

	private Object relParkings(Req r) {
		JSONObject lot = lot(r.operator);
		Set<String> taken = new HashSet<>();
		for (Object o : current(lot)) {
			taken.add(((JSONObject) o).getString("spaces"));
		}
		JSONArray spaces = new JSONArray();
		for (Object o : lot.getJSONArray("spaces")) {
			JSONObject s = (JSONObject) o;
			String no = s.getString("no");
			String st = taken.contains(no) ? "1" : s.containsKey("state") ? s.getString("state") : "0";
			String geo = s.containsKey("geo") ? s.getString("geo") : "0";
			spaces.add(new JSONObject().fluentPut("no", no).fluentPut("state", st).fluentPut("spacestate", st)
					.fluentPut("geoState", geo).fluentPut("geo_state", geo));
		}
		JSONObject parkinglot = new JSONObject().fluentPut("parkinglotno", lot.get("no")).fluentPut("name", lot.get("name"));
		return ok(new JSONObject().fluentPut("parkinglot", parkinglot).fluentPut("parkings", spaces));
	}

	/**
	 * Multipart upload of one "file" part, kept in the uploads folder; SnapPhotoMultipartPost* read uploadres and
	 * filepath. A photo named parkname_yyyyMMddHHmmss_plates.jpg is kept as
	 * /upload/yyyy/MM/dd/parkname/yyyyMMddHHmmss_plates.jpg (the path ChargePhotoGraphActivity gives savePhoto.do),
	 * any other file as /upload/name.
	 */
	private Object upload(Req r) throws IOException {
		String boundary = "\r\n--" + r.contentType.split("boundary=")[1].split(";")[0];
		String body = new String(r.body, ISO_8859_1);
		int name = body.indexOf("filename=\"") + 10;
		String file = new String(body.substring(name, body.indexOf('"', name)).getBytes(ISO_8859_1), UTF_8);
		String path = "/upload/" + file.replaceFirst("^(.+?)_((\\d{4})(\\d{2})(\\d{2})\\d{6}_.+)$", "$3/$4/$5/$1/$2");
		int start = body.indexOf("\r\n\r\n", name) + 4;
		Path to = uploads.resolve(path.substring(1));
		Files.createDirectories(to.getParent());
		Files.write(to, Arrays.copyOfRange(r.body, start, body.indexOf(boundary, start)));
		return new JSONObject().fluentPut("uploadres", 1).fluentPut("filepath", path);
	}

	/*------------------------------ state ------------------------------*/

	public JSONObject find(String list, String key, String value) {
		for (Object o : state.getJSONArray(list)) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	JSONObject lot(JSONObject op) {
		return find("lots", "id", op.getString("lot"));
	}

	/** The lot's parking records without an exit, as listCurrent.do and the login reply give them. */
	JSONArray current(JSONObject lot) {
		JSONArray list = new JSONArray();
		for (Object o : state.getJSONArray("records")) {
			JSONObject rec = (JSONObject) o;
			if (lot.getString("id").equals(rec.getString("lot")) && !rec.containsKey("endtime")) {
				list.add(((JSONObject) rec.clone()).fluentPut("parkname", lot.get("name")).fluentPut("spacestate", "1")
						.fluentPut("bind", rec.containsKey("cardid") ? "1" : "0"));
			}
		}
		return list;
	}

	static JSONObject ok(Object data) {
		return new JSONObject().fluentPut("errno", "200").fluentPut("errtext", "OK").fluentPut("data", data);
	}

	static JSONObject fail(String errno, String errtext) {
		return new JSONObject().fluentPut("errno", errno).fluentPut("errtext", errtext);
	}

	/*------------------------------ HTTP ------------------------------*/

	private void serve(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.path = ex.getRequestURI().getPath();
		r.host = ex.getRequestHeaders().getFirst("Host");
		r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		r.body = readAll(ex.getRequestBody());
		JSONObject query = form(ex.getRequestURI().getRawQuery());
		r.token = query.getString("token");
		r.data = data(r, query);
		Handler h = routes.get(r.path);
		byte[] file = files.get(r.path);
		Path upload = uploads.resolve(r.path.replaceFirst("^/RFCAFileServer/", ""));
		if (file == null && r.path.startsWith("/RFCAFileServer/") && Files.isRegularFile(upload)) {
			file = Files.readAllBytes(upload);
		}
		if (file != null) {
			send(ex, 200, "image/jpeg", file);
			return;
		}
		Object reply;
		int status = 200;
		if (h == null) {
			status = 404;
			reply = fail("404", "Not Found");
		} else if (!open.contains(r.path) && (r.operator = tokens.get(r.token)) == null) {
			reply = fail("401", "Unauthorized");
		} else {
			try {
				reply = h.handle(r);
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				reply = fail("500", String.valueOf(e));
			}
		}
		if (reply instanceof String) { // a page (handset_h5)
			send(ex, status, "text/html;charset=UTF-8", ((String) reply).getBytes(UTF_8));
		} else {
			send(ex, status, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(UTF_8));
		}
	}

	/** The request's params: the "data" object of a JSON body (or the whole body), a form body, else the query. */
	private static JSONObject data(Req r, JSONObject query) throws IOException {
		String text = new String(r.body, UTF_8);
		if (text.startsWith("{")) {
			JSONObject o = JSON.parseObject(text);
			return o.get("data") instanceof JSONObject ? o.getJSONObject("data") : o;
		}
		return r.contentType.startsWith("application/x-www-form-urlencoded") ? form(text) : query;
	}

	private static JSONObject form(String text) throws IOException {
		JSONObject params = new JSONObject();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return params;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/*------------------------------ the push channel ------------------------------*/

	private void connect(Socket s) throws IOException {
		Line c = new Line(s);
		clients.add(c);
		try {
			BufferedReader lines = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
			for (String line; (line = lines.readLine()) != null; ) {
				if (line.equals("0x11")) { // MinaMainClient's heartbeat request
					c.send("0x12");
				}
			}
		} finally {
			clients.remove(c);
			s.close();
		}
	}

	static void thread(Task t) {
		Thread th = new Thread(() -> {
			try {
				t.run();
			} catch (Exception e) {
				// the socket closed: the connection (or the server) is done
			}
		});
		th.setDaemon(true);
		th.start();
	}

	/** A push-channel client: MINA's TextLineCodec, UTF-8 lines ending in "\n". */
	private static class Line {
		final Socket socket;
		final Writer out;

		Line(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
		}

		synchronized void send(String line) throws IOException {
			out.write(line + "\n");
			out.flush();
		}
	}
}
