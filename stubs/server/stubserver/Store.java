// Stand-in for the app's backend server (http://<host>/kyd/): its in-memory state, the seed
// loading and the JSON shapes of the app's beans (field names = the bean property names).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Holds in-memory state loaded from a JSON seed: collections of map rows, system parameters, SMS
 * codes, tokens and uploaded files. New ids come from a counter that starts above the largest
 * numeric id in the seed. Fields are read as strings through s, which prints whole Doubles without
 * a trailing ".0". The bean builders merge rows from several collections into response maps and
 * add derived values: average comment score, follow flag, sales count, remaining class seconds and
 * whether an order can be cancelled. settle splits an order's payment into platform, organisation
 * and teacher shares, records an income row and credits the balances. Only c, nextId, add, notice
 * and platformMessage take the store lock themselves.
 */
public class Store {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    static final String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /** Collections: areas, categories, hotKeys, banners, users, lecturers, qualifications, organs, courses,
     *  orders, comments, follows, messages, incomes, withdrawals, feedbacks. Rows are maps. */
    public final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
    /** System parameters: codeKey -> codeValue. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Last SMS code issued per phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** token -> user id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Uploaded files: "uploadFile/<name>" -> bytes. */
    public final Map<String, byte[]> files = new HashMap<>();
    private long seq = 1000;

    @SuppressWarnings("unchecked")
    Store(Reader seed) {
        Map<String, Object> m = GSON.fromJson(seed, new TypeToken<Map<String, Object>>() {}.getType());
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (e.getKey().equals("params")) {
                ((Map<String, Object>) e.getValue()).forEach((k, v) -> params.put(k, String.valueOf(v)));
            } else if (e.getValue() instanceof List) {
                List<Map<String, Object>> rows = c(e.getKey());
                for (Object o : (List<Object>) e.getValue()) {
                    Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) o);
                    for (Map.Entry<String, Object> f : row.entrySet())   // whole numbers as Integer
                        if (f.getValue() instanceof Long) f.setValue(((Long) f.getValue()).intValue());
                    rows.add(row);
                    try { seq = Math.max(seq, Long.parseLong(s(row, "id"))); } catch (NumberFormatException ignored) { }
                }
            }
        }
    }

    // ---- basic access ----

    public synchronized List<Map<String, Object>> c(String coll) {
        return db.computeIfAbsent(coll, k -> new ArrayList<>());
    }

    synchronized String nextId() { return String.valueOf(++seq); }

    public synchronized Map<String, Object> add(String coll, Map<String, Object> row) {
        if (s(row, "id").isEmpty()) row.put("id", nextId());
        if (!row.containsKey("createTime")) row.put("createTime", now());
        c(coll).add(row);
        return row;
    }

    Map<String, Object> find(String coll, String key, String val) {
        if (val == null || val.isEmpty()) return null;
        for (Map<String, Object> r : c(coll)) if (val.equals(s(r, key))) return r;
        return null;
    }

    Map<String, Object> byId(String coll, String id) { return find(coll, "id", id); }

    static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : v.toString();
    }

    static double d(Map<String, Object> m, String k) {
        try { return Double.parseDouble(s(m, k)); } catch (NumberFormatException e) { return 0; }
    }

    static int i(Map<String, Object> m, String k) { return (int) d(m, k); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int j = 0; j + 1 < kv.length; j += 2) if (kv[j + 1] != null) m.put((String) kv[j], kv[j + 1]);
        return m;
    }

    static Map<String, Object> pick(Map<String, Object> from, String fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (from != null) for (String f : fields.split(",")) if (from.get(f) != null) m.put(f, from.get(f));
        return m;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static long time(String text, String pattern) {
        try { return new SimpleDateFormat(pattern).parse(text).getTime(); } catch (ParseException e) { return -1; }
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    // ---- lookups ----

    Map<String, Object> user(String id) { return byId("users", id); }
    Map<String, Object> lecturerOf(String userId) { return find("lecturers", "userId", userId); }
    Map<String, Object> organOf(String userId) { return find("organs", "userId", userId); }

    /** A lecturer by its own id or by its user id (screens pass either). */
    Map<String, Object> lecturer(String id) {
        Map<String, Object> l = byId("lecturers", id);
        return l != null ? l : lecturerOf(id);
    }

    Map<String, Object> organ(String id) {
        Map<String, Object> o = byId("organs", id);
        return o != null ? o : organOf(id);
    }

    String param(String key, String def) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    /** Average comment score (0..10) of a teacher or organisation user. */
    float score(String userId) {
        double sum = 0; int n = 0;
        for (Map<String, Object> cm : c("comments")) if (s(cm, "objId").equals(userId)) { sum += d(cm, "score"); n++; }
        return n == 0 ? 0f : (float) round2(sum / n);
    }

    int isFollow(String viewer, String target) {
        if (viewer == null) return 0;
        for (Map<String, Object> f : c("follows"))
            if (s(f, "userId").equals(viewer) && s(f, "coverFollowId").equals(target)) return 1;
        return 0;
    }

    int sales(String courseId) {
        int n = 0;
        for (Map<String, Object> o : c("orders")) if (s(o, "courseId").equals(courseId) && i(o, "state") >= 2) n++;
        return n;
    }

    /** Is "now" inside [start, end] ("yyyy-MM-dd HH:mm:ss")? */
    static boolean inWindow(String start, String end) {
        long a = time(start, "yyyy-MM-dd HH:mm:ss"), b = time(end, "yyyy-MM-dd HH:mm:ss"), t = System.currentTimeMillis();
        return a > 0 && b > 0 && a <= t && t <= b;
    }

    // ---- bean shapes ----

    Map<String, Object> userBean(Map<String, Object> u) {
        Map<String, Object> b = pick(u, "id,token,imAccid,imToken,type,nickname,headImg,homeBackground,sex,balance");
        b.put("userId", s(u, "id"));
        return b;
    }

    Map<String, Object> teacherBean(Map<String, Object> l, String viewer) {
        if (l == null) return null;
        Map<String, Object> b = pick(l, "id,userId,name,phone,teachingType,represent,state,reason,identityPortrait,identityEmblem,img,video,coverMap,areaName,synopsis,createTime,commission,startTime,endTime");
        Map<String, Object> u = user(s(l, "userId"));
        b.putAll(pick(u, "nickname,headImg,imAccid,sex"));
        if (b.get("nickname") == null) b.put("nickname", s(l, "name"));
        List<String> names = new ArrayList<>(), certs = new ArrayList<>();
        if (!s(l, "qualificationsName").isEmpty()) names.add(s(l, "qualificationsName"));
        for (Map<String, Object> q : c("qualifications"))
            if (s(q, "userId").equals(s(l, "userId")) && s(q, "state").equals("1")) {
                names.add(s(q, "qualificationsName"));
                if (!s(q, "qualificationsCertificate").isEmpty()) certs.add(s(q, "qualificationsCertificate"));
            }
        if (!names.isEmpty()) b.put("qualificationsName", String.join(",", names));
        if (!certs.isEmpty()) b.put("qualificationsCertificate", String.join(",", certs));
        float sc = score(s(l, "userId"));
        b.put("score", sc);
        b.put("avgScore", sc);
        b.put("isFollow", isFollow(viewer, s(l, "userId")));
        return b;
    }

    Map<String, Object> qualificationBean(Map<String, Object> q) {
        return pick(q, "id,userId,qualificationsName,represent,qualificationsCertificate,teachingType,state,reason,createTime");
    }

    Map<String, Object> organBean(Map<String, Object> o, String viewer) {
        if (o == null) return null;
        Map<String, Object> b = pick(o, "id,userId,name,mechanismName,mechanismLogo,mechanismAddress,areaName,synopsis,video,coverMap,mechanismImgs,state,reason,businessLicense,identityPortrait,identityEmblem,upperCommission,upperStartTime,upperEndTime,lowerCommission,lowerStartTime,lowerEndTime");
        Map<String, Object> u = user(s(o, "userId"));
        b.put("headImg", s(o, "mechanismLogo").isEmpty() ? s(u, "headImg") : s(o, "mechanismLogo"));
        b.putAll(pick(u, "imAccid"));
        if (o.get("mechanismImgs") != null) b.put("img", o.get("mechanismImgs"));
        float sc = score(s(o, "userId"));
        b.put("score", sc);
        b.put("avgScore", sc);
        b.put("isFollow", isFollow(viewer, s(o, "userId")));
        return b;
    }

    Map<String, Object> courseBean(Map<String, Object> cs, String viewer) {
        if (cs == null) return null;
        Map<String, Object> b = pick(cs, "id,courseName,imgs,price,correctSales,courseMode,courseTag,typeName,synopsis,courseDuration,province,city,area,detailedAddress,latitude,longitude,organTeacher,courseWeekList,createTime");
        b.put("sales", sales(s(cs, "id")));
        if (b.get("correctSales") == null) b.put("correctSales", 0);
        Map<String, Object> l = lecturerOf(s(cs, "organTeacher")), o = organOf(s(cs, "organUserId"));
        Map<String, Object> tb = teacherBean(l, viewer), ob = organBean(o, viewer);
        if (tb != null) {
            b.put("lecturerDetails", tb);
            b.put("nickname", tb.get("nickname"));
            b.put("teacherName", tb.get("nickname"));
        }
        if (ob != null) {
            b.put("organDetails", ob);
            b.put("organName", ob.get("mechanismName"));
            b.put("organAddress", s(ob, "areaName") + s(ob, "mechanismAddress"));
        }
        Map<String, Object> chat = user(!s(cs, "organTeacher").isEmpty() ? s(cs, "organTeacher") : s(cs, "organUserId"));
        if (chat != null) b.put("teacherImAccid", s(chat, "imAccid"));
        return b;
    }

    /** An order row: the course's shape overlaid with the order's fields. */
    Map<String, Object> orderBean(Map<String, Object> od) {
        Map<String, Object> b = courseBean(byId("courses", s(od, "courseId")), null);
        if (b == null) b = new LinkedHashMap<>();
        b.remove("courseWeekList");
        b.putAll(pick(od, "id,orderNo,state,courseNumber,payMoney,createTime,courseMode,courseTag"));
        b.put("upperCourseTime", s(od, "courseTime"));
        Map<String, Object> buyer = user(s(od, "userId"));
        b.put("nickname", s(buyer, "nickname"));
        b.put("phone", s(buyer, "phone"));
        b.put("userImAccid", s(buyer, "imAccid"));
        b.put("timeStamp", remaining(od));
        b.put("isCancelOrder", cancellable(od) ? 1 : 0);
        return b;
    }

    /** Seconds of class time left on an order. */
    long remaining(Map<String, Object> od) {
        Map<String, Object> cs = byId("courses", s(od, "courseId"));
        long total = (long) i(cs, "courseDuration") * 60 * Math.max(1, i(od, "courseNumber"));
        return Math.max(0, total - (long) d(od, "useTime"));
    }

    /** A paid order can still be cancelled while its first class has not started and no time is used. */
    boolean cancellable(Map<String, Object> od) {
        if (i(od, "state") == 1) return true;
        if (i(od, "state") != 2 || d(od, "useTime") > 0) return false;
        String first = s(od, "courseTime").split(",")[0].trim();
        if (first.isEmpty()) return true;
        long t = first.length() >= 16 ? time(first.substring(0, 16), "yyyy-MM-dd HH:mm") : -1;
        return t < 0 || t > System.currentTimeMillis();
    }

    Map<String, Object> messageBean(Map<String, Object> m, String viewer) {
        Map<String, Object> b = pick(m, "id,createTime,content,sysType,type");
        b.put("state", isRead(m, viewer) ? 1 : 0);
        return b;
    }

    @SuppressWarnings("unchecked")
    static Set<String> set(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (!(v instanceof Set)) { v = new HashSet<String>(v instanceof Collection ? (Collection<String>) v : Collections.emptySet()); m.put(k, v); }
        return (Set<String>) v;
    }

    static boolean isRead(Map<String, Object> m, String viewer) { return set(m, "readBy").contains(viewer); }

    /** Messages a user sees: own notices ("one") or platform messages ("all"). */
    List<Map<String, Object>> messagesOf(String userId, String objType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : c("messages")) {
            if (set(m, "deletedBy").contains(userId)) continue;
            boolean sys = s(m, "type").equals("sys");
            if ("all".equals(objType) ? sys : !sys && s(m, "toUserId").equals(userId)) out.add(m);
        }
        Collections.reverse(out);
        return out;
    }

    public synchronized Map<String, Object> notice(String toUserId, String sysType, String content, String objId) {
        return add("messages", map("type", "notice", "toUserId", toUserId, "sysType", sysType, "content", content, "objId", objId));
    }

    public synchronized Map<String, Object> platformMessage(String content) {
        return add("messages", map("type", "sys", "sysType", "sys", "content", content));
    }

    void addBalance(String userId, double v) {
        Map<String, Object> u = user(userId);
        if (u != null) u.put("balance", round2(d(u, "balance") + v));
    }

    /** Splits a finished order's money: platform royalty, organisation commission, teacher. */
    void settle(Map<String, Object> od) {
        Map<String, Object> cs = byId("courses", s(od, "courseId"));
        String teacher = s(cs, "organTeacher");
        Map<String, Object> l = lecturerOf(teacher);
        String organUser = !s(cs, "organUserId").isEmpty() ? s(cs, "organUserId") : s(l, "organUserId");
        Map<String, Object> o = organOf(organUser);
        boolean upper = !"lower".equals(s(cs, "courseMode"));
        String pre = upper ? "upper" : "lower";
        double pct = o != null && inWindow(s(o, pre + "StartTime"), s(o, pre + "EndTime")) ? d(o, pre + "Commission")
                : Double.parseDouble(param("platformCommission", "0"));
        double pay = d(od, "payMoney"), platform = round2(pay * pct / 100), rest = pay - platform;
        double organCut = 0;
        if (o != null) organCut = teacher.isEmpty() ? rest
                : round2(rest * (inWindow(s(l, "startTime"), s(l, "endTime")) ? d(l, "commission") : 0) / 100);
        double teacherCut = round2(rest - organCut);
        add("incomes", map("ordersId", s(od, "id"), "title", s(cs, "courseName"), "teacherUserId", teacher,
                "teacherIncomeMoney", teacherCut, "organUserId", o == null ? null : organUser,
                "organIncomeMoney", round2(organCut), "platformRoyalty", platform));
        if (!teacher.isEmpty()) addBalance(teacher, teacherCut);
        if (o != null) addBalance(organUser, organCut);
    }
}
