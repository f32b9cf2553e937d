/*
 * Helpers for photo files in one folder on external storage: emptying the folder, finding an image
 * path through the media store, copying files, making a crop-target uri and mapping it back to a
 * File, and decoding photos scaled down and turned upright. photoResize reads only the image
 * bounds first, picks a power-of-two sample size, decodes, then hands the bitmap to
 * setPhotoRotate. setPhotoRotate gets the EXIF orientation from getExifOrientation.
 * createSaveCropFile and getCncFile share the same folder path, and getCncFile rebuilds the File
 * from the uri's last segment.
 */
package com.misatro.cncplatform.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PhotoUtil {
	/**
	 * Creates the folder if it is missing, then deletes each entry in it. dir.list gives bare
	 * names, so each one is joined back onto the folder path before deleting.
	 */
	public static void setCncFolder() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/HelloCompany/");
		if (!dir.exists()) {
			dir.mkdir();
		}
		String[] list = dir.list();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				String file = list[i];
				File targetFile = new File(Environment.getExternalStorageDirectory() + "/HelloCompany/" + file);
				if (targetFile.exists()) {
					targetFile.delete();
				}
			}
		}
	}

	public static File getImageFile(Context context, Uri imageUri) {
		// With a null uri the whole external images table is queried. Sorting by date_modified
		// descending makes the first row the most recently modified image, and its DATA column
		// path becomes the File. The method returns null when there is no cursor or no row.
		String[] projection = {MediaStore.Images.Media.DATA};
		if (imageUri == null) {
			imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		Cursor imageCursor = context.getContentResolver().query(
				imageUri,
				projection,
				null,
				null,
				"date_modified desc");

		if (imageCursor != null && imageCursor.getCount() >= 1) {
			int columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			imageCursor.moveToFirst();

			String imagePath = imageCursor.getString(columnIndex);
			if (imageCursor != null) {
				imageCursor.close();
			}
			return new File(imagePath);
		} else {
			return null;
		}
	}

	/**
	 * 원본 파일로부터 새 파일로 복제됨
	 *
	 * @param src 원본 파일
	 * @param dst 새로운 파일
	 * @return 복제 성공하였으면 true, 그 외 false
	 */
	public static boolean copyFile(File src, File dst) {
		boolean result = false;

		// The finally block closes the input stream even when copying fails. Any IOException,
		// including one from opening src, gives false.
		try {
			InputStream in = new FileInputStream(src);
			try {
				result = copyToFile(in, dst);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = false;
		}

		return result;
	}

	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;

				// read returns -1 only at end of stream, so copying runs until then. Each pass
				// writes just the bytesRead bytes filled in the 4096-byte buffer.
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static Uri createSaveCropFile(Context context) {
		Uri uri;
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";

		// From API 23 up this returns a content uri from the FileProvider registered as the
		// package name plus ".provider". Older versions get a plain file uri. The file itself is
		// not created here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory() + "/HelloCompany/", url));
		} else {
			uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/HelloCompany/", url));
		}

		return uri;
	}

	/** The file in the HelloCompany folder that a uri from createSaveCropFile names. */
	public static File getCncFile(Uri uri) {
		// Keeps only the uri's last path segment, the file name, and joins it to the shared
		// folder.
		return new File(Environment.getExternalStorageDirectory() + "/HelloCompany/", uri.getLastPathSegment());
	}

	/**
	 * Returns the input unchanged for ORIENTATION_NORMAL or when anything throws. Otherwise it
	 * rotates by 90, 180 or 270 degrees, and any other orientation value leaves rotate at 0.
	 */
	public static Bitmap setPhotoRotate(String imgPath, Bitmap imgBitmap) {
		try {
			int exifOrientation;
			int rotate = 0;

			exifOrientation = getExifOrientation(imgPath);

			switch (exifOrientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					return imgBitmap;

				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}

			Matrix m = new Matrix();
			m.postRotate(rotate);

			// Rotating by 90 or 270 swaps width and height in the new bitmap.
			return Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), m, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imgBitmap;
	}

	private static int getExifOrientation(String src) throws IOException {
		// 1 is ExifInterface.ORIENTATION_NORMAL. It is returned when reflection fails and is
		// passed as getAttributeInt's fallback when the tag is absent.
		int orientation = 1;

		try {
			if (Build.VERSION.SDK_INT >= 5) {
				Class<?> exifClass;
				Constructor<?> exifConstructor;
				Method getAttributeInt;
				Field tagOrientationField;

				// The class, constructor, getAttributeInt and TAG_ORIENTATION are looked up by
				// reflection. Together the calls amount to new
				// ExifInterface(src).getAttributeInt(TAG_ORIENTATION, 1).
				exifClass = Class.forName("android.media.ExifInterface");
				exifConstructor = exifClass.getConstructor(new Class[]{String.class});
				Object exifInstance = exifConstructor.newInstance(new Object[]{src});
				getAttributeInt = exifClass.getMethod("getAttributeInt",
						new Class[]{String.class, int.class});
				tagOrientationField = exifClass.getField("TAG_ORIENTATION");
				String tagOrientation = (String) tagOrientationField.get(null);
				orientation = (Integer) getAttributeInt.invoke(exifInstance, new Object[]{tagOrientation, Integer.valueOf(1)});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orientation;
	}

	/**
	 * 사진을 축소해서 읽고 회전을 보정하는 함수
	 *
	 * @param imagePath 사진 파일 경로
	 * @return Bitmap 리사이즈한 비트맵
	 */
	public static Bitmap photoResize(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
		// no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		int maxWidth = 1080;
		int maxHeight = 1920;

		int width = options.outWidth;
		int height = options.outHeight;
		int scale = 1;
		// Halves both sides until they fit 1080x1920. For example, 4000x3000 becomes 2000x1500
		// (scale 2), then 1000x750 (scale 4), so inSampleSize is 4.
		while (width > maxWidth || height > maxHeight) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}

		options.inSampleSize = scale;
		// This must be cleared, or the second decode would again return bounds only.
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		bitmap = setPhotoRotate(imagePath, bitmap);

		return bitmap;
	}
}
