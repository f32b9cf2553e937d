/*
 * A single gallery photo: its file path, an optional thumbnail path, and the check flag that
 * GalleryPhotoAdapter toggles and filters on.
 */
package com.misatro.cncplatform.gallery;

public class GalleryPhotoData
{
	public String mPhotoPath = null;
	
	private String mThumbPath = null;
	/**
	 * Public, so the adapter's selectAll writes it directly instead of calling the setter.
	 */
	public boolean mCheckState = false;

	public String getPhotoPath()
	{
		return mPhotoPath;
	}

	public String getThumbPath()
	{
		return mThumbPath;
	}
	
	public boolean getCheckState()
	{
		return mCheckState;
	}

	public void setCheckState(boolean checkState)
	{
		this.mCheckState = checkState;
	}

	@Override
	public String toString()
	{
		return "GalleryFolderData [mPhotoPath=" + mPhotoPath + ", mThumbPath=" + mThumbPath + ", mCheckState=" + mCheckState + "]";
	}
	
	
}
