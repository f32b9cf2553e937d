/*
 * Part of the groupware server's stand-in (see GroupwareServer): the web menus' pages (board
 * lists, post detail and write pages that talk to the app through aspn:// links), photo uploads
 * of the write page, file downloads, the profile photo and the profile fields.
 */
package stubserver;

import static stubserver.CoreEndpoints.OK;
import static stubserver.CoreEndpoints.SESSION_EXPIRED;
import static stubserver.CoreEndpoints.result;
import static stubserver.GroupwareServer.Answer;
import static stubserver.GroupwareServer.Part;
import static stubserver.GroupwareServer.Request;
import static stubserver.GroupwareServer.Row;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class WebEndpoints {
    private static final String DETAIL = "/sys/contents/mobile/postDetail.do?seq=";
    private static final String EDIT = "/sys/contents/mobile/postEdit.do";
    private static final String UPLOAD = "/sys/attach/mobileFileUpload.do";
    private static final String DOWNLOAD = "/sys/attach/referenceFileDownload.do?seq=";
    /** Sent instead of a page when the request has no session: the app renews it and reloads. */
    private static final String NO_SESSION = "<html><body><script>location.href='aspn://logout';</script></body></html>";

    private WebEndpoints() {
    }

    static void register(GroupwareServer s) throws Exception {
        for (String path : new String[] {"/sys/contents/mobile/noticeList.do", "/sys/contents/mobile/newsList.do",
                "/sys/contents/mobile/snsList.do", "/sys/contents/mobile/suggestList.do", "/sys/expense/mobile/expenseList.do",
                "/sys/asset/mobile/assetList.do", "/sys/approval/mobile/approvalList.do"}) {
            s.register(path, r -> r.sessionUser == null ? Answer.html(NO_SESSION) : list(s, r));
        }
        s.register("/sys/contents/mobile/postDetail.do", r -> r.sessionUser == null ? Answer.html(NO_SESSION) : detail(s, r));
        s.register(EDIT, r -> r.sessionUser == null ? Answer.html(NO_SESSION) : edit(s, r));
        s.register("/sys/contents/mobile/postSave.do", r -> {
            if (r.sessionUser == null) {
                return Answer.html(NO_SESSION);
            }
            Row post = s.first("posts", "SEQ", r.field("SEQ"));
            if (post == null) {
                post = new Row();
                post.put("BOARD", r.field("BOARD"));
                post.put("USER_ID", r.sessionUser);
                post.put("ATTACH_GRP_NO", r.field("ATTACH_GRP_NO"));
                s.insert("posts", "SEQ", post);
            }
            post.put("TITLE", r.field("TITLE"));
            post.put("BODY", r.field("BODY"));
            return Answer.html("<html><body><script>location.href='aspn://refreshList?closeDoc=Y';</script></body></html>");
        });
        s.register(UPLOAD, r -> {
            if (r.sessionUser == null) {
                return Answer.json(result(SESSION_EXPIRED, "세션이 만료되었습니다."));
            }
            for (String seq : r.field("DEL_SEQ").split(",")) {
                s.delete("attachments", "SEQ", seq);
            }
            for (Part p : r.files) {
                Row a = new Row();
                a.put("MODULE", r.field("MODULE"));
                a.put("ATTACH_GRP_NO", r.field("ATTACH_GRP_NO"));
                a.put("FILE_NM", p.fileName);
                a.put("FILE_URL", s.store("attach", p));
                s.insert("attachments", "SEQ", a);
            }
            return Answer.json(result(OK, null));
        });
        // DownloadManager sends no cookie, so files are served without a session.
        s.register("/sys/attach/referenceFileDownload.do", r -> {
            Row a = s.first("attachments", "SEQ", r.field("seq"));
            if (a == null) {
                return null;
            }
            byte[] data = a.containsKey("TEXT") ? a.get("TEXT").getBytes(StandardCharsets.UTF_8) : s.uploaded(a.get("FILE_URL"));
            Answer answer = new Answer("application/octet-stream", data);
            answer.headers.put("Content-Disposition", "attachment; filename=\"" + enc(a.get("FILE_NM")) + "\"");
            return answer;
        });
        s.register("/sys/attach/AppUserFile.do", r -> {
            Row user = r.sessionUser == null ? null : s.first("users", "USER_ID", r.field("user_id"));
            if (user == null || !r.sessionUser.equals(r.field("user_id")) || r.files.isEmpty()) {
                return Answer.json(result(SESSION_EXPIRED, "세션이 만료되었습니다."));
            }
            user.put("FILE_URL", s.store("photo", r.files.get(0)));
            return Answer.json(result(OK, null).put("fileUrl", user.get("FILE_URL")));
        });
        String[][] fields = {{"TELEPHONE", "TELEPHONE"}, {"PHONE", "PHONE"}, {"EMAIL", "EMAIL"}, {"KEYWORD", "KEYWORD"},
                {"PWD", "PASSWORD_MD5"}};
        for (String[] f : fields) {
            s.register("/sys/member/" + f[0] + "InfoModify.do", r -> {
                Row user = r.sessionUser == null ? null : s.first("users", "USER_ID", r.field("user_id"));
                if (user == null || !r.sessionUser.equals(r.field("user_id"))) {
                    return Answer.json(result(SESSION_EXPIRED, "세션이 만료되었습니다."));
                }
                // The app URL-encodes every value but the password's MD5.
                user.put(f[1], r.decoded("valueField"));
                return Answer.json(result(OK, "수정되었습니다."));
            });
        }
    }

    /** A menu's list: the notices, or the posts of the board whose menu has this address. */
    private static Answer list(GroupwareServer s, Request r) throws Exception {
        Row menu = s.first("menus", "MENU_URL", r.path);
        boolean notice = r.path.endsWith("noticeList.do");
        List<Row> rows = new ArrayList<>(notice ? s.table("notices") : s.select("posts", "BOARD", menu.get("MENU")));
        rows.sort(GroupwareServer.byNumber("SEQ").reversed());
        String write = notice ? "N" : "Y";
        StringBuilder b = page(menu.get("NAME"), "function fnBackTarget(){document.getElementById('q').style.display='none';}",
                "location.href='aspn://writeBtn?visible=" + write + "&url=" + enc(EDIT + "?board=" + menu.get("MENU")) + "'");
        b.append("<a href=\"aspn://fnBackTarget\" onclick=\"document.getElementById('q').style.display='block'\">검색</a>")
                .append(" <a href=\"aspn://qrcode\">QR 검색</a>")
                .append("<form id=\"q\" style=\"display:none\"><input name=\"keyword\" value=\"").append(esc(r.field("keyword")))
                .append("\"></form><ul>");
        for (Row p : rows) {
            if (!p.get("TITLE").contains(r.field("keyword"))) {
                continue;
            }
            String href = p.containsKey("LINK") ? "aspn://link?url=" + p.get("LINK")
                    : "aspn://openDocument?url=" + enc(notice ? "/sys/contents/mobile/noticeDetail.do?seq=" + p.get("SEQ") : DETAIL + p.get("SEQ"))
                    + "&title=" + enc(menu.get("NAME"));
            b.append("<li><a href=\"").append(href).append("\">").append(esc(p.get("TITLE"))).append("</a></li>");
        }
        return Answer.html(b.append("</ul></body></html>").toString());
    }

    /** A post: its text, its writer's card, its photos (zoomed in the page) and its files. */
    private static Answer detail(GroupwareServer s, Request r) throws Exception {
        Row p = s.first("posts", "SEQ", r.field("seq"));
        if (p == null) {
            return null;
        }
        Row writer = s.first("users", "USER_ID", p.get("USER_ID"));
        StringBuilder b = page(p.get("TITLE"), "function zoom(i){document.getElementById('z').src=i.src;location.href='aspn://goBack';}"
                + "function fnBackList(){document.getElementById('z').src='';}", "")
                .append("<h3>").append(esc(p.get("TITLE"))).append("</h3><a href=\"aspn://memberInfo?memberSeq=")
                .append(writer.get("MEMBER_SEQ")).append("\">").append(esc(writer.get("USER_NM"))).append("</a><p>")
                .append(esc(p.get("BODY"))).append("</p><img id=\"z\" width=\"100%\">");
        for (Row a : attachments(s, p)) {
            if (a.containsKey("FILE_URL")) {
                b.append("<img src=\"").append(a.get("FILE_URL")).append("\" width=\"60\" onclick=\"zoom(this)\">");
            }
            b.append("<div><a href=\"").append(DOWNLOAD).append(a.get("SEQ")).append("\">").append(esc(a.get("FILE_NM"))).append("</a></div>");
        }
        if (r.sessionUser.equals(p.get("USER_ID"))) {
            b.append("<a href=\"").append(EDIT).append("?seq=").append(p.get("SEQ")).append("\">수정</a>");
        }
        return Answer.html(b.append("</body></html>").toString());
    }

    /**
     * The write page of a board, or the edit page of a post: photos are attached through the
     * app, sent with photoSubmit, and then the page posts its own form.
     */
    private static Answer edit(GroupwareServer s, Request r) throws Exception {
        Row p = s.first("posts", "SEQ", r.field("seq"));
        if (p == null) {
            p = new Row();
            p.put("SEQ", "");
            p.put("BOARD", r.field("board"));
            p.put("TITLE", "");
            p.put("BODY", "");
            int grp = 0;
            for (String t : new String[] {"posts", "attachments"}) {
                for (Row x : new ArrayList<>(s.table(t))) {
                    grp = Math.max(grp, Integer.parseInt(x.get("ATTACH_GRP_NO")));
                }
            }
            p.put("ATTACH_GRP_NO", String.valueOf(grp + 1));
        }
        String submit = "aspn://photoSubmit?ATTACH_GRP_NO=" + p.get("ATTACH_GRP_NO") + "&MODULE=" + p.get("BOARD")
                + "&actionUrl=" + enc(UPLOAD) + "&DEL_SEQ=";
        StringBuilder b = page("글쓰기", "var dels=[];"
                + "function fnMobileSetImg(d,n){var e=document.createElement('span');e.id=n;"
                + "e.innerHTML='<img width=\"60\" src=\"data:image/png;base64,'+d+'\"><a href=\"aspn://photoDel?imgNm='+n+'\""
                + " onclick=\"this.parentNode.remove()\">x</a>';document.getElementById('photos').appendChild(e);}"
                + "function del(q,e){dels.push(q);e.parentNode.remove();}"
                + "function fnFileSubmitYn(){document.getElementById('f').submit();}", "")
                .append("<form id=\"f\" method=\"post\" action=\"/sys/contents/mobile/postSave.do\">")
                .append("<input type=\"hidden\" name=\"SEQ\" value=\"").append(p.get("SEQ"))
                .append("\"><input type=\"hidden\" name=\"BOARD\" value=\"").append(p.get("BOARD"))
                .append("\"><input type=\"hidden\" name=\"ATTACH_GRP_NO\" value=\"").append(p.get("ATTACH_GRP_NO"))
                .append("\"><input name=\"TITLE\" value=\"").append(esc(p.get("TITLE")))
                .append("\"><textarea name=\"BODY\">").append(esc(p.get("BODY"))).append("</textarea></form><div id=\"photos\">");
        for (Row a : attachments(s, p)) {
            b.append("<span>").append(esc(a.get("FILE_NM"))).append("<a href=\"#\" onclick=\"del('").append(a.get("SEQ"))
                    .append("',this)\">x</a></span>");
        }
        // how many photos the page takes: its board's PHOTO_COUNT, 5 if the board gives none
        String count = s.first("menus", "MENU", p.get("BOARD")).getOrDefault("PHOTO_COUNT", "5");
        return Answer.html(b.append("</div><a href=\"aspn://photo?count=").append(count)
                .append("\">사진</a> <a href=\"#\" onclick=\"location.href='")
                .append(submit).append("'+dels.join(',')\">등록</a></body></html>").toString());
    }

    private static List<Row> attachments(GroupwareServer s, Row post) {
        List<Row> out = new ArrayList<>();
        for (Row a : s.select("attachments", "ATTACH_GRP_NO", post.get("ATTACH_GRP_NO"))) {
            if (a.get("MODULE").equals(post.get("BOARD"))) {
                out.add(a);
            }
        }
        return out;
    }

    private static StringBuilder page(String title, String script, String onload) {
        return new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(esc(title)).append("</title><script>")
                .append(script).append("</script></head><body onload=\"").append(onload).append("\">");
    }

    private static String enc(String v) throws Exception {
        return URLEncoder.encode(v, "UTF-8").replace("+", "%20");
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
