package com.misatro.cncplatform.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.misatro.cncplatform.AppState;
import com.misatro.cncplatform.DeviceMedia;
import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.R;
import com.misatro.cncplatform.dept.detail.UserDetailActivity;
import com.misatro.cncplatform.gallery.GalleryFolderActivity;
import com.misatro.cncplatform.gallery.GalleryPhotoActivity;
import com.misatro.cncplatform.property.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.GroupwareServer;
import stubserver.GroupwareServer.Row;

/**
 * The web menus, the web detail screen, the QR scan and the gallery, from the home menu on.
 * Robolectric's WebView runs no page: each page is fetched as the WebView would (its address,
 * the cookie the app gave the WebView) and its aspn:// links are followed by handing them to the
 * app's WebViewClient, as a tap on them does.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Stub server from AppState; its tables, uploads and session expiry are used directly.
     */
    private GroupwareServer server;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        server = AppState.server();
    }

    private static String get(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends whatever cookie the app set for this address, so the fetch runs in the same
        // session as the WebView; with no cookie the request goes without one.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // A non-null form turns the request into a POST with the form as its UTF-8 body; null
        // keeps it a GET.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reads the whole reply as UTF-8; an error status makes getInputStream throw.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The page the WebView shows. */
    private static String page(WebView v) throws Exception {
        // Fetches the last address the app loaded into the WebView, giving the HTML that page
        // would show.
        return get(shadowOf(v).getLastLoadedUrl(), null);
    }

    /** Follows the page's first link that starts with start, as a tap on it would. */
    private static String tap(WebView v, String html, String start) {
        Matcher m = Pattern.compile(Pattern.quote(start) + "[^\"']*").matcher(html);
        assertTrue(start + " in " + html, m.find());
        // The app's client must claim the link by returning true; an unclaimed link fails the
        // test.
        assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, m.group()));
        // AppState.settle(200) follows the link so its effects can be checked.
        AppState.settle(200);
        return m.group();
    }

    private static void returnResult(Activity from, Activity to) {
        // Hands from's result code and data to to, matched to the intent that started from, the
        // way the system returns a finished screen's result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppState.settle(200);
    }

    /** The device's crop app, which the app looks up by the crop action. */
    private static IntentFilter cropApp() throws Exception {
        ComponentName cropper = new ComponentName("com.android.camera", "com.android.camera.CropImage");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cropper);
        IntentFilter cropAction = new IntentFilter("com.android.camera.action.CROP");
        cropAction.addDataType("image/*");
        pm.addIntentFilterForActivity(cropper, cropAction);
        // Returned so tests can match a started intent's action against it.
        return cropAction;
    }

    /** 자산's write page, which asks for one photo. */
    private static WebDetailActivity assetWritePage() throws Exception {
        // Its writeBtn link shows the write button, and the button's click starts the detail
        // screen.
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "205001");
        tap(list(main), page(list(main)), "aspn://writeBtn");
        main.findViewById(R.id.btn_write).performClick();
        return AppState.next(main);
    }

    private static WebView list(MainActivity main) {
        // The menu list's WebView inside MainActivity.
        return (WebView) main.findViewById(R.id.webview);
    }

    @Test
    public void menuPageLoadsWithTheSessionAndItsLinksDriveTheList() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "201005");
        WebView list = list(main);
        String url = server.host() + "/sys/contents/mobile/newsList.do";
        // The menu loads its list address on the server, and the app has set a session cookie for
        // it.
        assertEquals(url, shadowOf(list).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID="));
        String html = page(list);
        assertTrue(html, html.contains("신제품 출시 보도자료"));

        // writeBtn makes the write button visible.
        tap(list, html, "aspn://writeBtn");
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_write).getVisibility());
        // A plain link opens in an outside app with that address as data.
        tap(list, html, "aspn://link");
        assertEquals("http://news.example/article/2", shadowOf(main).getNextStartedActivity().getDataString());

        // A mailto link is left to the WebView (false).
        assertFalse(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "mailto:hong@hello.company.example"));

        // After fnBackTarget, the back key runs that page function instead of closing the screen.
        tap(list, html, "aspn://fnBackTarget");
        main.onBackPressed();
        assertEquals("javascript: fnBackTarget();", shadowOf(list).getLastLoadedUrl());
        assertFalse(main.isFinishing());

        // With sessions expired the page offers a logout link; following it reloads the WebView
        // once, and a new fetch shows the list again.
        server.expireSessions();
        String expired = get(url, null);
        tap(list, expired, "aspn://logout");
        assertEquals(1, shadowOf(list).getReloadInvocations());
        assertTrue(get(url, null).contains("신제품 출시 보도자료"));

        // The next back press closes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void documentOpensInTheDetailScreenWithItsWriterPhotosAndFilesAndRefreshesTheList() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "204001");
        // openDocument starts WebDetailActivity on the post's detail address, seq=5, titled 경비.
        tap(list(main), page(list(main)), "aspn://openDocument");
        WebDetailActivity detail = AppState.next(main);
        WebView web = (WebView) detail.findViewById(R.id.wv_detail);
        assertEquals(server.host() + "/sys/contents/mobile/postDetail.do?seq=5", shadowOf(web).getLastLoadedUrl());
        assertEquals("경비", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        String html = page(web);

        // memberInfo starts UserDetailActivity with member_seq "1" and puts hong first in Globals'
        // selected dept users.
        tap(web, html, "aspn://memberInfo");
        Intent card = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("1", card.getStringExtra("member_seq"));
        assertEquals("hong", Globals.getInstance().getSelectDeptUser().get(0).getUserId());

        // tel links are left to the WebView, while submitFail is claimed by the app.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0212345678"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "aspn://submitFail"));
        // A page confirm() shows a dialog whose answer is recorded on the JsResult.
        JsResult confirm = new JsResult(null);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, shadowOf(web).getLastLoadedUrl(), "삭제하시겠습니까?", confirm);
        Dialog question = ShadowDialog.getLatestDialog();
        question.onBackPressed(); // the page's confirm() answered as by the cancel button
        AppState.settle(100);
        assertFalse(question.isShowing());
        assertTrue(shadowOf(confirm).wasCancelled());

        // goBack shows the close button; tapping it calls fnBackList on the page and hides the
        // button again.
        tap(web, html, "aspn://goBack");
        detail.findViewById(R.id.btn_photo_zoom_close).performClick();
        assertEquals("javascript: fnBackList();", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_photo_zoom_close).getVisibility());

        // The first reference file link is taken from the page's HTML.
        Matcher file = Pattern.compile("href=\"(/sys/attach/referenceFileDownload[^\"]*)\"").matcher(html);
        assertTrue(file.find());
        String fileUrl = server.host() + file.group(1);
        // The http file link is left to the WebView, so the download listener takes over.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, fileUrl));
        HttpURLConnection c = (HttpURLConnection) new URL(fileUrl).openConnection();
        assertEquals("부산 왕복 KTX 119,600원", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // onDownloadStart gets the server's Content-Disposition and content type; the queued
        // DownloadManager request keeps the file URL and saves under a folder the app names, using
        // the file name from that header.
        shadowOf(web).getDownloadListener().onDownloadStart(fileUrl, "", c.getHeaderField("Content-Disposition"), c.getContentType(), 0);
        DownloadManager.Request request = shadowOf((DownloadManager) detail.getSystemService(Activity.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(fileUrl, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/HelloCompany/출장 영수증.txt"));
        // The completion broadcast makes the screen open the saved file with ACTION_VIEW at the
        // same path.
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppState.settle(100);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(shadowOf(request).getDestination().getPath(), open.getData().getPath());

        // Posting the edited title returns a page with refreshList; following it finishes the
        // detail screen. Its result, handed to main, reloads the list once, and the list then
        // shows the new title.
        String saved = get(server.host() + "/sys/contents/mobile/postSave.do", "SEQ=5&TITLE=" + URLEncoder.encode("11월 출장비 (수정)", "UTF-8") + "&BODY=");
        tap(web, saved, "aspn://refreshList");
        assertTrue(detail.isFinishing());
        returnResult(detail, main);
        assertEquals(1, shadowOf(list(main)).getReloadInvocations());
        assertTrue(page(list(main)).contains("11월 출장비 (수정)"));
    }

    @Test
    public void writePageAttachesGalleryPhotosSendsThemAndRefreshesTheList() throws Exception {
        // Three photos in two folders: one in Screenshots, two in Camera.
        DeviceMedia.install();
        DeviceMedia.photo("Screenshots", "s.png", 20, 20);
        DeviceMedia.photo("Camera", "a.png", 40, 30);
        DeviceMedia.photo("Camera", "b.png", 30, 40);
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "204001");
        tap(list(main), page(list(main)), "aspn://writeBtn");
        main.findViewById(R.id.btn_write).performClick();
        WebDetailActivity detail = AppState.next(main);
        WebView web = (WebView) detail.findViewById(R.id.wv_detail);
        assertEquals(server.host() + "/sys/contents/mobile/postEdit.do?board=204001", shadowOf(web).getLastLoadedUrl());
        String html = page(web);
        tap(web, html, "aspn://photo?");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_photo_dialog).getVisibility());
        detail.findViewById(R.id.btn_photo_gallery).performClick();

        GalleryFolderActivity folders = AppState.next(detail);
        GridView grid = (GridView) folders.findViewById(R.id.gv_gallery_folder);
        AppState.until(() -> grid.getAdapter() != null);
        // The folder grid has two entries, the Camera folder at position 1 with a count of "2".
        assertEquals(2, grid.getAdapter().getCount());
        View camera = grid.getAdapter().getView(1, null, grid);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.tv_folder_name)).getText().toString());
        assertEquals("2", ((TextView) camera.findViewById(R.id.tv_folder_photo_size)).getText().toString());
        grid.performItemClick(camera, 1, 1);
        GalleryPhotoActivity photos = AppState.next(folders);
        GridView cells = (GridView) photos.findViewById(R.id.gv_gallery_Photo);
        AppState.until(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);
        // Both Camera photos are selected before submit.
        for (int i = 0; i < 2; i++) {
            cells.performItemClick(cells.getAdapter().getView(i, null, cells), i, i);
        }
        photos.findViewById(R.id.btn_gallery_photo_btn_submit).performClick();
        // The first chosen path in Globals is b.png.
        assertTrue(Globals.getInstance().getGalleryPhoto().get(0).endsWith("/Camera/b.png"));
        // Each gallery screen's result is handed back in turn, and folders finishes once the
        // photos result reaches it.
        returnResult(photos, folders);
        assertTrue(folders.isFinishing());
        returnResult(folders, detail);
        // Waits until Globals holds two photo files; by then the page has been called with
        // fnMobileSetImg.
        AppState.until(() -> Globals.getInstance().getPhotoFile().size() == 2);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript: fnMobileSetImg('"));

        tap(web, html, "aspn://photo?");
        detail.findViewById(R.id.btn_photo_camera).performClick();
        // The camera route starts an ACTION_IMAGE_CAPTURE request; shoot writes a 50x20 image for
        // it, and the OK result carries no data.
        Intent shot = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        DeviceMedia.shoot(shot, 50, 20);
        shadowOf(detail).receiveResult(shot, Activity.RESULT_OK, null);
        AppState.until(() -> Globals.getInstance().getPhotoFile().size() == 3);

        // photoSubmit uploads all three into attachment group 8 under module 204001, then runs
        // fnFileSubmitYn on the page. Each photo's sides add up to 70 (40+30, 30+40, 50+20), so
        // the size check holds whichever upload comes first.
        tap(web, html, "aspn://photoSubmit");
        List<Row> stored = server.select("attachments", "ATTACH_GRP_NO", "8");
        assertEquals(3, stored.size());
        assertEquals("204001", stored.get(0).get("MODULE"));
        byte[] png = server.uploaded(stored.get(0).get("FILE_URL"));
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(70, sent.getWidth() + sent.getHeight());
        assertEquals("javascript: fnFileSubmitYn();", shadowOf(web).getLastLoadedUrl());

        // Saving the post with group 8 returns refreshList, which finishes the detail screen; the
        // stored post belongs to hong, and the list page shows its title.
        String saved = get(server.host() + "/sys/contents/mobile/postSave.do", "SEQ=&BOARD=204001&ATTACH_GRP_NO=8&TITLE="
                + URLEncoder.encode("12월 출장비", "UTF-8") + "&BODY=" + URLEncoder.encode("대전 출장", "UTF-8"));
        tap(web, saved, "aspn://refreshList");
        assertTrue(detail.isFinishing());
        Row post = server.first("posts", "TITLE", "12월 출장비");
        assertEquals("hong", post.get("USER_ID"));
        assertTrue(page(list(main)).contains("12월 출장비"));
    }

    @Test
    public void writePageAskingForOnePhotoSendsTheGalleryPhotoCropped() throws Exception {
        DeviceMedia.install();
        Uri picked = DeviceMedia.photo("Camera", "a.png", 40, 30);
        IntentFilter cropAction = cropApp();

        WebDetailActivity detail = assetWritePage();
        WebView web = (WebView) detail.findViewById(R.id.wv_detail);
        String html = page(web);
        // With count=1 the gallery button starts the system ACTION_PICK rather than the gallery
        // screens.
        tap(web, html, "aspn://photo?count=1");
        detail.findViewById(R.id.btn_photo_gallery).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits until the next request's action is the crop action, and only then takes the
        // request.
        AppState.until(() -> cropAction.hasAction(shadowOf(detail).peekNextStartedActivityForResult().intent.getAction()));
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The crop writes to the EXTRA_OUTPUT file, which already holds the 40-wide pick; the test
        // overwrites it with a 20x20 PNG, as a crop app would.
        String photo = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertEquals(40, BitmapFactory.decodeFile(photo).getWidth()); // the picked photo, to be cropped in place
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
        // The OK result attaches that file, and photoSubmit uploads the 20-wide cropped image
        // under module 205001.
        AppState.until(() -> Globals.getInstance().getPhotoFile().size() == 1);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript: fnMobileSetImg('"));

        tap(web, html, "aspn://photoSubmit");
        byte[] png = server.uploaded(server.first("attachments", "MODULE", "205001").get("FILE_URL"));
        assertEquals(20, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void onePhotoIsAttachedAsPickedWithoutACropAppAndNotAtAllWhenItsCropIsCancelled() throws Exception {
        DeviceMedia.install();
        Uri picked = DeviceMedia.photo("Camera", "a.png", 40, 30);
        WebDetailActivity detail = assetWritePage();
        WebView web = (WebView) detail.findViewById(R.id.wv_detail);
        String html = page(web);
        // Round 0 picks with no crop app; round 1 picks again after cropApp has registered one.
        for (int round = 0; round < 2; round++) {
            tap(web, html, "aspn://photo?count=1");
            detail.findViewById(R.id.btn_photo_gallery).performClick();
            Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
            shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            if (round == 0) { // no crop app on the device
                // Without a crop app the pick is attached uncropped, still 40 wide.
                AppState.until(() -> Globals.getInstance().getPhotoFile().size() == 1);
                assertEquals(40, BitmapFactory.decodeFile(Globals.getInstance().getPhotoFile().get(0).getPath()).getWidth());
                cropApp();
            }
        }
        Intent[] crop = new Intent[1];
        // Takes requests off the queue until the crop request appears, dropping any others.
        AppState.until(() -> {
            ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
            crop[0] = next == null ? null : next.intent;
            return crop[0] != null && "com.android.camera.action.CROP".equals(crop[0].getAction());
        });
        // The crop is answered with RESULT_CANCELED and no data.
        shadowOf(detail).receiveResult(crop[0], Activity.RESULT_CANCELED, null);
        AppState.settle(200);
        AppState.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // any photo task begun is done
        assertTrue(Globals.getInstance().getPhotoFile().isEmpty()); // the new pick replaced the first photo, and its crop was cancelled
    }

    @Test
    public void qrScanOpensTheScannedAddressInTheDetailScreen() throws Exception {
        MainActivity main = AppState.open(AppState.home("hong", "1234"), "205001");
        // the list as the system makes it again after a rotation, from its class and arguments
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The new WebFragment, made from the old one's arguments, must load the same list address
        // and title.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                Fragment.instantiate(main, WebFragment.class.getName(), shown.getArguments())).commitNow();
        AppState.settle(200);
        assertEquals(server.host() + "/sys/asset/mobile/assetList.do", shadowOf(list(main)).getLastLoadedUrl());
        assertEquals("자산", ((TextView) main.findViewById(R.id.tv_content_title)).getText().toString());
        // qrcode starts the scanner for a result.
        tap(list(main), page(list(main)), "aspn://qrcode");
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The address the scanner is to return is set before the scanner is built.
        CaptureActivity.scannedText = server.host() + "/sys/contents/mobile/postDetail.do?seq=6";
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's result reaches main, which opens the scanned address in WebDetailActivity,
        // titled QR코드검색, with JavaScript on.
        returnResult(scanner, main);
        WebDetailActivity detail = AppState.next(main);
        WebView web = (WebView) detail.findViewById(R.id.wv_detail);
        assertEquals(CaptureActivity.scannedText, shadowOf(web).getLastLoadedUrl());
        assertEquals("QR코드검색", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        assertTrue(page(web).contains("노트북 A-01"));
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // an outside site's code: its page gets no scripts and no page-to-app links
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started so far
        }
        // A detail screen given an outside qrUrl loads that address with JavaScript off.
        WebDetailActivity outside = Robolectric.buildActivity(WebDetailActivity.class,
                new Intent().putExtra("qrUrl", "http://shop.example/item/7")).setup().get();
        WebView shop = (WebView) outside.findViewById(R.id.wv_detail);
        assertEquals("http://shop.example/item/7", shadowOf(shop).getLastLoadedUrl());
        assertFalse(shop.getSettings().getJavaScriptEnabled());
        // Its client still claims an aspn link but starts no screen, and leaves other http links
        // to the WebView.
        assertTrue(shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, "aspn://memberInfo?memberSeq=1"));
        assertFalse(shadowOf(shop).getWebViewClient().shouldOverrideUrlLoading(shop, "http://link?url=http://shop.example/item/8"));
        assertNull(shadowOf(outside).getNextStartedActivity());
    }
}
