/*
 * Part of the groupware server's stand-in (see GroupwareServer): sign-in, device registration,
 * keep-alive, the latest notice and its page, bookmarks, the client list and activity purposes.
 */
package stubserver;

import static stubserver.GroupwareServer.Answer;
import static stubserver.GroupwareServer.Request;
import static stubserver.GroupwareServer.Row;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the sign-in, device, notice, bookmark, client-list and purpose answers from the shared
 * tables. Its result method makes the resCd/resMsg object that the other endpoint classes reuse.
 * Sign-in compares the stored password column with the sent value as it is. On success it returns
 * every department (MEMBER_SEQ 0, CATEGORY 0) and every user (CATEGORY 1) in one list, plus the
 * menus, and opens a session. bookmarkList answers 2007 with empty lists when no session matched.
 * clientList gives each member a permit value for the asking user: 1 for the registrant or an 02
 * share, 2 for any other share, 0 otherwise. It blanks the contact fields unless permit is 1, and
 * files pending shares as requests to the registrant or as submissions by the user.
 */
final class CoreEndpoints {
    static final String OK = "0000";
    static final String SESSION_EXPIRED = "2007";

    private CoreEndpoints() {
    }

    static JSONObject result(String code, String msg) throws Exception {
        JSONObject o = new JSONObject();
        o.put("resCd", code);
        if (msg != null) {
            o.put("resMsg", msg);
        }
        return o;
    }

    static void register(GroupwareServer s) throws Exception {
        s.register("/sys/member/appLogin.do", r -> login(s, r));
        s.register("/sys/member/keepAliveLogin.do", r -> {
            if (s.first("users", "USER_ID", r.field("user_id")) == null) {
                return Answer.json(result("1002", "등록되지 않은 사용자입니다."));
            }
            return s.signIn(r.field("user_id"), Answer.json(result(OK, null)));
        });
        s.register("/sys/device/setDevice.do", r -> {
            s.delete("devices", "MEMBER", r.field("MEMBER"));
            Row d = new Row(r.fields);
            s.table("devices").add(d);
            return Answer.json(result(OK, null));
        });
        s.register("/sys/contents/mobile/noticeInfoAjax.do", r -> {
            JSONObject o = new JSONObject();
            List<Row> notices = new ArrayList<>(s.table("notices"));
            if (!notices.isEmpty()) {
                Row newest = notices.stream().max(GroupwareServer.byNumber("SEQ")).get();
                o.put("title", newest.get("TITLE"));
                o.put("url", "/sys/contents/mobile/noticeDetail.do?seq=" + newest.get("SEQ"));
            }
            return Answer.json(o);
        });
        s.register("/sys/contents/mobile/noticeDetail.do", r -> {
            Row n = s.first("notices", "SEQ", r.field("seq"));
            return n == null ? null : Answer.html("<html><body><h3>" + n.get("TITLE") + "</h3><p>" + n.get("BODY") + "</p></body></html>");
        });
        s.register("/sys/bookmark/mobile/bookmarkList.do", r -> {
            JSONObject o = result(r.sessionUser == null ? SESSION_EXPIRED : OK, null);
            JSONArray members = new JSONArray();
            JSONArray clients = new JSONArray();
            if (r.sessionUser != null) {
                List<Row> mine = s.select("bookmarks", "USER_ID", r.field("user_id"));
                mine.sort(GroupwareServer.byNumber("SEQ_DSP"));
                for (Row b : mine) {
                    JSONObject j = new JSONObject();
                    j.put("TYPE", b.get("TYPE"));
                    j.put("SEQ_DSP", b.get("SEQ_DSP"));
                    j.put("BOOKMARK", b.get("BOOKMARK"));
                    if ("1".equals(b.get("TYPE"))) {
                        j.put("MEMBER_ID", b.get("TARGET"));
                        members.put(j);
                    } else {
                        j.put("TARGET_NO", b.get("TARGET"));
                        clients.put(j);
                    }
                }
            }
            o.put("bookmarkMemberList", members);
            o.put("bookmarkClientList", clients);
            return Answer.json(o);
        });
        s.register("/project/client/mobile/clientList.do", r -> clientList(s, r.field("user_id")));
        s.register("/sys/calendar/mobile/purposeList.do", r -> {
            JSONArray a = new JSONArray();
            for (Row p : s.table("purposes")) {
                a.put(p.json());
            }
            return Answer.json(a);
        });
    }

    private static Answer login(GroupwareServer s, Request r) throws Exception {
        Row user = s.first("users", "USER_ID", r.field("user_id"));
        if (user == null || !user.get("PASSWORD_MD5").equals(r.field("user_pwd"))) {
            return Answer.json(result("1001", "아이디 또는 비밀번호가 올바르지 않습니다."));
        }
        JSONObject o = result(OK, null);
        o.put("resUrl", "/sys/device/setDevice.do");
        JSONArray people = new JSONArray();
        for (Row d : s.table("departments")) {
            JSONObject j = department(d);
            j.put("MEMBER_SEQ", "0");
            people.put(j);
        }
        for (Row u : s.table("users")) {
            JSONObject j = department(s.first("departments", "DIVISION", u.get("DIVISION")));
            for (String k : new String[] {"MEMBER_SEQ", "USER_ID", "USER_NM", "EMAIL", "PHONE", "TELEPHONE",
                    "KEYWORD", "JOB_GRADE", "JOB_POSITION", "FILE_URL"}) {
                j.put(k, u.get(k));
            }
            j.put("CATEGORY", "1");
            people.put(j);
        }
        o.put("addUserList", people);
        JSONArray menus = new JSONArray();
        for (Row m : s.table("menus")) {
            JSONObject j = m.json();
            j.put("MENU_PATH", "");
            menus.put(j);
        }
        o.put("menuList", menus);
        return s.signIn(user.get("USER_ID"), Answer.json(o));
    }

    private static JSONObject department(Row d) throws Exception {
        JSONObject j = new JSONObject();
        j.put("DIVISION", d.get("DIVISION"));
        j.put("NAME", d.get("NAME"));
        j.put("LVL", d.get("LVL"));
        j.put("PARENT_DIVISION", d.get("PARENT_DIVISION"));
        j.put("DATE_C", "20200101");
        j.put("DATE_E", "99991231");
        j.put("CATEGORY", "0");
        return j;
    }

    /** The asking user's share row for a client member, or null. */
    static Row share(GroupwareServer s, String member, String userId) {
        for (Row sh : s.select("shares", "client_member", member)) {
            if (userId.equals(sh.get("user_id"))) {
                return sh;
            }
        }
        return null;
    }

    static Answer clientList(GroupwareServer s, String userId) throws Exception {
        JSONObject o = new JSONObject();
        JSONArray companies = new JSONArray();
        for (Row c : s.table("clients")) {
            companies.put(c.json());
        }
        JSONArray members = new JSONArray();
        JSONArray requests = new JSONArray();
        JSONArray submits = new JSONArray();
        for (Row m : new ArrayList<>(s.table("clientMembers"))) {
            Row company = s.first("clients", "client", m.get("client"));
            Row sh = share(s, m.get("client_member"), userId);
            String permit = userId.equals(m.get("client_member_id")) || (sh != null && "02".equals(sh.get("state"))) ? "1"
                    : sh != null ? "2" : "0";
            JSONObject j = m.json();
            j.put("client_type", company.get("client_type"));
            j.put("company_name", company.get("company_name"));
            j.put("file_url", company.get("file_url"));
            j.put("permit", permit);
            j.put("share_seq", sh == null ? "" : sh.get("share_seq"));
            if (!"1".equals(permit)) {
                j.put("email", "");
                j.put("phone1", "");
                j.put("phone2", "");
            }
            members.put(j);
            for (Row pending : s.select("shares", "client_member", m.get("client_member"))) {
                if (!"01".equals(pending.get("state"))) {
                    continue;
                }
                if (userId.equals(m.get("client_member_id"))) {
                    requests.put(shareRow(s, pending, m, company, pending.get("user_id")));
                } else if (userId.equals(pending.get("user_id"))) {
                    submits.put(shareRow(s, pending, m, company, m.get("client_member_id")));
                }
            }
        }
        o.put("clientList", companies);
        o.put("clientMemberList", members);
        o.put("shareRequestList", requests);
        o.put("shareSubmitList", submits);
        return Answer.json(o);
    }

    private static JSONObject shareRow(GroupwareServer s, Row share, Row member, Row company, String otherUser) throws Exception {
        Row other = s.first("users", "USER_ID", otherUser);
        JSONObject j = new JSONObject();
        j.put("share_seq", share.get("share_seq"));
        j.put("share_member_nm", other.get("USER_NM"));
        j.put("job_grade_nm", other.get("JOB_GRADE"));
        j.put("user_file_url", other.get("FILE_URL"));
        j.put("client_member_name", member.get("client_member_name"));
        j.put("position", member.get("position"));
        j.put("client_file_url", company.get("file_url"));
        return j;
    }
}
