// Stand-in for the app's backend server: the endpoints the app calls (paths of the app's http/HttpUrl.kt
// under /kyd/) and the administrator actions, each answer computed from the in-memory Store.
package stubserver;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Ok;
import stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Predicate;

import static stubserver.Store.*;

class Api {
    private final StubServer srv;
    private final Store st;
    private final Random random = new Random();

    Api(StubServer srv) { this.srv = srv; this.st = srv.store; }

    static void need(boolean ok, String msg) { if (!ok) throw new Fail(msg); }

    static Map<String, Object> page(List<Map<String, Object>> all, Req r) {
        int num = Math.max(1, r.p("pageNum").isEmpty() ? 1 : Integer.parseInt(r.p("pageNum")));
        int size = Math.max(1, r.p("pageSize").isEmpty() ? 20 : Integer.parseInt(r.p("pageSize")));
        int from = Math.min(all.size(), (num - 1) * size), to = Math.min(all.size(), from + size);
        return map("pageNum", num, "pageSize", size, "size", to - from, "startRow", from + 1, "endRow", to,
                "total", all.size(), "pages", (all.size() + size - 1) / size, "list", new ArrayList<>(all.subList(from, to)));
    }

    static <T> List<T> newestFirst(List<T> l) { List<T> out = new ArrayList<>(l); Collections.reverse(out); return out; }

    static List<Map<String, Object>> filter(List<Map<String, Object>> l, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : l) if (p.test(m)) out.add(m);
        return out;
    }

    static void copy(Map<String, Object> to, Req r, String fields) {
        for (String f : fields.split(",")) if (!r.p(f).isEmpty()) to.put(f, r.p(f));
    }

    static boolean phone(String s) { return s.matches("1\\d{10}"); }

    static boolean noArea(String a) { return a.isEmpty() || a.equals("全国"); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    void register() {
        // ---- common ----
        srv.on("commonApi/getUpdateInfo", false, r -> {
            String latest = st.param("appVersion", "1.0");
            boolean newer = compareVersions(latest, r.p("version")) > 0;
            return StubServer.json(200, map("update", newer ? "Yes" : "No", "new_version", latest,
                    "apk_file_url", r.base + st.param("appFile", "uploadFile/app.apk"), "update_log", st.param("appUpdateLog", ""),
                    "target_size", st.param("appSize", ""), "constraint", "true".equals(st.param("appForce", "false"))));
        });
        srv.on("commonApi/getCurSysTimestamp", false, r -> String.valueOf(System.currentTimeMillis()));
        srv.on("commonApi/getMsgCode", false, r -> {
            need(phone(r.p("account")), "请输入正确的手机号");
            need(!r.p("secret").isEmpty(), "非法请求");
            String code = String.format("%06d", random.nextInt(1000000));
            st.smsCodes.put(r.p("account"), code);
            return new Ok("验证码已发送", code);
        });
        srv.on("commonApi/feedback", true, r -> {
            need(!r.p("userContent").isEmpty(), "请输入您的建议");
            Map<String, Object> f = map("userId", r.uid(), "userContent", r.p("userContent"), "type", r.p("type"));
            copy(f, r, "imgs");
            st.add("feedbacks", f);
            return "提交成功";
        });
        srv.on("commonApi/queryPhoneNumber", false, r -> st.param("customerPhone", ""));
        srv.on("commonApi/queryMinimumPrice", false, r -> map("price", minPrice(r.p("time"))));
        srv.on("commonApi/queryCourseType", false, r -> filter(st.c("categories"), m -> true).stream().map(m -> pick(m, "id,name,img")).toArray());
        srv.on("commonApi/getSysCode", false, r -> {
            String v = st.params.get(r.p("codeKey"));
            if (v == null) throw new Fail("参数不存在：" + r.p("codeKey"));
            return map("codeValue", v);
        });
        srv.on("commonApi/queryArea", false, r -> st.c("areas").stream().map(m -> pick(m, "id,areaName,citysName,province,city,area,latitude,longitude")).toArray());
        srv.on("commonApi/queryLocationArea", false, r -> {
            String name = r.p("areaName");
            Map<String, Object> def = null;
            for (Map<String, Object> a : st.c("areas")) {
                String an = s(a, "areaName");
                if (!name.isEmpty() && (an.equals(name) || (an.startsWith(name) || name.startsWith(an)) && !an.equals("全国")))
                    return pick(a, "id,areaName,citysName,province,city,area,latitude,longitude");
                if (def == null && !an.equals("全国")) def = a;
            }
            throw new Fail(201, name + "暂未开通，是否切换到" + s(def, "areaName") + "？", pick(def, "id,areaName,citysName,province,city,area,latitude,longitude"));
        });
        srv.on("commonApi/updateFile", false, r -> {
            need(!r.parts.isEmpty(), "请选择文件");
            List<String> names = new ArrayList<>();
            for (StubServer.Part p : r.parts) {
                String fn = p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
                String path = "uploadFile/" + st.nextId() + "_" + (fn.isEmpty() ? "file" : fn);
                st.files.put(path, p.data);
                names.add(path);
            }
            return String.join(",", names);
        });

        // ---- user ----
        srv.on("user/auth", false, this::login);
        srv.on("user/myHomePage", true, r -> st.userBean(r.user));
        srv.on("user/updateUser", true, r -> {
            copy(r.user, r, "nickname,headImg,homeBackground");
            if (!r.p("sex").isEmpty()) r.user.put("sex", Integer.parseInt(r.p("sex")));
            return "修改成功";
        });
        // The auth string has no sign_type or sign field, whereas the auth info that Alipay's app
        // login takes ends with an RSA signature made with the merchant's private key.
        srv.on("user/getAuthInfoParty", false, r -> "apiname=com.alipay.account.auth&app_id=" + st.param("alipayAppId", "")
                + "&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid="
                + st.param("alipayPid", "") + "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + st.nextId());

        // ---- certification ----
        srv.on("api/authenticationApi/lecturerAttestationDetails", true, this::submitAuth);
        srv.on("api/authenticationApi/lecturerAttestation", true, r -> st.teacherBean(st.lecturerOf(r.uid()), r.uid()));
        srv.on("api/authenticationApi/lecturerDataAttestation", true, r -> st.teacherBean(st.lecturerOf(r.uid()), r.uid()));
        srv.on("api/authenticationApi/updateLecturerAttestation", true, r -> {
            Map<String, Object> l = st.lecturer(r.p("id"));
            need(l != null, "讲师不存在");
            if (!r.p("commission").isEmpty() || !r.p("startTime").isEmpty()) {
                need(s(l, "organUserId").equals(r.uid()), "只能设置本机构讲师的佣金");
                double c = Double.parseDouble(r.p("commission"));
                need(c >= 0 && c < 100, "佣金比例不能大于100");
                need(time(r.p("startTime"), "yyyy-MM-dd HH:mm:ss") > 0 && time(r.p("endTime"), "yyyy-MM-dd HH:mm:ss") >= time(r.p("startTime"), "yyyy-MM-dd HH:mm:ss"), "请选择正确的时间");
                copy(l, r, "commission,startTime,endTime");
                st.notice(s(l, "userId"), "mechanism", "机构已将您的佣金比例设置为" + r.p("commission") + "%", r.uid());
            } else {
                need(s(l, "userId").equals(r.uid()), "无权修改");
                copy(l, r, "synopsis,video,coverMap,img,areaName,areaId");
            }
            return "提交成功";
        });
        srv.on("api/authenticationApi/queryLecturerWrong", true, r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> q : newestFirst(st.c("qualifications"))) if (s(q, "userId").equals(r.uid())) l.add(st.qualificationBean(q));
            return page(l, r);
        });
        srv.on("api/authenticationApi/mechanismAttestation", true, r -> st.organBean(st.organOf(r.uid()), r.uid()));
        srv.on("api/authenticationApi/mechanismIdentification", true, r -> st.organBean(st.organOf(r.uid()), r.uid()));
        srv.on("api/authenticationApi/updateMechanismIdentification", true, r -> {
            Map<String, Object> o = st.organOf(r.uid());
            need(o != null, "请先申请机构认证");
            copy(o, r, "synopsis,video,coverMap,mechanismImgs,mechanismAddress");
            if (!r.p("img").isEmpty()) o.put("mechanismImgs", r.p("img"));
            return "提交成功";
        });

        // ---- discovery ----
        srv.on("api/home/findHome", false, r -> {
            String area = s(st.byId("areas", r.p("areaId")), "areaName");
            List<Object> banners = new ArrayList<>();
            for (Map<String, Object> b : st.c("banners"))
                if (s(b, "areaId").isEmpty() || s(b, "areaId").equals(r.p("areaId"))) banners.add(pick(b, "img,type,objId,content"));
            return map("bannerList", banners,
                    "courseTypeList", st.c("categories").stream().map(m -> pick(m, "id,name,img")).toArray(),
                    "courseList", courses(Map.of("areaName", area, "isRecommend", "1"), null, 10),
                    "lecturerAttestationList", teachers(Map.of("areaName", area, "isRecommend", "1"), null).stream().limit(10).toArray(),
                    "mechanismAttestationList", organs(Map.of("areaName", area, "isRecommend", "1"), null).stream().limit(10).toArray());
        });
        srv.on("api/keyWord/findKeyWordList", false, r -> map("list", st.c("hotKeys").stream().map(m -> pick(m, "cruxName")).toArray()));
        srv.on("api/course/findCourseList", false, r -> page(courses(r.p, r.uid(), Integer.MAX_VALUE), r));
        srv.on("api/courseShare/queryCourseShare", false, r -> {
            Map<String, Object> c = st.byId("courses", r.p("id"));
            need(c != null && !s(c, "delFlag").equals("1"), "课程不存在");
            return st.courseBean(c, r.uid());
        });
        srv.on("api/courseShare/queryCourseTime", false, r -> {
            Map<String, Object> c = st.byId("courses", r.p("courseId"));
            need(c != null, "课程不存在");
            String week = r.p("weekType");
            if (week.isEmpty() && time(r.p("time"), "yyyy-MM-dd") > 0) week = weekOf(r.p("time"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : slots(c, week)) {
                String slot = r.p("time") + " " + s(t, "startTime") + "-" + s(t, "endTime");
                boolean taken = booked(s(c, "id"), slot) || time(r.p("time") + " " + s(t, "startTime"), "yyyy-MM-dd HH:mm") < System.currentTimeMillis();
                out.add(map("startTime", s(t, "startTime"), "endTime", s(t, "endTime"), "isPurchase", taken ? "1" : "0"));
            }
            return out;
        });
        srv.on("api/lecturerAttestation/findLecturerAttestationList", false, r -> page(teachers(r.p, r.uid()), r));
        srv.on("api/lecturerAttestation/findLecturerAttestationDetails", false, r -> {
            Map<String, Object> l = st.lecturer(r.p("id"));
            need(l != null && s(l, "state").equals("1"), "讲师不存在");
            return map("lecturerAttestationVO", st.teacherBean(l, r.uid()),
                    "mechanismAttestationBaseInfoVO", st.organBean(st.organOf(s(l, "organUserId")), r.uid()),
                    "commentList", comments(s(l, "userId")).stream().limit(3).toArray());
        });
        srv.on("api/mechanismAttestation/findMechanismAttestationList", false, r -> page(organs(r.p, r.uid()), r));
        srv.on("api/mechanismAttestation/findMechanismAttestationDetail", false, r -> {
            Map<String, Object> o = st.organ(r.p("id"));
            need(o != null && i(o, "state") == 1, "机构不存在");
            String ou = s(o, "userId");
            return map("mechanismAttestationVO", st.organBean(o, r.uid()),
                    "commentList", comments(ou).stream().limit(3).toArray(),
                    "lecturerAttestationList", teachers(Map.of("subordinateId", ou), r.uid()),
                    "courseLowerList", courses(Map.of("organUserId", ou, "courseMode", "lower"), r.uid(), Integer.MAX_VALUE));
        });
        srv.on("api/comments/findCommentListResult", false, r -> page(comments(r.p("objId")), r));

        // ---- follows ----
        srv.on("api/follow/find", true, r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> f : newestFirst(st.c("follows"))) {
                if (!s(f, "userId").equals(r.uid()) || !s(f, "type").equals(r.p("type"))) continue;
                String t = s(f, "coverFollowId");
                Map<String, Object> row;
                if (s(f, "type").equals("mechanism")) {
                    Map<String, Object> o = st.organOf(t);
                    row = pick(o, "id,mechanismLogo,mechanismName,areaName,mechanismAddress");
                    row.put("mechanismAvgScore", st.score(t));
                } else row = st.teacherBean(st.lecturerOf(t), r.uid());
                if (row == null) continue;
                row.put("coverFollowId", t);
                l.add(row);
            }
            return page(l, r);
        });
        srv.on("api/follow/change", true, r -> {
            String t = r.p("coverFollowId");
            Map<String, Object> l = st.lecturer(t), o = st.organ(t);
            need(l != null || o != null, "关注对象不存在");
            String target = l != null ? s(l, "userId") : s(o, "userId");
            need(!target.equals(r.uid()), "不能关注自己");
            for (Iterator<Map<String, Object>> it = st.c("follows").iterator(); it.hasNext(); ) {
                Map<String, Object> f = it.next();
                if (s(f, "userId").equals(r.uid()) && s(f, "coverFollowId").equals(target)) { it.remove(); return new Ok("已取消关注", "0"); }
            }
            st.add("follows", map("userId", r.uid(), "coverFollowId", target, "type", l != null ? "teacher" : "mechanism"));
            return new Ok("关注成功", "1");
        });

        // ---- orders (buyer) ----
        srv.on("api/orders/judgeTime", true, r -> {
            Map<String, Object> c = st.byId("courses", r.p("courseId"));
            need(c != null, "课程不存在");
            checkSlots(c, r.p("courseTime"));
            return "时间可选";
        });
        srv.on("api/orders/placeOrder", true, this::placeOrder);
        srv.on("sys/ordersWeb/cancelCourse", true, r -> {
            Map<String, Object> o = st.byId("orders", r.p("id"));
            need(o != null && s(o, "userId").equals(r.uid()), "订单不存在");
            need(st.cancellable(o), "该订单不能取消");
            int was = i(o, "state");
            o.put("state", 0);
            if (was == 2) for (String u : new String[]{s(o, "teacherUserId"), s(o, "organUserId")})
                if (!u.isEmpty()) st.notice(u, "orders", "订单" + s(o, "orderNo") + "已被买家取消", s(o, "id"));
            return "取消成功";
        });
        srv.on("api/purchased/queryPurchasedCourse", true, r -> {
            if (!r.p("id").isEmpty()) {
                Map<String, Object> o = st.byId("orders", r.p("id"));
                need(o != null && s(o, "userId").equals(r.uid()), "订单不存在");
                return st.orderBean(o);
            }
            String key = r.p("inputBox"), mode = r.p("courseMode");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : newestFirst(st.c("orders"))) {
                if (!s(o, "userId").equals(r.uid()) || s(o, "userDel").equals("1") || !mode.isEmpty() && !mode.equals(s(o, "courseMode"))) continue;
                Map<String, Object> b = st.orderBean(o);
                if (key.isEmpty() || s(b, "courseName").contains(key) || s(b, "orderNo").contains(key)) l.add(b);
            }
            return page(l, r);
        });
        srv.on("api/purchased/queryEvaluate", true, r -> {
            Map<String, Object> o = st.byId("orders", r.p("id"));
            need(o != null && s(o, "userId").equals(r.uid()), "订单不存在");
            return map("lecturerDetailsApiVo", st.teacherBean(st.lecturerOf(s(o, "teacherUserId")), r.uid()),
                    "organDetailsApiVo", st.organBean(st.organOf(s(o, "organUserId")), r.uid()));
        });
        srv.on("api/purchased/saveEvaluate", true, r -> {
            Map<String, Object> o = st.byId("orders", r.p("id"));
            need(o != null && s(o, "userId").equals(r.uid()), "订单不存在");
            need(i(o, "state") == 4, "该订单不能评价");
            need(!r.p("lecturerJson").isEmpty(), "请输入对讲师的评价内容");
            evaluate(o, r.p("lecturerJson"), s(o, "teacherUserId"));
            if (!r.p("organJson").isEmpty() && !s(o, "organUserId").isEmpty()) evaluate(o, r.p("organJson"), s(o, "organUserId"));
            o.put("state", 5);
            return "评价成功";
        });
        srv.on("api/purchased/deleteOrders", true, r -> {
            Map<String, Object> o = st.byId("orders", r.p("id"));
            need(o != null && s(o, "userId").equals(r.uid()), "订单不存在");
            need(i(o, "state") == 0 || i(o, "state") >= 4, "该订单不能删除");
            o.put("userDel", "1");
            return "删除成功";
        });

        // ---- teaching ----
        srv.on("api/impartApi/queryOnSaleImpart", true, r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(st.c("courses"))) if (mine(c, r) && !s(c, "delFlag").equals("1")) l.add(st.courseBean(c, r.uid()));
            return page(l, r);
        });
        srv.on("api/impartApi/querySellImpart", true, r -> {
            if (!r.p("id").isEmpty()) return st.orderBean(soldOrder(r, r.p("id")));
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : newestFirst(st.c("orders")))
                if (i(o, "state") >= 2 && "upper".equals(s(o, "courseMode")) && mine(st.byId("courses", s(o, "courseId")), r)) l.add(st.orderBean(o));
            return page(l, r);
        });
        srv.on("api/impartApi/queryCoursenItialize", true, r -> {
            Map<String, Object> c = st.byId("courses", r.p("id"));
            need(c != null && mine(c, r) && !s(c, "delFlag").equals("1"), "课程不存在");
            return st.courseBean(c, r.uid());
        });
        srv.on("api/impartApi/updateCourse", true, r -> {
            Map<String, Object> c = st.byId("courses", r.p("id"));
            need(c != null && publisher(c, r), "课程不存在");
            if (r.p("delFlag").equals("1")) c.put("delFlag", "1");
            if (!r.p("state").isEmpty()) c.put("state", Integer.parseInt(r.p("state")));
            return "修改成功";
        });
        srv.on("api/impartApi/isClassBegins", true, r -> {
            Map<String, Object> o = soldOrder(r, r.p("id"));
            need(i(o, "state") >= 2, "订单未支付");
            need(i(o, "state") <= 3 && st.remaining(o) > 0, "课程已结束");
            return st.orderBean(o);
        });
        srv.on("api/impartApi/classBegins", true, r -> {
            Map<String, Object> o = soldOrder(r, r.p("id"));
            need((i(o, "state") == 2 || i(o, "state") == 3) && st.remaining(o) > 0, "该订单不能开课");
            if (i(o, "state") == 2) st.notice(s(o, "userId"), "course", "您购买的课程《" + s(st.byId("courses", s(o, "courseId")), "courseName") + "》已开课", s(o, "id"));
            o.put("state", 3);
            return st.orderBean(o);
        });
        srv.on("api/impartApi/classBeginsEndHangUp", true, r -> {
            Map<String, Object> o = soldOrder(r, r.p("orderId"));
            need(i(o, "state") == 3, "课程未开始");
            long used = Math.max(0, (long) Double.parseDouble(r.p("useTime").isEmpty() ? "0" : r.p("useTime")));
            o.put("useTime", (long) d(o, "useTime") + used);
            if (st.remaining(o) <= 0) {
                o.put("state", 4);
                st.settle(o);
                st.notice(s(o, "userId"), "course", "课程《" + s(st.byId("courses", s(o, "courseId")), "courseName") + "》已结束，请评价", s(o, "id"));
            }
            return "操作成功";
        });
        srv.on("api/organCourse/saveCourse", true, this::saveCourse);

        // ---- organisation ----
        srv.on("api/organCourse/queryOrganCourse", true, r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : newestFirst(st.c("courses")))
                if (s(c, "organUserId").equals(r.uid()) && !s(c, "delFlag").equals("1") && (r.p("courseMode").isEmpty() || r.p("courseMode").equals(s(c, "courseMode")))
                        && (r.p("type").isEmpty() || r.p("type").equals(s(c, "type")))) l.add(st.courseBean(c, r.uid()));
            return page(l, r);
        });
        srv.on("api/organCourse/queryLowerCourse", true, r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : newestFirst(st.c("orders")))
                if (i(o, "state") >= 2 && "lower".equals(s(o, "courseMode")) && s(o, "organUserId").equals(r.uid())) l.add(st.orderBean(o));
            return page(l, r);
        });
        srv.on("api/mechanism/lecturerSupervise", true, r -> {
            myOrgan(r);
            boolean already = !"notOrgan".equals(r.p("type"));
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> t : st.c("lecturers")) {
                if (!s(t, "state").equals("1") || (already ? !s(t, "organUserId").equals(r.uid()) : !s(t, "organUserId").isEmpty())) continue;
                Map<String, Object> b = st.teacherBean(t, r.uid());
                if (r.p("name").isEmpty() || s(b, "nickname").contains(r.p("name")) || s(b, "name").contains(r.p("name"))) l.add(b);
            }
            return page(l, r);
        });
        srv.on("api/mechanism/updateLecturer", true, r -> {
            Map<String, Object> org = myOrgan(r), l = st.lecturerOf(r.p("target"));
            need(l != null && s(l, "state").equals("1"), "讲师不存在");
            if ("invitation".equals(r.p("content"))) {
                need(s(l, "organUserId").isEmpty(), "该讲师已入驻机构");
                for (Map<String, Object> m : st.c("messages"))
                    need(!(s(m, "sysType").equals("invitation") && s(m, "objId").equals(r.uid()) && s(m, "toUserId").equals(r.p("target")) && !s(m, "handled").equals("1")), "已邀请，请等待讲师处理");
                st.notice(r.p("target"), "invitation", "机构「" + s(org, "mechanismName") + "」邀请您入驻", r.uid());
            } else {
                need(s(l, "organUserId").equals(r.uid()), "该讲师不属于本机构");
                st.notice(r.p("target"), "deleteInvite", "机构「" + s(org, "mechanismName") + "」申请与您解除入驻关系", r.uid());
            }
            return "提交成功";
        });

        // ---- messages ----
        srv.on("api/message/findMessageList", true, r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> m : st.messagesOf(r.uid(), r.p("objType"))) l.add(st.messageBean(m, r.uid()));
            Map<String, Object> shown = page(l, r);
            // The app has no read call for platform messages: those it lists count as read.
            if ("all".equals(r.p("objType"))) for (Object b : (List<?>) shown.get("list")) set(st.byId("messages", s((Map<String, Object>) b, "id")), "readBy").add(r.uid());
            return shown;
        });
        srv.on("api/message/findMessageTypeNum", true, r -> {
            List<Object> out = new ArrayList<>();
            for (String[] t : new String[][]{{"sys", "all"}, {"notice", "one"}}) {
                int n = 0;
                for (Map<String, Object> m : st.messagesOf(r.uid(), t[1])) if (!isRead(m, r.uid())) n++;
                out.add(map("type", t[0], "num", n));
            }
            return out;
        });
        srv.on("api/message/readMessageById", true, r -> { set(myMessage(r), "readBy").add(r.uid()); return "操作成功"; });
        srv.on("api/message/deleteMessage", true, r -> { set(myMessage(r), "deletedBy").add(r.uid()); return "删除成功"; });
        srv.on("api/message/receiveInvitation", true, r -> {
            Map<String, Object> m = myMessage(r), l = st.lecturerOf(r.uid()), org = st.organOf(s(m, "objId"));
            need("invitation".equals(s(m, "sysType")) && !s(m, "handled").equals("1") && org != null, "邀请不存在");
            need(l != null && s(l, "state").equals("1"), "请先完成讲师认证");
            need(s(l, "organUserId").isEmpty(), "您已入驻机构");
            l.put("organUserId", s(org, "userId"));
            r.user.put("type", "organTeacher");
            m.put("handled", "1");
            set(m, "deletedBy").add(r.uid());
            st.notice(s(org, "userId"), "invitation", "讲师" + s(l, "name") + "已接受入驻邀请", r.uid());
            return "已接受";
        });
        srv.on("api/message/receiveDelete", true, r -> {
            Map<String, Object> m = myMessage(r), l = st.lecturerOf(r.uid());
            need("deleteInvite".equals(s(m, "sysType")) && !s(m, "handled").equals("1"), "消息不存在");
            if (l != null && s(l, "organUserId").equals(s(m, "objId"))) {
                for (String k : new String[]{"organUserId", "commission", "startTime", "endTime"}) l.remove(k);
                r.user.put("type", "teacher");
                st.notice(s(m, "objId"), "deleteInvite", "讲师" + s(l, "name") + "已同意解除入驻关系", r.uid());
            }
            m.put("handled", "1");
            set(m, "deletedBy").add(r.uid());
            return "操作成功";
        });

        // ---- wallet ----
        srv.on("api/cashAudit/myBalance", true, r -> String.format("%.2f", d(r.user, "balance")));
        srv.on("api/cashAudit/myIncomeList", true, r -> page(filter(newestFirst(st.c("incomes")),
                m -> s(m, "teacherUserId").equals(r.uid()) || s(m, "organUserId").equals(r.uid())), r));
        srv.on("api/cashAudit/find", true, r -> page(filter(newestFirst(st.c("withdrawals")),
                m -> s(m, "userId").equals(r.uid()) && (r.p("state").isEmpty() || s(m, "state").equals(r.p("state")))), r));
        srv.on("api/cashAudit/save", true, r -> {
            need(r.p("cashType").equals("bankCard") || r.p("cashType").equals("alipay"), "请选择提现方式");
            need(!r.p("cashType").equals("bankCard") || !r.p("openingBank").isEmpty(), "请输入开户行");
            need(!r.p("cashAccount").isEmpty(), "请输入提现账号");
            need(!r.p("payee").isEmpty(), "请输入收款人");
            double money = r.p("cashMoney").isEmpty() ? 0 : Double.parseDouble(r.p("cashMoney"));
            need(money >= 1, "提现金额不能低于1元");
            need(money <= d(r.user, "balance") + 1e-9, "余额不足");
            st.addBalance(r.uid(), -money);
            Map<String, Object> w = map("userId", r.uid(), "userType", r.type(), "cashType", r.p("cashType"), "cashMoney", round2(money), "state", 0);
            copy(w, r, "openingBank,payee,cashAccount");
            st.add("withdrawals", w);
            st.notice(r.uid(), "withdrawal", String.format("您的提现申请（¥%.2f）已提交，等待审核", money), s(w, "id"));
            return "提交成功";
        });
    }

    // ---- handlers ----

    private Object login(Req r) {
        String port = r.p("loginPort").isEmpty() ? "user" : r.p("loginPort");
        Map<String, Object> u;
        if (port.equals("user")) {
            String ph = r.p("account");
            need(phone(ph), "请输入正确的手机号");
            need(!r.p("msgCode").isEmpty() && r.p("msgCode").equals(st.smsCodes.get(ph)), "验证码错误");
            st.smsCodes.remove(ph);
            u = st.find("users", "phone", ph);
            if (u == null) u = st.add("users", map("phone", ph, "nickname", "用户" + ph.substring(7), "type", "user", "balance", 0.0));
            for (String k : new String[]{"qq", "wechat", "alipay"}) {
                if (r.p(k).isEmpty()) continue;
                for (Map<String, Object> o : st.c("users")) if (r.p(k).equals(s(o, k))) o.remove(k);
                u.put(k, r.p(k));
            }
        } else {
            need(Arrays.asList("qq", "wechat", "alipay").contains(port) && !r.p(port).isEmpty(), "登录方式错误");
            u = st.find("users", port, r.p(port));
            if (u == null) throw new Fail(406, "请绑定手机号", null);
        }
        if (s(u, "imAccid").isEmpty()) { u.put("imAccid", "im" + s(u, "id")); u.put("imToken", md5("im" + s(u, "id") + random.nextLong()).substring(0, 16)); }
        st.tokens.values().removeIf(s(u, "id")::equals);   // one session per user
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, s(u, "id"));
        u.put("token", token);
        return new Ok("登录成功", st.userBean(u));
    }

    private Object submitAuth(Req r) {
        String me = r.uid();
        if ("mechanism".equals(r.p("type"))) {
            Map<String, Object> l = st.lecturerOf(me), o = st.organOf(me);
            need(l == null || s(l, "state").equals("2"), "您已认证为讲师，不能继续认证机构");
            String all = "mechanismName,mechanismAddress,name,synopsis,video,coverMap,areaName,areaId,mechanismLogo,businessLicense,identityPortrait,identityEmblem";
            if (o == null || i(o, "state") == 2) {
                for (String f : "mechanismName,mechanismLogo,businessLicense,areaName,mechanismAddress,name,identityPortrait,identityEmblem,img".split(","))
                    need(!r.p(f).isEmpty() || o != null && !s(o, f.equals("img") ? "mechanismImgs" : f).isEmpty(), "请完善机构认证信息");
                if (o == null) o = st.add("organs", map("userId", me));
                copy(o, r, all);
                if (!r.p("img").isEmpty()) o.put("mechanismImgs", r.p("img"));
                o.put("state", 0);
                o.remove("reason");
            } else copy(o, r, "synopsis,video,coverMap");
            return "提交成功";
        }
        Map<String, Object> l = st.lecturerOf(me);
        if ("0".equals(r.p("isFirst"))) {   // a further qualification
            need(l != null, "请先完成讲师认证");
            need(!r.p("qualificationsName").isEmpty(), "请输入资质名称");
            Map<String, Object> q = st.byId("qualifications", r.p("id"));
            if (q != null) {
                need(s(q, "userId").equals(me), "资质不存在");
                need(s(q, "state").equals("2"), "审核中或已通过的资质不能修改");
                q.remove("reason");
            } else q = st.add("qualifications", map("userId", me));
            copy(q, r, "qualificationsName,represent,qualificationsCertificate,teachingType");
            q.put("state", "0");
            return "提交成功";
        }
        Map<String, Object> o = st.organOf(me);
        need(o == null || i(o, "state") == 2, "您已申请机构认证，不能继续认证讲师");
        String all = "name,phone,teachingType,synopsis,img,video,coverMap,identityPortrait,identityEmblem,areaName,areaId";
        if (l == null || s(l, "state").equals("2")) {
            for (String f : "name,phone,teachingType,identityPortrait,identityEmblem,areaName,img".split(","))
                need(!r.p(f).isEmpty() || l != null && !s(l, f).isEmpty(), "请完善讲师认证信息");
            need(r.p("phone").isEmpty() || phone(r.p("phone")), "请输入正确的手机号");
            if (l == null) l = st.add("lecturers", map("userId", me));
            copy(l, r, all);
            l.put("state", "0");
            l.remove("reason");
        } else copy(l, r, "synopsis,video,coverMap");
        return "提交成功";
    }

    private Object placeOrder(Req r) {
        Map<String, Object> c = st.byId("courses", r.p("courseId"));
        need(c != null && !s(c, "delFlag").equals("1") && i(c, "state") == 1, "课程不存在或已下架");
        need(!mine(c, r) && !s(c, "organUserId").equals(r.uid()), "不能购买自己的课程");
        need(r.p("payWay").equals("alipay") || r.p("payWay").equals("wechat"), "请选择支付方式");
        int n;
        String slots = "";
        if ("lower".equals(s(c, "courseMode"))) {
            n = r.p("courseNum").isEmpty() ? 0 : Integer.parseInt(r.p("courseNum"));
            need(n >= 1, "请选择购买数量");
            need(n == 1 || !"experienceCourse".equals(s(c, "courseTag")), "体验课只可以购买一节");
        } else {
            n = checkSlots(c, r.p("courseTime")).size();
            slots = r.p("courseTime");
        }
        Map<String, Object> o = st.add("orders", map("courseId", s(c, "id"), "userId", r.uid(), "teacherUserId", s(c, "organTeacher"),
                "organUserId", s(c, "organUserId").isEmpty() ? s(st.lecturerOf(s(c, "organTeacher")), "organUserId") : s(c, "organUserId"),
                "courseMode", s(c, "courseMode"), "courseTag", c.get("courseTag"), "courseNumber", n, "courseTime", slots,
                "payWay", r.p("payWay"), "payMoney", round2(d(c, "price") * n), "state", 1, "useTime", 0));
        String no = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s(o, "id");
        o.put("orderNo", no);
        String amount = String.format("%.2f", d(o, "payMoney"));
        Object pay;
        if (r.p("payWay").equals("alipay")) {
            // This order string has no sign_type or sign field and its values are not URL-encoded,
            // whereas the order info that Alipay's app payment takes is encoded and signed by the
            // merchant's server.
            pay = "app_id=" + st.param("alipayAppId", "") + "&biz_content={\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"" + s(c, "courseName") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}&charset=utf-8&method=alipay.trade.app.pay&timestamp="
                    + now() + "&version=1.0";
        } else {
            // The prepay id is built from the order number here, whereas in WeChat Pay it comes
            // back from the unified-order call to WeChat's servers, and WeChat's app payment also
            // expects a package field of Sign=WXPay.
            Map<String, Object> p = map("appid", st.param("wechatAppId", ""), "partnerid", st.param("wechatMchId", ""), "prepayid", "wx" + no,
                    "noncestr", md5(no + random.nextLong()).substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is an MD5 of the map's toString, whereas WeChat Pay signs the parameters
            // sorted by key as key=value pairs joined by &, with the merchant API key appended,
            // then hashed and uppercased.
            p.put("sign", md5(p.toString()).toUpperCase());
            pay = p;
        }
        return map("orderId", s(o, "id"), "payParams", pay);
    }

    private Object saveCourse(Req r) {
        String type = r.type();
        need(type.equals("teacher") || type.equals("mechanism"), type.equals("organTeacher") ? "请联系所属机构发布课程" : "请先完成讲师或机构认证");
        Map<String, Object> c = r.p("id").isEmpty() ? null : st.byId("courses", r.p("id"));
        need(r.p("id").isEmpty() || c != null && publisher(c, r), "课程不存在");
        String mode = type.equals("mechanism") && r.p("courseMode").equals("lower") ? "lower" : "upper";
        need(!r.p("courseName").isEmpty(), "请输入课程名称");
        need(!r.p("type").isEmpty() || c != null, "请选择授课类型");
        int minutes = r.p("courseDuration").isEmpty() ? 0 : (int) Double.parseDouble(r.p("courseDuration"));
        int min = Integer.parseInt(st.param("minCourseTime", "0")), max = Integer.parseInt(st.param("maxCourseTime", "100000"));
        need(minutes > 0, "请输入课程时长");
        need(minutes >= min, "最短课程时长为" + min + "分钟");
        need(minutes <= max, "最长课程时长为" + max + "分钟");
        double price = r.p("price").isEmpty() ? -1 : Double.parseDouble(r.p("price"));
        need(price >= 0, "请输入课程价格");
        need(price + 1e-9 >= minPrice(String.valueOf(minutes)), "课程价格不能低于" + minPrice(String.valueOf(minutes)) + " 元");
        need(!r.p("imgs").isEmpty() || c != null && !s(c, "imgs").isEmpty(), "请上传课程图片");
        List<Map<String, Object>> week = parseWeek(r.p("courseTime"));
        String teacher;
        if (type.equals("mechanism")) {
            myOrgan(r);
            teacher = r.p("organTeacher");
            Map<String, Object> l = st.lecturerOf(teacher);
            need(mode.equals("lower") || l != null && s(l, "organUserId").equals(r.uid()), "请选择讲师");
        } else {
            Map<String, Object> l = st.lecturerOf(r.uid());
            need(l != null && s(l, "state").equals("1"), "请先完成讲师认证");
            teacher = r.uid();
        }
        if (mode.equals("lower")) {
            need(!r.p("courseTag").isEmpty(), "请选择课程标签");
            need(!r.p("city").isEmpty() || c != null && !s(c, "city").isEmpty(), "请选择上课地址");
            need(!r.p("detailedAddress").isEmpty(), "请输入具体地址");
        } else need(!week.isEmpty(), "请选择上课时间");
        if (c == null) c = st.add("courses", map("state", 1, "correctSales", 0));
        copy(c, r, "courseName,imgs,synopsis,type,typeName,courseTag,province,city,area,detailedAddress,latitude,longitude");
        c.put("courseMode", mode);
        c.put("courseDuration", minutes);
        c.put("price", round2(price));
        c.put("organTeacher", teacher);
        if (type.equals("mechanism")) c.put("organUserId", r.uid());
        if (mode.equals("upper")) {
            for (Map<String, Object> w : week) w.put("courseId", s(c, "id"));
            c.put("courseWeekList", week);
        }
        return "提交成功";
    }

    // ---- helpers ----

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? num(x[k]) : 0, q = k < y.length ? num(y[k]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; } }

    double minPrice(String minutes) {
        double m = minutes.isEmpty() ? 0 : Double.parseDouble(minutes);
        return round2(m * Double.parseDouble(st.param("minPricePerMinute", "0")));
    }

    /** Is the course taught or published by the caller? */
    static boolean mine(Map<String, Object> c, Req r) {
        return c != null && (s(c, "organTeacher").equals(r.uid()) || s(c, "organUserId").equals(r.uid()));
    }

    /** May the caller change the course (its organisation, or the teacher who published it alone)? */
    static boolean publisher(Map<String, Object> c, Req r) {
        return s(c, "organUserId").isEmpty() ? s(c, "organTeacher").equals(r.uid()) : s(c, "organUserId").equals(r.uid());
    }

    private Map<String, Object> myOrgan(Req r) {
        Map<String, Object> o = st.organOf(r.uid());
        need(o != null && i(o, "state") == 1, "请先认证为机构");
        return o;
    }

    private Map<String, Object> soldOrder(Req r, String id) {
        Map<String, Object> o = st.byId("orders", id);
        need(o != null && mine(st.byId("courses", s(o, "courseId")), r), "订单不存在");
        return o;
    }

    private Map<String, Object> myMessage(Req r) {
        Map<String, Object> m = st.byId("messages", r.p("id"));
        need(m != null && (s(m, "type").equals("sys") || s(m, "toUserId").equals(r.uid())), "消息不存在");
        return m;
    }

    private List<Map<String, Object>> comments(String objId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> cm : newestFirst(st.c("comments"))) {
            if (!s(cm, "objId").equals(objId)) continue;
            Map<String, Object> b = pick(cm, "score,createTime,content,imgs");
            b.putAll(pick(st.user(s(cm, "userId")), "headImg,nickname"));
            l.add(b);
        }
        return l;
    }

    private void evaluate(Map<String, Object> order, String json, String objId) {
        Map<?, ?> p = GSON.fromJson(json, Map.class);
        String content = p.get("content") == null ? "" : p.get("content").toString().trim();
        need(!content.isEmpty(), "请输入评价内容");
        double score = p.get("score") == null ? 10 : Math.max(0, Math.min(10, Double.parseDouble(p.get("score").toString())));
        st.add("comments", map("objId", objId, "userId", s(order, "userId"), "orderId", s(order, "id"), "content", content,
                "imgs", p.get("imgs"), "score", score));
        st.notice(objId, "orders", "您收到了一条新的评价", s(order, "id"));
    }

    private List<Map<String, Object>> teachers(Map<String, String> q, String viewer) {
        String area = q.getOrDefault("areaName", ""), name = q.getOrDefault("name", "").trim(), org = q.getOrDefault("subordinateId", "");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : st.c("lecturers")) {
            if (!s(t, "state").equals("1") || !noArea(area) && !area.equals(s(t, "areaName"))) continue;
            if ("1".equals(q.get("isRecommend")) && !s(t, "isRecommend").equals("1") || !org.isEmpty() && !org.equals(s(t, "organUserId"))) continue;
            Map<String, Object> b = st.teacherBean(t, viewer);
            if (name.isEmpty() || s(b, "nickname").contains(name) || s(b, "name").contains(name) || s(b, "teachingType").contains(name)) l.add(b);
        }
        return l;
    }

    private List<Map<String, Object>> organs(Map<String, String> q, String viewer) {
        String area = q.getOrDefault("areaName", ""), name = q.getOrDefault("name", "").trim();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : st.c("organs"))
            if (i(o, "state") == 1 && (noArea(area) || area.equals(s(o, "areaName"))) && (!"1".equals(q.get("isRecommend")) || s(o, "isRecommend").equals("1"))
                    && (name.isEmpty() || s(o, "mechanismName").contains(name))) l.add(st.organBean(o, viewer));
        return l;
    }

    /** On-sale courses matching the app's list filters. */
    private List<Map<String, Object>> courses(Map<String, String> q, String viewer, int limit) {
        String area = q.getOrDefault("areaName", ""), name = q.getOrDefault("courseName", "").trim();
        int len = num(q.getOrDefault("courseLength", ""));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : newestFirst(st.c("courses"))) {
            if (l.size() >= limit) break;
            if (i(c, "state") != 1 || s(c, "delFlag").equals("1")) continue;
            if ("lower".equals(s(c, "courseMode")) && !noArea(area) && !area.equals(s(c, "city"))) continue;
            if (!name.isEmpty() && !s(c, "courseName").contains(name) && !s(c, "typeName").contains(name)) continue;
            int m = i(c, "courseDuration");
            if (len == 1 && m >= 30 || len == 2 && (m < 30 || m >= 60) || len == 3 && (m < 60 || m >= 90) || len == 4 && m < 90) continue;
            if (!eq(q, "courseMode", c) || !eq(q, "type", c) || !eq(q, "organUserId", c) || !eq(q, "organTeacher", c)) continue;
            if ("teacher".equals(q.get("upType")) && !s(c, "organUserId").isEmpty() || "organ".equals(q.get("upType")) && s(c, "organUserId").isEmpty()) continue;
            if ("1".equals(q.get("isRecommend")) && !s(c, "isRecommend").equals("1")) continue;
            if (q.get("weekType") != null && !q.get("weekType").isEmpty() && slots(c, q.get("weekType")).isEmpty()) continue;
            l.add(st.courseBean(c, viewer));
        }
        return l;
    }

    static boolean eq(Map<String, String> q, String k, Map<String, Object> c) {
        String v = q.get(k);
        return v == null || v.trim().isEmpty() || v.trim().equals(s(c, k));
    }

    static String weekOf(String date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time(date, "yyyy-MM-dd"));
        return WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> slots(Map<String, Object> c, String week) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object wl = c.get("courseWeekList");
        if (wl instanceof List) for (Object w : (List<Object>) wl) {
            Map<String, Object> wm = (Map<String, Object>) w;
            if (s(wm, "weekType").equalsIgnoreCase(week) && wm.get("courseClassDateList") instanceof List)
                out.addAll((List<Map<String, Object>>) wm.get("courseClassDateList"));
        }
        out.sort(Comparator.comparing(t -> s(t, "startTime")));
        return out;
    }

    /** Parses the app's CuorseTimeBean JSON ({"courseTime":[{"Monday":[{startTime,endTime}],...}]}) into week rows. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> parseWeek(String json) {
        Map<String, List<Map<String, Object>>> days = new LinkedHashMap<>();
        for (int k = 1; k <= 7; k++) days.put(WEEK[k % 7], new ArrayList<>());
        Object o = json.isEmpty() ? null : GSON.fromJson(json, Object.class);
        Object items = o instanceof Map ? ((Map<String, Object>) o).get("courseTime") : o;
        if (items instanceof List) for (Object it : (List<Object>) items) {
            if (!(it instanceof Map)) continue;
            Map<String, Object> m = (Map<String, Object>) it;
            for (String day : days.keySet()) for (Map.Entry<String, Object> e : m.entrySet()) {
                boolean named = e.getKey().equalsIgnoreCase(day) || e.getKey().equals("courseClassDateList") && day.equalsIgnoreCase(s(m, "weekType"));
                if (named && e.getValue() instanceof List) for (Object t : (List<Object>) e.getValue()) {
                    Map<String, Object> tm = (Map<String, Object>) t;
                    String a = s(tm, "startTime"), b = s(tm, "endTime");
                    if (a.isEmpty()) continue;
                    need(a.matches("\\d{2}:\\d{2}") && b.matches("\\d{2}:\\d{2}") && a.compareTo(b) < 0, "课程时长至少为1分钟");
                    for (Map<String, Object> x : days.get(day))
                        need(a.compareTo(s(x, "endTime")) >= 0 || b.compareTo(s(x, "startTime")) <= 0, "时间段已重复");
                    days.get(day).add(map("startTime", a, "endTime", b));
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        days.forEach((day, l) -> { if (!l.isEmpty()) out.add(map("id", st.nextId(), "weekType", day, "courseClassDateList", l)); });
        return out;
    }

    private boolean booked(String courseId, String slot) {
        for (Map<String, Object> o : st.c("orders"))
            if (s(o, "courseId").equals(courseId) && i(o, "state") != 0 && Arrays.asList(s(o, "courseTime").split(",")).contains(slot)) return true;
        return false;
    }

    /** Checks "yyyy-MM-dd HH:mm-HH:mm,..." against the course's weekly slots, the clock and other bookings. */
    private List<String> checkSlots(Map<String, Object> c, String courseTime) {
        need(!courseTime.trim().isEmpty(), "请选择上课时间");
        List<String> out = new ArrayList<>();
        for (String slot : courseTime.split(",")) {
            slot = slot.trim();
            need(slot.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}-\\d{2}:\\d{2}"), "未获取到时间");
            String date = slot.substring(0, 10), a = slot.substring(11, 16), b = slot.substring(17);
            boolean offered = false;
            for (Map<String, Object> t : slots(c, weekOf(date))) offered |= s(t, "startTime").equals(a) && s(t, "endTime").equals(b);
            need(offered, "该时间不可预约");
            need(time(date + " " + a, "yyyy-MM-dd HH:mm") > System.currentTimeMillis(), "该时间已过期");
            need(!booked(s(c, "id"), slot) && !out.contains(slot), "该时间已被预约！");
            out.add(slot);
        }
        return out;
    }

    // ---- administrator ----

    static void certify(Store st, String kind, String id, boolean pass, String reason) {
        String why = reason == null || reason.isEmpty() ? "资料不符合要求" : reason;
        switch (kind) {
            case "lecturer": {
                Map<String, Object> l = st.byId("lecturers", id);
                need(l != null, "认证不存在");
                l.put("state", pass ? "1" : "2");
                if (pass) l.remove("reason"); else l.put("reason", why);
                Map<String, Object> u = st.user(s(l, "userId"));
                if (pass && u != null && s(u, "type").equals("user")) u.put("type", s(l, "organUserId").isEmpty() ? "teacher" : "organTeacher");
                st.notice(s(l, "userId"), "lecturer", pass ? "您的讲师认证已通过" : "您的讲师认证未通过：" + why, id);
                break;
            }
            case "qualification": {
                Map<String, Object> q = st.byId("qualifications", id);
                need(q != null, "资质不存在");
                q.put("state", pass ? "1" : "2");
                if (pass) q.remove("reason"); else q.put("reason", why);
                st.notice(s(q, "userId"), "lecturer", "您的资质「" + s(q, "qualificationsName") + "」" + (pass ? "已通过审核" : "未通过审核：" + why), id);
                break;
            }
            case "organ": {
                Map<String, Object> o = st.byId("organs", id);
                need(o != null, "认证不存在");
                o.put("state", pass ? 1 : 2);
                if (pass) o.remove("reason"); else o.put("reason", why);
                Map<String, Object> u = st.user(s(o, "userId"));
                if (pass && u != null) u.put("type", "mechanism");
                st.notice(s(o, "userId"), "mechanism", pass ? "您的机构认证已通过" : "您的机构认证未通过：" + why, id);
                break;
            }
            default: throw new Fail("kind must be lecturer, qualification or organ");
        }
    }

    static void withdrawalState(Store st, String id, int state, String reason) {
        Map<String, Object> w = st.byId("withdrawals", id);
        need(w != null, "提现记录不存在");
        need(i(w, "state") == 0 && (state == 1 || state == 2), "状态不能变更");
        w.put("state", state);
        if (state == 2) {
            w.put("examineReason", reason == null || reason.isEmpty() ? "审核未通过" : reason);
            st.addBalance(s(w, "userId"), d(w, "cashMoney"));
        }
        st.notice(s(w, "userId"), "withdrawal", state == 1 ? String.format("您的提现（¥%.2f）已到账", d(w, "cashMoney"))
                : String.format("您的提现（¥%.2f）未通过：%s", d(w, "cashMoney"), s(w, "examineReason")), id);
    }

    /** /admin/certify?kind=&id=&pass=1|0&reason=, /admin/message?content=&userId=, /admin/withdrawal?id=&state=&reason=,
     *  /admin/param?key=&value=, /admin/state (everything held). */
    static Object admin(Store st, String action, Req r) {
        try {
            switch (action) {
                case "certify": certify(st, r.p("kind"), r.p("id"), "1".equals(r.p("pass")) || "true".equals(r.p("pass")), r.p("reason")); break;
                case "message":
                    need(!r.p("content").isEmpty(), "content is empty");
                    return map("code", 200, "msg", "ok", "data", r.p("userId").isEmpty() ? st.platformMessage(r.p("content")) : st.notice(r.p("userId"), "sys", r.p("content"), null));
                case "withdrawal": withdrawalState(st, r.p("id"), Integer.parseInt(r.p("state")), r.p("reason")); break;
                case "param": st.params.put(r.p("key"), r.p("value")); break;
                case "state": return map("code", 200, "msg", "ok", "data", map("params", st.params, "smsCodes", st.smsCodes, "db", st.db));
                default: return map("code", 404, "msg", "unknown admin action");
            }
            return map("code", 200, "msg", "ok");
        } catch (Fail f) {
            return map("code", f.code, "msg", f.getMessage());
        }
    }
}
