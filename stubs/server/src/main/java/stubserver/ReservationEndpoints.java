/*
 * Part of the groupware server's stand-in (see GroupwareServer): the reservation part's endpoints.
 * Rooms, their bookings and their lock windows (one a room) live in the tables rooms,
 * reservations and locks. Days are yyyyMMdd and times HHmm; since the screens start at today,
 * a day in the seed rows may be given relative to today ("+1", "-1").
 */
package stubserver;

import static stubserver.CoreEndpoints.OK;
import static stubserver.CoreEndpoints.SESSION_EXPIRED;
import static stubserver.CoreEndpoints.result;
import static stubserver.GroupwareServer.Answer;
import static stubserver.GroupwareServer.Request;
import static stubserver.GroupwareServer.Row;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class ReservationEndpoints {
    private ReservationEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
        s.register("/sys/reserve/mobile/reserveRoomList.do", r -> {
            JSONArray a = new JSONArray();
            if (r.sessionUser == null) {
                return Answer.json(a.put(result(SESSION_EXPIRED, null)));
            }
            String day = r.field("searchDate").isEmpty() ? today() : r.field("searchDate");
            String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmm"));
            List<Row> rooms = new ArrayList<>(s.table("rooms"));
            rooms.sort(GroupwareServer.byNumber("FACILITY"));
            for (Row room : rooms) {
                JSONObject j = room.json();
                boolean inUse = false;
                for (Row b : bookings(s, room.get("FACILITY"), day)) {
                    inUse |= b.get("START_TIME").compareTo(now) <= 0 && now.compareTo(b.get("END_TIME")) < 0;
                }
                j.put("USE_YN", inUse ? "Y" : "N");
                Row lock = lock(s, room.get("FACILITY"));
                j.put("CLOSE_YN", lock == null ? "N" : "Y");
                for (String k : new String[] {"CLOSE_START_DAY", "CLOSE_END_DAY", "CLOSE_START_TIME", "CLOSE_END_TIME"}) {
                    j.put(k, lock == null ? "" : lock.get(k));
                }
                a.put(j);
            }
            return Answer.json(a);
        });
        s.register("/sys/reserve/mobile/reserveControl.do", r -> {
            Row room = s.first("rooms", "FACILITY", r.field("FACILITY"));
            if (r.sessionUser == null) {
                return Answer.json(result(SESSION_EXPIRED, "세션이 만료되었습니다."));
            }
            if (room == null || !Arrays.asList(room.get("MEMBER").split(",")).contains(r.sessionUser)) {
                return Answer.json(result("3001", "회의실 관리자만 잠금을 설정할 수 있습니다."));
            }
            s.delete("locks", "FACILITY", room.get("FACILITY"));
            if ("Y".equals(r.field("CLOSE_YN"))) {
                Row lock = new Row();
                lock.put("FACILITY", room.get("FACILITY"));
                for (String k : new String[] {"CLOSE_START_DAY", "CLOSE_END_DAY", "CLOSE_START_TIME", "CLOSE_END_TIME"}) {
                    lock.put(k, r.field(k));
                }
                s.table("locks").add(lock);
            }
            return Answer.json(result(OK, null));
        });
        s.register("/sys/reserve/mobile/reserveMyList.do", r -> {
            JSONArray a = new JSONArray();
            if (r.sessionUser == null) {
                return Answer.json(a.put(result(SESSION_EXPIRED, null)));
            }
            List<Row> mine = new ArrayList<>();
            for (Row b : s.select("reservations", "MEMBER", r.field("user_id"))) {
                if (GroupwareServer.day(b.get("START_DAY")).compareTo(today()) >= 0) {
                    mine.add(b);
                }
            }
            mine.sort(Comparator.comparing(b -> GroupwareServer.day(b.get("START_DAY")) + b.get("START_TIME")));
            for (Row b : mine) {
                JSONObject j = booking(b);
                j.put("FACILITY_NAME", s.first("rooms", "FACILITY", b.get("FACILITY")).get("FACILITY_NAME"));
                a.put(j);
            }
            return Answer.json(a);
        });
        s.register("/sys/reserve/mobile/reserveMyCancel.do", r -> {
            Row b = s.first("reservations", "RESERVE", r.field("RESERVE"));
            if (r.sessionUser == null) {
                return Answer.json(result(SESSION_EXPIRED, "세션이 만료되었습니다."));
            }
            if (b == null || !b.get("MEMBER").equals(r.sessionUser)) {
                return Answer.json(result("3002", "본인의 예약만 취소할 수 있습니다."));
            }
            s.delete("reservations", "RESERVE", b.get("RESERVE"));
            return Answer.json(result(OK, null));
        });
        s.register("/sys/reserve/mobile/reserveMultiList.do", r -> {
            JSONObject o = new JSONObject();
            for (String room : r.field("request_facility").split(",")) {
                JSONArray a = new JSONArray();
                for (Row b : bookings(s, room, r.field("START_DAY"))) {
                    JSONObject j = booking(b);
                    j.put("MEMBER", b.get("MEMBER"));
                    j.put("NAME", s.first("users", "USER_ID", b.get("MEMBER")).get("USER_NM"));
                    j.put("MEET_CNT", b.get("MEET_CNT"));
                    j.put("MEMO", b.get("MEMO"));
                    a.put(j);
                }
                o.put(room, a);
            }
            return Answer.json(o);
        });
        s.register("/sys/reserve/mobile/conferenceInsert.do", r -> insert(s, r));
    }

    private static Answer insert(GroupwareServer s, Request r) throws Exception {
        if (r.sessionUser == null) {
            return Answer.json(result(SESSION_EXPIRED, "세션이 만료되었습니다."));
        }
        String day = r.field("START_DAY");
        String start = r.field("START_TIME").substring(0, 4);
        String end = r.field("END_TIME").substring(0, 4);
        for (Row b : bookings(s, r.field("FACILITY"), day)) {
            if (start.compareTo(b.get("END_TIME")) < 0 && end.compareTo(b.get("START_TIME")) > 0) {
                return Answer.json(result("3003", "이미 예약된 시간입니다."));
            }
        }
        Row lock = lock(s, r.field("FACILITY"));
        if (lock != null && (lock.get("CLOSE_START_DAY") + lock.get("CLOSE_START_TIME")).compareTo(day + end) < 0
                && (lock.get("CLOSE_END_DAY") + lock.get("CLOSE_END_TIME")).compareTo(day + start) > 0) {
            return Answer.json(result("3004", "회의실 잠금 기간입니다."));
        }
        Row b = new Row();
        b.put("FACILITY", r.field("FACILITY"));
        b.put("MEMBER", r.field("MEMBER"));
        b.put("START_DAY", day);
        b.put("END_DAY", r.field("END_DAY"));
        b.put("START_TIME", start);
        b.put("END_TIME", end);
        b.put("TITLE", r.field("TITLE"));
        b.put("MEET_CNT", r.field("MEET_CNT"));
        b.put("MEMO", r.decoded("MEMO"));
        s.insert("reservations", "RESERVE", b);
        return Answer.json(result(OK, null));
    }

    /** A room's bookings on a day, by start time. */
    private static List<Row> bookings(GroupwareServer s, String room, String day) {
        List<Row> out = new ArrayList<>();
        for (Row b : s.select("reservations", "FACILITY", room)) {
            if (GroupwareServer.day(b.get("START_DAY")).equals(day)) {
                out.add(b);
            }
        }
        out.sort(Comparator.comparing(b -> b.get("START_TIME")));
        return out;
    }

    private static JSONObject booking(Row b) throws Exception {
        JSONObject j = new JSONObject();
        for (String k : new String[] {"RESERVE", "FACILITY", "START_TIME", "END_TIME", "TITLE"}) {
            j.put(k, b.get(k));
        }
        j.put("START_DAY", GroupwareServer.day(b.get("START_DAY")));
        j.put("END_DAY", GroupwareServer.day(b.get("END_DAY")));
        return j;
    }

    /** The room's lock window with its days resolved, or null. */
    private static Row lock(GroupwareServer s, String room) {
        Row lock = s.first("locks", "FACILITY", room);
        if (lock == null) {
            return null;
        }
        Row out = new Row(lock);
        out.put("CLOSE_START_DAY", GroupwareServer.day(out.get("CLOSE_START_DAY")));
        out.put("CLOSE_END_DAY", GroupwareServer.day(out.get("CLOSE_END_DAY")));
        return out;
    }

    private static String today() {
        return GroupwareServer.day("+0");
    }
}
