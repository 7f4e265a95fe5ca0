// Stand-in for the app's remote servers (sign-up, app config, batches, current affairs and jobs
// feeds, articles, question bank, vocab, study articles, quizzes, ranks, All India Tests, images
// and videos). JDK only: com.sun.net.httpserver on 127.0.0.1, HTTP on port 80 and HTTPS on 443.
// Answers are computed from the request, data.json beside this file and what earlier requests
// stored; unknown routes and ids answer 404. The hosts file beside it points the app's host
// names at this machine.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class QuizServer implements HttpHandler {

    static final String STARTED = "quizserver.started";
    static final long HOUR = 3600000L;
    static final int PAGE = 10;
    static final Pattern ARTICLE = Pattern.compile("/article_(\\d+)\\.json");
    static final Pattern BATCH = Pattern.compile("/batch_([^/]+)\\.json");
    static final Pattern CONFIG = Pattern.compile("/([^/]+)\\.json");

    /** The one server of this JVM, whichever class loader started it. */
    static QuizServer running;

    final File dir;
    final Map<String, Object> data;
    final Map<String, Map<String, Object>> usersByEmail = new HashMap<String, Map<String, Object>>();
    final Map<String, String> gcmKeys = new HashMap<String, String>();
    final List<Map<String, Object>> questionViews = new ArrayList<Map<String, Object>>();
    /** Path → whether its latest request came over HTTPS. */
    final Map<String, Boolean> overHttps = new HashMap<String, Boolean>();
    /** Quiz or test id → each student's latest result. */
    final Map<String, Map<String, Map<String, Object>>> results = new HashMap<String, Map<String, Map<String, Object>>>();

    QuizServer(File dir) throws IOException {
        this.dir = dir;
        this.data = cast(parse(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8")));
    }

    /** Starts the server from the system properties quizserver.dir, quizserver.keystore and quizserver.keystore.password. */
    public static void start() {
        start(System.getProperty("quizserver.dir", "stubs/server"), System.getProperty("quizserver.keystore"),
                System.getProperty("quizserver.keystore.password", ""));
    }

    /** Starts once per JVM: the system property quizserver.started guards against other class loaders. */
    public static void start(String dataDir, String keystore, String password) {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                QuizServer server = new QuizServer(new File(dataDir));
                InetAddress loopback = InetAddress.getLoopbackAddress();
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
                http.createContext("/", server);
                http.start();
                if (keystore != null && keystore.length() > 0) {
                    char[] pw = password.toCharArray();
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    InputStream in = new FileInputStream(keystore);
                    try {
                        ks.load(in, pw);
                    } finally {
                        in.close();
                    }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(ks, pw);
                    SSLContext ssl = SSLContext.getInstance("TLS");
                    ssl.init(kmf.getKeyManagers(), null, null);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
                    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    https.createContext("/", server);
                    https.start();
                } else {
                    System.err.println("QuizServer: no quizserver.keystore given, HTTPS not served");
                }
                running = server;
                System.setProperty(STARTED, "true");
            } catch (Exception e) {
                throw new IllegalStateException("QuizServer could not start", e);
            }
        }
    }

    /** The gcm key last posted for a user id, or null. */
    public static String gcmKey(String userId) {
        QuizServer server = running;
        if (server == null) return null;
        synchronized (server) {
            return server.gcmKeys.get(userId);
        }
    }

    /** Whether the latest request on the path came over HTTPS; null when none came. */
    public static Boolean overHttps(String path) {
        QuizServer server = running;
        if (server == null) return null;
        synchronized (server) {
            return server.overHttps.get(path);
        }
    }

    /** The question views (save_question_view.php fields) posted by a student id, oldest first. */
    public static List<Map<String, Object>> questionViews(String studentId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        QuizServer server = running;
        if (server == null) return out;
        synchronized (server) {
            for (Map<String, Object> v : server.questionViews)
                if (studentId.equals(v.get("student_id"))) out.add(new LinkedHashMap<String, Object>(v));
        }
        return out;
    }

    public static void main(String[] args) {
        if (args.length >= 2) start(args.length > 2 ? args[2] : "stubs/server", args[0], args[1]);
        else start();
        System.out.println("QuizServer listening on 127.0.0.1:80 (http) and :443 (https)");
    }

    // ------------------------------------------------------------------ HTTP

    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
            Object answer;
            synchronized (this) {
                overHttps.put(ex.getRequestURI().getPath(), ex instanceof HttpsExchange);
                answer = route(host, ex.getRequestURI().getPath(), p);
            }
            byte[] body;
            String type;
            if (answer == null) {
                body = "not found".getBytes("UTF-8");
                type = "text/plain; charset=utf-8";
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
                String path = ex.getRequestURI().getPath();
                type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png"
                        : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes("UTF-8");
                type = "text/plain; charset=utf-8";
            } else {
                StringBuilder b = new StringBuilder();
                write(answer, b);
                body = b.toString().getBytes("UTF-8");
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.length() == 0) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) m.put(URLDecoder.decode(pair, "UTF-8"), "");
            else m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    // ------------------------------------------------------------------ routes

    /** The answer for a request: a JSON value, plain text, file bytes, or null for 404. */
    Object route(String host, String path, Map<String, String> p) throws IOException {
        String lang = p.containsKey("language") ? p.get("language") : "eng";
        Matcher m;
        if (host.equals("app-config.example") && (m = CONFIG.matcher(path)).matches())
            return find(rows("apps"), "package", m.group(1), "config");
        if (host.equals("course-data.example") && (m = BATCH.matcher(path)).matches()) {
            Map<String, Object> batch = find(rows("batches"), "_id", m.group(1), null);
            return batch == null ? null : status("success", batch);
        }
        if ((m = ARTICLE.matcher(path)).matches()) {
            String list = host.equals("ca-articles.example") ? "ca_articles" : host.equals("news-articles.example") ? "news_articles" : null;
            Map<String, Object> a = list == null ? null : find(rows(list), "id", m.group(1), null);
            if (a == null) return null;
            Map<String, Object> article = new LinkedHashMap<String, Object>(a);
            article.remove("tags");
            article.remove("language");
            return obj("details", obj("article", article, "tags", a.get("tags")));
        }
        if (path.equals("/auth/mobile/signup/existing")) return signUp(p);
        if (path.equals("/auth/update/gcmkey")) {
            if (findUser(p.get("user_id")) == null) return null;
            gcmKeys.put(p.get("user_id"), p.get("gcm_key"));
            return status("success", "gcm key updated");
        }
        if (path.equals("/partner/auto_apps/current_affairs/get_current_affairs.php")) return feed("ca_articles", lang, p);
        if (path.equals("/partner/auto_apps/exam_and_jobs/get_student_followed_exam_jobs.php")) return feed("news_articles", null, p);
        if (path.startsWith("/partner/auto_apps/blog_data/")) return blog(path.substring(29), lang, p);
        if (path.equals("/partner/auto_apps/quiz_apis/update_quiz_progress.php")) {
            if (quiz(p.get("quiz_id")) == null) return null;
            return String.valueOf(10 * toInt(p.get("total_correct")));
        }
        if (path.equals("/current_affair/v2/get/summary") || path.equals("/current_affair/v2/get/monthly")) {
            String list = path.endsWith("monthly") ? "monthly" : "daily";
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> q : sorted(rows("ca_quizzes"), "date", true))
                if (list.equals(q.get("list")) && lang.equals(q.get("language")))
                    out.add(obj("_id", q.get("_id"), "date", q.get("date"), "total_questions", list(q.get("questions")).size()));
            return status("success", out);
        }
        if (path.equals("/current_affair/v2/get")) {
            Map<String, Object> q = find(rows("ca_quizzes"), "_id", p.get("curren_affair_id"), null);
            return q == null ? null : status("success", obj("_id", q.get("_id"), "questions", q.get("questions")));
        }
        if (path.equals("/current_affair/v2/perf/save") || path.equals("/mock_test/perf/save")) return saveResult(p);
        if (path.equals("/current_affair/v2/perf/top") || path.equals("/mock_test/perf/top") || path.equals("/coaching/batch/quiz/result/top")) {
            String id = p.containsKey("curren_affair_id") ? p.get("curren_affair_id") : p.get("quiz_id");
            if (quiz(id) == null) return null;
            List<Map<String, Object>> ranked = ranked(id);
            int n = p.containsKey("number") ? toInt(p.get("number")) : ranked.size();
            return status("success", new ArrayList<Map<String, Object>>(ranked.subList(0, Math.min(n, ranked.size()))));
        }
        if (path.equals("/coaching/batch/quiz/get/all/AiiIndiaTest/upcoming") || path.equals("/coaching/batch/quiz/get/all/AiiIndiaTest")) {
            // The upcoming list is every test not yet over; the app posts a placeholder for
            // exam_ids there, so only the full list filters by exam_id.
            boolean upcoming = path.endsWith("upcoming");
            long now = System.currentTimeMillis();
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : tests(upcoming ? null : p.get("exam_id"))) {
                Map<String, Object> test = test(t, false, now);
                if (!upcoming || "false".equals(test.get("rank_calculation_done"))) out.add(test);
            }
            return status("success", out);
        }
        if (path.equals("/coaching/batch/quiz/get")) {
            Map<String, Object> t = find(rows("tests"), "_id", p.get("quiz_id"), null);
            return t == null ? null : status("success", test(t, true, System.currentTimeMillis()));
        }
        if (path.equals("/coaching/batch/quiz/result/get/completion")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            String student = p.get("student_id");
            for (Map<String, Object> t : tests(p.get("exam_id"))) {
                List<Map<String, Object>> ranked = ranked(str(t.get("_id")));
                for (int i = 0; i < ranked.size(); i++)
                    if (ranked.get(i).get("student_id").equals(student))
                        out.add(obj("coaching_quiz_id", t.get("_id"), "accuracy", ranked.get(i).get("accuracy"),
                                "rank", i + 1, "num_students", ranked.size()));
            }
            return status("success", out);
        }
        Map<String, Object> files = cast(data.get("files"));
        if (files != null && files.get(path) != null) {
            File f = new File(dir, str(files.get(path)));
            if (f.isFile()) return Files.readAllBytes(f.toPath());
        }
        return null;
    }

    Object signUp(Map<String, String> p) {
        String email = p.containsKey("email") ? p.get("email").trim().toLowerCase() : "";
        String name = p.containsKey("name") ? p.get("name") : "";
        if (!email.contains("@")) return status("error", obj("user_id", "", "entity_id", "", "name", name));
        Map<String, Object> user = usersByEmail.get(email);
        if (user == null) {
            int n = 1001 + usersByEmail.size();
            user = obj("user_id", "U" + n, "entity_id", "S" + n, "name", name);
            usersByEmail.put(email, user);
        }
        if (name.length() > 0) user.put("name", name);
        return status("success", new LinkedHashMap<String, Object>(user));
    }

    Map<String, Object> findUser(String userId) {
        for (Map<String, Object> u : usersByEmail.values())
            if (u.get("user_id").equals(userId)) return u;
        return null;
    }

    /** One page of a feed: newest first, ids below last_id, PAGE at a time. */
    Object feed(String list, String lang, Map<String, String> p) {
        long below = p.containsKey("last_id") ? (long) num(p.get("last_id")) : Long.MAX_VALUE;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : sorted(rows(list), "id", true)) {
            if (out.size() == PAGE) break;
            if (toLong(a.get("id")) < below && (lang == null || lang.equals(a.get("language"))))
                out.add(obj("id", a.get("id"), "title", a.get("title"), "topic_name", a.get("topic_name"),
                        "image_url", a.get("image_url"), "date", a.get("date"), "short_summary", a.get("short_summary")));
        }
        return obj("latest_articles", out);
    }

    /** The blog_data routes: question bank, question views, vocab and study topics/articles. */
    Object blog(String name, String lang, Map<String, String> p) {
        if (name.equals("get_question_bank_section.php")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> s : sorted(rows("sections"), "priority", false)) {
                if (!lang.equals(s.get("language"))) continue;
                int topics = 0, questions = 0;
                for (Map<String, Object> t : rows("topics"))
                    if (t.get("section_id").equals(s.get("section_id")) && lang.equals(t.get("language"))) {
                        topics++;
                        questions += questionsOf(t).size();
                    }
                Map<String, Object> o = new LinkedHashMap<String, Object>(s);
                o.put("section_id_language", s.get("section_id") + "_" + lang);
                o.put("total_topics", topics);
                o.put("total_questions", questions);
                out.add(o);
            }
            return obj("sections", out);
        }
        if (name.equals("get_question_bank_topic.php")) {
            if (find(rows("sections"), "section_id", p.get("section_id"), null) == null) return null;
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : sorted(rows("topics"), "priority", false))
                if (t.get("section_id").equals(p.get("section_id")) && lang.equals(t.get("language"))) {
                    Map<String, Object> o = new LinkedHashMap<String, Object>(t);
                    o.put("topic_id_language", t.get("topic_id") + "_" + lang);
                    o.put("total_questions", questionsOf(t).size());
                    out.add(o);
                }
            return obj("topics", out);
        }
        if (name.equals("get_question_bank_questions.php")) {
            Map<String, Object> topic = null;
            for (Map<String, Object> t : rows("topics"))
                if (t.get("topic_id").equals(p.get("topic_id")) && lang.equals(t.get("language"))) topic = t;
            if (topic == null) return null;
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> q : questionsOf(topic)) {
                Map<String, Object> o = obj("section_id", topic.get("section_id"), "topic_name", topic.get("topic_name"),
                        "language", lang, "direction", "", "option_e", "");
                o.putAll(q);
                out.add(o);
            }
            return obj("questions", out);
        }
        if (name.equals("save_question_view.php")) {
            if (find(rows("questions"), "question_id", p.get("question_id"), null) == null) return null;
            questionViews.add(new LinkedHashMap<String, Object>(p));
            int views = 0;
            for (Map<String, Object> v : questionViews)
                if (v.get("question_id").equals(p.get("question_id"))) views++;
            return status("success", obj("question_id", p.get("question_id"), "views", views));
        }
        if (name.equals("vocab_express.php")) return obj("vocab_express", sorted(rows("vocab"), "date", true));
        if (name.equals("get_article_topics.php")) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : sorted(rows("study_topics"), "priority", false))
                if (t.get("subject").equals(p.get("subject")) && lang.equals(t.get("language"))) {
                    Map<String, Object> o = new LinkedHashMap<String, Object>(t);
                    o.put("total_articles", articlesOf(str(t.get("topic_id"))).size());
                    out.add(o);
                }
            return obj("topics", out);
        }
        if (name.equals("get_articles.php")) {
            Map<String, Object> t = find(rows("study_topics"), "topic_id", p.get("topic_id"), null);
            if (t == null) return null;
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : articlesOf(str(t.get("topic_id")))) {
                Map<String, Object> o = obj("language", t.get("language"), "subject", t.get("subject"),
                        "topic_id", t.get("topic_id"), "topic_name", t.get("topic_name"));
                o.putAll(a);
                out.add(o);
            }
            return obj("articles", out);
        }
        return null;
    }

    List<Map<String, Object>> questionsOf(Map<String, Object> topic) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : rows("questions"))
            if (q.get("topic_id").equals(topic.get("topic_id"))) out.add(q);
        return out;
    }

    List<Map<String, Object>> articlesOf(String topicId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : sorted(rows("study_articles"), "priority", false))
            if (a.get("topic_id").equals(topicId)) out.add(a);
        return out;
    }

    /** A current-affairs quiz or a test by id, or null. */
    Map<String, Object> quiz(String id) {
        Map<String, Object> q = find(rows("ca_quizzes"), "_id", id, null);
        return q != null ? q : find(rows("tests"), "_id", id, null);
    }

    /** Stores the student's result for the quiz and answers the rank among all stored results. */
    Object saveResult(Map<String, String> p) {
        String id = p.containsKey("quiz_id") ? p.get("quiz_id") : p.get("current_affair_id");
        String student = p.get("student_id");
        if (quiz(id) == null || student == null) return null;
        Map<String, Map<String, Object>> byStudent = results.get(id);
        if (byStudent == null) results.put(id, byStudent = new LinkedHashMap<String, Map<String, Object>>());
        byStudent.put(student, obj("student_name", p.get("student_name"), "student_id", student,
                "score", num(p.get("score")), "time", (long) num(p.get("time")),
                "accuracy", num(p.get("accuracy"))));
        List<Map<String, Object>> ranked = ranked(id);
        int rank = 0;
        while (!ranked.get(rank).get("student_id").equals(student)) rank++;
        Map<String, Object> top = ranked.get(0);
        return status("success", obj("user_rank", rank + 1, "total_users", ranked.size(),
                "top_user", Arrays.asList(obj("score", top.get("score"), "time", top.get("time")))));
    }

    /** Stored results of a quiz, score high first, then time low. */
    List<Map<String, Object>> ranked(String id) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (results.containsKey(id)) list.addAll(results.get(id).values());
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = Double.compare((Double) b.get("score"), (Double) a.get("score"));
                return c != 0 ? c : Long.compare((Long) a.get("time"), (Long) b.get("time"));
            }
        });
        return list;
    }

    /** Tests for an exam id (a test without exam_id belongs to ""), or all when examId is null; by first slot. */
    List<Map<String, Object>> tests(String examId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : rows("tests"))
            if (examId == null || examId.equals(t.containsKey("exam_id") ? t.get("exam_id") : "")) out.add(t);
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(toLong(list(a.get("slot_hours")).get(0)), toLong(list(b.get("slot_hours")).get(0)));
            }
        });
        return out;
    }

    /**
     * A test as the app reads it. Its slots lie slot_hours after the current hour, so a test is
     * unlocked once its first slot has begun and ranked once its last slot is over.
     */
    Map<String, Object> test(Map<String, Object> t, boolean withQuestions, long now) {
        long hour = now - now % HOUR;
        List<Object> offsets = list(t.get("slot_hours"));
        long start = hour + toLong(offsets.get(0)) * HOUR, end = hour + toLong(offsets.get(1)) * HOUR;
        Map<String, Object> o = new LinkedHashMap<String, Object>(t);
        o.remove("slot_hours");
        o.remove("questions");
        o.put("numQuestions", String.valueOf(list(t.get("questions")).size()));
        o.put("slots", Arrays.asList(obj("timestamp", start), obj("timestamp", end)));
        o.put("unlocked", now >= start ? "true" : "false");
        o.put("rank_calculation_done", now > end ? "true" : "false");
        o.put("num_student_completed", ranked(str(t.get("_id"))).size());
        if (withQuestions) o.put("questions", now >= start ? t.get("questions") : new ArrayList<Object>());
        return o;
    }

    // ------------------------------------------------------------------ data helpers

    List<Map<String, Object>> rows(String key) {
        Object v = data.get(key);
        return v == null ? new ArrayList<Map<String, Object>>() : QuizServer.<List<Map<String, Object>>>cast(v);
    }

    /** The first row whose field equals value (compared as text), or its field "take" when given. */
    static Map<String, Object> find(List<Map<String, Object>> rows, String field, String value, String take) {
        for (Map<String, Object> r : rows)
            if (value != null && value.equals(str(r.get(field)))) return take == null ? r : QuizServer.<Map<String, Object>>cast(r.get(take));
        return null;
    }

    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, final String field, final boolean descending) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rows);
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                Object x = a.get(field), y = b.get(field);
                int c = x instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : str(x).compareTo(str(y));
                return descending ? -c : c;
            }
        });
        return list;
    }

    static Map<String, Object> status(String status, Object message) {
        return obj("status", status, "message", message);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    static List<Object> list(Object o) {
        return cast(o);
    }

    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    static long toLong(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : (long) Double.parseDouble(String.valueOf(o).trim());
    }

    static int toInt(String s) {
        return (int) num(s);
    }

    /** A posted number, 0 when missing or not a number. */
    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ JSON

    static Object parse(String s) {
        return parse(s, new int[]{0});
    }

    /** Reads one JSON value at i[0]: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static Object parse(String s, int[] i) {
        skip(s, i);
        char c = s.charAt(i[0]);
        if (c == '{' || c == '[') {
            boolean isObject = c == '{';
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            List<Object> l = new ArrayList<Object>();
            i[0]++;
            skip(s, i);
            if (s.charAt(i[0]) == (isObject ? '}' : ']')) {
                i[0]++;
            } else {
                do {
                    if (isObject) {
                        String key = (String) parse(s, i);
                        skip(s, i);
                        i[0]++; // ':'
                        m.put(key, parse(s, i));
                    } else {
                        l.add(parse(s, i));
                    }
                    skip(s, i);
                } while (s.charAt(i[0]++) == ',');
            }
            return isObject ? m : l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i[0]++; (c = s.charAt(i[0]++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i[0]++);
                if (c == 'u') {
                    b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16));
                    i[0] += 4;
                } else {
                    b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                }
            }
            return b.toString();
        }
        int start = i[0];
        while (i[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
        String word = s.substring(start, i[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
    }

    static void skip(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
    }

    static void write(Object o, StringBuilder b) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                b.append(sep);
                write(v, b);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(str(o));
        } else {
            b.append("null");
        }
    }
}
