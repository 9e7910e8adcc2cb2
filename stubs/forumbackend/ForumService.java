// Stand-in for the app's backend server, which can't be had: implements UserLogAPI and carries out
// the 72 operations of ../shared/server-ops.md on the in-memory Store.
package forumbackend;

import com.renranor.asforum.server.UserLogAPI;

import forumbackend.Store.Ballot;
import forumbackend.Store.Candidate;
import forumbackend.Store.Comment;
import forumbackend.Store.DFile;
import forumbackend.Store.Goods;
import forumbackend.Store.GoodsJudge;
import forumbackend.Store.Post;
import forumbackend.Store.Question;
import forumbackend.Store.Questionnaire;
import forumbackend.Store.Rec;
import forumbackend.Store.SmsCode;
import forumbackend.Store.User;
import forumbackend.Store.Vote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ForumService implements UserLogAPI {

    private static final long serialVersionUID = 1L;
    static final String OK = "0000", FAIL = "0002", NOT_LOGGED_IN = "0003", NOT_FOUND = "0004", UNKNOWN_OP = "0009";
    static final int SIGN_POINTS = 5, POST_POINTS = 2;
    static final long CODE_TTL_MS = 10 * 60 * 1000L;

    /** Thrown by an operation to refuse the call: becomes ErrorCode code + ErrorMessage. */
    static class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Refuse(String code, String msg) { super(msg); this.code = code; }
    }

    private final transient Store store;
    private final transient Random random = new Random();

    public ForumService(Store store) { this.store = store; }

    @Override
    public Map<String, Object> invokeService(Map<String, Object> params) {
        Map<String, Object> p = params == null ? new HashMap<String, Object>() : params;
        String op = str(p, "JUDGEMETHOD");
        synchronized (store) {
            try {
                HashMap<String, Object> r = dispatch(op == null ? "" : op, p);
                if (r == null) return fail(UNKNOWN_OP, "未知的操作: " + op);
                return r;
            } catch (Refuse e) {
                HashMap<String, Object> r = fail(e.code, e.getMessage());
                if ("NoteList".equals(op)) r.put("TopSimpy", list(topSimpy(null, str(p, "Section_id"))));
                return r;
            } catch (RuntimeException e) {
                e.printStackTrace();
                return fail(FAIL, "服务器错误: " + e);
            }
        }
    }

    private HashMap<String, Object> dispatch(String op, Map<String, Object> p) {
        switch (op) {
            // 3.1 account and profile
            case "UserLogin": return userLogin(p);
            case "UserRegist": return userRegist(p);
            case "GetCode": return getCode(p);
            case "ForgetPassword": return forgetPassword(p);
            case "GetInfo": return ok("获取成功", profile(auth(p, "userid", "session")));
            case "EditInfo_1": return editInfo1(p);
            case "EditInfo_2": return editInfo2(p);
            case "UploadHeadpic": return uploadHeadpic(p);
            case "UploadIDCard": return uploadIdCard(p);
            case "UserOut": return userOut(p);
            case "Sign": return sign(p);
            // 3.2 campus, settings, home tab
            case "SystemSetting": return systemSetting();
            case "ProCityArea": return proCityArea();
            case "ChoiceSchool": return choiceSchool(p);
            case "AutoChoiceSchool": return autoChoiceSchool(p);
            case "GetPlateList": return getPlateList();
            case "ScrollPicAndGoods": return scrollPicAndGoods(p);
            case "LunBo": return lunBo(p);
            case "GoodsCategory": return goodsCategory();
            case "WebLink": return webLink();
            case "TextSearch": return textSearch(p);
            // 3.3 forum
            case "NoteList": return noteList(p);
            case "NoteDetailInfomation": return noteDetail(p);
            case "NoteComment": return noteComment(p);
            case "PublishComment": return publishComment(p, commentFlag(str(p, "Flag")));
            case "DidOrCancelZan": return zan(p);
            case "AddFriend": return addFriend(p);
            case "PublishNate": return publishNate(p);
            // 3.4 dossier
            case "Dossier": return dossier();
            case "DossierList": return dossierList(p);
            case "DossierRecord": return dossierRecord(p);
            case "DossierComment": return publishComment(p, "2");
            case "UpdateDossier": return updateDossier(p);
            // 3.5 votes
            case "VoteSection": return voteSection(p);
            case "VoteDetail_num": return voteDetailNum(p);
            case "VoteList": return voteList(p, null);
            case "VoteSearch": return voteList(p, str(p, "Searchtext"));
            case "Votepost": return votePost(p);
            case "RankingList": return rankingList(p);
            case "SponsorVote": return sponsorVote(p);
            case "Registrate": return registrate(p);
            // 3.6 questionnaires
            case "QuestionList": return questionList();
            case "Questiondetail": return questionDetail(p);
            case "QuestionWrite": return questionWrite(p);
            case "QuestionRecords": return questionRecords(p);
            case "Addquestion": return addQuestion(p);
            // 3.7 companies
            case "Investmentlist": return investmentList();
            case "CompanyService": return companyService(p);
            // 3.8 second-hand mall
            case "SecGoodsIndex": return secGoodsIndex(p);
            case "SecGoodsIndexMore_1": return secGoodsIndexMore1();
            case "SecGoodsIndexMore_2": return secGoodsIndexMore2(p);
            case "SecGoodsList": return secGoodsList(p);
            case "SearchGoods": return searchGoods(p);
            case "HotSearch": return hotSearch();
            case "SecGoodsDetail": return secGoodsDetail(p);
            case "JudgeReplyErGoods": return judgeReplyErGoods(p);
            case "SendEditeErGoods": return sendEditeErGoods(p);
            case "MySecGoodsList": return mySecGoodsList(p);
            // 3.9 curated shop
            case "GuideIndex": return guideIndex();
            case "ZoneIndex": return zoneIndex(p);
            case "ZoneGoods": return zoneGoods(p);
            case "GoodsDetail": return goodsDetail(p);
            // 3.10 user centre
            case "ScorerulesIntroduction": return scoreRules(p);
            case "MyScoreList": return myScoreList(p);
            case "MyFriendList": return myFriendList(p);
            case "DeleteFriends": return deleteFriends(p);
            case "MyPostList": return myPostList(p);
            case "EditNote": return editNote(p);
            case "DeleteNote": return deleteNote(p);
            case "MyCommentDetail": return myCommentDetail(p);
            case "DeleteComment": return deleteComment(p);
            case "NewsCenter": return newsCenter(p);
            default: return null;
        }
    }

    // =================================================================== 3.1 account and profile

    private HashMap<String, Object> userLogin(Map<String, Object> p) {
        String number = str(p, "number"), type = orDefault(str(p, "login_type"), "1");
        if (!type.matches("[1-4]")) throw new Refuse(FAIL, "不支持的登录方式");
        if (empty(number)) throw new Refuse("0001", "该账号尚未注册");
        User u = "1".equals(type) ? store.userByPhone(number) : store.userByPlatform(type, number);
        if (u == null) throw new Refuse("0001", "该账号尚未注册");
        if ("1".equals(type) && !u.password.equals(orDefault(str(p, "password"), ""))) throw new Refuse(FAIL, "密码错误");
        u.session = Store.randomToken();
        return ok("登录成功", profile(u));
    }

    private HashMap<String, Object> userRegist(Map<String, Object> p) {
        String number = str(p, "number"), type = orDefault(str(p, "regist_type"), "1");
        if (!type.matches("[1-4]")) throw new Refuse(FAIL, "不支持的注册方式");
        need(!empty(number), "账号不能为空");
        User u = new User();
        if ("1".equals(type)) {
            need(number.matches("1\\d{10}"), "手机号格式不正确");
            need(store.userByPhone(number) == null, "该手机号已注册");
            String password = str(p, "password");
            need(!empty(password), "密码不能为空");
            checkCode(str(p, "sessionid"), number, str(p, "code"));
            u.phone = number;
            u.password = password;
            u.nickName = "用户" + number.substring(number.length() - 4);
        } else {
            need(store.userByPlatform(type, number) == null, "该账号已注册");
            u.uid = number;
            u.nickName = "用户" + (number.length() > 4 ? number.substring(number.length() - 4) : number);
        }
        u.loginType = type;
        u.userid = store.nextId("u");
        u.aid = "a" + u.userid.substring(1);
        u.headpicture = "seed/default.png";
        u.token = "tok" + u.userid;
        store.users.put(u.userid, u);
        System.out.println("[forumbackend] registered " + u.userid + " (" + number + ")");
        HashMap<String, Object> r = ok("注册成功");
        r.put("userid", u.userid);
        return r;
    }

    private HashMap<String, Object> getCode(Map<String, Object> p) {
        String phone = str(p, "phone");
        need(!empty(phone) && phone.matches("1\\d{10}"), "手机号格式不正确");
        SmsCode c = new SmsCode();
        c.sessionid = "sms" + Store.randomToken().substring(0, 16);
        c.phone = phone;
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expiry = System.currentTimeMillis() + CODE_TTL_MS;
        store.sms.put(c.sessionid, c);
        store.lastCodeByPhone.put(phone, c.code);
        System.out.println("[forumbackend] SMS code for " + phone + ": " + c.code + " (sessionid " + c.sessionid + ")");
        HashMap<String, Object> r = ok("验证码已发送");
        r.put("sessionid", c.sessionid);
        return r;
    }

    /** The code must match the SmsCode of sessionid (or, when none is sent, the newest one of the phone). */
    private void checkCode(String sessionid, String phone, String code) {
        need(!empty(code), "请输入验证码");
        SmsCode c = null;
        if (!empty(sessionid)) {
            c = store.sms.get(sessionid);
        } else {
            for (SmsCode s : store.sms.values())
                if (s.phone.equals(phone) && (c == null || s.expiry > c.expiry)) c = s;
        }
        need(c != null && c.phone.equals(phone), "请先获取验证码");
        need(c.expiry >= System.currentTimeMillis(), "验证码已过期");
        need(c.code.equals(code.trim()), "验证码错误");
        store.sms.remove(c.sessionid);
    }

    private HashMap<String, Object> forgetPassword(Map<String, Object> p) {
        String phone = str(p, "Userid"), pw = str(p, "PassWord");
        User u = store.userByPhone(phone);
        need(u != null, "该手机号尚未注册");
        need(!empty(pw), "密码不能为空");
        need(pw.equals(str(p, "RePassWord")), "两次输入的密码不一致");
        checkCode(str(p, "Codeid"), phone, str(p, "Code"));
        u.password = pw;
        u.session = "";
        return ok("密码重置成功");
    }

    private HashMap<String, Object> editInfo1(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        String t = orDefault(str(p, "type_flag"), ""), c = orDefault(str(p, "content"), "");
        if ("0".equals(t)) u.sign = c;
        else if ("1".equals(t)) { need(!c.trim().isEmpty(), "昵称不能为空"); u.nickName = c.trim(); }
        else if ("2".equals(t)) { need(c.matches("\\d{4}-\\d{1,2}-\\d{1,2}"), "生日格式不正确"); u.birthday = c; }
        else if ("3".equals(t)) { need(c.matches("[MFX]"), "性别取值不正确"); u.sex = c; }
        else if ("4".equals(t)) {
            String sid = str(p, "school_id");
            Rec school = empty(sid) ? store.find("school", "name", c) : store.find("school", "id", sid);
            need(school != null, "请选择学校");
            u.schoolId = school.s("id");
            u.schoolName = empty(c) ? school.s("name") : c;
        }
        else if ("5".equals(t)) u.college = c;
        else if ("6".equals(t)) u.major = c;
        else throw new Refuse(FAIL, "未知的修改类型");
        return ok("修改成功");
    }

    private HashMap<String, Object> editInfo2(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        String t = orDefault(str(p, "type_flag"), ""), nc = orDefault(str(p, "newcontent"), "");
        if ("1".equals(t)) {
            need(nc.matches("1\\d{10}"), "手机号格式不正确");
            User other = store.userByPhone(nc);
            need(other == null || other == u, "该手机号已被其他用户使用");
            checkCode(str(p, "sessionid"), nc, str(p, "code"));
            u.phone = nc;
        } else if ("3".equals(t)) {
            u.wchat = nc;
        } else if ("5".equals(t)) {
            need(u.password.equals(orDefault(str(p, "oldcontent"), "")), "原密码错误");
            need(!nc.isEmpty(), "新密码不能为空");
            u.password = nc;
        } else {
            throw new Refuse(FAIL, "未知的修改类型");
        }
        return ok("修改成功");
    }

    private HashMap<String, Object> uploadHeadpic(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        String pic = str(p, "pic");
        need(!empty(pic), "请选择头像");
        String name = "head/" + u.userid + "_" + store.nextId("") + "." + ext(str(p, "pic_suffix"), "png");
        store.putFile(name, decode(pic));
        u.headpicture = name;
        HashMap<String, Object> r = ok("头像上传成功");
        r.put("head_pic", name);
        return r;
    }

    private HashMap<String, Object> uploadIdCard(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        String realName = str(p, "real_name"), no = str(p, "idcard_no");
        need(!empty(realName), "请输入真实姓名");
        need(!empty(no) && no.matches("[0-9Xx]{15,18}"), "身份证号格式不正确");
        need(!empty(str(p, "idcard_pic_up")) && !empty(str(p, "idcard_pic_back")), "请上传身份证正反面照片");
        saveMedia(str(p, "idcard_pic_up"), str(p, "idcard_suffix_up"), "idcard");
        saveMedia(str(p, "idcard_pic_back"), str(p, "idcard_suffix_back"), "idcard");
        u.realName = realName;
        u.idcard = no;
        u.checkflag = "W";
        return ok("提交成功，请等待审核");
    }

    private HashMap<String, Object> userOut(Map<String, Object> p) {
        User u = store.users.get(orDefault(str(p, "userid"), ""));
        String s = str(p, "session");
        if (u != null && !empty(s) && s.equals(u.session)) u.session = "";
        return ok("退出成功");
    }

    private HashMap<String, Object> sign(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        String today = fmt("yyyy-MM-dd", System.currentTimeMillis());
        need(!today.equals(u.lastSignDate), "今天已经签到过了");
        u.lastSignDate = today;
        addPoints(u, "每日签到", SIGN_POINTS);
        HashMap<String, Object> r = ok("签到成功");
        r.put("score_value", String.valueOf(SIGN_POINTS));
        return r;
    }

    private void addPoints(User u, String what, int value) {
        u.score += value;
        u.scoreTotal += value;
        u.scoreRecords.add(new String[] {what, display(System.currentTimeMillis()), "+" + value});
    }

    // =================================================================== 3.2 campus, settings, home tab

    private HashMap<String, Object> systemSetting() {
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec r : store.table("setting")) l.add(map("type", r.s("type"), "flag", r.s("flag"), "param", r.s("param")));
        return ok("成功", "all_info", l);
    }

    private String setting(String key, String def) {
        for (Rec r : store.table("setting"))
            if (key.equals(r.s("type") + "-" + r.s("flag"))) return r.s("param");
        return def;
    }

    private HashMap<String, Object> proCityArea() {
        ArrayList<Object> provinces = new ArrayList<Object>();
        for (Rec pr : store.table("province")) {
            ArrayList<Object> cities = new ArrayList<Object>();
            for (Rec c : store.table("city")) {
                if (!pr.s("id").equals(c.s("pid"))) continue;
                ArrayList<Object> areas = new ArrayList<Object>();
                for (Rec a : store.table("area"))
                    if (c.s("id").equals(a.s("pid"))) areas.add(map("name", a.s("name"), "procityarea_id", a.s("id")));
                cities.add(map("name", c.s("name"), "procityarea_id", c.s("id"), "areas", areas));
            }
            provinces.add(map("name", pr.s("name"), "procityarea_id", pr.s("id"), "citys", cities));
        }
        return ok("成功", "procityarea", provinces);
    }

    private HashMap<String, Object> choiceSchool(Map<String, Object> p) {
        String pro = str(p, "pro");
        need(store.find("province", "id", pro) != null, "请选择省份");
        ArrayList<Object> out = new ArrayList<Object>();
        for (Rec c : store.table("city")) {
            if (!c.s("pid").equals(pro)) continue;
            ArrayList<Object> schools = new ArrayList<Object>();
            for (Rec s : store.table("school"))
                if (c.s("id").equals(s.s("city")))
                    schools.add(map("name", s.s("name"), "school_id", s.s("id"), "lng", s.s("lng"), "lat", s.s("lat")));
            if (!schools.isEmpty()) out.add(map("name", c.s("name"), "city_all_school", schools));
        }
        return ok("成功", "all_school", out);
    }

    private HashMap<String, Object> autoChoiceSchool(Map<String, Object> p) {
        String name = str(p, "search_school");
        Double lng = toDouble(str(p, "lng")), lat = toDouble(str(p, "lat"));
        double radiusKm = toDouble(str(p, "radius")) == null ? Store.toInt(setting("6-", "5"), 5) : toDouble(str(p, "radius"));
        List<Object[]> found = new ArrayList<Object[]>();
        for (Rec s : store.table("school")) {
            Double d = null;
            Double slng = toDouble(s.s("lng")), slat = toDouble(s.s("lat"));
            if (lng != null && lat != null && slng != null && slat != null) d = distanceKm(lat, lng, slat, slng);
            if (!empty(name)) {
                if (s.s("name").contains(name.trim())) found.add(new Object[] {s, d});
            } else if (d != null && d <= radiusKm) {
                found.add(new Object[] {s, d});
            }
        }
        if (empty(name)) {
            Collections.sort(found, new Comparator<Object[]>() {
                public int compare(Object[] a, Object[] b) { return Double.compare((Double) a[1], (Double) b[1]); }
            });
        }
        ArrayList<Object> out = new ArrayList<Object>();
        for (Object[] f : found) {
            Rec s = (Rec) f[0];
            Double d = (Double) f[1];
            String dist = "", unit = "";
            if (d != null) {
                if (d < 1) { dist = String.valueOf(Math.round(d * 1000)); unit = "m"; }
                else { dist = String.format("%.1f", d); unit = "km"; }
            }
            out.add(map("school_id", s.s("id"), "name", s.s("name"), "lng", s.s("lng"), "lat", s.s("lat"),
                    "distance", dist, "unit", unit));
        }
        return ok("成功", "conform_school", out);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private HashMap<String, Object> getPlateList() {
        List<Rec> sections = new ArrayList<Rec>(store.table("section"));
        Collections.sort(sections, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) { return a.i("Sortnum") - b.i("Sortnum"); }
        });
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec s : sections) {
            HashMap<String, Object> m = map("Icon", s.s("Icon"), "Section_id", s.s("Section_id"), "Title", s.s("Title"),
                    "Ishot", s.s("Ishot"), "Content", s.s("Content"), "Type", s.s("Type"), "Aid", s.s("Aid"),
                    "Sortnum", s.s("Sortnum"));
            m.put("Topic_count", String.valueOf(postCount(s.s("Section_id"), false)));
            m.put("Today_count", String.valueOf(postCount(s.s("Section_id"), true)));
            l.add(m);
        }
        return ok("成功", "Platelist", l);
    }

    private int postCount(String sectionId, boolean today) {
        String d = fmt("yyyyMMdd", System.currentTimeMillis());
        int n = 0;
        for (Post p : store.posts.values())
            if (p.sectionId.equals(sectionId) && (!today || fmt("yyyyMMdd", p.time).equals(d))) n++;
        return n;
    }

    private List<Rec> banners(String place) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec b : store.table("banner")) if (place.equals(b.s("place"))) out.add(b);
        return out;
    }

    /** BANNER-F rows of one place. */
    private ArrayList<Object> bannersF(String place) {
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec b : banners(place)) {
            l.add(map("Pic", picMaps(b.list("pic")), "Scrollurl", b.s("url"), "Scrolltypeflag", b.s("type_flag"),
                    "Scrollclicknum", String.valueOf(b.i("clicks")), "Scrollfroms", b.s("title"), "lunbo_id", b.s("lunbo_id"),
                    "Scrolltime", String.valueOf(Math.max(1, b.i("time")))));
        }
        return l;
    }

    /** BANNER-M rows of one place. */
    private ArrayList<Object> bannersM(String place) {
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec b : banners(place)) {
            l.add(map("picture", b.s("pic"), "url", b.s("url"), "type_flag", b.s("type_flag"), "froms", b.s("title"),
                    "lunbo_id", b.s("lunbo_id"), "click_num", String.valueOf(b.i("clicks")),
                    "time", String.valueOf(Math.max(1, b.i("time")))));
        }
        return l;
    }

    private HashMap<String, Object> scrollPicAndGoods(Map<String, Object> p) {
        String flag = orDefault(str(p, "Flag"), "1");
        String place;
        if ("1".equals(flag)) place = "home";
        else if ("2".equals(flag)) place = "section:" + orDefault(str(p, "Section_id"), "");
        else if ("3".equals(flag)) place = "post";
        else throw new Refuse(FAIL, "未知的轮播位置");
        return ok("成功", "Scrollpiclist", bannersF(place));
    }

    private HashMap<String, Object> lunBo(Map<String, Object> p) {
        Rec b = store.find("banner", "lunbo_id", str(p, "lunbo_id"));
        need(b != null, NOT_FOUND, "轮播图不存在");
        b.put("clicks", String.valueOf(b.i("clicks") + 1));
        return ok("成功");
    }

    private HashMap<String, Object> goodsCategory() {
        List<Rec> slots = new ArrayList<Rec>(store.table("slot"));
        Collections.sort(slots, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) { return a.i("Goodspositions") - b.i("Goodspositions"); }
        });
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec s : slots)
            l.add(map("Goodspositions", s.s("Goodspositions"), "Pic", picMaps(s.list("Pic")), "Goodstitle", s.s("Goodstitle"),
                    "Goodsdesc", s.s("Goodsdesc"), "Goodsid", s.s("Goodsid")));
        return ok("成功", "Goodslist", l);
    }

    private HashMap<String, Object> webLink() {
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec r : store.table("weblink"))
            l.add(map("Linkpic", r.s("Linkpic"), "Linkname", r.s("Linkname"), "Linkurl", r.s("Linkurl")));
        return ok("成功", "LinkInfo", l);
    }

    private HashMap<String, Object> textSearch(Map<String, Object> p) {
        String text = orDefault(str(p, "Searchtext"), "").trim(), flag = orDefault(str(p, "Flag"), "1");
        ArrayList<Object> l = new ArrayList<Object>();
        for (Post post : newestFirst(store.posts.values())) {
            boolean hit;
            if ("3".equals(flag)) {
                User a = store.users.get(post.authorId);
                hit = a != null && (a.nickName.contains(text) || a.name.contains(text));
            } else if ("2".equals(flag)) {
                hit = post.title.contains(text);
            } else {
                hit = post.title.contains(text) || post.content.contains(text);
            }
            if (hit) l.add(postRow(post, false, null));
        }
        return ok("成功", "Notelist", l);
    }

    // =================================================================== 3.3 forum

    private HashMap<String, Object> topSimpy(Rec s, String sectionId) {
        if (s == null) s = store.find("section", "Section_id", sectionId);
        if (s == null) return map("Icon", "", "Title", "", "Topic_count", "0", "Today_count", "0", "Content", "");
        return map("Icon", s.s("Icon"), "Title", s.s("Title"), "Content", s.s("Content"),
                "Topic_count", String.valueOf(postCount(s.s("Section_id"), false)),
                "Today_count", String.valueOf(postCount(s.s("Section_id"), true)));
    }

    private HashMap<String, Object> noteList(Map<String, Object> p) {
        String sid = str(p, "Section_id"), school = str(p, "School_id"), flag = str(p, "Flag");
        Rec s = store.find("section", "Section_id", sid);
        need(s != null, NOT_FOUND, "版块不存在");
        ArrayList<Object> top = new ArrayList<Object>(), notes = new ArrayList<Object>();
        List<Post> posts = newestFirst(store.posts.values());
        // "1" all posts newest first, "2" the best posts, "3" the hottest: most read, then most commented
        if ("3".equals(flag)) Collections.sort(posts, new Comparator<Post>() {
            public int compare(Post a, Post b) {
                return a.browse != b.browse ? b.browse - a.browse : commentsOf("0", b.id).size() - commentsOf("0", a.id).size();
            }
        });
        for (Post post : posts) {
            if (!post.sectionId.equals(sid) || !sameSchool(school, post.schoolId) || "2".equals(flag) && !post.best) continue;
            (post.pinned ? top : notes).add(postRow(post, false, null));
        }
        return ok("成功", "TopSimpy", list(topSimpy(s, sid)), "Topnote", top, "Note", notes);
    }

    private HashMap<String, Object> postRow(Post post, boolean detail, String viewer) {
        User a = store.users.get(post.authorId);
        HashMap<String, Object> m = map("Noteid", post.id, "Authorid", post.authorId, "Author", a == null ? "" : a.nickName,
                "Authorpic", avatar(a), "Level", a == null ? "" : a.level, "Buildtime", display(post.time),
                "Browse_num", String.valueOf(post.browse), "Title", post.title, "Content", post.content,
                "Zan_num", String.valueOf(post.likes.size()), "Judge_num", String.valueOf(commentsOf("0", post.id).size()),
                "Share_num", String.valueOf(post.share), "Voice", post.voice, "Pic", picMaps(post.pics));
        if (detail) {
            m.put("Video", new ArrayList<String>(post.videos));
            m.put("Zan_state", viewer != null && post.likes.contains(viewer) ? "Y" : "N");
        } else {
            m.put("Video", post.videos.isEmpty() ? "" : post.videos.get(0));
        }
        return m;
    }

    private HashMap<String, Object> noteDetail(Map<String, Object> p) {
        Post post = store.posts.get(orDefault(str(p, "Noteid"), ""));
        need(post != null, NOT_FOUND, "帖子不存在或已删除");
        post.browse++;
        return ok("成功", "Notedetail", list(postRow(post, true, str(p, "Userid"))));
    }

    private static String commentFlag(String f) { return "2".equals(f) ? "2" : "0"; }

    /** All comments (and replies) on a target, oldest first. */
    private List<Comment> commentsOf(String flag, String targetId) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : store.comments.values()) if (c.flag.equals(flag) && c.targetId.equals(targetId)) out.add(c);
        return out;
    }

    private HashMap<String, Object> noteComment(Map<String, Object> p) {
        String flag = commentFlag(str(p, "Flag")), id = orDefault(str(p, "Noteid"), "");
        need("2".equals(flag) ? store.dfiles.containsKey(id) : store.posts.containsKey(id), NOT_FOUND, "内容不存在或已删除");
        List<Comment> all = commentsOf(flag, id), top = new ArrayList<Comment>();
        for (Comment c : all) if (c.parentId.isEmpty()) top.add(c);
        ArrayList<Object> l = new ArrayList<Object>();
        for (Comment c : page(top, p.get("Pagenum"), p.get("Commentnum"))) {
            User a = store.users.get(c.authorId);
            ArrayList<Object> replies = new ArrayList<Object>();
            for (Comment r : all) {
                if (!c.id.equals(r.parentId)) continue;
                User ra = store.users.get(r.authorId);
                replies.add(map("Nick_name", ra == null ? "" : ra.nickName, "Judgetime", display(r.time), "Content", r.content));
            }
            l.add(map("Commentid", c.id, "Noteid", c.targetId, "Content", c.content, "Headpicture", avatar(a),
                    "Level", a == null ? "" : a.level, "Nick_name", a == null ? "" : a.nickName, "Judgetime", display(c.time),
                    "Location", c.location, "Voice", c.voice, "Pic", picMaps(c.pics), "Commentuser", replies,
                    "Commentflag", c.flag, "Useri_pid", c.parentId));
        }
        return ok("成功", "NoteCo", l);
    }

    /** PublishComment (flag "0" post) and DossierComment (flag "2" dossier file). */
    private HashMap<String, Object> publishComment(Map<String, Object> p, String flag) {
        User u = auth(p, "Userid", "Session");
        String id = orDefault(str(p, "Noteid"), "");
        need("2".equals(flag) ? store.dfiles.containsKey(id) : store.posts.containsKey(id), NOT_FOUND, "内容不存在或已删除");
        Comment c = new Comment();
        c.parentId = orDefault(str(p, "Commentid"), "");
        if (!c.parentId.isEmpty()) {
            Comment parent = store.comments.get(c.parentId);
            need(parent != null && parent.targetId.equals(id) && parent.flag.equals(flag), NOT_FOUND, "被回复的评论不存在");
            if (!parent.parentId.isEmpty()) c.parentId = parent.parentId;
        }
        String voice = str(p, "Voice");
        List<Object> pics = listParam(p, "Pic"), formats = listParam(p, "Pic_format");
        c.content = orDefault(str(p, "Content"), "");
        need(!c.content.trim().isEmpty() || !empty(voice) || !pics.isEmpty(), "评论内容不能为空");
        c.flag = flag;
        c.targetId = id;
        c.authorId = u.userid;
        c.location = orDefault(str(p, "Location"), "");
        c.voice = empty(voice) ? "" : saveMedia(voice, "amr", "voice");
        for (int i = 0; i < pics.size(); i++) c.pics.add(saveMedia(String.valueOf(pics.get(i)), at(formats, i, "png"), "comment"));
        c.time = System.currentTimeMillis();
        c.id = store.nextId("m");
        store.comments.put(c.id, c);
        HashMap<String, Object> r = ok("评论成功");
        r.put("Commentid", c.id);
        return r;
    }

    private HashMap<String, Object> zan(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Post post = store.posts.get(orDefault(str(p, "Noteid"), ""));
        need(post != null, NOT_FOUND, "帖子不存在或已删除");
        boolean liked = !post.likes.remove(u.userid);
        if (liked) post.likes.add(u.userid);
        HashMap<String, Object> r = ok(liked ? "点赞成功" : "已取消点赞");
        r.put("Zan_state", liked ? "Y" : "N");
        r.put("Zan_num", String.valueOf(post.likes.size()));
        return r;
    }

    private HashMap<String, Object> addFriend(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        User f = store.users.get(orDefault(str(p, "friend_userid"), ""));
        need(f != null, NOT_FOUND, "该用户不存在");
        need(f != u, "不能添加自己为好友");
        need(!u.friends.contains(f.userid), "你们已经是好友了");
        u.friends.add(f.userid);
        f.friends.add(u.userid);
        return ok("添加好友成功");
    }

    private HashMap<String, Object> publishNate(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Rec s = store.find("section", "Section_id", str(p, "Section_id"));
        need(s != null && "0".equals(s.s("Type")), "请选择发帖版块");
        String school = str(p, "School_id");
        need(!empty(school) && store.find("school", "id", school) != null, "请先选择学校");
        Post post = new Post();
        post.title = orDefault(str(p, "Title"), "").trim();
        post.content = orDefault(str(p, "Content"), "");
        need(!post.title.isEmpty(), "标题不能为空");
        post.sectionId = s.s("Section_id");
        post.schoolId = school;
        post.authorId = u.userid;
        String voice = str(p, "Voice");
        post.voice = empty(voice) ? "" : saveMedia(voice, "amr", "voice");
        List<Object> pics = listParam(p, "Pic"), pf = listParam(p, "Pic_format");
        for (int i = 0; i < pics.size(); i++) post.pics.add(saveMedia(String.valueOf(pics.get(i)), at(pf, i, "png"), "post"));
        List<Object> videos = listParam(p, "Video"), vf = listParam(p, "Video_format");
        for (int i = 0; i < videos.size(); i++) post.videos.add(saveMedia(String.valueOf(videos.get(i)), at(vf, i, "mp4"), "video"));
        post.time = System.currentTimeMillis();
        post.id = store.nextId("n");
        store.posts.put(post.id, post);
        addPoints(u, "发帖", POST_POINTS);
        HashMap<String, Object> r = ok("发帖成功");
        r.put("Noteid", post.id);
        return r;
    }

    // =================================================================== 3.4 dossier

    private HashMap<String, Object> dossier() {
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec one : store.table("dossier1")) {
            ArrayList<Object> names = new ArrayList<Object>();
            for (Rec two : store.table("dossier2"))
                if (one.s("id").equals(two.s("one"))) names.add(map("Dossier_twoid", two.s("id"), "Dossier_name", two.s("name")));
            l.add(map("Dossier_oneid", one.s("id"), "Dossier_title", one.s("title"), "Dossier_pic", one.s("pic"), "Namearray", names));
        }
        return ok("成功", "Dossier", l);
    }

    private HashMap<String, Object> dossierList(Map<String, Object> p) {
        String one = str(p, "Dossier_oneid"), two = str(p, "Dossier_twoid"), school = str(p, "School_id");
        List<DFile> files = new ArrayList<DFile>(store.dfiles.values());
        Collections.reverse(files);
        Collections.sort(files, new Comparator<DFile>() {
            public int compare(DFile a, DFile b) { return Long.compare(b.time, a.time); }
        });
        ArrayList<Object> l = new ArrayList<Object>();
        for (DFile f : files) {
            if (!empty(one) && !one.equals(f.oneId)) continue;
            if (!empty(two) && !two.equals(f.twoId)) continue;
            if (!sameSchool(school, f.schoolId)) continue;
            User a = store.users.get(f.uploaderId);
            l.add(map("File_id", f.id, "File_pic", avatar(a), "File_nameid", f.uploaderId, "File_name", a == null ? "" : a.nickName,
                    "File_title", f.title, "File_subtitle", f.subtitle, "File_time", display(f.time), "File_content", f.content,
                    "File_files", new ArrayList<String>(f.files), "File_files_pic", new ArrayList<String>(f.pics),
                    "File_url", store.filesUrl() + f.fileDir, "File_type", f.type, "File_uplodnum", String.valueOf(f.count)));
        }
        return ok("成功", "Dossierfilelist", l);
    }

    private HashMap<String, Object> dossierRecord(Map<String, Object> p) {
        auth(p, "Userid", "Session");
        DFile f = store.dfiles.get(orDefault(str(p, "File_id"), ""));
        need(f != null, NOT_FOUND, "文件不存在");
        f.count++;
        return ok("成功");
    }

    private HashMap<String, Object> updateDossier(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        String one = str(p, "Dossier_oneid"), two = str(p, "Dossier_twoid");
        need(store.find("dossier1", "id", one) != null, "请选择分类");
        Rec twoRec = store.find("dossier2", "id", two);
        need(empty(two) || (twoRec != null && one.equals(twoRec.s("one"))), "请选择分类");
        DFile f = new DFile();
        f.title = orDefault(str(p, "File_title"), "").trim();
        need(!f.title.isEmpty(), "标题不能为空");
        List<Object> names = listParam(p, "File_filesname"), data = listParam(p, "File_files"), fmts = listParam(p, "File_filesformat");
        need(names.size() == data.size(), "附件信息不完整");
        f.id = store.nextId("f");
        f.fileDir = "dossier/" + f.id + "/";
        f.oneId = one;
        f.twoId = orDefault(two, "");
        f.schoolId = orDefault(str(p, "School_id"), "");
        f.sectionId = orDefault(str(p, "Section_id"), "");
        f.uploaderId = u.userid;
        f.subtitle = orDefault(str(p, "File_subtitle"), "");
        f.content = orDefault(str(p, "File_content"), "");
        f.type = "0";
        f.time = System.currentTimeMillis();
        for (int i = 0; i < data.size(); i++) {
            String base = String.valueOf(names.get(i)).replaceAll("[/\\\\]", "_");
            String ext = ext(at(fmts, i, ""), "");
            String name = ext.isEmpty() ? base : base + "." + ext;
            store.putFile(f.fileDir + name, decode(String.valueOf(data.get(i))));
            f.files.add(name);
        }
        for (Object pic : listParam(p, "File_files_pic")) f.pics.add(saveMedia(String.valueOf(pic), "png", "dossierpic"));
        store.dfiles.put(f.id, f);
        HashMap<String, Object> r = ok("上传成功");
        r.put("File_id", f.id);
        return r;
    }

    // =================================================================== 3.5 votes

    private Vote vote(Map<String, Object> p) {
        Vote v = store.votes.get(orDefault(str(p, "Vote_id"), ""));
        need(v != null, NOT_FOUND, "投票活动不存在");
        return v;
    }

    private int ballotCount(String voteId, String candidateId) {
        int n = 0;
        for (Ballot b : store.ballots)
            if (b.voteId.equals(voteId) && (candidateId == null || b.candidateId.equals(candidateId))) n++;
        return n;
    }

    private List<Candidate> candidatesOf(String voteId) {
        List<Candidate> out = new ArrayList<Candidate>();
        for (Candidate c : store.candidates.values()) if (c.voteId.equals(voteId)) out.add(c);
        return out;
    }

    /** Candidates sorted by votes, descending, with rank (equal votes share a rank). */
    private List<Object[]> ranked(String voteId) {
        List<Object[]> l = new ArrayList<Object[]>();
        for (Candidate c : candidatesOf(voteId)) l.add(new Object[] {c, ballotCount(voteId, c.id), 0});
        Collections.sort(l, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) { return (Integer) b[1] - (Integer) a[1]; }
        });
        for (int i = 0; i < l.size(); i++)
            l.get(i)[2] = i > 0 && l.get(i)[1].equals(l.get(i - 1)[1]) ? l.get(i - 1)[2] : i + 1;
        return l;
    }

    private HashMap<String, Object> voteRow(Vote v, boolean full) {
        HashMap<String, Object> m = map("Vote_signupnum", String.valueOf(candidatesOf(v.id).size()),
                "Vote_follownum", String.valueOf(v.follow), "Vote_votenum", String.valueOf(ballotCount(v.id, null)));
        if (full) {
            m.putAll(map("Vote_id", v.id, "Vote_title", v.title, "Vote_time", display(v.time),
                    "Vote_starttime", timeText(v.start), "Vote_endtime", timeText(v.end), "Vote_subtitle", v.subtitle,
                    "Vote_content", v.content, "Vote_authorid", v.authorId, "Vote_authorname", v.authorName,
                    "Vote_type", v.type, "Vote_explain", v.explain, "Vote_listpic", new ArrayList<String>(v.pics)));
        }
        return m;
    }

    private HashMap<String, Object> voteSection(Map<String, Object> p) {
        String school = str(p, "School_id");
        List<Vote> votes = new ArrayList<Vote>(store.votes.values());
        Collections.sort(votes, new Comparator<Vote>() {
            public int compare(Vote a, Vote b) { return Long.compare(b.time, a.time); }
        });
        ArrayList<Object> l = new ArrayList<Object>();
        for (Vote v : votes) if (sameSchool(school, v.schoolId)) l.add(voteRow(v, true));
        return ok("成功", "Votelist", l);
    }

    private HashMap<String, Object> voteDetailNum(Map<String, Object> p) {
        return ok("成功", "Votelist", list(voteRow(vote(p), false)));
    }

    /** VoteList (text null) and VoteSearch: candidates in number order, with votes and rank. */
    private HashMap<String, Object> voteList(Map<String, Object> p, String text) {
        Vote v = vote(p);
        String t = text == null ? "" : text.trim();
        final Map<String, Object[]> byId = new HashMap<String, Object[]>();
        for (Object[] r : ranked(v.id)) byId.put(((Candidate) r[0]).id, r);
        List<Candidate> cands = candidatesOf(v.id);
        Collections.sort(cands, new Comparator<Candidate>() {
            public int compare(Candidate a, Candidate b) { return Store.toInt(a.userno, 0) - Store.toInt(b.userno, 0); }
        });
        ArrayList<Object> l = new ArrayList<Object>();
        for (Candidate c : cands) {
            if (!t.isEmpty() && !c.name.contains(t) && !c.userno.contains(t)) continue;
            Object[] r = byId.get(c.id);
            l.add(map("Vote_nameid", c.id, "Vote_userid", c.userid, "Vote_userno", c.userno, "Vote_name", c.name,
                    "Vote_phone", c.phone, "Vote_idno", c.idno, "Vote_address", c.address, "Vote_explain", c.explain,
                    "Vote_entertime", display(c.time), "Vote_votenum", String.valueOf(r[1]), "Vote_stopexp", "",
                    "Vote_ranking", String.valueOf(r[2]), "Vote_listpic", picMaps(c.pics)));
        }
        return ok("成功", "NameList", l);
    }

    private HashMap<String, Object> votePost(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Vote v = vote(p);
        Candidate c = store.candidates.get(orDefault(str(p, "Vote_nameid"), ""));
        need(c != null && c.voteId.equals(v.id), NOT_FOUND, "参赛者不存在");
        String now = fmt("yyyyMMddHHmmss", System.currentTimeMillis());
        need(now.compareTo(v.start) >= 0, "投票尚未开始");
        need(now.compareTo(v.end) <= 0, "投票已结束");
        for (Ballot b : store.ballots) need(!(b.voteId.equals(v.id) && b.userid.equals(u.userid)), "您已经投过票了，每人限投一票");
        Ballot b = new Ballot();
        b.userid = u.userid;
        b.voteId = v.id;
        b.candidateId = c.id;
        store.ballots.add(b);
        return ok("投票成功");
    }

    private HashMap<String, Object> rankingList(Map<String, Object> p) {
        Vote v = vote(p);
        ArrayList<Object> l = new ArrayList<Object>();
        for (Object[] r : ranked(v.id)) {
            Candidate c = (Candidate) r[0];
            l.add(map("Vote_ranking", String.valueOf(r[2]), "Vote_userno", c.userno, "Vote_name", c.name,
                    "Vote_votenum", String.valueOf(r[1])));
        }
        return ok("成功", "Ranklist", l);
    }

    private HashMap<String, Object> sponsorVote(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Vote v = new Vote();
        v.title = orDefault(str(p, "Vote_title"), "").trim();
        need(!v.title.isEmpty(), "请输入活动标题");
        v.start = orDefault(str(p, "Vote_starttime"), "");
        v.end = orDefault(str(p, "Vote_endtime"), "");
        need(validTime(v.start) && validTime(v.end), "请选择开始和结束时间");
        need(v.end.compareTo(v.start) > 0, "结束时间不能早于开始时间");
        String total = orDefault(str(p, "Vote_signuptotal"), "").trim();
        need(total.matches("\\d{1,6}") && Integer.parseInt(total) > 0, "报名人数必须是正整数");
        v.signupTotal = Integer.parseInt(total);
        v.id = store.nextId("v");
        v.schoolId = orDefault(str(p, "School_id"), u.schoolId);
        v.sectionId = orDefault(str(p, "Section_id"), "");
        v.authorId = u.userid;
        v.authorName = orDefault(str(p, "Username"), u.nickName);
        v.subtitle = orDefault(str(p, "Vote_subtitle"), "");
        v.content = orDefault(str(p, "Vote_content"), "");
        v.type = "0";
        v.time = System.currentTimeMillis();
        List<Object> pics = listParam(p, "Vote_listpic"), pf = listParam(p, "Vote_picformat");
        for (int i = 0; i < pics.size(); i++) v.pics.add(saveMedia(String.valueOf(pics.get(i)), at(pf, i, "png"), "vote"));
        store.votes.put(v.id, v);
        HashMap<String, Object> r = ok("发起投票成功");
        r.put("Vote_id", v.id);
        return r;
    }

    private HashMap<String, Object> registrate(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Vote v = vote(p);
        need(fmt("yyyyMMddHHmmss", System.currentTimeMillis()).compareTo(v.end) <= 0, "活动已结束");
        List<Candidate> cands = candidatesOf(v.id);
        need(cands.size() < v.signupTotal, "报名人数已满");
        int no = 0;
        for (Candidate c : cands) {
            need(!c.userid.equals(u.userid), "您已经报过名了");
            no = Math.max(no, Store.toInt(c.userno, 0));
        }
        Candidate c = new Candidate();
        c.name = orDefault(str(p, "Vote_name"), "").trim();
        need(!c.name.isEmpty(), "请输入姓名");
        c.phone = orDefault(str(p, "Vote_phone"), "").trim();
        need(c.phone.matches("[0-9+][0-9 -]{2,19}"), "请输入正确的电话号码");
        c.id = store.nextId("vn");
        c.voteId = v.id;
        c.userid = u.userid;
        c.userno = String.valueOf(no + 1);
        c.idno = orDefault(str(p, "Vote_idno"), "");
        c.address = orDefault(str(p, "Vote_address"), "");
        c.explain = orDefault(str(p, "Vote_explain"), "");
        c.time = System.currentTimeMillis();
        List<Object> pics = listParam(p, "Vote_listpic"), pf = listParam(p, "Vote_picformat");
        for (int i = 0; i < pics.size(); i++) c.pics.add(saveMedia(String.valueOf(pics.get(i)), at(pf, i, "png"), "candidate"));
        store.candidates.put(c.id, c);
        HashMap<String, Object> r = ok("报名成功");
        r.put("Vote_nameid", c.id);
        return r;
    }

    // =================================================================== 3.6 questionnaires

    private Questionnaire questionnaire(Map<String, Object> p) {
        Questionnaire q = store.questionnaires.get(orDefault(str(p, "Question_id"), ""));
        need(q != null, NOT_FOUND, "问卷不存在");
        return q;
    }

    private static boolean closed(Questionnaire q) {
        return fmt("yyyyMMddHHmmss", System.currentTimeMillis()).compareTo(q.end) > 0;
    }

    private HashMap<String, Object> questionList() {
        List<Questionnaire> qs = new ArrayList<Questionnaire>(store.questionnaires.values());
        Collections.sort(qs, new Comparator<Questionnaire>() {
            public int compare(Questionnaire a, Questionnaire b) { return Long.compare(b.time, a.time); }
        });
        ArrayList<Object> l = new ArrayList<Object>();
        for (Questionnaire q : qs)
            l.add(map("Question_id", q.id, "Question_title", q.title, "Question_content", q.content,
                    "Question_time", display(q.time), "Question_authorid", q.authorId, "Question_authorname", q.authorName,
                    "Question_type", q.type, "Question_clicknum", String.valueOf(q.click),
                    "Question_joinnum", String.valueOf(q.sheets.size()), "Question_state", closed(q) ? "1" : "0"));
        return ok("成功", "Questionlist", l);
    }

    private HashMap<String, Object> questionDetail(Map<String, Object> p) {
        Questionnaire q = questionnaire(p);
        q.click++;
        ArrayList<Object> l = new ArrayList<Object>();
        for (Question qu : q.questions) {
            ArrayList<Object> opts = new ArrayList<Object>();
            for (String[] o : qu.options) opts.add(map("Q_answerid", o[0], "Q_answer", o[1]));
            l.add(map("Q_id", qu.id, "Q_title", qu.title, "Q_type", qu.type, "Q_Qarray", opts));
        }
        return ok("成功", "Question_title", q.title, "Question_question", l);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> questionWrite(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Questionnaire q = questionnaire(p);
        need(!closed(q), "问卷已结束");
        need(!q.sheets.containsKey(u.userid), "您已经提交过这份问卷了");
        Map<String, List<String>> answers = new HashMap<String, List<String>>();
        for (Object o : listParam(p, "Q_list")) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> m = (Map<String, Object>) o;
            List<String> chosen = new ArrayList<String>();
            Object all = m.get("all_option");
            if (all instanceof List) for (Object a : (List<Object>) all) chosen.add(String.valueOf(a));
            answers.put(String.valueOf(m.get("Q_id")), chosen);
        }
        List<String> sheet = new ArrayList<String>();
        for (Question qu : q.questions) {
            List<String> chosen = answers.get(qu.id);
            need(chosen != null && !chosen.isEmpty(), "请回答所有问题");
            need(!"1".equals(qu.type) || chosen.size() == 1, "单选题只能选择一个选项");
            for (String a : chosen) {
                boolean valid = false;
                for (String[] o : qu.options) valid |= o[0].equals(a);
                need(valid, "选项不存在");
                if (!sheet.contains(a)) sheet.add(a);
            }
        }
        q.sheets.put(u.userid, sheet);
        return ok("提交成功，感谢参与");
    }

    private HashMap<String, Object> questionRecords(Map<String, Object> p) {
        Questionnaire q = questionnaire(p);
        ArrayList<Object> l = new ArrayList<Object>();
        for (Question qu : q.questions) {
            int[] counts = new int[qu.options.size()];
            int answered = 0;
            for (List<String> sheet : q.sheets.values()) {
                boolean any = false;
                for (int i = 0; i < counts.length; i++)
                    if (sheet.contains(qu.options.get(i)[0])) { counts[i]++; any = true; }
                if (any) answered++;
            }
            ArrayList<Object> detail = new ArrayList<Object>();
            for (int i = 0; i < counts.length; i++) {
                String radio = answered == 0 ? "0%" : Math.round(counts[i] * 100.0 / answered) + "%";
                detail.add(map("Optioncontent", qu.options.get(i)[1], "Joinnum", String.valueOf(counts[i]), "Radio", radio));
            }
            l.add(map("Anwser_title", qu.title, "Answerdetail", detail));
        }
        return ok("成功", "QuestionList", l);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> addQuestion(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Questionnaire q = new Questionnaire();
        q.title = orDefault(str(p, "Question_title"), "").trim();
        need(!q.title.isEmpty(), "请输入问卷标题");
        q.end = orDefault(str(p, "Question_endtime"), "");
        need(validTime(q.end), "请选择截止时间");
        need(q.end.compareTo(fmt("yyyyMMddHHmmss", System.currentTimeMillis())) > 0, "截止时间必须晚于当前时间");
        List<Object> qs = listParam(p, "Question_question");
        need(!qs.isEmpty(), "请至少添加一个问题");
        q.id = store.nextId("q");
        int n = 0;
        for (Object o : qs) {
            need(o instanceof Map, "问题格式不正确");
            Map<String, Object> m = (Map<String, Object>) o;
            Question qu = new Question();
            qu.id = q.id + "x" + (++n);
            qu.title = m.get("Q_title") == null ? "" : String.valueOf(m.get("Q_title"));
            need(!qu.title.trim().isEmpty(), "问题标题不能为空");
            qu.type = "1".equals(String.valueOf(m.get("Q_type"))) ? "1" : "2";
            Object opts = m.get("Q_Qarray");
            int k = 0;
            if (opts instanceof List)
                for (Object t : (List<Object>) opts) qu.options.add(new String[] {qu.id + "o" + (++k), String.valueOf(t)});
            need(!qu.options.isEmpty(), "每个问题至少需要一个选项");
            q.questions.add(qu);
        }
        q.sectionId = orDefault(str(p, "Section_id"), "");
        q.authorId = u.userid;
        q.authorName = orDefault(str(p, "Question_authorname"), u.nickName);
        q.content = orDefault(str(p, "Question_content"), "");
        q.time = System.currentTimeMillis();
        store.questionnaires.put(q.id, q);
        HashMap<String, Object> r = ok("问卷发布成功");
        r.put("Question_id", q.id);
        return r;
    }

    // =================================================================== 3.7 companies

    private HashMap<String, Object> investmentList() {
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec c : store.table("company"))
            l.add(map("Company_id", c.s("Company_id"), "Company_name", c.s("Company_name"), "Company_explain", c.s("Company_explain"),
                    "Company_agentel", c.s("Company_agentel"), "Company_time", c.s("Company_time"),
                    "Company_clicknum", String.valueOf(c.i("Company_clicknum"))));
        return ok("成功", "Companylist", l);
    }

    private HashMap<String, Object> companyService(Map<String, Object> p) {
        Rec c = store.find("company", "Company_id", str(p, "Company_id"));
        need(c != null, NOT_FOUND, "企业不存在");
        c.put("Company_clicknum", String.valueOf(c.i("Company_clicknum") + 1));
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec s : store.table("staff")) {
            if (!c.s("Company_id").equals(s.s("company"))) continue;
            User u = store.users.get(s.s("user"));
            l.add(map("Service_id", s.s("user"), "Service_loginid", s.s("loginid"), "Service_name", s.s("name"),
                    "Service_pic", s.s("pic"), "Service_token", u == null ? "" : u.token, "Service_buildtime", s.s("buildtime")));
        }
        return ok("成功", "Servicelist", l);
    }

    // =================================================================== 3.8 second-hand mall

    private List<Goods> goodsNewestFirst() {
        List<Goods> l = new ArrayList<Goods>(store.goods.values());
        Collections.reverse(l);
        Collections.sort(l, new Comparator<Goods>() {
            public int compare(Goods a, Goods b) { return Long.compare(b.time, a.time); }
        });
        return l;
    }

    private HashMap<String, Object> secGoodsIndex(Map<String, Object> p) {
        ArrayList<Object> classes = new ArrayList<Object>();
        for (Rec c : store.table("gclass1"))
            if ("Y".equals(c.s("featured"))) classes.add(map("picicon", c.s("picicon"), "name", c.s("name"), "class_id", c.s("id")));
        String school = str(p, "school_id");
        List<Goods> matching = new ArrayList<Goods>();
        for (Goods g : goodsNewestFirst()) if (sameSchool(school, g.schoolId)) matching.add(g);
        ArrayList<Object> l = new ArrayList<Object>();
        for (Goods g : page(matching, p.get("page_no"), p.get("page_size"))) {
            User o = store.users.get(g.ownerId);
            l.add(map("headpicture", avatar(o), "nick_name", o == null ? "" : o.nickName, "price", g.price,
                    "exetime", display(g.time), "clicknum", String.valueOf(g.click), "title", g.title, "danbao_flag", g.danbao,
                    "author", g.ownerId, "gid", g.id, "flag", g.flag, "lunbopic", new ArrayList<String>(g.pics)));
        }
        return ok("成功", "lunbo_list", bannersM("mall"), "class_list", classes, "new_secgoods_list", l);
    }

    private HashMap<String, Object> secGoodsIndexMore1() {
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec c : store.table("gclass1")) l.add(map("class_id_1", c.s("id"), "name", c.s("name")));
        return ok("成功", "one_class", l);
    }

    private HashMap<String, Object> secGoodsIndexMore2(Map<String, Object> p) {
        String id = str(p, "class_id_1");
        need(store.find("gclass1", "id", id) != null, NOT_FOUND, "分类不存在");
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec c : store.table("gclass2"))
            if (c.s("pid").equals(id)) l.add(map("class_id_2", c.s("id"), "name", c.s("name"), "picicon", c.s("picicon")));
        need(!l.isEmpty(), NOT_FOUND, "暂无分类");
        return ok("成功", "two_class", l);
    }

    private HashMap<String, Object> goodsRow(Goods g) {
        return map("gid", g.id, "listpic", g.pics.isEmpty() ? "" : g.pics.get(0), "title", g.title, "price", g.price,
                "city_name", g.cityName, "area_name", g.areaName, "clicknum", String.valueOf(g.click),
                "danbao_flag", g.danbao, "flag", g.flag);
    }

    /** flag "2": class_id is a level-2 category; otherwise a level-1 one, a featured one or a home slot's id. */
    private static boolean inClass(Goods g, String classId, String flag) {
        if (empty(classId)) return true;
        if ("2".equals(flag)) return classId.equals(g.class2);
        return classId.equals(g.class1) || classId.equals(g.class2);
    }

    private HashMap<String, Object> secGoodsList(Map<String, Object> p) {
        String classId = str(p, "class_id"), school = str(p, "school_id"), flag = str(p, "flag");
        List<Goods> matching = new ArrayList<Goods>();
        for (Goods g : goodsNewestFirst()) if (sameSchool(school, g.schoolId) && inClass(g, classId, flag)) matching.add(g);
        ArrayList<Object> l = new ArrayList<Object>();
        for (Goods g : page(matching, p.get("page_no"), p.get("page_size"))) l.add(goodsRow(g));
        return ok("成功", "ergoods_list", l);
    }

    private static boolean inScope(Rec special, String scopeId) {
        if (empty(scopeId)) return true;
        return scopeId.equals(special.s("sclass")) || scopeId.equals(special.s("brand")) || special.list("zones").contains(scopeId);
    }

    private HashMap<String, Object> searchGoods(Map<String, Object> p) {
        String text = orDefault(str(p, "content"), "").trim(), scope = str(p, "position_id");
        ArrayList<Object> l = new ArrayList<Object>();
        if ("2".equals(str(p, "flag"))) {
            List<Rec> hits = new ArrayList<Rec>();
            for (Rec s : store.table("special")) if (s.s("title").contains(text) && inScope(s, scope)) hits.add(s);
            for (Rec s : page(hits, p.get("page_no"), p.get("page_size")))
                l.add(map("gid", s.s("gid"), "zone_pic", s.s("pic"), "title", s.s("title"), "price", s.s("price"),
                        "city_name", "", "area_name", "", "clicknum", String.valueOf(s.i("click")), "danbao_flag", "1", "flag", "1"));
        } else {
            String school = str(p, "school_id");
            List<Goods> hits = new ArrayList<Goods>();
            for (Goods g : goodsNewestFirst())
                if (g.title.contains(text) && sameSchool(school, g.schoolId) && inClass(g, scope, null)) hits.add(g);
            for (Goods g : page(hits, p.get("page_no"), p.get("page_size"))) l.add(goodsRow(g));
        }
        return ok("成功", "goods_list", l);
    }

    private HashMap<String, Object> hotSearch() {
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec r : store.table("hotword")) l.add(map("content", r.s("content")));
        return ok("成功", "hotsearch", l);
    }

    private HashMap<String, Object> secGoodsDetail(Map<String, Object> p) {
        Goods g = store.goods.get(orDefault(str(p, "goods_id"), ""));
        need(g != null, NOT_FOUND, "商品不存在或已下架");
        User viewer = authOrNull(p, "userid", "session"), seller = store.users.get(g.ownerId);
        Object pageNo = p.get("page_no");
        if (Store.toInt(pageNo == null ? "1" : String.valueOf(pageNo), 1) <= 1) g.click++;
        Rec school = store.find("school", "id", g.schoolId), c1 = store.find("gclass1", "id", g.class1),
                c2 = store.find("gclass2", "id", g.class2);
        List<GoodsJudge> judges = new ArrayList<GoodsJudge>();
        for (GoodsJudge j : store.judges.values()) if (j.gid.equals(g.id)) judges.add(j);
        Collections.reverse(judges);
        ArrayList<Object> all = new ArrayList<Object>();
        for (GoodsJudge j : page(judges, pageNo, p.get("page_size"))) {
            User a = store.users.get(j.authorId);
            all.add(map("judge_id", j.id, "judge_pic", a == null ? "" : a.headpicture, "nick_name", a == null ? "" : a.nickName,
                    "judge_time", fmt("yyyyMMddHHmmss", j.time), "judge_content", j.content,
                    "sun_pic", new ArrayList<String>(j.pics), "flag", j.reply.isEmpty() ? "0" : "1", "reply_content", j.reply,
                    "reply_time", j.replyTime == 0 ? "" : fmt("yyyyMMddHHmmss", j.replyTime)));
        }
        HashMap<String, Object> r = ok("成功", "userid", g.ownerId, "nick_name", seller == null ? "" : seller.nickName,
                "title", g.title, "price", g.price, "city_name", g.cityName, "city_id", g.cityId, "area_name", g.areaName,
                "area_id", g.areaId, "clicknum", String.valueOf(g.click), "simplewords", g.desc,
                "phone", seller == null ? "" : seller.phone, "wchat", seller == null ? "" : seller.wchat, "danbao_flag", g.danbao,
                "headpicture", avatar(seller), "lunbopic", new ArrayList<String>(g.pics),
                "detailpic", new ArrayList<String>(g.descPics), "params", "",
                "isSelf", viewer != null && viewer.userid.equals(g.ownerId) ? "1" : "0", "url", store.filesUrl(),
                "school_name", school == null ? "" : school.s("name"), "unitid", g.schoolId,
                "class_1_name", c1 == null ? "" : c1.s("name"), "caloneid", g.class1,
                "class_2_name", c2 == null ? "" : c2.s("name"), "caltwoid", g.class2);
        r.put("flag", g.flag);
        r.put("all_judge", all);
        return r;
    }

    private HashMap<String, Object> judgeReplyErGoods(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        Goods g = store.goods.get(orDefault(str(p, "gid"), ""));
        need(g != null, NOT_FOUND, "商品不存在或已下架");
        String content = orDefault(str(p, "content"), "").trim();
        if ("2".equals(str(p, "type"))) {
            need(u.userid.equals(g.ownerId), "只有卖家可以回复");
            GoodsJudge j = store.judges.get(orDefault(str(p, "judge_id"), ""));
            need(j != null && j.gid.equals(g.id), NOT_FOUND, "评论不存在");
            need(!content.isEmpty(), "回复内容不能为空");
            j.reply = content;
            j.replyTime = System.currentTimeMillis();
            return ok("回复成功");
        }
        need("1".equals(str(p, "type")), "未知的评论类型");
        List<Object> pics = listParam(p, "sunpics");
        need(!content.isEmpty() || !pics.isEmpty(), "评论内容不能为空");
        GoodsJudge j = new GoodsJudge();
        j.id = store.nextId("j");
        j.gid = g.id;
        j.authorId = u.userid;
        j.content = content;
        j.time = System.currentTimeMillis();
        for (Object o : pics) {
            if (!(o instanceof Map)) continue;
            Map<?, ?> m = (Map<?, ?>) o;
            j.pics.add(saveMedia(String.valueOf(m.get("pic")), String.valueOf(m.get("pic_suffix")), "goodsjudge"));
        }
        store.judges.put(j.id, j);
        HashMap<String, Object> r = ok("评论成功");
        r.put("judge_id", j.id);
        return r;
    }

    /** Pictures of a goods edit: URLs sent back are kept, Base64 ones stored. Null when the list was not sent. */
    private List<String> goodsPics(Map<String, Object> p, String listKey, String picKey, String suffixKey) {
        if (p.get(listKey) == null) return null;
        List<String> out = new ArrayList<String>();
        for (Object o : listParam(p, listKey)) {
            if (!(o instanceof Map)) continue;
            Map<?, ?> m = (Map<?, ?>) o;
            Object pic = m.get(picKey);
            if (pic == null || String.valueOf(pic).isEmpty()) continue;
            out.add(saveMedia(String.valueOf(pic), m.get(suffixKey) == null ? "png" : String.valueOf(m.get(suffixKey)), "goods"));
        }
        return out;
    }

    private HashMap<String, Object> sendEditeErGoods(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        need(!"1".equals(setting("4-", "0")), "暂停发布商品");
        String gid = str(p, "gid");
        boolean create = empty(gid) || !"2".equals(str(p, "ergoods_flag"));
        Goods g;
        if (create) {
            g = new Goods();
        } else {
            g = store.goods.get(gid);
            need(g != null, NOT_FOUND, "商品不存在或已下架");
            need(u.userid.equals(g.ownerId), "只能修改自己发布的商品");
        }
        String title = orDefault(str(p, "title"), "").trim(), price = orDefault(str(p, "price"), "").trim();
        need(!title.isEmpty(), "请输入商品标题");
        need(price.matches("\\d{1,9}(\\.\\d{1,2})?"), "请输入正确的价格");
        String class1 = orDefault(str(p, "class_1"), ""), class2 = orDefault(str(p, "class_2"), "");
        need(store.find("gclass1", "id", class1) != null, "请选择分类");
        Rec c2 = store.find("gclass2", "id", class2);
        need(class2.isEmpty() || (c2 != null && class1.equals(c2.s("pid"))), "请选择分类");
        List<String> pics = goodsPics(p, "pic_list", "pic", "pic_suffix");
        List<String> descPics = goodsPics(p, "pic_desc_list", "pic_desc", "pic_suffix_desc");
        if (create) need(pics != null && !pics.isEmpty(), "请上传商品图片");
        g.title = title;
        g.price = price;
        g.desc = orDefault(str(p, "desc"), "");
        g.class1 = class1;
        g.class2 = class2;
        g.cityId = orDefault(str(p, "city_id"), "");
        g.cityName = orDefault(str(p, "city_name"), "");
        g.areaId = orDefault(str(p, "area_id"), "");
        g.areaName = orDefault(str(p, "area_name"), "");
        if (!empty(str(p, "school_id"))) g.schoolId = str(p, "school_id");
        if (pics != null) { g.pics.clear(); g.pics.addAll(pics); }
        if (descPics != null) { g.descPics.clear(); g.descPics.addAll(descPics); }
        if (create) {
            need(!empty(g.schoolId) || !empty(u.schoolId), "请先选择学校");
            if (empty(g.schoolId)) g.schoolId = u.schoolId;
            g.id = store.nextId("g");
            g.ownerId = u.userid;
            g.time = System.currentTimeMillis();
            g.flag = "2";
            store.goods.put(g.id, g);
        }
        HashMap<String, Object> r = ok(create ? "发布成功" : "修改成功");
        r.put("gid", g.id);
        return r;
    }

    private HashMap<String, Object> mySecGoodsList(Map<String, Object> p) {
        User u = store.userByAid(str(p, "aid"));
        String s = str(p, "session");
        if (u == null || empty(s) || !s.equals(u.session)) throw new Refuse(NOT_LOGGED_IN, "请先登录");
        List<Goods> mine = new ArrayList<Goods>();
        for (Goods g : goodsNewestFirst()) if (g.ownerId.equals(u.userid)) mine.add(g);
        ArrayList<Object> l = new ArrayList<Object>();
        for (Goods g : page(mine, p.get("page_no"), p.get("page_size")))
            l.add(map("gid", g.id, "title", g.title, "buildtime", fmt("yyyyMMddHHmmss", g.time), "price", g.price,
                    "schoolid", g.schoolId, "lunbopic", new ArrayList<String>(g.pics)));
        return ok("成功", "sec_goodsList", l);
    }

    // =================================================================== 3.9 curated shop

    private HashMap<String, Object> guideIndex() {
        ArrayList<Object> classes = new ArrayList<Object>(), brands = new ArrayList<Object>(), zones = new ArrayList<Object>();
        for (Rec c : store.table("sclass")) classes.add(map("ioc", c.s("ioc"), "class_name", c.s("class_name"), "class_id", c.s("class_id")));
        for (Rec b : store.table("brand")) brands.add(map("pic", b.s("pic"), "desc_s", b.s("desc_s"), "brand_id", b.s("brand_id")));
        for (Rec z : store.table("zone"))
            if (z.s("parent").isEmpty()) zones.add(map("zone_id", z.s("zone_id"), "title", z.s("title"), "show_pic", z.s("show_pic")));
        return ok("成功", "top_lunbo", bannersM("top"), "centent_lunbo", bannersM("middle"), "class_list", classes,
                "brand_list", brands, "zone_list", zones);
    }

    private HashMap<String, Object> zoneIndex(Map<String, Object> p) {
        Rec zone = store.find("zone", "zone_id", str(p, "zone_id"));
        need(zone != null, NOT_FOUND, "专区不存在");
        ArrayList<Object> subs = new ArrayList<Object>(), hot = new ArrayList<Object>();
        for (Rec z : store.table("zone"))
            if (zone.s("zone_id").equals(z.s("parent")))
                subs.add(map("title", z.s("title"), "desc_words", z.s("desc_words"), "show_pic", z.s("show_pic"),
                        "flag", z.s("flag"), "zone_id", z.s("zone_id")));
        for (String gid : zone.list("hot")) {
            Rec s = store.find("special", "gid", gid);
            if (s != null) hot.add(map("goods_id", s.s("gid"), "price", s.s("price"), "title", s.s("title"), "goods_pic", s.s("pic"),
                    "click_num", String.valueOf(s.i("click"))));
        }
        return ok("成功", "lunbo_list", bannersM("zone:" + zone.s("zone_id")), "zone_list", subs, "hotgoods_list", hot);
    }

    private HashMap<String, Object> zoneGoods(Map<String, Object> p) {
        String id = str(p, "class_id"), flag = str(p, "flag");
        List<Rec> hits = new ArrayList<Rec>();
        for (Rec s : store.table("special")) {
            boolean in;
            if ("1".equals(flag)) in = s.s("sclass").equals(id);
            else if ("4".equals(flag)) in = s.s("brand").equals(id);
            else if ("3".equals(flag)) in = s.list("zones").contains(id);
            else in = inScope(s, id);
            if (in) hits.add(s);
        }
        ArrayList<Object> l = new ArrayList<Object>();
        for (Rec s : page(hits, p.get("page_no"), p.get("page_size")))
            l.add(map("gid", s.s("gid"), "price", s.s("price"), "title", s.s("title"), "zone_pic", s.s("pic"),
                    "click_num", String.valueOf(s.i("click"))));
        return ok("成功", "goods_list", l);
    }

    private HashMap<String, Object> goodsDetail(Map<String, Object> p) {
        Rec s = store.find("special", "gid", str(p, "goods_id"));
        need(s != null, NOT_FOUND, "商品不存在或已下架");
        s.put("click", String.valueOf(s.i("click") + 1));
        ArrayList<Object> contents = new ArrayList<Object>(), links = new ArrayList<Object>();
        for (Rec c : store.table("spec_content"))
            if (c.s("gid").equals(s.s("gid"))) contents.add(map("color", c.s("color"), "title", c.s("title"), "content", c.s("content")));
        for (Rec c : store.table("spec_link"))
            if (c.s("gid").equals(s.s("gid"))) links.add(map("title", c.s("title"), "color", c.s("color"), "content", c.s("content")));
        return ok("成功", "pic", new ArrayList<String>(s.list("banners")), "title", s.s("title"), "price", s.s("price"),
                "click_num", String.valueOf(s.i("click")), "list_content", contents, "list_link", links,
                "desc_pic", new ArrayList<String>(s.list("desc_pics")));
    }

    // =================================================================== 3.10 user centre

    private HashMap<String, Object> scoreRules(Map<String, Object> p) {
        String flag = str(p, "Flag");
        if ("0".equals(flag)) {
            ArrayList<Object> l = new ArrayList<Object>();
            for (Rec r : store.table("recommend"))
                l.add(map("Logo", r.s("Logo"), "OneCode", r.s("OneCode"), "TwoCode", r.s("TwoCode"),
                        "OneTitle", r.s("OneTitle"), "TwoTitle", r.s("TwoTitle")));
            return ok("成功", "Recommend", l);
        } else if ("1".equals(flag)) {
            ArrayList<Object> titles = new ArrayList<Object>(), l = new ArrayList<Object>();
            for (Rec r : store.table("abouttitle")) titles.add(map("Title", r.s("Title"), "Titlecontent", r.s("Titlecontent")));
            for (Rec r : store.table("aboutus"))
                l.add(map("Logo", r.s("Logo"), "Version", r.s("Version"), "Simplewords", r.s("Simplewords"), "titlelist", titles));
            return ok("成功", "AboutUs", l);
        } else if ("2".equals(flag)) {
            ArrayList<Object> l = new ArrayList<Object>();
            for (Rec r : store.table("scorer")) l.add(map("Title", r.s("Title"), "contentlist", r.s("contentlist")));
            return ok("成功", "Scorer", l);
        }
        throw new Refuse(FAIL, "未知的类型");
    }

    private HashMap<String, Object> myScoreList(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        List<String[]> recs = new ArrayList<String[]>(u.scoreRecords);
        Collections.reverse(recs);
        ArrayList<Object> l = new ArrayList<Object>();
        for (String[] r : page(recs, p.get("page_no"), p.get("page_size"))) l.add(map("content", r[0], "time", r[1], "value", r[2]));
        return ok("成功", "score", String.valueOf(u.score), "score_record", l);
    }

    private HashMap<String, Object> myFriendList(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        List<User> friends = new ArrayList<User>();
        for (String id : u.friends) if (store.users.containsKey(id)) friends.add(store.users.get(id));
        ArrayList<Object> l = new ArrayList<Object>();
        for (User f : page(friends, p.get("page_no"), p.get("page_size")))
            l.add(map("Friendid", f.userid, "nick_name", f.nickName, "headpicture", avatar(f), "level", f.level,
                    "userid", f.userid, "token", f.token));
        return ok("成功", "myfriendList", l);
    }

    private HashMap<String, Object> deleteFriends(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        String fid = orDefault(str(p, "Friendid"), "");
        need(u.friends.remove(fid), "对方不是您的好友");
        User f = store.users.get(fid);
        if (f != null) f.friends.remove(u.userid);
        return ok("删除好友成功");
    }

    private HashMap<String, Object> myPostList(Map<String, Object> p) {
        User u = auth(p, "userid", "session");
        boolean commented = "2".equals(str(p, "type_flag"));
        List<Post> hits = new ArrayList<Post>();
        for (Post post : newestFirst(store.posts.values())) {
            boolean in = !commented && post.authorId.equals(u.userid);
            if (commented) for (Comment c : commentsOf("0", post.id)) in |= c.authorId.equals(u.userid);
            if (in) hits.add(post);
        }
        ArrayList<Object> l = new ArrayList<Object>();
        for (Post post : page(hits, p.get("page_no"), p.get("page_size"))) {
            HashMap<String, Object> m = map("post_id", post.id, "time", display(post.time), "title", post.title, "content", post.content);
            if (commented) {
                User a = store.users.get(post.authorId);
                m.put("images", picMaps(post.pics));
                m.put("name", a == null ? "" : a.nickName);
                m.put("head_image", avatar(a));
            } else {
                m.put("images", post.pics.isEmpty() ? "" : picMaps(post.pics));
            }
            l.add(m);
        }
        return ok("成功", "all_post", l);
    }

    private Post ownPost(Map<String, Object> p, User u) {
        Post post = store.posts.get(orDefault(str(p, "Noteid"), ""));
        need(post != null, NOT_FOUND, "帖子不存在或已删除");
        need(post.authorId.equals(u.userid), "只能操作自己的帖子");
        return post;
    }

    private HashMap<String, Object> editNote(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Post post = ownPost(p, u);
        String title = orDefault(str(p, "Title"), "").trim();
        need(!title.isEmpty(), "标题不能为空");
        post.title = title;
        post.content = orDefault(str(p, "Content"), "");
        return ok("修改成功");
    }

    private HashMap<String, Object> deleteNote(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Post post = ownPost(p, u);
        store.posts.remove(post.id);
        for (Iterator<Comment> it = store.comments.values().iterator(); it.hasNext();) {
            Comment c = it.next();
            if ("0".equals(c.flag) && c.targetId.equals(post.id)) it.remove();
        }
        return ok("删除成功");
    }

    private HashMap<String, Object> myCommentDetail(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        String id = orDefault(str(p, "Noteid"), "");
        List<Comment> mine = new ArrayList<Comment>();
        for (Comment c : commentsOf("0", id)) if (c.authorId.equals(u.userid)) mine.add(c);
        Collections.reverse(mine);
        ArrayList<Object> l = new ArrayList<Object>();
        for (Comment c : page(mine, p.get("Pagenum"), p.get("Commentnum")))
            l.add(map("Commentid", c.id, "Noteid", c.targetId, "Commentflag", c.flag,
                    "Useri_pid", c.parentId, "Content", c.content, "Judgetime", display(c.time), "Nick_name", u.nickName,
                    "Headpicture", avatar(u), "Level", u.level));
        return ok("成功", "NoteCo", l);
    }

    private HashMap<String, Object> deleteComment(Map<String, Object> p) {
        User u = auth(p, "Userid", "Session");
        Comment c = store.comments.get(orDefault(str(p, "Commentid"), ""));
        String noteId = str(p, "Noteid");
        need(c != null && "0".equals(c.flag) && (empty(noteId) || c.targetId.equals(noteId)), NOT_FOUND, "评论不存在");
        need(c.authorId.equals(u.userid), "只能删除自己的评论");
        store.comments.remove(c.id);
        for (Iterator<Comment> it = store.comments.values().iterator(); it.hasNext();)
            if (c.id.equals(it.next().parentId)) it.remove();
        return ok("删除成功");
    }

    private HashMap<String, Object> newsCenter(Map<String, Object> p) {
        Rec n = store.find("news", "New_id", str(p, "New_id"));
        need(n != null, NOT_FOUND, "消息不存在");
        return ok("成功", "NewList", list(map("Title", n.s("Title"), "Time", n.s("Time"), "Content", n.s("Content"))));
    }

    // =================================================================== helpers

    HashMap<String, Object> profile(User u) {
        return map("aid", u.aid, "userid", u.userid, "name", u.name, "nick_name", u.nickName, "sex", u.sex,
                "url", store.filesUrl(), "phone", u.phone, "wchat", u.wchat, "headpicture", u.headpicture, "birthday", u.birthday,
                "level", u.level, "sign", u.sign, "checkflag", u.checkflag, "idcard", u.idcard, "school_name", u.schoolName,
                "school_id", u.schoolId, "college", u.college, "major", u.major, "session", u.session, "token", u.token,
                "score", String.valueOf(u.score), "score_total", String.valueOf(u.scoreTotal),
                "sign_flag", fmt("yyyy-MM-dd", System.currentTimeMillis()).equals(u.lastSignDate) ? "1" : "0");
    }

    private String avatar(User u) {
        if (u == null || u.headpicture.isEmpty()) return "";
        return u.headpicture.startsWith("http") ? u.headpicture : store.filesUrl() + u.headpicture;
    }

    /** The logged-in user, or a Refuse when the session is absent or stale. */
    private User auth(Map<String, Object> p, String userKey, String sessionKey) {
        User u = authOrNull(p, userKey, sessionKey);
        if (u == null) throw new Refuse(NOT_LOGGED_IN, "请先登录");
        return u;
    }

    private User authOrNull(Map<String, Object> p, String userKey, String sessionKey) {
        String uid = str(p, userKey), s = str(p, sessionKey);
        if (empty(uid) || empty(s)) return null;
        User u = store.users.get(uid);
        return u != null && s.equals(u.session) ? u : null;
    }

    /** Stores one upload (Base64, or an http URL kept as it is) and returns its absolute URL. */
    private String saveMedia(String data, String ext, String dir) {
        if (data.startsWith("http://") || data.startsWith("https://")) return data;
        return store.putFile(dir + "/" + store.nextId("f") + "." + ext(ext, "bin"), decode(data));
    }

    private static byte[] decode(String base64) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(base64);
            need(b.length > 0, "上传的文件为空");
            return b;
        } catch (IllegalArgumentException e) {
            throw new Refuse(FAIL, "上传的文件数据无效");
        }
    }

    private static String ext(String e, String def) {
        if (e == null) return def;
        e = e.trim().toLowerCase();
        if (e.startsWith(".")) e = e.substring(1);
        return e.matches("[a-z0-9]{1,8}") ? e : def;
    }

    private List<Post> newestFirst(java.util.Collection<Post> posts) {
        List<Post> l = new ArrayList<Post>(posts);
        Collections.reverse(l);
        Collections.sort(l, new Comparator<Post>() {
            public int compare(Post a, Post b) { return Long.compare(b.time, a.time); }
        });
        return l;
    }

    /** True when no school is asked for ("", null or "null") or it is the item's school. */
    private static boolean sameSchool(String asked, String actual) {
        return empty(asked) || asked.equals(actual);
    }

    /** One 1-based page; an empty list past the end. */
    static <T> List<T> page(List<T> all, Object pageNo, Object pageSize) {
        int no = Math.max(1, Store.toInt(pageNo == null ? null : String.valueOf(pageNo), 1));
        int size = Store.toInt(pageSize == null ? null : String.valueOf(pageSize), 10);
        if (size <= 0) size = 10;
        long from = (long) (no - 1) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    static ArrayList<Object> picMaps(List<String> urls) {
        ArrayList<Object> l = new ArrayList<Object>();
        for (String u : urls) l.add(map("Pic", u));
        return l;
    }

    static ArrayList<Object> list(Object... items) {
        ArrayList<Object> l = new ArrayList<Object>();
        Collections.addAll(l, items);
        return l;
    }

    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static HashMap<String, Object> ok(String msg, Object... kv) {
        HashMap<String, Object> m = map(kv);
        m.put("ErrorCode", OK);
        m.put("ErrorMessage", msg);
        return m;
    }

    static HashMap<String, Object> ok(String msg, Map<String, Object> extra) {
        HashMap<String, Object> m = new HashMap<String, Object>(extra);
        m.put("ErrorCode", OK);
        m.put("ErrorMessage", msg);
        return m;
    }

    static HashMap<String, Object> fail(String code, String msg) {
        return map("ErrorCode", code, "ErrorMessage", msg == null ? "操作失败" : msg);
    }

    static void need(boolean cond, String msg) { if (!cond) throw new Refuse(FAIL, msg); }

    static void need(boolean cond, String code, String msg) { if (!cond) throw new Refuse(code, msg); }

    static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v == null ? null : String.valueOf(v);
    }

    /** Absent, "" and the text "null" all mean "no value". */
    static boolean empty(String v) { return v == null || v.trim().isEmpty() || "null".equals(v); }

    static String orDefault(String v, String def) { return empty(v) ? def : v; }

    static List<Object> listParam(Map<String, Object> p, String k) {
        Object v = p.get(k);
        List<Object> out = new ArrayList<Object>();
        if (v instanceof List) {
            for (Object o : (List<?>) v) if (o != null) out.add(o);
        } else if (v instanceof Object[]) {
            for (Object o : (Object[]) v) if (o != null) out.add(o);
        }
        return out;
    }

    static String at(List<Object> l, int i, String def) {
        return i < l.size() && l.get(i) != null ? String.valueOf(l.get(i)) : def;
    }

    static Double toDouble(String v) {
        if (empty(v)) return null;
        try { return Double.valueOf(v.trim()); } catch (NumberFormatException e) { return null; }
    }

    static String fmt(String pattern, long t) { return new SimpleDateFormat(pattern).format(new Date(t)); }

    static String display(long t) { return fmt("yyyy-MM-dd HH:mm", t); }

    static boolean validTime(String t) {
        if (t == null || !t.matches("\\d{14}")) return false;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setLenient(false);
        try { f.parse(t); return true; } catch (ParseException e) { return false; }
    }

    /** yyyyMMddHHmmss to display text. */
    static String timeText(String t) {
        if (!validTime(t)) return t == null ? "" : t;
        return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12);
    }
}
