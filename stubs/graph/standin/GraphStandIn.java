/*
 * Stand-in for Facebook's login and Graph API, which can't be had here (see README): a small HTTP
 * server on 127.0.0.1 whose state lives in memory, seeded from graph-data.json beside it. Every
 * answer is computed from that state and the request. useAsProxy() points the JVM's proxy setting
 * at it, so that http://graph.facebook.com/ addresses reach it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphStandIn {
	private static final String BASE = "http://graph.facebook.com/";
	private static final String DATA_FILE = "stubs/graph/standin/graph-data.json";
	/** Feed and comment fields that are handed out as they are stored. */
	private static final String[] POST_FIELDS = { "message", "link", "name", "caption", "description" };

	private final HttpServer server;
	private final List<JSONObject> users;
	private final List<JSONObject> albums;
	/** Newest first. */
	private final List<JSONObject> posts;
	private final Map<String, String> tokens = new HashMap<>();
	private final SimpleDateFormat graphTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private int sequence = 100;

	public GraphStandIn() throws IOException, JSONException {
		graphTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		users = list(data.getJSONArray("users"));
		albums = list(data.getJSONArray("albums"));
		posts = list(data.getJSONArray("posts"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Brings every http:// address of this JVM to the stand-in. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/** What the login dialog does: a token for a known login name. */
	public synchronized String login(String loginName) throws JSONException, ParseException {
		// The token comes from a plain request that names a login, with no password and no check
		// of the app; Facebook hands out tokens only through its OAuth login.
		return answer("login", "GET", Map.of("login", loginName)).getString("access_token");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String method = exchange.getRequestMethod();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		int status = 200;
		String type = "application/json";
		byte[] body;
		try {
			// Picture, photo and icon addresses get a generated solid PNG, sent as image/png
			// whatever the file ending, and a user's picture comes back directly. Facebook serves
			// stored JPEG and GIF files and answers a user's picture with a redirect.
			if (path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith("/picture")) {
				body = image(path);
				type = "image/png";
			} else {
				body = answer(path, method, params).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (GraphException | JSONException | ParseException e) {
			status = e instanceof GraphException ? 400 : 500;
			String kind = e instanceof GraphException ? ((GraphException) e).type : "Exception";
			body = ("{\"error\":{\"type\":" + JSONObject.quote(kind) + ",\"message\":" + JSONObject.quote(e.getMessage())
					+ "}}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject answer(String path, String method, Map<String, String> params) throws JSONException, ParseException {
		if (path.equals("login")) {
			JSONObject user = find(users, "login", params.get("login"));
			if (user == null) {
				throw new GraphException("OAuthException", "Unknown login name: " + params.get("login"));
			}
			// Tokens are random UUIDs kept in memory, and expires_in is always "0"; Facebook
			// tokens run out.
			String token = UUID.randomUUID().toString();
			tokens.put(token, user.getString("id"));
			return new JSONObject().put("access_token", token).put("expires_in", "0");
		}
		String me = tokens.get(params.get("access_token"));
		if (me == null) {
			throw new GraphException("OAuthException", "Invalid OAuth access token.");
		}
		String[] parts = path.split("/");
		JSONObject post = find(posts, "id", parts[0]);
		JSONObject album = find(albums, "id", parts[0]);
		String edge = parts.length == 2 ? parts[1] : "";
		// Any valid token may read, post, like and comment, because no permission is checked here;
		// Facebook checks what the token's user granted.
		switch (method + " " + (post != null ? "<post>/" + edge : album != null ? "<album>/" + edge : path)) {
		case "GET me":
			return user(me);
		case "GET me/home":
			return home(params);
		case "POST me/feed":
			post = new JSONObject().put("id", me + "_" + (++sequence)).put("from", me).put("type", "status")
					.put("message", params.get("message")).put("created_time", now());
			posts.add(0, post);
			return new JSONObject().put("id", post.getString("id"));
		case "GET <post>/likes":
			return new JSONObject().put("data", users(array(post, "likes")));
		case "POST <post>/likes":
			unlike(post, me);
			array(post, "likes").put(me);
			return new JSONObject().put("success", true);
		case "DELETE <post>/likes":
			unlike(post, me);
			return new JSONObject().put("success", true);
		case "GET <post>/comments":
			return new JSONObject().put("data", comments(post, Integer.MAX_VALUE));
		case "POST <post>/comments":
			JSONObject comment = new JSONObject().put("id", post.getString("id") + "_" + (++sequence)).put("from", me)
					.put("message", params.get("message")).put("created_time", now());
			array(post, "comments").put(comment);
			return new JSONObject().put("id", comment.getString("id"));
		case "GET <album>/photos":
			JSONArray photos = album.getJSONArray("photos");
			JSONArray data = new JSONArray();
			for (int i = 0; i < Math.min(photos.length(), limit(params)); i++) {
				String id = photos.getJSONObject(i).getString("id");
				data.put(new JSONObject().put("id", id).put("name", photos.getJSONObject(i).getString("name"))
						.put("picture", BASE + "photos/" + id + "_s.jpg").put("source", BASE + "photos/" + id + "_n.jpg"));
			}
			return new JSONObject().put("data", data);
		default:
			// Every request not matched above fails here with status 400, including some that the
			// Graph API answers.
			throw new GraphException("GraphMethodException", "Unsupported " + method.toLowerCase() + " request: " + path);
		}
	}

	/** Posts newest first, limit, since and until in unix seconds, with the paging addresses. */
	private JSONObject home(Map<String, String> params) throws JSONException, ParseException {
		long since = params.containsKey("since") ? Long.parseLong(params.get("since")) : Long.MIN_VALUE;
		long until = params.containsKey("until") ? Long.parseLong(params.get("until")) : Long.MAX_VALUE;
		int limit = limit(params);
		JSONArray data = new JSONArray();
		long newest = 0;
		long oldest = 0;
		boolean olderRemain = false;
		for (JSONObject post : posts) {
			long created = seconds(post.getString("created_time"));
			if (created <= since || created >= until) {
				continue;
			}
			if (data.length() == limit) {
				olderRemain = true;
				break;
			}
			data.put(feedItem(post));
			newest = Math.max(newest, created);
			oldest = created;
		}
		JSONObject result = new JSONObject().put("data", data);
		if (data.length() > 0) {
			JSONObject paging = new JSONObject().put("previous", BASE + "me/home?limit=" + limit + "&since=" + newest);
			if (olderRemain) {
				paging.put("next", BASE + "me/home?limit=" + limit + "&until=" + oldest);
			}
			result.put("paging", paging);
		}
		return result;
	}

	private JSONObject feedItem(JSONObject post) throws JSONException, ParseException {
		String type = post.getString("type");
		JSONObject item = new JSONObject().put("id", post.getString("id")).put("type", type)
				.put("from", user(post.getString("from")));
		if (post.has("to")) {
			item.put("to", new JSONObject().put("data", new JSONArray().put(user(post.getString("to")))));
		}
		for (String field : POST_FIELDS) {
			if (post.has(field)) {
				item.put(field, post.getString(field));
			}
		}
		if (post.has("photo")) {
			String photo = post.getString("photo");
			item.put("picture", BASE + "photos/" + photo + "_s.jpg");
			item.put("link", "http://www.facebook.com/photo.php?fbid=" + photo + "&set=a." + post.getString("album")
					+ ".1." + post.getString("from") + "&type=1");
		}
		item.put("icon", BASE + "icons/" + type + ".gif");
		JSONArray comments = array(post, "comments");
		int commentCount = comments.length();
		item.put("created_time", post.getString("created_time"));
		item.put("updated_time", commentCount == 0 ? post.getString("created_time")
				: comments.getJSONObject(commentCount - 1).getString("created_time"));
		if (array(post, "likes").length() > 0) {
			item.put("likes", array(post, "likes").length());
		}
		item.put("comments", new JSONObject().put("count", commentCount).put("data", comments(post, 2)));
		return item;
	}

	private JSONArray comments(JSONObject post, int max) throws JSONException {
		JSONArray comments = array(post, "comments");
		JSONArray data = new JSONArray();
		for (int i = 0; i < Math.min(max, comments.length()); i++) {
			JSONObject comment = comments.getJSONObject(i);
			data.put(new JSONObject().put("id", comment.optString("id", post.getString("id") + "_c" + i))
					.put("from", user(comment.getString("from"))).put("message", comment.getString("message"))
					.put("created_time", comment.getString("created_time")));
		}
		return data;
	}

	private void unlike(JSONObject post, String userId) throws JSONException {
		JSONArray likes = array(post, "likes");
		for (int i = likes.length() - 1; i >= 0; i--) {
			if (likes.getString(i).equals(userId)) {
				likes.remove(i);
			}
		}
	}

	private JSONObject user(String id) throws JSONException {
		JSONObject user = find(users, "id", id);
		return new JSONObject().put("id", id).put("name", user.getString("name"));
	}

	private JSONArray users(JSONArray ids) throws JSONException {
		JSONArray data = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			data.put(user(ids.getString(i)));
		}
		return data;
	}

	/** A small solid image; its size tells a user's picture, an icon, a small and a large photo apart. */
	private byte[] image(String path) throws IOException {
		if (path.endsWith("/picture") && find(users, "id", path.substring(0, path.indexOf('/'))) == null) {
			throw new GraphException("GraphMethodException", "Unknown user: " + path);
		}
		int width = path.endsWith("_n.jpg") ? 80 : path.endsWith("_s.jpg") ? 40 : path.endsWith(".gif") ? 16 : 20;
		BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(width * 3, 89, 152));
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static JSONObject find(List<JSONObject> items, String key, String value) {
		for (JSONObject item : items) {
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** The object's list under that key, made empty where it has none. */
	private static JSONArray array(JSONObject object, String key) throws JSONException {
		if (!object.has(key)) {
			object.put(key, new JSONArray());
		}
		return object.getJSONArray(key);
	}

	private static int limit(Map<String, String> params) {
		return params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 25;
	}

	private long seconds(String time) throws ParseException {
		return graphTime.parse(time).getTime() / 1000;
	}

	/** The current time, kept after the newest post's, as since and until count in whole seconds. */
	private String now() throws JSONException, ParseException {
		long newest = seconds(posts.get(0).getString("created_time"));
		return graphTime.format(new Date(Math.max(System.currentTimeMillis(), (newest + 1) * 1000)));
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static class GraphException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String type;

		GraphException(String type, String message) {
			super(message);
			this.type = type;
		}
	}
}
