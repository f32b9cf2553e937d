/*
 * Part of the groupware server's stand-in (see GroupwareServer): the client part's endpoints.
 * Adding and changing client members, and sharing them: a share row (share_seq, client_member,
 * user_id = requester, state "01" pending / "02" approved) gives the requester access once approved.
 */
package stubserver;

import static stubserver.CoreEndpoints.OK;
import static stubserver.CoreEndpoints.result;
import static stubserver.GroupwareServer.Answer;
import static stubserver.GroupwareServer.Request;
import static stubserver.GroupwareServer.Row;

/**
 * Registers the client-member endpoints on the given server. Each one reads form fields, checks
 * rows in the clientMembers, clients and shares tables, and answers resCd 0000, or 9001 with a
 * message. A share request is stored with state 01 and must still be 01 to be approved, withdrawn
 * or pushed. Approving sets it to 02, rejecting removes it, and only an 02 row can be deleted.
 * Co-members named when a member is added get 02 rows at once.
 */
final class ClientEndpoints {
    static final String FAIL = "9001";

    private ClientEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
        s.register("/project/client/mobile/clientMemberShare.do", r -> {
            if (s.first("clientMembers", "client_member", r.field("client_member")) == null) {
                return fail("등록되지 않은 고객입니다.");
            }
            if (CoreEndpoints.share(s, r.field("client_member"), r.field("user_id")) != null) {
                return fail("이미 요청한 고객입니다.");
            }
            share(s, r.field("client_member"), r.field("user_id"), "01");
            return ok();
        });
        s.register("/project/client/mobile/clientShareDelete.do", r -> {
            Row sh = CoreEndpoints.share(s, r.field("client_member"), r.field("user_id"));
            return sh != null && "02".equals(sh.get("state")) && s.table("shares").remove(sh) ? ok() : fail("공유 정보가 없습니다.");
        });
        s.register("/project/client/mobile/clientMemberInsert.do", r -> {
            if (s.first("clients", "client", r.field("client")) == null) {
                return fail("등록되지 않은 회사입니다.");
            }
            Row m = new Row();
            m.put("client", r.field("client"));
            m.put("client_member_id", r.field("user_id"));
            String seq = s.insert("clientMembers", "client_member", fields(r, m));
            for (String user : r.field("client_join_member").split(",")) {
                if (!user.isEmpty() && !user.equals(r.field("user_id"))) {
                    share(s, seq, user, "02");
                }
            }
            return ok();
        });
        s.register("/project/client/mobile/clientMemberUpdate.do", r -> {
            Row m = s.first("clientMembers", "client_member", r.field("client_member"));
            if (m == null) {
                return fail("등록되지 않은 고객입니다.");
            }
            fields(r, m);
            return ok();
        });
        s.register("/project/client/mobile/shareApprUpdate.do", r -> {
            Row sh = s.first("shares", "share_seq", r.field("share_seq"));
            if (sh == null || !"01".equals(sh.get("state"))) {
                return fail("처리할 요청이 없습니다.");
            }
            if ("02".equals(r.field("share_appr"))) {
                sh.put("state", "02");
            } else {
                s.table("shares").remove(sh);
            }
            return ok();
        });
        s.register("/project/client/mobile/myShareApprDelete.do", r -> {
            Row sh = s.first("shares", "share_seq", r.field("share_seq"));
            return sh != null && "01".equals(sh.get("state")) && s.table("shares").remove(sh) ? ok() : fail("처리할 요청이 없습니다.");
        });
        // A real server pushes the request to the registrant again; nothing is stored.
        s.register("/project/client/mobile/shareApprPush.do", r -> {
            Row sh = s.first("shares", "share_seq", r.field("share_seq"));
            return sh != null && "01".equals(sh.get("state")) ? ok() : fail("처리할 요청이 없습니다.");
        });
    }

    /** The member's fields as the add and modify screens send them (name, position and memo URL-encoded). */
    private static Row fields(Request r, Row m) {
        m.put("client_member_name", r.decoded("client_member_name"));
        m.put("position", r.decoded("position"));
        m.put("email", r.field("email"));
        m.put("phone1", r.field("phone1"));
        m.put("phone2", r.field("phone2"));
        m.put("client_member_memo", r.decoded("client_member_memo"));
        return m;
    }

    private static void share(GroupwareServer s, String member, String user, String state) {
        Row sh = new Row();
        sh.put("client_member", member);
        sh.put("user_id", user);
        sh.put("state", state);
        s.insert("shares", "share_seq", sh);
    }

    private static Answer ok() throws Exception {
        return Answer.json(result(OK, null));
    }

    private static Answer fail(String msg) throws Exception {
        return Answer.json(result(FAIL, msg));
    }
}
