package com.misatro.cncplatform.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 단말 정보: 기기 이름, OS 버전, 앱 버전.
 */
public class DeviceInfo {

	/**
	 * 기기 이름, 예: "Google Pixel 7"
	 */
	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * OS 버전, 예: "14"
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 앱 버전 (manifest 의 versionName, 숫자와 점만), 서버로 보내므로 UTF-8 로
	 * URL 인코딩한다.
	 */
	public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException, UnsupportedEncodingException {
		String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		return URLEncoder.encode(versionName, "UTF-8");
	}
}
