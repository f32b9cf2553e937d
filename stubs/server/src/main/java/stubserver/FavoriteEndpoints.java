/*
 * Part of the groupware server's stand-in (see GroupwareServer): the favorite part's endpoints.
 */
package stubserver;

import static stubserver.CoreEndpoints.OK;
import static stubserver.CoreEndpoints.SESSION_EXPIRED;
import static stubserver.CoreEndpoints.result;
import static stubserver.GroupwareServer.Answer;
import static stubserver.GroupwareServer.Row;

/**
 * Sets SEQ_DSP from 1 in the order given, but only after every id is found and belongs to the
 * session user.
 */
final class FavoriteEndpoints {
    private FavoriteEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
        // arrBookmark: the session user's bookmark ids in their new display order, "12,7,3".
        s.register("/sys/bookmark/mobile/bookmarkSeqModify.do", r -> {
            if (r.sessionUser == null) {
                return Answer.json(result(SESSION_EXPIRED, null));
            }
            String[] ids = r.field("arrBookmark").split(",");
            Row[] rows = new Row[ids.length];
            for (int i = 0; i < ids.length; i++) {
                rows[i] = s.first("bookmarks", "BOOKMARK", ids[i]);
                if (rows[i] == null || !r.sessionUser.equals(rows[i].get("USER_ID"))) {
                    return Answer.json(result("3001", "즐겨찾기를 찾을 수 없습니다."));
                }
            }
            for (int i = 0; i < rows.length; i++) {
                rows[i].put("SEQ_DSP", String.valueOf(i + 1));
            }
            return Answer.json(result(OK, null));
        });
    }
}
