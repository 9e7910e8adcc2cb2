// Stand-in for the app's backend server, which can't be had: the in-memory store of the
// replacement backend (entities of ../shared/server-ops.md §1), seeded from seed.txt.
package forumbackend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * All state of the stand-in server. Static, read-mostly data (regions, settings, banners, sections,
 * categories, curated shop, texts...) stays as generic {@link Rec} rows per kind; the entities that
 * operations create or change are typed classes. Callers synchronize on the store.
 */
public class Store {

    /** One seed row: field name to text value. Multi-valued fields separate values with ';'. */
    public static class Rec extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;
        public final String kind;
        Rec(String kind) { this.kind = kind; }
        public String s(String k) { String v = get(k); return v == null ? "" : v; }
        public List<String> list(String k) { return splitList(get(k)); }
        public int i(String k) { return toInt(get(k), 0); }
    }

    public static class User {
        public String userid, aid, phone = "", password = "", loginType = "1", uid = "";
        public String name = "", nickName = "", sex = "X", headpicture = "", birthday = "", level = "1";
        public String sign = "", wchat = "", checkflag = "Z", idcard = "", realName = "";
        public String schoolId = "", schoolName = "", college = "", major = "";
        public String session = "", token = "";
        public int score, scoreTotal;
        public String lastSignDate = "";
        public final Set<String> friends = new LinkedHashSet<String>();
        /** {content, time, value}, oldest first. */
        public final List<String[]> scoreRecords = new ArrayList<String[]>();
    }

    public static class SmsCode {
        public String sessionid, phone, code;
        public long expiry;
    }

    public static class Post {
        public String id, sectionId = "", schoolId = "", authorId = "", title = "", content = "", voice = "";
        public long time;
        public int browse, share;
        public boolean pinned, best;
        public final Set<String> likes = new LinkedHashSet<String>();
        public final List<String> videos = new ArrayList<String>(), pics = new ArrayList<String>();
    }

    public static class Comment {
        public String id, flag = "0", targetId, authorId, content = "", location = "", voice = "", parentId = "";
        public long time;
        public final List<String> pics = new ArrayList<String>();
    }

    public static class DFile {
        public String id, oneId = "", twoId = "", schoolId = "", sectionId = "", uploaderId = "";
        public String title = "", subtitle = "", content = "", type = "0", fileDir;
        public long time;
        public int count;
        public final List<String> files = new ArrayList<String>(), pics = new ArrayList<String>();
    }

    public static class Vote {
        public String id, schoolId = "", sectionId = "", authorId = "", authorName = "", title = "", subtitle = "";
        public String content = "", type = "0", explain = "", start, end;
        public int signupTotal, follow;
        public long time;
        public final List<String> pics = new ArrayList<String>();
    }

    public static class Candidate {
        public String id, voteId, userid = "", userno, name = "", phone = "", idno = "", address = "", explain = "";
        public long time;
        public final List<String> pics = new ArrayList<String>();
    }

    public static class Ballot {
        public String userid, voteId, candidateId;
    }

    public static class Question {
        public String id, title, type = "1";
        /** {Q_answerid, text}. */
        public final List<String[]> options = new ArrayList<String[]>();
    }

    public static class Questionnaire {
        public String id, sectionId = "", authorId = "", authorName = "", title = "", content = "";
        public String type = "0", end;
        public long time;
        public int click;
        public final List<Question> questions = new ArrayList<Question>();
        /** userid to the chosen Q_answerids, one sheet per user. */
        public final Map<String, List<String>> sheets = new LinkedHashMap<String, List<String>>();
    }

    public static class Goods {
        public String id, ownerId = "", schoolId = "", title = "", desc = "", class1 = "", class2 = "";
        public String price = "0", cityId = "", cityName = "", areaId = "", areaName = "", danbao = "0", flag = "2";
        public int click;
        public long time;
        public final List<String> pics = new ArrayList<String>(), descPics = new ArrayList<String>();
    }

    public static class GoodsJudge {
        public String id, gid, authorId, content = "", reply = "";
        public long time, replyTime;
        public final List<String> pics = new ArrayList<String>();
    }

    /** Stored uploads and served bytes: path under /files/ to content. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final String base;
    public String updateLine = "";
    public final Map<String, List<Rec>> tables = new HashMap<String, List<Rec>>();
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, SmsCode> sms = new HashMap<String, SmsCode>();
    public final Map<String, String> lastCodeByPhone = new HashMap<String, String>();
    public final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    public final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    public final Map<String, DFile> dfiles = new LinkedHashMap<String, DFile>();
    public final Map<String, Vote> votes = new LinkedHashMap<String, Vote>();
    public final Map<String, Candidate> candidates = new LinkedHashMap<String, Candidate>();
    public final List<Ballot> ballots = new ArrayList<Ballot>();
    public final Map<String, Questionnaire> questionnaires = new LinkedHashMap<String, Questionnaire>();
    public final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
    public final Map<String, GoodsJudge> judges = new LinkedHashMap<String, GoodsJudge>();
    private int seq = 1000;

    /** @param base "http://127.0.0.1:port"; replaces "{base}" in the seed values. */
    public Store(String base) {
        this.base = base;
        InputStream in = Store.class.getResourceAsStream("/forumbackend/seed.txt");
        if (in == null) throw new IllegalStateException("/forumbackend/seed.txt is not on the class path");
        try {
            load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.txt", e);
        }
    }

    // ---------------------------------------------------------------- helpers

    public synchronized String nextId(String prefix) { return prefix + (++seq); }

    public static String randomToken() { return UUID.randomUUID().toString().replace("-", ""); }

    public String filesUrl() { return base + "/files/"; }

    public List<Rec> table(String kind) {
        List<Rec> l = tables.get(kind);
        return l == null ? Collections.<Rec>emptyList() : l;
    }

    public Rec find(String kind, String key, String value) {
        if (value == null) return null;
        for (Rec r : table(kind)) if (value.equals(r.get(key))) return r;
        return null;
    }

    public User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (User u : users.values()) if ("1".equals(u.loginType) && phone.equals(u.phone)) return u;
        return null;
    }

    public User userByPlatform(String type, String uid) {
        if (uid == null || uid.isEmpty()) return null;
        for (User u : users.values()) if (type.equals(u.loginType) && uid.equals(u.uid)) return u;
        return null;
    }

    public User userByAid(String aid) {
        if (aid == null) return null;
        for (User u : users.values()) if (aid.equals(u.aid)) return u;
        return null;
    }

    /** Stores bytes under files/ and returns the absolute URL. */
    public String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return filesUrl() + path;
    }

    public static List<String> splitList(String v) {
        List<String> out = new ArrayList<String>();
        if (v == null || v.isEmpty()) return out;
        for (String s : v.split(";")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    public static int toInt(String v, int def) {
        try { return Integer.parseInt(v.trim()); } catch (Exception e) { return def; }
    }

    // ---------------------------------------------------------------- seed

    private void load(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        long now = System.currentTimeMillis();
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            Rec rec = new Rec(parts[0].trim());
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq < 0) throw new IOException("seed.txt: field without '=' in: " + line);
                rec.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).replace("{base}", base));
            }
            // "ago" = minutes before the start, for seed rows with a time
            long t = now - 60000L * rec.i("ago");
            if ("update".equals(rec.kind)) updateLine = rec.s("line");
            else if ("user".equals(rec.kind)) seedUser(rec);
            else if ("post".equals(rec.kind)) seedPost(rec, t);
            else if ("comment".equals(rec.kind)) seedComment(rec, t);
            else if ("dfile".equals(rec.kind)) seedDFile(rec, t);
            else if ("vote".equals(rec.kind)) seedVote(rec, t);
            else if ("candidate".equals(rec.kind)) seedCandidate(rec, t);
            else if ("questionnaire".equals(rec.kind)) seedQuestionnaire(rec, t);
            else if ("question".equals(rec.kind)) seedQuestion(rec);
            else if ("goods".equals(rec.kind)) seedGoods(rec, t);
            else {
                List<Rec> l = tables.get(rec.kind);
                if (l == null) tables.put(rec.kind, l = new ArrayList<Rec>());
                l.add(rec);
            }
        }
        r.close();
        files.put("apk/asforum.apk", "stand-in APK bytes\n".getBytes(StandardCharsets.UTF_8));
    }

    private void seedUser(Rec r) {
        User u = new User();
        u.userid = r.s("userid");
        u.aid = r.containsKey("aid") ? r.s("aid") : u.userid;
        u.phone = r.s("phone");
        u.password = r.s("password");
        u.nickName = r.s("nick_name");
        u.name = r.s("name");
        if (r.containsKey("sex")) u.sex = r.s("sex");
        u.headpicture = r.s("headpicture");
        if (r.containsKey("level")) u.level = r.s("level");
        u.sign = r.s("sign");
        u.schoolId = r.s("school_id");
        Rec school = find("school", "id", u.schoolId);
        u.schoolName = school == null ? "" : school.s("name");
        u.token = r.containsKey("token") ? r.s("token") : "tok" + u.userid;
        u.score = u.scoreTotal = r.i("score");
        users.put(u.userid, u);
    }

    private void seedPost(Rec r, long t) {
        Post p = new Post();
        p.id = r.s("id");
        p.sectionId = r.s("section");
        p.schoolId = r.s("school");
        p.authorId = r.s("author");
        p.title = r.s("title");
        p.content = r.s("content");
        p.time = t;
        p.browse = r.i("browse");
        p.pinned = "Y".equals(r.get("pinned"));
        p.best = "Y".equals(r.get("best"));
        p.pics.addAll(r.list("pics"));
        posts.put(p.id, p);
    }

    private void seedComment(Rec r, long t) {
        Comment c = new Comment();
        c.id = r.s("id");
        c.flag = r.containsKey("flag") ? r.s("flag") : "0";
        c.targetId = r.s("target");
        c.authorId = r.s("author");
        c.content = r.s("content");
        c.parentId = r.s("parent");
        c.time = t;
        comments.put(c.id, c);
    }

    private void seedDFile(Rec r, long t) {
        DFile f = new DFile();
        f.id = r.s("id");
        f.oneId = r.s("one");
        f.twoId = r.s("two");
        f.schoolId = r.s("school");
        f.uploaderId = r.s("author");
        f.title = r.s("title");
        f.subtitle = r.s("subtitle");
        f.content = r.s("content");
        f.type = r.containsKey("type") ? r.s("type") : "1";
        f.fileDir = "dossier/" + f.id + "/";
        f.time = t;
        f.pics.addAll(r.list("pics"));
        for (String name : r.list("files")) {
            f.files.add(name);
            files.put(f.fileDir + name, ("stand-in attachment " + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
        dfiles.put(f.id, f);
    }

    private void seedVote(Rec r, long t) {
        Vote v = new Vote();
        v.id = r.s("id");
        v.schoolId = r.s("school");
        v.sectionId = r.s("section");
        v.authorId = r.s("author");
        v.authorName = r.s("author_name");
        v.title = r.s("title");
        v.subtitle = r.s("subtitle");
        v.content = r.s("content");
        v.type = r.containsKey("type") ? r.s("type") : "0";
        v.explain = r.s("explain");
        v.start = r.s("start");
        v.end = r.s("end");
        v.signupTotal = r.i("signup_total");
        v.follow = r.i("follow");
        v.time = t;
        v.pics.addAll(r.list("pics"));
        votes.put(v.id, v);
    }

    private void seedCandidate(Rec r, long t) {
        Candidate c = new Candidate();
        c.id = r.s("id");
        c.voteId = r.s("vote");
        c.userid = r.s("userid");
        c.userno = r.s("userno");
        c.name = r.s("name");
        c.phone = r.s("phone");
        c.explain = r.s("explain");
        c.time = t;
        c.pics.addAll(r.list("pics"));
        candidates.put(c.id, c);
    }

    private void seedQuestionnaire(Rec r, long t) {
        Questionnaire q = new Questionnaire();
        q.id = r.s("id");
        q.sectionId = r.s("section");
        q.authorId = r.s("author");
        q.authorName = r.s("author_name");
        q.title = r.s("title");
        q.content = r.s("content");
        q.end = r.s("end");
        q.time = t;
        questionnaires.put(q.id, q);
    }

    /** question|questionnaire=..|id=..|title=..|type=1|options=a;b;c (option ids are id + "o" + n). */
    private void seedQuestion(Rec r) {
        Questionnaire qn = questionnaires.get(r.s("questionnaire"));
        if (qn == null) throw new IllegalStateException("seed question before its questionnaire: " + r);
        Question q = new Question();
        q.id = r.s("id");
        q.title = r.s("title");
        q.type = r.s("type");
        int n = 1;
        for (String o : r.list("options")) q.options.add(new String[] {q.id + "o" + (n++), o});
        qn.questions.add(q);
    }

    private void seedGoods(Rec r, long t) {
        Goods g = new Goods();
        g.id = r.s("id");
        g.ownerId = r.s("owner");
        g.schoolId = r.s("school");
        g.title = r.s("title");
        g.desc = r.s("desc");
        g.class1 = r.s("class1");
        g.class2 = r.s("class2");
        g.price = r.s("price");
        g.cityId = r.s("city");
        g.areaId = r.s("area");
        Rec city = find("city", "id", g.cityId), area = find("area", "id", g.areaId);
        g.cityName = city == null ? "" : city.s("name");
        g.areaName = area == null ? "" : area.s("name");
        g.danbao = r.containsKey("danbao") ? r.s("danbao") : "0";
        g.flag = r.containsKey("flag") ? r.s("flag") : "2";
        g.click = r.i("click");
        g.time = t;
        g.pics.addAll(r.list("pics"));
        g.descPics.addAll(r.list("desc_pics"));
        goods.put(g.id, g);
    }
}
