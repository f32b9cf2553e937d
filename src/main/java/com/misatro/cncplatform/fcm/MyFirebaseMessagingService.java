/*
 * Turns each incoming Firebase data message into a notification that opens IntroActivity.
 * onMessageReceived copies five data keys into instance fields, using an empty string for any
 * missing key, then calls sendNotification. sendNotification reads those fields, URL-decodes the
 * message text and puts all five values into the launch intent's extras. Because the values pass
 * through shared fields rather than parameters, the fields must be filled before sendNotification
 * runs, and each message overwrites the previous one's values.
 */
package com.misatro.cncplatform.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.misatro.cncplatform.IntroActivity;
import com.misatro.cncplatform.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

/**
 *  메시지 수신시...
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the latest message's values for sendNotification; a key absent from the payload is
     * stored as an empty string.
     */
    private String mMenuId;
    private String mMsg;
    private String mActionUrl;
    private String mStartDay;
    private String mCalendar;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("SONG", remoteMessage + "");
        System.out.println(remoteMessage + "");

            Log.e("SONG", "FCM = " + remoteMessage.getData().toString());
            // Each key is looked up on its own; e.g. a payload with only msg leaves the other four
            // fields as empty strings.
            mMenuId     = remoteMessage.getData().containsKey("menuId")     ? remoteMessage.getData().get("menuId") : "";
            mMsg        = remoteMessage.getData().containsKey("msg")        ? remoteMessage.getData().get("msg") : "";
            mActionUrl  = remoteMessage.getData().containsKey("actionUrl")  ? remoteMessage.getData().get("actionUrl") : "";
            mStartDay   = remoteMessage.getData().containsKey("startDay")   ? remoteMessage.getData().get("startDay") : "";
            mCalendar   = remoteMessage.getData().containsKey("calendar")   ? remoteMessage.getData().get("calendar") : "";

            sendNotification();
    }

    /**
     *  notification을 보여주고, 클릭시 이동될 activity w/ parameters.
     */
    private void sendNotification() {
        Log.i("SONG", "sendNotification()" +
                " = msg : "         + mMsg + " / " +
                "menuId : "         + mMenuId + " / " +
                "actionUrl : "      + mActionUrl + " / " +
                "startDay : "       + mStartDay + " / " +
                "calendar : "       + mCalendar + " / " );

        try {
            // Decoded after logging, so the log shows the encoded text; e.g. "a%20b" or "a+b"
            // becomes "a b". Text that is not valid encoding (e.g. "50%") is shown as it came.
            mMsg = URLDecoder.decode(mMsg, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The extras reuse the incoming key names, so IntroActivity finds them under the same
        // names; msg now carries the decoded text.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.putExtra("menuId",   mMenuId);
        intent.putExtra("msg",      mMsg);
        intent.putExtra("actionUrl",mActionUrl);
        intent.putExtra("startDay", mStartDay);
        intent.putExtra("calendar", mCalendar);

        // A random request code keeps each pending intent distinct, so FLAG_CANCEL_CURRENT does
        // not cancel an earlier notification's intent.
        Random rand = new Random();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, rand.nextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mMsg)) // Notification message
                .setTicker(getResources().getString(R.string.app_name)) //상태바에 잠간 표기 되는 부분..
                .setContentTitle(getResources().getString(R.string.app_name)) //Notification panel 상단 부분
                .setContentText(mMsg) //Notification panel 상세설명 부분
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{100, 0, 100, 0})
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A second random draw is used as the notification id, so each message posts a new
        // notification instead of replacing the last one.
        notificationManager.notify(rand.nextInt(), notificationBuilder.build());
    }

}
