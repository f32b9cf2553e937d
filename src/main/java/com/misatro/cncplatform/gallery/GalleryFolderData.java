package com.misatro.cncplatform.gallery;

/**
 * Holds one folder row for the gallery grid: the cover image path, an optional thumbnail path, the
 * bucket name and its image count. Every field is set in the constructor and only read afterwards.
 */
public class GalleryFolderData {

	private String mPhotoPath = null;
	private String mThumbPath = null;
	private String mFolderName = null;
	private int mPhotoCount = 0;

	public GalleryFolderData(String photoPath,
				String thumbPath,
				String folderName,
				int photoCount) {

		this.mPhotoPath = photoPath;
		this.mThumbPath = thumbPath;
		this.mFolderName = folderName;
		this.mPhotoCount = photoCount;
	}

	public String getPhotoPath() {
		return mPhotoPath;
	}

	public String getThumbPath() {
		return mThumbPath;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public int getPhotoCount() {
		return mPhotoCount;
	}

	@Override
	public String toString() {
		return "GalleryFolderData [mPhotoPath=" + mPhotoPath + ", mThumbPath="
				+ mThumbPath + ", mFolderName=" + mFolderName + ", mPhotoCount="
				+ mPhotoCount + "]";
	}
}
