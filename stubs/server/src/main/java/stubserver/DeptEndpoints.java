/*
 * Part of the groupware server's stand-in (see GroupwareServer): the dept part's endpoints,
 * adding and removing bookmarks. TYPE "1" is a colleague, sent as MEMBER_SEQ and stored (and
 * listed by bookmarkList) under the colleague's USER_ID; TYPE "2" is a client member, stored
 * under its seq as sent.
 */
package stubserver;

import static stubserver.GroupwareServer.Answer;
import static stubserver.GroupwareServer.Request;
import static stubserver.GroupwareServer.Row;

import java.util.ArrayList;
import java.util.List;

final class DeptEndpoints {
    private DeptEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
        s.register("/sys/bookmark/mobile/bookmarkInsert.do", r -> bookmarks(s, r, true));
        s.register("/sys/bookmark/mobile/bookmarkDelete.do", r -> bookmarks(s, r, false));
    }

    private static Answer bookmarks(GroupwareServer s, Request r, boolean insert) throws Exception {
        if (r.sessionUser == null) {
            return Answer.json(CoreEndpoints.result(CoreEndpoints.SESSION_EXPIRED, "세션이 만료되었습니다."));
        }
        String user = r.field("user_id");
        String type = r.field("TYPE");
        List<String> targets = new ArrayList<>();
        for (String t : r.field("arrTarget").split(",")) {
            Row member = "1".equals(type) ? s.first("users", "MEMBER_SEQ", t.trim()) : null;
            if ("1".equals(type) && member == null) {
                return Answer.json(CoreEndpoints.result("1003", "대상을 찾을 수 없습니다."));
            }
            targets.add(member != null ? member.get("USER_ID") : t.trim());
        }
        for (String target : targets) {
            if (!insert) {
                s.table("bookmarks").removeIf(b -> user.equals(b.get("USER_ID")) && type.equals(b.get("TYPE"))
                        && target.equals(b.get("TARGET")));
                continue;
            }
            int seq = 0;
            for (Row b : s.select("bookmarks", "USER_ID", user)) {
                if (type.equals(b.get("TYPE"))) {
                    seq = Math.max(seq, Integer.parseInt(b.get("SEQ_DSP")));
                }
            }
            s.insert("bookmarks", "BOOKMARK", new Row(GroupwareServer.map("USER_ID", user, "TYPE", type,
                    "SEQ_DSP", String.valueOf(seq + 1), "TARGET", target)));
        }
        return Answer.json(CoreEndpoints.result(CoreEndpoints.OK, null));
    }
}
