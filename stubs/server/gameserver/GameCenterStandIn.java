// Stand-in for the game-center server, which cannot be had here: a small HTTP server on a free loopback
// port that answers the app's requests (api, push, vote and stats hosts, files and pictures, and the
// update and feedback hosts of the SDK stand-ins) by computing them from stubs/server/data.json. The app
// reaches it through the system property dalrivik.server.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class GameCenterStandIn {
	public static final int PAGE_SIZE = 3;
	private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
	private static GameCenterStandIn instance;

	private final JSONObject data;
	private final HttpServer server;
	private final String base;
	private final File fileDir = new File("target/stand-in");
	/** Votes counted per "gameId:code", stats requests and download requests as received. */
	public final Map<String, Integer> votes = new ConcurrentHashMap<String, Integer>();
	public final List<String> stats = new CopyOnWriteArrayList<String>();
	public final List<String> downloads = new CopyOnWriteArrayList<String>();
	/** Feedback texts as the feedback host received them. */
	public final List<String> feedback = new CopyOnWriteArrayList<String>();

	/**
	 * The one server of this JVM, started on first use, with dalrivik.server pointed at it.
	 */
	public static synchronized GameCenterStandIn start() throws Exception {
		if (instance == null) {
			instance = new GameCenterStandIn();
			System.setProperty("dalrivik.server", instance.base);
		}
		return instance;
	}

	private GameCenterStandIn() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
				StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		fileDir.mkdirs();
		for (JSONObject game : games()) {
			packageFiles(game);
		}
		packageFiles(data.optJSONObject("client"));
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, new byte[0]);
			}
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
	}

	public String base() {
		return base;
	}

	// ---------------------------------------------------------------- data

	public List<JSONObject> games() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = data.optJSONArray("games");
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	/**
	 * Publishes this client version from now on, its APK packed anew; a test that needs a newer
	 * client than the app's says so here, and sets the manifest's version back after.
	 */
	public synchronized void publishClient(int versionCode, String versionName) throws Exception {
		packageFiles(data.optJSONObject("client").put("versionCode", versionCode).put("versionName", versionName));
	}

	public JSONObject game(long id) {
		for (JSONObject game : games()) {
			if (game.optLong("id") == id) {
				return game;
			}
		}
		return null;
	}

	private String categoryTitle(int cid) {
		JSONArray cats = data.optJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			if (cats.optJSONObject(i).optInt("cid") == cid) {
				return cats.optJSONObject(i).optString("title");
			}
		}
		return "";
	}

	public File packageFile(JSONObject game) {
		return new File(fileDir, game.optString("package") + (game.optBoolean("data") ? ".spk" : ".apk"));
	}

	/** The game's list object (the "G" shape). */
	private JSONObject listItem(JSONObject game) throws Exception {
		return new JSONObject().put("id", game.optInt("id")).put("title", game.optString("title"))
				.put("icon", base + "/img/icon-" + game.optInt("id") + ".png")
				.put("size", packageFile(game).length() / 1024 + "KB").put("down_nu", String.valueOf(game.optInt("downloads")))
				.put("download_url", base + "/files/" + packageFile(game).getName())
				.put("versionName", game.optString("versionName")).put("versionCode", game.optInt("versionCode"))
				.put("package", game.optString("package")).put("cate_name", categoryTitle(game.optInt("cid")));
	}

	private JSONArray listItems(List<JSONObject> games) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject game : games) {
			array.put(listItem(game));
		}
		return array;
	}

	private JSONObject album(JSONObject tile) throws Exception {
		return new JSONObject(tile.toString()).put("img", base + "/img/tile-" + tile.optString("title").hashCode() + ".png");
	}

	private JSONArray albums(JSONArray tiles) throws Exception {
		JSONArray array = new JSONArray();
		for (int i = 0; i < tiles.length(); i++) {
			array.put(album(tiles.optJSONObject(i)));
		}
		return array;
	}

	private static <T> List<T> page(List<T> list, int page) {
		int from = Math.min(list.size(), page * PAGE_SIZE);
		return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/files/")) {
			sendFile(exchange, new File(fileDir, path.substring("/files/".length())));
			return;
		}
		if (path.startsWith("/img/")) {
			sendPng(exchange, path.hashCode());
			return;
		}
		String host = path.split("/")[1];
		String endpoint = path.substring(path.indexOf('/', 1) + 1);
		if (endpoint.equals("feedback.php")) {
			feedback.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			send(exchange, 200, new byte[0]);
			return;
		}
		if (endpoint.equals("game.html")) {
			if (host.startsWith("st.")) {
				votes.merge(q.get("game_id") + ":" + q.get("c"), 1, Integer::sum);
			} else {
				stats.add(exchange.getRequestURI().getRawQuery());
			}
			send(exchange, 200, new byte[0]);
			return;
		}
		Object answer = answer(endpoint.replaceFirst("^game/", ""), q);
		if (answer == null) {
			send(exchange, 404, new byte[0]);
		} else {
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object answer(String endpoint, Map<String, String> q) throws Exception {
		int page = Integer.parseInt(q.getOrDefault("page", "0"));
		switch (endpoint) {
		case "client.php": {
			JSONObject client = data.optJSONObject("client");
			return new JSONObject(client.toString()).put("apk", base + "/files/" + packageFile(client).getName());
		}
		case "v2/home.php":
			return new JSONObject().put("banner", albums(data.optJSONArray("banners")))
					.put("topic", albums(data.optJSONArray("topics")));
		case "game_info.php": {
			JSONObject game = game(Long.parseLong(q.get("game_id")));
			if (game == null) {
				return null;
			}
			JSONObject item = listItem(game);
			JSONArray imgs = new JSONArray();
			for (int i = 0; i < game.optInt("screenshots"); i++) {
				imgs.put(base + "/img/shot-" + game.optInt("id") + "-" + i + ".png");
			}
			return new JSONObject().put("game_title", game.optString("title")).put("size", item.optString("size"))
					.put("icon", item.optString("icon")).put("versionName", game.optString("versionName"))
					.put("versionCode", game.optInt("versionCode")).put("package", game.optString("package"))
					.put("user_good", game.optInt("good") + count(game.optInt("id") + ":good"))
					.put("user_bad", game.optInt("bad") + count(game.optInt("id") + ":bad"))
					.put("down_nu", item.optString("down_nu")).put("sdk_mini", game.optString("sdk_mini"))
					.put("context", game.optString("context")).put("gx_html", game.optString("gx_html"))
					.put("zhuyi_html", game.optString("zhuyi_html")).put("download_url", item.optString("download_url"))
					.put("cate_name", item.optString("cate_name")).put("googleplay_flag", game.optInt("googleplay_flag"))
					.put("img_list", imgs);
		}
		case "update_apk.php": {
			JSONArray apps = new JSONObject(q.get("q")).optJSONArray("app_json");
			List<JSONObject> newer = new ArrayList<JSONObject>();
			for (int i = 0; i < apps.length(); i++) {
				for (JSONObject game : games()) {
					if (game.optString("package").equals(apps.optJSONObject(i).optString("package"))
							&& game.optInt("versionCode") > Integer.parseInt(apps.optJSONObject(i).optString("version"))) {
						newer.add(game);
					}
				}
			}
			return listItems(newer);
		}
		case "category_list.php":
		case "subject.php": {
			int cid = Integer.parseInt(q.get("cid"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (endpoint.equals("subject.php")) {
				JSONArray ids = data.optJSONObject("subjects").optJSONArray(String.valueOf(cid));
				for (int i = 0; ids != null && i < ids.length(); i++) {
					list.add(game(ids.optLong(i)));
				}
			} else {
				for (JSONObject game : games()) {
					if (cid == 0 || game.optInt("cid") == cid) {
						list.add(game);
					}
				}
				final String key = new String[] { "downloads", "rise", "date" }[Integer.parseInt(q.getOrDefault("top", "0")) % 3];
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString(key).length() != a.optString(key).length()
								? b.optString(key).length() - a.optString(key).length()
								: b.optString(key).compareTo(a.optString(key));
					}
				});
			}
			return listItems(page(list, page));
		}
		case "category.php": {
			JSONArray array = new JSONArray();
			JSONArray cats = data.optJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				array.put(new JSONObject(cats.optJSONObject(i).toString()).put("img",
						base + "/img/cate-" + cats.optJSONObject(i).optInt("cid") + ".png"));
			}
			return array;
		}
		case "search_cate.php": {
			JSONArray array = new JSONArray();
			JSONArray cats = data.optJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject cat = cats.optJSONObject(i);
				JSONArray apps = new JSONArray();
				for (JSONObject game : games()) {
					if (game.optInt("cid") == cat.optInt("cid")) {
						apps.put(game.optString("title"));
					}
				}
				array.put(new JSONObject(cat.toString()).put("apps", apps).put("img", base + "/img/cate-" + cat.optInt("cid") + ".png"));
			}
			return array;
		}
		case "gamehub_phone_list.php":
			return data.optJSONArray("phones");
		case "hot_keyword.php":
			return data.optJSONArray("hot");
		case "v2/hot_keyword.php":
			return data.optJSONArray("keywords");
		case "get_title_index.php": {
			JSONArray array = new JSONArray();
			for (JSONObject game : matching(q.get("title"))) {
				array.put(game.optString("title"));
			}
			return array;
		}
		case "search.php": {
			List<JSONObject> found = matching(q.get("title"));
			return new JSONObject().put("number", found.size()).put("game_list", listItems(page(found, page)));
		}
		case "daily_game.php": {
			JSONArray daily = data.optJSONArray("daily");
			int n = Integer.parseInt(q.getOrDefault("n", "7"));
			JSONArray array = new JSONArray();
			for (int i = Math.max(0, daily.length() - n); i < daily.length(); i++) {
				JSONObject pick = daily.optJSONObject(i);
				array.put(new JSONObject(pick.toString()).put("img", base + "/img/daily-" + pick.optInt("game_id") + ".png"));
			}
			return array;
		}
		case "v2/toplist.php": {
			JSONArray rows = data.optJSONArray("albums");
			JSONArray array = new JSONArray();
			for (int i = page * PAGE_SIZE; i < Math.min(rows.length(), (page + 1) * PAGE_SIZE); i++) {
				array.put(new JSONObject().put("flag", rows.optJSONObject(i).optInt("flag"))
						.put("list", albums(rows.optJSONObject(i).optJSONArray("list"))));
			}
			return array;
		}
		}
		return null;
	}

	private int count(String key) {
		return votes.getOrDefault(key, 0);
	}

	/** Games whose title contains the text, ignoring case. */
	private List<JSONObject> matching(String text) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject game : games()) {
			if (text != null && game.optString("title").toLowerCase().contains(text.toLowerCase())) {
				found.add(game);
			}
		}
		return found;
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	// ---------------------------------------------------------------- files

	/** Sends the whole file, or from the Range offset with 206. */
	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		downloads.add(file.getName() + (range == null ? "" : " " + range));
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-");
			int from = Math.min(bytes.length, Integer.parseInt(parts[0]));
			int to = parts.length > 1 && !parts[1].isEmpty() ? Math.min(bytes.length - 1, Integer.parseInt(parts[1])) : bytes.length - 1;
			byte[] part = new byte[Math.max(0, to - from + 1)];
			System.arraycopy(bytes, from, part, 0, part.length);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
			// A slow link: 4 KB every 50 ms.
			exchange.sendResponseHeaders(206, part.length);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int off = 0; off < part.length; off += 4096) {
					out.write(part, off, Math.min(4096, part.length - off));
					out.flush();
					Thread.sleep(50);
				}
			} catch (IOException | InterruptedException e) {
				// the app paused or went away
			}
		} else {
			send(exchange, 200, bytes);
		}
	}

	private void sendPng(HttpExchange exchange, int seed) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((seed & 0xff) / 255f, 0.6f, 0.85f));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, 200, out.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Packs the game's APK with aapt from a one-line manifest; a game marked "data" gets a data
	 * package in the app's format around it: mainifest.dat, application.apk and its data files.
	 */
	private void packageFiles(JSONObject game) throws Exception {
		String pkg = game.optString("package");
		File dir = new File(fileDir, pkg);
		dir.mkdirs();
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ pkg + "\" android:versionCode=\"" + game.optInt("versionCode") + "\" android:versionName=\""
				+ game.optString("versionName") + "\"><application android:label=\"" + pkg + "\"/></manifest>")
				.getBytes(StandardCharsets.UTF_8));
		// 48 KB of a game's own noise as an asset, so that a download takes a moment on the slow link.
		File assets = new File(dir, "assets");
		assets.mkdirs();
		byte[] noise = new byte[48 * 1024];
		new java.util.Random(game.optInt("id")).nextBytes(noise);
		Files.write(new File(assets, "noise.bin").toPath(), noise);
		File apk = new File(dir, "application.apk");
		Process aapt = new ProcessBuilder("/usr/bin/aapt", "package", "-f", "-M", manifest.getPath(), "-A", assets.getPath(),
				"-I", FRAMEWORK, "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IOException("aapt failed for " + pkg);
		}
		if (!game.optBoolean("data")) {
			Files.copy(apk.toPath(), packageFile(game).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		byte[] apkBytes = Files.readAllBytes(apk.toPath());
		CRC32 crc = new CRC32();
		crc.update(apkBytes);
		String dataDir = pkg.substring(pkg.lastIndexOf('.') + 1);
		JSONObject info = new JSONObject()
				.put("gpkBaseInfo", new JSONObject().put("cpuType", "all").put("sdkVersion", 10).put("screenDensity", "120"))
				.put("dataValidation", new JSONObject().put("apkCRC32", crc.getValue()))
				.put("dataBaseInfo", new JSONObject().put("copyPath", "/sdcard/gamehub/" + dataDir))
				.put("apkBaseInfo", new JSONObject().put("appName", game.optString("title")).put("appSize", apkBytes.length)
						.put("packageName", pkg).put("versionName", game.optString("versionName")))
				.put("gpkVersion", "1");
		byte[] json = info.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream coded = new ByteArrayOutputStream();
		for (byte b : json) {
			coded.write((b & 0x0f) << 4);
			coded.write((b & 0xff) >>> 4);
		}
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(packageFile(game).toPath()))) {
			zip.putNextEntry(new ZipEntry("mainifest.dat"));
			zip.write(java.util.Base64.getEncoder().encode(coded.toByteArray()));
			zip.putNextEntry(new ZipEntry("application.apk"));
			zip.write(apkBytes);
			for (int i = 0; i < 3; i++) {
				zip.putNextEntry(new ZipEntry(dataDir + "/level" + i + ".dat"));
				zip.write(new byte[4096 * (i + 1)]);
			}
		}
	}
}
