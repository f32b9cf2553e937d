/*
 * Builds system intents. intentEmail opens a chooser for a send intent prefilled with recipient,
 * subject, body and an optional file attachment. showNotification posts a notification that
 * launches the given intent when tapped. The class has only static methods and a private
 * constructor, so it is never instantiated.
 */
package com.misatro.cncplatform.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;

public class IntentUtil {

	@SuppressWarnings("unused")
	private static final String TAG = "com.misatro.cncplatform.utils.IntentUtil";

	private IntentUtil() {}

	public static void intentEmail(Context ctx, String type, String to, String subject, String text, String chooserMent) {
		// Same as the full overload, with no attachment.
		intentEmail(ctx, type, to, subject, text, chooserMent, null);
	}

	public static void intentEmail(Context ctx, String type, String to, String subject, String text, String chooserMent, File attachFile) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});	//받는사람
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);			//제목
		intent.putExtra(Intent.EXTRA_TEXT, text);				//본문
		
		if (attachFile != null) {
			// The attachment is passed as a URI built from the file's path.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachFile));
		}
		
		ctx.startActivity(Intent.createChooser(intent, chooserMent));
	}

	public static void showNotification(Context context, int notificationId, Intent intent, String title, String contents, int drawableId) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any existing pending intent that matches
		// this one, so earlier notifications built from an equal intent lose their tap action.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(drawableId)
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contents))	//bigText() : 큰 문자 
				.setContentText(contents);
			
			// Auto-cancel removes the notification once tapped; the vibrate pattern waits 1000 ms,
			// then vibrates for 1000 ms.
			notiBuilder
				.setAutoCancel(true)
				.setVibrate(new long[]{1000, 1000});

	        notiBuilder.setContentIntent(contentIntent);    //여기서 contentIntent는 Intent가 담긴 PendingIntent 객체다.

			// Posting with a notificationId that is already showing replaces that notification
			// instead of adding another.
			notificationManager.notify(notificationId, notiBuilder.build());
	}

}
