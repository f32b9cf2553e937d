/*
 * Holds app-wide settings as static fields: the server host and request paths, mail server
 * settings, integer request and message codes, and a JavaScript snippet for mail WebViews. Final
 * fields are fixed constants. The non-final mail settings, offsets, lists and flags are shared
 * mutable state that any class may overwrite at runtime, so every reader sees whatever value was
 * last written.
 */
package com.misatro.cncplatform.property;

import com.misatro.cncplatform.mail.db.data.MailDbBean;
import com.libmailcore.IMAPMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 자주 사용하는 전역변수 (Boolean, String,..)
 * 빈번하게 사용되었으면 하는 변수들을 따로 관리합니다.
 */
public class Const {

    /* 메인페이지 URL (system property cnc.host, else the default below) */
    public static final String CNC_HOST = System.getProperty("cnc.host", "http://hello.company.example");

    /* 로그인 URL */
    public static final String CNC_LOGIN_URL = "/sys/member/appLogin.do";

    /* 공지사항 URL */
    public static final String CNC_NOTICE_LIST_URL = "/sys/contents/mobile/noticeList.do?";

    /* 디바이스 등록 URL */
    public static final String CNC_DEVICE_URL = "/sys/device/setDevice.do";

    /* SMTP SERVER */
    public static String MAIL_SMTP_HOST = "gw.mailcorp.example";
    /**
     * Port and flag values are kept as strings, so code that needs a number or a boolean must
     * parse them; they are non-final, so any class may replace them at runtime.
     */
    public static String MAIL_SMTP_PORT = "587";
    public static String MAIL_START_TLS_ENABLE = "false";
    public static String MAIL_TLS_YN = "Y";
    public static String MAIL_PART_CATEGORY = "0";

    /* MAIL SERVER POP3/IMAP 구분*/
    public static String MAIL_TYPE = "N";

    /**
     * Host for mail retrieval, kept apart from MAIL_SMTP_HOST so the two can differ even though
     * both start with the same value.
     */
    public static String MAIL_HOST = "gw.mailcorp.example";

    /* EcCOUNTING APP Download*/
    public static final String EACCOUNTING_APP_DOWNLOAD_URL = "https://dl.dropboxusercontent.com/s/YOUR_SHARE_ID/EACC_2018.apk";

    /**
     * Account credentials start as empty strings; nothing in this class fills them in.
     */
    public static String MAIL_ID = "";
    public static String MAIL_PWD = "";

    /* IMAP SERVER */
    public static int CURRENT_MAIL_OFFSET = 0;
    /**
     * Kept apart from CURRENT_MAIL_OFFSET, so the POP3 counter and the IMAP counter advance
     * independently.
     */
    public static int CURRENT_POP3_MAIL_OFFSET = 0;
    /**
     * 993 and 110 are the standard ports for IMAP over TLS and for POP3.
     */
    public static int MAIL_IMAP_PORT = 993;
    public static int MAIL_POP3_PORT = 110;

    /**
     * Distinct integer codes, so a switch on a returned code can tell these four cases apart.
     */
    public static final int MAIL_RECEIVER_ADD   = 2222;
    public static final int MAIL_CC_ADD  = 2223;
    public static final int MAIL_ATTACH_ADD     = 2224;
    public static final int MAIL_SETTING_RECEIVER = 3000;
    public static final String COMPANY_MAIL_CODE  = "mailcorp.example";

    public static ArrayList<String> clientCompanyName = new ArrayList<String>();
    /**
     * Three functions for a mail WebView. imageElements turns every img tag into an array.
     * findCIDImageURL collects the src of each image starting with "cid:" or "x-mailcore-image:"
     * and passes them as a JSON array to window.Android.someCallBack, so a JavaScript interface
     * named Android must be registered. replaceImageSrc sets LocalPathKey as the src of the first
     * image whose src starts with URLKey, then stops.
     */
    public static final String MAIN_JAVA_SCRIPT = "var imageElements = function() {var imageNodes = document.getElementsByTagName('img');return [].slice.call(imageNodes);};\n" +
            "var findCIDImageURL = function() {var images = imageElements();\n" +
            "var imgLinks = [];for (var i = 0; i < images.length; i++){var url = images[i].getAttribute('src');if (url.indexOf('cid:') == 0 || url.indexOf('x-mailcore-image:') == 0)imgLinks.push(url);}return window.Android.someCallBack(JSON.stringify(imgLinks))};\n" +
            "var replaceImageSrc = function(URLKey, LocalPathKey) {var images = imageElements();\n" +
            "for (var i = 0; i < images.length; i++) {var url = images[i].getAttribute('src');if (url.indexOf(URLKey) == 0){images[i].setAttribute('src', LocalPathKey);break;}}};";

    // 이메일 List
    public  static ArrayList<MailDbBean> inboxMailList = new ArrayList<>();
    /**
     * Shared inbox cache: stored mail beans plus IMAP messages keyed by a String. Both start empty
     * and are changed in place by callers.
     */
    public static HashMap<String , IMAPMessage> inboxHashList = new HashMap<>();

    // 다른 버전 download server info json
    public static final String SERVER_INFO_JSON_URL = "http://m.company.example/download/company/cncplatform/Serverinfo.JSON";

    /**
     * A compile-time false constant, so any branch that tests it is settled when the code is
     * compiled.
     */
    public static final boolean NATIVE_DATABASE = false;

    //CHOICE_TYPE
    public static final int CHOICE_TYPE_SCHEDULE = 1001; // 스케줄
    public static final int CHOICE_TYPE_MESSENGER = 1002; // 메세지
    public static final int CHOICE_TYPE_SCHEDULE_OTHER = 1003; // 스케줄 사외용
    public static final int CHOICE_TYPE_MAIL = 1004; // 메일


    //Handle Message Static Value
    public static final int HANDLE_MESSAGE_DETAIL_PAGE = 101;
    /**
     * Values for Handler message codes. Each one from 101 to 114 is unique, so a single switch can
     * route them.
     */
    public static final int HANDLE_MESSAGE_PHOTO = 102;
    public static final int HANDLE_MESSAGE_PHOTO_DELETE = 103;
    public static final int HANDLE_MESSAGE_GO_BACK = 104;
    public static final int HANDLE_MESSAGE_SEND_DEVICE_INFO = 105;
    public static final int HANDLE_MESSAGE_SUBMIT = 106;
    public static final int HANDLE_MESSAGE_REFRESH_LIST = 107;
    public static final int HANDLE_MESSAGE_SESSION_LOGOUT = 108;
    public static final int HANDLE_MESSAGE_PUSH_MESSAGE = 109;
    public static final int HANDLE_MESSAGE_LOAD_MESSAGE = 110;
    public static final int HANDLE_MESSAGE_WRITE_VISIBLE = 111;
    public static final int HANDLE_MESSAGE_MARKET_UPDATE_CHECK = 112;
    public static final int HANDLE_MESSAGE_QRCODE = 113;
    public static final int HANDLE_MESSAGE_GOOGLE_DRIVE_LOGIN = 114;


    /**
     * Static flags that start false; any class may raise or reset them.
     */
    public static boolean CHANGE_MAIL_SETTING = false;
    public static boolean CHANGE_PASSWORD_CASE = false;
}
