/*
 * Stand-in for the two media hosts that the app names (media-server.example and media-app.example):
 * one small HTTP server on this machine that works from stubs/data.json (channels, users, guide,
 * recordings) and the logos in stubs/uploads. Sessions live in memory while it runs.
 */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaServer {
	private final File dir;
	private final JSONObject data;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final HttpServer http;

	/** Serves the data in dir on a free port of 127.0.0.1. */
	public MediaServer(File dir) throws IOException, JSONException {
		this.dir = dir;
		data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (JSONException e) {
					send(exchange, 500, e.toString().getBytes("UTF-8"));
				}
			}
		});
		http.start();
	}

	/** The address that the app's setting mitvrd.server takes. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod()))
			params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));

		if (path.startsWith("/uploads/")) {
			File logo = new File(new File(dir, "uploads"), path.substring("/uploads/".length()));
			if (logo.getName().isEmpty() || !logo.isFile())
				send(exchange, 404, new byte[0]);
			else
				send(exchange, 200, Files.readAllBytes(logo.toPath()));
		} else if (path.equals("/mobile/channel_android_new.php")) {
			if (params.get("version") == null || !params.get("version").matches("\\d+"))
				send(exchange, 400, new byte[0]);
			else
				json(exchange, new JSONArray().put(data.getJSONArray("premium")).put(data.getJSONArray("free")));
		} else if (path.equals("/mobile/epg.php") || path.equals("/mobile/recordings.php")) {
			String kind = path.equals("/mobile/epg.php") ? "guide" : "recordings";
			json(exchange, programmes(data.getJSONObject(kind).optJSONArray(String.valueOf(params.get("channel")))));
		} else if (path.equals("/mobile/login.php")) {
			json(exchange, new JSONArray().put(login(params.get("user"), params.get("password"))));
		} else if (path.equals("/mobile/rENewtOKeN.php")) {
			JSONObject token = token(params.get("iDOfmEMbeR"), "yeSs".equals(params.get("WAnTSrEset")));
			json(exchange, token == null ? new JSONArray() : new JSONArray().put(token));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	/** The programmes as the database gives them: title, description, day, and time as HH:mm. */
	private JSONArray programmes(JSONArray stored) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; stored != null && i < stored.length(); i++) {
			JSONObject programme = stored.getJSONObject(i);
			String time = programme.getString("prg_time");
			rows.put(new JSONObject().put("prg_title", programme.getString("prg_title"))
					.put("prg_desc", programme.optString("prg_desc"))
					.put("prg_date", time.substring(0, 10))
					.put("date_format(prg_time,'%H:%i')", time.substring(11, 16)));
		}
		return rows;
	}

	/** A new session for the user whose name and password match, or an error. */
	private synchronized JSONObject login(String user, String password) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject known = users.getJSONObject(i);
			if (known.getString("user").equals(user) && known.getString("password").equals(password)) {
				String session = UUID.randomUUID().toString().replace("-", "");
				sessions.put(known.getString("id"), session);
				return new JSONObject().put("userId", known.getString("id")).put("session_id", session);
			}
		}
		return new JSONObject().put("Error", "Wrong user or password");
	}

	/** The member's current session ("" when none); a reset ends it first. No row for an unknown member. */
	private synchronized JSONObject token(String member, boolean reset) throws JSONException {
		boolean known = false;
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			known |= users.getJSONObject(i).getString("id").equals(member);
		if (!known)
			return reset ? new JSONObject().put("Error", "Unknown member") : null;
		if (reset)
			sessions.remove(member);
		String session = sessions.get(member);
		return new JSONObject().put("session_id", session == null ? "" : session);
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		return params;
	}

	private static void json(HttpExchange exchange, JSONArray answer) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, answer.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
