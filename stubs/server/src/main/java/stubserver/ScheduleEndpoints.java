/*
 * Part of the groupware server's stand-in (see GroupwareServer): the schedule part's endpoints.
 * A schedule row holds the entry's columns as the app reads them; JOIN_MEMBER is a comma list of
 * user ids with the owner (MASTER_MEMBER) in it. Seed rows may give START_DAY / END_DAY relative
 * to today, as "<months>m<day>" ("+0m" today, "+1m10" the 10th of next month), so the calendar,
 * which opens on today's month, always has entries; they become yyyyMMdd when first read.
 */
package stubserver;

import static stubserver.GroupwareServer.Answer;
import static stubserver.GroupwareServer.Part;
import static stubserver.GroupwareServer.Request;
import static stubserver.GroupwareServer.Row;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class ScheduleEndpoints {
    private static final String[] COLUMNS = {"CALENDAR", "TITLE", "START_DAY", "START_TIME", "END_DAY", "END_TIME",
            "MASTER_MEMBER", "MEMO", "LOCATION", "LPURPOSE", "SPURPOSE", "CLIENT", "JOIN_MEMBER", "ATTACH_GRP_NO",
            "FILE_URL", "CALENDAR_DIV"};
    static final String DOWNLOAD = "/sys/attach/admin/fileDownload.do";

    private ScheduleEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
        s.register("/sys/calendar/mobile/calendarList.do", r -> {
            if (r.sessionUser == null) {
                return Answer.json(new JSONArray().put(expired()));
            }
            String user = r.field("user_id").isEmpty() ? r.sessionUser : r.field("user_id");
            return Answer.json(entries(schedules(s), e -> e.get("START_DAY").startsWith(r.field("srcMonth")) && member(e, user)));
        });
        s.register("/sys/calendar/mobile/calendarMultiList.do", r -> {
            JSONObject o = new JSONObject();
            for (String user : r.field("request_member").split(",")) {
                o.put(user, entries(schedules(s), e -> e.get("START_DAY").equals(r.field("START_DAY")) && member(e, user)));
            }
            return Answer.json(o);
        });
        s.register("/sys/calendar/mobile/calendarByClientList.do",
                r -> Answer.json(entries(schedules(s), e -> r.field("CLIENT").equals(e.get("CLIENT")))));
        s.register("/sys/calendar/mobile/calendarInsert.do", r -> change(s, r, null));
        s.register("/sys/calendar/mobile/calendarModify.do", r -> {
            Row e = s.first("schedules", "CALENDAR", r.field("CALENDAR"));
            return e == null ? Answer.json(CoreEndpoints.result("3004", "수정할 수 없는 일정입니다.")) : change(s, r, e);
        });
        s.register("/sys/calendar/mobile/calendarDelete.do", r -> {
            Row e = s.first("schedules", "CALENDAR", r.field("CALENDAR"));
            if (r.sessionUser == null || e == null || !r.sessionUser.equals(e.get("MASTER_MEMBER"))) {
                return Answer.json(r.sessionUser == null ? expired() : CoreEndpoints.result("3001", "삭제할 수 없는 일정입니다."));
            }
            s.delete("schedules", "CALENDAR", e.get("CALENDAR"));
            return Answer.json(CoreEndpoints.result(CoreEndpoints.OK, null));
        });
        s.register("/sys/calendar/mobile/calendarReject.do", r -> {
            Row e = s.first("schedules", "CALENDAR", r.field("CALENDAR"));
            if (r.sessionUser == null || e == null || !member(e, r.field("MEMBER")) || r.field("MEMBER").equals(e.get("MASTER_MEMBER"))) {
                return Answer.json(r.sessionUser == null ? expired() : CoreEndpoints.result("3002", "거절할 수 없는 일정입니다."));
            }
            List<String> joined = new ArrayList<>(Arrays.asList(e.get("JOIN_MEMBER").split(",")));
            joined.remove(r.field("MEMBER"));
            e.put("JOIN_MEMBER", String.join(",", joined));
            return Answer.json(CoreEndpoints.result(CoreEndpoints.OK, null));
        });
        s.register("/sys/calendar/mobile/calendarComplete.do", r -> {
            Row e = s.first("schedules", "CALENDAR", r.field("CALENDAR"));
            if (r.sessionUser == null || e == null || !r.field("MEMBER").equals(e.get("MASTER_MEMBER"))) {
                return Answer.json(r.sessionUser == null ? expired() : CoreEndpoints.result("3003", "완료할 수 없는 일정입니다."));
            }
            e.put("CALENDAR_DIV", "1");
            return Answer.json(CoreEndpoints.result(CoreEndpoints.OK, null));
        });
        // Photos of entries: FILE_URL lists these download paths, each naming a stored upload.
        s.register(DOWNLOAD, r -> {
            byte[] data = s.uploaded(r.field("path"));
            return data == null ? null : new Answer("image/png", data);
        });
    }

    private static JSONObject expired() throws Exception {
        return CoreEndpoints.result(CoreEndpoints.SESSION_EXPIRED, "세션이 만료되었습니다.");
    }

    private static boolean member(Row e, String user) {
        return user.equals(e.get("MASTER_MEMBER")) || Arrays.asList(e.get("JOIN_MEMBER").split(",")).contains(user);
    }

    /** The schedules table, relative seed days turned into dates. */
    static List<Row> schedules(GroupwareServer s) {
        List<Row> rows = new ArrayList<>(s.table("schedules"));
        for (Row e : rows) {
            for (String day : new String[] {"START_DAY", "END_DAY"}) {
                e.put(day, GroupwareServer.day(e.get(day)));
            }
        }
        return rows;
    }

    private static JSONArray entries(List<Row> rows, java.util.function.Predicate<Row> keep) throws Exception {
        rows.removeIf(keep.negate());
        rows.sort(Comparator.comparing((Row e) -> e.get("START_DAY")).thenComparing(e -> e.get("START_TIME")));
        JSONArray a = new JSONArray();
        for (Row e : rows) {
            JSONObject j = new JSONObject();
            for (String c : COLUMNS) {
                j.put(c, e.getOrDefault(c, ""));
            }
            a.put(j);
        }
        return a;
    }

    /** Insert (entry null) or modify: TITLE, LOCATION and MEMO come URL-encoded; photos join the entry's attach group. */
    private static Answer change(GroupwareServer s, Request r, Row entry) throws Exception {
        if (r.sessionUser == null) {
            return Answer.json(expired());
        }
        if (entry != null && !r.sessionUser.equals(entry.get("MASTER_MEMBER"))) {
            return Answer.json(CoreEndpoints.result("3004", "수정할 수 없는 일정입니다."));
        }
        Row e = entry == null ? new Row() : entry;
        for (String c : new String[] {"START_DAY", "START_TIME", "END_DAY", "END_TIME", "LPURPOSE", "SPURPOSE", "CLIENT"}) {
            e.put(c, r.field(c));
        }
        for (String c : new String[] {"TITLE", "LOCATION", "MEMO"}) {
            e.put(c, r.decoded(c));
        }
        e.put("MASTER_MEMBER", entry == null ? r.field("MEMBER") : entry.get("MASTER_MEMBER"));
        e.put("JOIN_MEMBER", r.field("join_member"));
        String group = e.getOrDefault("ATTACH_GRP_NO", "");
        String urls = e.getOrDefault("FILE_URL", "");
        if (!r.files.isEmpty() && group.isEmpty()) {
            int max = 0;
            for (Row o : s.table("schedules")) {
                max = Math.max(max, Integer.parseInt(o.getOrDefault("ATTACH_GRP_NO", "").isEmpty() ? "0" : o.get("ATTACH_GRP_NO")));
            }
            group = String.valueOf(max + 1);
        }
        for (Part p : r.files) {
            urls += (urls.isEmpty() ? "" : ",") + DOWNLOAD + "?path=" + s.store("calendar", p);
        }
        e.put("ATTACH_GRP_NO", group);
        e.put("FILE_URL", urls);
        if (entry == null) {
            e.put("CALENDAR_DIV", "2");
            s.insert("schedules", "CALENDAR", e);
        }
        return Answer.json(CoreEndpoints.result(CoreEndpoints.OK, null));
    }
}
