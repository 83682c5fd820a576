/*
 * Stand-in for the servers the app talks to, on 127.0.0.1 (JDK com.sun.net.httpserver + gson):
 *  - the news REST API (/mobileapp/...) with its comment POST, and the witness-reporter form
 *    POST /contribution/post (both check the MobileAppAuth header as the app computes it);
 *  - the tus upload server (POST /files/ creates, PATCH or POST+X-HTTP-Method-Override appends,
 *    HEAD gives the offset; uploads live under /files/tus/<id>);
 *  - the Platinium push server (/api/create_client.json, register.json, unregister.json,
 *    update_location.json, markPushOpened.xml: Diffie-Hellman key, WS-Signature check, groups kept
 *    per device);
 *  - the nugg.ad prediction counter (GET /fc);
 *  - the web pages the app opens (/web/live.html, resultats.html, credits.html, shared article and
 *    video pages) and the images the data names (/images/<name>, a solid-colour PNG).
 * Every answer is computed from a data file (default stubs/server/data.json, relative to the working
 * directory; ages there are minutes before start) and from what clients posted, kept in memory.
 * Run: java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *        stubs/server/StubServer.java [port [data file]]
 * Tests: StubServer s = StubServer.start(8765); ... s.stop();
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class StubServer {

	public static final int DEFAULT_PORT = 8765;
	public static final String DEFAULT_DATA = "stubs/server/data.json";

	/** RFC 3526 group 14, the prime the push library's DHHelper uses with generator 2. */
	private static final BigInteger DH_PRIME = new BigInteger(
			"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
			+ "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
			+ "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
			+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF05"
			+ "98DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB"
			+ "9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
			+ "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF695581718"
			+ "3995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
	private static final Pattern AUTH = Pattern.compile("([0-9a-f]{64}):(\\d+)");
	private static final Pattern SIGNATURE = Pattern.compile(
			"WS-Signature UUID=\"([^\"]*)\", Signature=\"([0-9a-fA-F]+)\", Created=\"(\\d+)\"");
	private static final Pattern ARTICLE = Pattern.compile("/mobileapp/articles/(\\d+)(/commentaires)?");
	private static final Pattern WEB_ITEM = Pattern.compile("/web/(articles|videos)/(\\d+)\\.html");

	private final HttpServer http;
	private final String base;
	private final long start = System.currentTimeMillis() / 1000L;
	private final JsonObject data;
	private final SecureRandom random = new SecureRandom();
	/** The listed articles and the publireportages' ones, which lists show only through their slot. */
	private final List<JsonObject> everyArticle = new ArrayList<>();

	// What clients posted.
	private final Map<Long, List<JsonObject>> comments = new HashMap<>();
	private final List<Map<String, String>> contributions = new ArrayList<>();
	private final Map<String, Upload> uploads = new HashMap<>();
	private final Map<String, BigInteger> pushSecrets = new HashMap<>();
	private final Map<String, Set<String>> pushGroups = new HashMap<>();
	private final Map<String, String> pushLocations = new HashMap<>();
	private final List<String> pushOpened = new ArrayList<>();
	private final Map<String, Integer> predictionCounters = new HashMap<>();
	private long nextCommentUid = 1;

	private static final class Upload {
		final long length;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Upload(long length) {
			this.length = length;
		}
	}

	/** One answer: status, content type, body and extra headers. */
	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Reply header(String name, Object value) {
			headers.put(name, String.valueOf(value));
			return this;
		}
	}

	private static final class HttpError extends RuntimeException {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private StubServer(int port, String dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (JsonElement e : array("articles")) {
			everyArticle.add(e.getAsJsonObject());
		}
		for (JsonElement e : array("publireportages")) {
			everyArticle.add(e.getAsJsonObject().getAsJsonObject("article"));
		}
		for (JsonObject article : everyArticle) {
			List<JsonObject> list = new ArrayList<>();
			if (article.has("commentaires")) {
				for (JsonElement c : article.getAsJsonArray("commentaires")) {
					JsonObject given = c.getAsJsonObject();
					list.add(comment(given.get("uid").getAsLong(), article.get("uid").getAsLong(),
							given.get("utilisateur").getAsString(), given.get("contenu").getAsString(),
							start - given.get("age").getAsLong() * 60));
					nextCommentUid = Math.max(nextCommentUid, given.get("uid").getAsLong() + 1);
				}
			}
			comments.put(article.get("uid").getAsLong(), list);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/", this::handle);
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with the default data file. */
	public static StubServer start(int port) throws IOException {
		return start(port, DEFAULT_DATA);
	}

	public static StubServer start(int port, String dataFile) throws IOException {
		StubServer server = new StubServer(port, dataFile);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public synchronized List<Map<String, String>> contributions() {
		return new ArrayList<>(contributions);
	}

	public synchronized byte[] uploadedBytes(String id) {
		Upload upload = uploads.get(id);
		return upload == null ? null : upload.bytes.toByteArray();
	}

	/** The last ad-prediction counter sent for this advertising id, or null. */
	public synchronized Integer predictionCounter(String token) {
		return predictionCounters.get(token);
	}

	/** The push ids the app reported opened, oldest first. */
	public synchronized List<String> pushOpened() {
		return new ArrayList<>(pushOpened);
	}

	public synchronized Set<String> pushGroups(String token) {
		return new LinkedHashSet<>(pushGroups.getOrDefault(token, Collections.emptySet()));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StubServer server = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Serveur de remplacement : " + server.base + "/");
	}

	/*
	 * HTTP plumbing
	 */

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		String method = exchange.getRequestMethod();
		try {
			String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
			if ("POST".equals(method) && override != null) {
				method = override.toUpperCase();
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			reply = route(method, exchange.getRequestURI().getPath(), form(exchange.getRequestURI().getRawQuery()),
					body, exchange.getRequestHeaders());
		} catch (HttpError e) {
			reply = error(e.status, e.getMessage());
		} catch (RuntimeException e) {
			reply = error(500, String.valueOf(e));
		}
		Headers headers = exchange.getResponseHeaders();
		headers.set("Cache-Control", "no-store");
		if (reply.type != null) {
			headers.set("Content-Type", reply.type);
		}
		reply.headers.forEach(headers::set);
		boolean empty = reply.body == null || reply.body.length == 0 || "HEAD".equals(method);
		exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
		if (!empty) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		}
		exchange.close();
	}

	private Reply route(String method, String path, Map<String, String> query, byte[] body, Headers headers) {
		Matcher m;
		if (method.equals("GET") && path.equals("/mobileapp/articles")) {
			return json(articles(query));
		} else if ((m = ARTICLE.matcher(path)).matches()) {
			long uid = Long.parseLong(m.group(1));
			if (m.group(2) == null && method.equals("GET")) {
				return json(article(uid, query.get("uids_sections")));
			} else if (m.group(2) != null && method.equals("GET")) {
				return json(comments(uid, query));
			} else if (m.group(2) != null && method.equals("POST")) {
				return new Reply(201, "application/json; charset=utf-8",
						utf8(postComment(uid, form(utf8(body)), headers.getFirst("MobileAppAuth")).toString()));
			}
		} else if (method.equals("GET") && path.equals("/mobileapp/photos")) {
			return json(articles(query));
		} else if (method.equals("GET") && path.equals("/mobileapp/videos")) {
			return json(videos(query));
		} else if (method.equals("GET") && path.equals("/mobileapp/breaking_news")) {
			return json(breakingNews(query));
		} else if (method.equals("GET") && path.equals("/mobileapp/recherche")) {
			return json(search(query));
		} else if (method.equals("POST") && path.equals("/contribution/post")) {
			return json(contribution(form(utf8(body)), headers.getFirst("MobileAppAuth")));
		} else if (path.startsWith("/files/")) {
			return tus(method, path.substring("/files/".length()), body, headers);
		} else if (method.equals("POST") && path.startsWith("/api/")) {
			return push(path, utf8(body), form(utf8(body)), headers.getFirst("x-ws-signature"));
		} else if (method.equals("GET") && path.equals("/fc")) {
			return json(prediction(query));
		} else if (method.equals("GET") && path.startsWith("/web/")) {
			return new Reply(200, "text/html; charset=utf-8", utf8(web(path)));
		} else if (method.equals("GET") && path.startsWith("/images/")) {
			return new Reply(200, "image/png", image(path.substring("/images/".length())));
		}
		throw new HttpError(404, "Introuvable : " + method + " " + path);
	}

	private static Reply json(JsonElement element) {
		return new Reply(200, "application/json; charset=utf-8", utf8(element.toString()));
	}

	private static Reply error(int status, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", status);
		error.addProperty("description", message);
		error.addProperty("message", message);
		JsonObject wrapper = new JsonObject();
		wrapper.add("error", error);
		return new Reply(status, "application/json; charset=utf-8", utf8(wrapper.toString()));
	}

	/** Decodes a query string or a form body ("a=1&b=x+y") into a map; repeated keys keep the last. */
	private static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String utf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	private static String required(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new HttpError(400, "Paramètre manquant : " + name);
		}
		return value;
	}

	private static int number(Map<String, String> params, String name, int byDefault) {
		String value = params.get(name);
		try {
			int n = value == null ? byDefault : Integer.parseInt(value);
			if (n < 0) {
				throw new NumberFormatException();
			}
			return n;
		} catch (NumberFormatException e) {
			throw new HttpError(400, "Paramètre invalide : " + name + "=" + value);
		}
	}

	/** "12-34" (as the app joins section uids) to {12, 34}. */
	private static Set<Long> uids(String joined) {
		try {
			return Arrays.stream(joined.split("-")).map(String::trim).map(Long::valueOf)
					.collect(Collectors.toCollection(LinkedHashSet::new));
		} catch (NumberFormatException e) {
			throw new HttpError(400, "Rubriques invalides : " + joined);
		}
	}

	/** The page given by the limit and offset parameters (no limit: everything from offset). */
	private static <T> List<T> page(List<T> all, Map<String, String> query) {
		int offset = Math.min(number(query, "offset", 0), all.size());
		int limit = number(query, "limit", all.size());
		return all.subList(offset, Math.min(all.size(), offset + limit));
	}

	/*
	 * Data
	 */

	/** A list of the data file; an absent one is empty. */
	private JsonArray array(String name) {
		return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
	}

	private static long uid(JsonObject o) {
		return o.get("uid").getAsLong();
	}

	private static long type(JsonObject article) {
		return article.has("type") ? article.get("type").getAsLong() : -1;
	}

	private static String text(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : "";
	}

	private static Set<Long> sectionsOf(JsonObject article) {
		Set<Long> set = new LinkedHashSet<>();
		article.getAsJsonArray("sections").forEach(e -> set.add(e.getAsLong()));
		return set;
	}

	private long date(JsonObject o) {
		return start - o.get("age").getAsLong() * 60;
	}

	/** The data's articles that pass the filter, newest first. */
	private List<JsonObject> select(Predicate<JsonObject> filter) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : array("articles")) {
			if (filter.test(e.getAsJsonObject())) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort(Comparator.comparingLong((JsonObject a) -> -date(a)).thenComparing(a -> -uid(a)));
		return list;
	}

	private JsonObject findArticle(long uid) {
		for (JsonObject article : everyArticle) {
			if (uid(article) == uid) {
				return article;
			}
		}
		throw new HttpError(404, "Article inconnu : " + uid);
	}

	private static boolean intersects(Set<Long> a, Set<Long> b) {
		return a.stream().anyMatch(b::contains);
	}

	private String oasPage(Set<Long> sections) {
		for (JsonElement e : array("sections")) {
			if (sections.contains(uid(e.getAsJsonObject()))) {
				return text(e.getAsJsonObject(), "oasPage");
			}
		}
		return "";
	}

	private String imageUrl(String name) {
		return base + "/images/" + name;
	}

	/** An article as the app's Article model reads it; sections is the mise-en-forme key (null: none). */
	private JsonObject wire(JsonObject a, String sections) {
		long uid = uid(a);
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("titre", text(a, "titre"));
		o.addProperty("chapo", text(a, "chapo"));
		o.addProperty("contenu", text(a, "contenu"));
		o.addProperty("datePublication", date(a));
		if (a.has("image")) {
			o.addProperty("imageURL", imageUrl(a.get("image").getAsString()));
		}
		o.addProperty("shareURL", base + "/web/articles/" + uid + ".html");
		o.addProperty("shareText", text(a, "titre"));
		o.addProperty("nbCommentaires", comments.getOrDefault(uid, Collections.emptyList()).size());
		if (a.has("insee")) {
			o.addProperty("codeInseeCommune", a.get("insee").getAsString());
		}
		if (a.has("type")) {
			o.addProperty("type", type(a));
		}
		Set<Long> own = sectionsOf(a);
		o.addProperty("oasPage", oasPage(own));
		JsonArray uidsSections = new JsonArray();
		own.forEach(uidsSections::add);
		o.add("uidsSections", uidsSections);
		JsonArray uidsPages = new JsonArray();
		for (JsonElement p : array("pages")) {
			Set<Long> pageSections = sectionsOf(p.getAsJsonObject());
			if (intersects(own, pageSections)) {
				uidsPages.add(uid(p.getAsJsonObject()));
			}
		}
		o.add("uidsPages", uidsPages);
		JsonArray images = new JsonArray();
		if (a.has("images") || a.has("image")) {
			// without a gallery, the article's own picture is its one image
			JsonArray given = a.has("images") ? a.getAsJsonArray("images").deepCopy() : new JsonArray();
			if (given.isEmpty() && a.has("image")) given.add(a);
			for (int i = 0; i < given.size(); i++) {
				JsonObject image = new JsonObject();
				image.addProperty("index", i);
				image.addProperty("legende", text(given.get(i).getAsJsonObject(), "legende"));
				image.addProperty("url", imageUrl(given.get(i).getAsJsonObject().get("image").getAsString()));
				images.add(image);
			}
		}
		o.add("images", images);
		JsonArray miseEnForme = new JsonArray();
		if (sections != null) {
			JsonObject entry = new JsonObject();
			entry.addProperty("miseEnForme", a.has("miseEnForme") ? a.get("miseEnForme").getAsLong() : 0);
			entry.addProperty("uidArticle", uid);
			entry.addProperty("sections", sections);
			miseEnForme.add(entry);
		}
		o.add("miseEnFormesSectionsSelectionnes", miseEnForme);
		JsonArray connexes = new JsonArray();
		if (a.has("connexes")) {
			for (JsonElement c : a.getAsJsonArray("connexes")) {
				JsonObject linked = findArticle(c.getAsLong());
				JsonObject connexe = new JsonObject();
				connexe.addProperty("uid", uid(linked));
				connexe.addProperty("titre", text(linked, "titre"));
				connexe.addProperty("chapo", text(linked, "chapo"));
				if (linked.has("image")) {
					connexe.addProperty("imageURL", imageUrl(linked.get("image").getAsString()));
				}
				connexes.add(connexe);
			}
		}
		o.add("articlesConnexes", connexes);
		return o;
	}

	private JsonObject articlesReply(List<JsonObject> articles, String sections, String oasPage, JsonArray publireportages) {
		JsonObject o = new JsonObject();
		JsonArray list = new JsonArray();
		articles.forEach(a -> list.add(wire(a, sections)));
		o.add("articles", list);
		o.addProperty("oasPage", oasPage);
		o.add("publireportages", publireportages);
		return o;
	}

	/*
	 * REST API
	 */

	/** GET /mobileapp/articles and /mobileapp/photos: by sections (with publireportages on the first page) or by INSEE code. */
	private JsonObject articles(Map<String, String> query) {
		String joined = query.get("uids_sections");
		String insee = query.get("code_insee");
		JsonArray publireportages = new JsonArray();
		if (joined != null) {
			Set<Long> wanted = uids(joined);
			if (number(query, "offset", 0) == 0) {
				for (JsonElement e : array("publireportages")) {
					JsonObject given = e.getAsJsonObject();
					JsonObject article = given.getAsJsonObject("article");
					if (intersects(sectionsOf(article), wanted)) {
						JsonObject reportage = new JsonObject();
						reportage.addProperty("position", given.get("position").getAsInt());
						reportage.addProperty("dateExpiration", start + given.get("expiresInDays").getAsLong() * 86400);
						reportage.add("article", wire(article, joined));
						publireportages.add(reportage);
					}
				}
			}
			List<JsonObject> found = select(a -> type(a) != 1 && type(a) != 4 && intersects(sectionsOf(a), wanted));
			return articlesReply(page(found, query), joined, oasPage(wanted), publireportages);
		}
		String code = required(query, "code_insee");
		List<JsonObject> found = select(a -> type(a) != 1 && type(a) != 4 && code.equals(text(a, "insee")));
		return articlesReply(page(found, query), code, text(data, "oasCommunes"), publireportages);
	}

	/** GET /mobileapp/articles/{uid}: the article alone, with its images and related articles. */
	private JsonObject article(long uid, String sections) {
		JsonObject article = findArticle(uid);
		String key = sections != null ? sections
				: sectionsOf(article).stream().map(String::valueOf).collect(Collectors.joining("-"));
		return articlesReply(Collections.singletonList(article), key.isEmpty() ? null : key,
				oasPage(sectionsOf(article)), new JsonArray());
	}

	/** GET /mobileapp/breaking_news: type 1 articles, by sections (paged) or by INSEE code. */
	private JsonObject breakingNews(Map<String, String> query) {
		String joined = query.get("uids_sections");
		if (joined != null) {
			Set<Long> wanted = uids(joined);
			List<JsonObject> found = select(a -> type(a) == 1 && intersects(sectionsOf(a), wanted));
			return articlesReply(page(found, query), joined, oasPage(wanted), new JsonArray());
		}
		String code = required(query, "code_insee");
		return articlesReply(select(a -> type(a) == 1 && code.equals(text(a, "insee"))), code,
				text(data, "oasCommunes"), new JsonArray());
	}

	private static String fold(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** GET /mobileapp/recherche: every word of search in the title, lead or text (accents and case ignored), within the given sections or page. */
	private JsonObject search(Map<String, String> query) {
		List<String> words = Arrays.asList(fold(required(query, "search")).trim().split("\\s+"));
		String joined = query.get("uids_sections");
		Set<Long> wanted = null;
		if (joined != null) {
			wanted = uids(joined);
		} else if (query.get("uid_page") != null) {
			wanted = new LinkedHashSet<>();
			for (JsonElement p : array("pages")) {
				if (String.valueOf(uid(p.getAsJsonObject())).equals(query.get("uid_page"))) {
					wanted.addAll(sectionsOf(p.getAsJsonObject()));
				}
			}
		}
		Set<Long> within = wanted;
		List<JsonObject> found = select(a -> {
			String haystack = fold(text(a, "titre") + " " + text(a, "chapo") + " " + text(a, "contenu").replaceAll("<[^>]*>", " "));
			return type(a) != 1 && type(a) != 4 && (within == null || intersects(sectionsOf(a), within))
					&& words.stream().allMatch(haystack::contains);
		});
		JsonObject o = new JsonObject();
		JsonArray list = new JsonArray();
		for (JsonObject a : page(found, query)) {
			list.add(wire(a, joined != null ? joined
					: sectionsOf(a).stream().map(String::valueOf).collect(Collectors.joining("-"))));
		}
		o.add("articles", list);
		o.addProperty("oasPage", within == null ? "" : oasPage(within));
		o.add("publireportages", new JsonArray());
		return o;
	}

	private static JsonObject comment(long uid, long article, String author, String text, long date) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.addProperty("uidArticle", article);
		o.addProperty("utilisateur", author);
		o.addProperty("contenu", text);
		o.addProperty("datePublication", date);
		return o;
	}

	/** GET /mobileapp/articles/{uid}/commentaires: newest first. */
	private JsonObject comments(long uid, Map<String, String> query) {
		findArticle(uid);
		List<JsonObject> list = new ArrayList<>(comments.get(uid));
		list.sort(Comparator.comparingLong((JsonObject c) -> -c.get("datePublication").getAsLong())
				.thenComparing(c -> -uid(c)));
		JsonArray array = new JsonArray();
		page(list, query).forEach(array::add);
		JsonObject o = new JsonObject();
		o.add("commentaires", array);
		return o;
	}

	/**
	 * The app's MobileAppAuth: sha256hex(sha256hex(a with b.length() inserted at its middle) + ts) + ":" + ts.
	 */
	static boolean authentic(String header, String a, String b) {
		Matcher m = AUTH.matcher(header == null ? "" : header);
		if (!m.matches()) {
			return false;
		}
		String middle = a.substring(0, a.length() / 2) + b.length() + a.substring(a.length() / 2);
		return m.group(1).equals(hex("SHA-256", hex("SHA-256", middle) + m.group(2)));
	}

	static String hex(String algorithm, String s) {
		try {
			return String.format("%0" + (MessageDigest.getInstance(algorithm).getDigestLength() * 2) + "x",
					new BigInteger(1, MessageDigest.getInstance(algorithm).digest(utf8(s))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** POST /mobileapp/articles/{uid}/commentaires (pseudo, email, texte, uidObject); the header hashes pseudo and texte. */
	private JsonObject postComment(long uid, Map<String, String> form, String auth) {
		findArticle(uid);
		String pseudo = required(form, "pseudo");
		String texte = required(form, "texte");
		if (form.containsKey("uidObject") && !form.get("uidObject").equals(String.valueOf(uid))) {
			throw new HttpError(400, "uidObject différent de l'article");
		}
		if (!authentic(auth, pseudo, texte)) {
			throw new HttpError(401, "MobileAppAuth invalide");
		}
		JsonObject posted = comment(nextCommentUid++, uid, pseudo, texte, System.currentTimeMillis() / 1000L);
		comments.get(uid).add(posted);
		return posted;
	}

	/** POST /contribution/post: a finished tus upload described by the form; the header hashes email and description. */
	private JsonPrimitive contribution(Map<String, String> form, String auth) {
		String email = required(form, "email");
		if (!authentic(auth, email, form.getOrDefault("description", ""))) {
			throw new HttpError(401, "MobileAppAuth invalide");
		}
		if (!Arrays.asList("photo", "video", "selfie").contains(required(form, "uploadtype"))) {
			throw new HttpError(400, "uploadtype inconnu : " + form.get("uploadtype"));
		}
		Upload upload = uploads.get(required(form, "uploadfilename"));
		if (upload == null || upload.bytes.size() != upload.length) {
			throw new HttpError(400, "Envoi inconnu ou incomplet : " + form.get("uploadfilename"));
		}
		contributions.add(new LinkedHashMap<>(form));
		return new JsonPrimitive("ok");
	}

	/** GET /mobileapp/videos: newest first. */
	private JsonObject videos(Map<String, String> query) {
		List<JsonObject> all = new ArrayList<>();
		array("videos").forEach(e -> all.add(e.getAsJsonObject()));
		all.sort(Comparator.comparingLong((JsonObject v) -> -date(v)).thenComparing(v -> -uid(v)));
		JsonArray list = new JsonArray();
		for (JsonObject v : page(all, query)) {
			JsonObject o = new JsonObject();
			o.addProperty("uid", uid(v));
			for (String name : new String[] {"titre", "description", "commune", "videoId", "videoReferenceId", "credit"}) {
				o.addProperty(name, text(v, name));
			}
			o.addProperty("datePublication", date(v));
			o.addProperty("urlVideo", base + "/videos/" + text(v, "videoId") + ".mp4");
			o.addProperty("miniature", imageUrl(text(v, "miniature")));
			o.addProperty("shareURL", base + "/web/videos/" + uid(v) + ".html");
			o.addProperty("shareText", text(v, "titre"));
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("videos", list);
		return o;
	}

	/*
	 * tus 1.0.0: creation, PATCH (the JDK client sends POST + X-HTTP-Method-Override) and HEAD.
	 */

	private Reply tus(String method, String rest, byte[] body, Headers headers) {
		// No request is checked for a Tus-Resumable header, whereas a tus 1.0.0 server answers an
		// unsupported version with 412 and Tus-Version. OPTIONS is not answered either: on /files/
		// it ends in 404, while a tus server replies with Tus-Version and the extensions it
		// supports.
		if (method.equals("POST") && (rest.isEmpty() || rest.equals("tus") || rest.equals("tus/"))) {
			long length;
			try {
				length = Long.parseLong(headers.getFirst("Upload-Length"));
			} catch (NumberFormatException e) {
				throw new HttpError(400, "Upload-Length manquant");
			}
			String id = UUID.randomUUID().toString().replace("-", "");
			uploads.put(id, new Upload(length));
			return new Reply(201, null, null).header("Location", base + "/files/tus/" + id).header("Tus-Resumable", "1.0.0");
		}
		Upload upload = rest.startsWith("tus/") ? uploads.get(rest.substring(4)) : null;
		if (upload == null) {
			// This and the other tus errors go out through error() without a Tus-Resumable header,
			// which tus requires on every response except those to OPTIONS.
			throw new HttpError(404, "Envoi inconnu : " + rest);
		}
		if (method.equals("HEAD")) {
			return new Reply(200, null, null).header("Upload-Offset", upload.bytes.size())
					.header("Upload-Length", upload.length).header("Tus-Resumable", "1.0.0");
		}
		if (method.equals("PATCH")) {
			if (!"application/offset+octet-stream".equals(headers.getFirst("Content-Type"))) {
				throw new HttpError(415, "Content-Type attendu : application/offset+octet-stream");
			}
			if (!String.valueOf(upload.bytes.size()).equals(headers.getFirst("Upload-Offset"))) {
				throw new HttpError(409, "Upload-Offset attendu : " + upload.bytes.size());
			}
			if (upload.bytes.size() + body.length > upload.length) {
				throw new HttpError(413, "Au-delà de Upload-Length");
			}
			upload.bytes.write(body, 0, body.length);
			return new Reply(204, null, null).header("Upload-Offset", upload.bytes.size()).header("Tus-Resumable", "1.0.0");
		}
		throw new HttpError(405, "Méthode non prise en charge : " + method);
	}

	/*
	 * Platinium push server. Success is HTTP 200 with x-platinium-status-code 0.
	 */

	private Reply push(String path, String rawBody, Map<String, String> form, String signature) {
		if (path.equals("/api/create_client.json")) {
			BigInteger a = new BigInteger(required(form, "api_create_client[A]"));
			BigInteger b = new BigInteger(256, random);
			String id = UUID.randomUUID().toString();
			pushSecrets.put(id, a.modPow(b, DH_PRIME));
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("B", BigInteger.valueOf(2).modPow(b, DH_PRIME).toString());
			return platinium(200, "0", o.toString());
		}
		Matcher m = SIGNATURE.matcher(signature == null ? "" : signature);
		BigInteger secret = m.matches() ? pushSecrets.get(m.group(1)) : null;
		if (secret == null || !m.group(2).equalsIgnoreCase(
				hex("SHA-1", "POST\n" + path + "\n" + rawBody + "\n" + m.group(3) + "\n" + secret))) {
			return platinium(401, "1", "{\"error\":\"signature invalide\"}");
		}
		String client = m.group(1);
		switch (path) {
			case "/api/register.json": {
				String token = required(form, "api_register_token[tkey]");
				pushGroups.computeIfAbsent(token, k -> new LinkedHashSet<>()).addAll(groups(form));
				return platinium(200, "0", "{\"groups\":" + new Gson().toJson(pushGroups.get(token)) + "}");
			}
			case "/api/unregister.json": {
				String token = required(form, "api_unregister_token[tkey]");
				Set<String> groups = groups(form);
				Set<String> kept = pushGroups.computeIfAbsent(token, k -> new LinkedHashSet<>());
				if (groups.isEmpty()) {
					kept.clear();
				} else {
					kept.removeAll(groups);
				}
				return platinium(200, "0", "{\"groups\":" + new Gson().toJson(kept) + "}");
			}
			case "/api/update_location.json":
				pushLocations.put(client, required(form, "latitude") + "," + required(form, "longitude"));
				return platinium(200, "0", "{}");
			case "/api/markPushOpened.xml":
				pushOpened.add(required(form, "api_mark_read[notificationId]"));
				return new Reply(200, "application/xml; charset=utf-8", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>ok</result>"))
						.header("x-platinium-status-code", "0");
			default:
				throw new HttpError(404, "Introuvable : " + path);
		}
	}

	private static Set<String> groups(Map<String, String> form) {
		Set<String> set = new LinkedHashSet<>();
		if (form.containsKey("cles")) {
			set.addAll(Arrays.asList(form.get("cles").split(",")));
		} else if (form.containsKey("cle")) {
			set.add(form.get("cle"));
		}
		return set;
	}

	private static Reply platinium(int status, String code, String json) {
		return new Reply(status, "application/json; charset=utf-8", utf8(json)).header("x-platinium-status-code", code);
	}

	/** GET /fc?counter=N&tok=T (nugg.ad): keeps the last counter per advertising id. */
	private JsonObject prediction(Map<String, String> query) {
		String token = required(query, "tok");
		predictionCounters.put(token, number(query, "counter", 0));
		JsonObject o = new JsonObject();
		o.addProperty("tok", token);
		o.addProperty("counter", predictionCounters.get(token));
		return o;
	}

	/*
	 * Web pages and images
	 */

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
	}

	private String web(String path) {
		StringBuilder body = new StringBuilder();
		Matcher m = WEB_ITEM.matcher(path);
		switch (path) {
			case "/web/live.html":
				body.append("<ul>");
				for (JsonObject a : select(a -> type(a) == 1)) {
					body.append("<li>Il y a ").append(a.get("age").getAsLong()).append(" min : ")
							.append(escape(text(a, "titre"))).append("</li>");
				}
				return html("En direct", body.append("</ul>").toString());
			case "/web/resultats.html":
				body.append("<table>");
				for (JsonElement e : array("resultats")) {
					JsonObject r = e.getAsJsonObject();
					body.append("<tr><td>").append(escape(text(r, "sport") + " - " + text(r, "competition")))
							.append("</td><td>").append(escape(text(r, "domicile"))).append("</td><td>")
							.append(escape(text(r, "score"))).append("</td><td>").append(escape(text(r, "exterieur")))
							.append("</td></tr>");
				}
				return html("Résultats", body.append("</table>").toString());
			case "/web/sondage.html":
				return html("Sondage", "<p>Quels sports suivez-vous ?</p><a href=\"/web/sondage/cancel\">Annuler</a>");
			case "/web/credits.html":
				return html("Crédits", "<p>" + escape(text(data, "credits")) + "</p>");
			default:
				if (m.matches() && m.group(1).equals("articles")) {
					JsonObject a = findArticle(Long.parseLong(m.group(2)));
					String contenu = text(a, "contenu");
					return html(text(a, "titre"), "<p><strong>" + escape(text(a, "chapo")) + "</strong></p>"
							+ (contenu.contains("<payant>") ? "<p>Article réservé aux abonnés.</p>" : contenu));
				} else if (m.matches()) {
					for (JsonElement e : array("videos")) {
						if (uid(e.getAsJsonObject()) == Long.parseLong(m.group(2))) {
							return html(text(e.getAsJsonObject(), "titre"), "<p>" + escape(text(e.getAsJsonObject(), "description")) + "</p>");
						}
					}
				}
				throw new HttpError(404, "Page inconnue : " + path);
		}
	}

	/** A 64x48 PNG of one colour drawn from the name, so each image is told apart. */
	private static byte[] image(String name) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.6f, 0.85f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
