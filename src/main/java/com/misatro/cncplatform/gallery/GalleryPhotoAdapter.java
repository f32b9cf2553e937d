/*
 * Shows gallery photos in a grid with a checkbox on each, and tracks which ones the user has
 * checked. Callers fill the list with addAll, then call changeSelection when a cell is tapped, or
 * selectAll, and read the checked items back with getSelected. No more than five photos may be
 * attached: the count starts at the number of photos already held in Globals, and each check or
 * uncheck moves it up or down. getView binds each recycled row to a thumbnail loaded from a local
 * file path, plus the item's check flag.
 */
package com.misatro.cncplatform.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.misatro.cncplatform.R;
import com.misatro.cncplatform.property.Globals;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class GalleryPhotoAdapter extends BaseAdapter
{
	private ImageLoader imageLoader;
	private LayoutInflater inflater;

	private Context mContext;

	/**
	 * Number of photos attached so far, counting those already in Globals plus those checked here;
	 * it must stay below 5 for a new check to be accepted.
	 */
	private int mAddPhotoCount;

	/**
	 * Backing list for the grid, which also holds the check state; positions passed to the methods
	 * below index into it.
	 */
	ArrayList<GalleryPhotoData> mGalleryPhotoDataArr = new ArrayList<GalleryPhotoData>();

	/**
	 * Anything other than "web" selects the stricter rule in changeSelection.
	 */
	private String mCallType = "";

	public GalleryPhotoAdapter(Context context, ImageLoader imageLoader)
	{
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.imageLoader = imageLoader;
		// With three photos already in Globals, the count starts at 3, so two more checks succeed
		// and a third shows the limit toast.
		mAddPhotoCount = Globals.getInstance().getGalleryPhoto().size();
	}

	public GalleryPhotoAdapter(Context context, ImageLoader imageLoader, String callType)
	{
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		this.imageLoader = imageLoader;
		// The "web" caller counts the photo files in Globals instead of the gallery photos.
		mAddPhotoCount = Globals.getInstance().getPhotoFile().size();
		mCallType = callType;
	}

	@Override
	public int getCount()
	{
		return mGalleryPhotoDataArr.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mGalleryPhotoDataArr.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids only stay stable while the list is unchanged.
		return position;
	}

	/**
	 * Sets every flag directly, bypassing the five-photo limit and leaving mAddPhotoCount
	 * unchanged.
	 */
	public void selectAll(boolean checked)
	{
		for (int i = 0; i < mGalleryPhotoDataArr.size(); i++)
		{
			mGalleryPhotoDataArr.get(i).mCheckState = checked;
		}

		notifyDataSetChanged();
	}

	public ArrayList<GalleryPhotoData> getSelected()
	{
		ArrayList<GalleryPhotoData> galleryPhotoDataArr = new ArrayList<GalleryPhotoData>();

		for (int i = 0; i < mGalleryPhotoDataArr.size(); i++)
		{
			if (mGalleryPhotoDataArr.get(i).getCheckState())
			{
				galleryPhotoDataArr.add(mGalleryPhotoDataArr.get(i));
			}
		}

		return galleryPhotoDataArr;
	}

	/**
	 * Replaces the whole list rather than appending to it, and does not reset mAddPhotoCount.
	 */
	public void addAll(ArrayList<GalleryPhotoData> galleryPhotoDataArr)
	{
		try {
			this.mGalleryPhotoDataArr.clear();
			this.mGalleryPhotoDataArr.addAll(galleryPhotoDataArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * The v argument must be a row returned by getView, because its tag is read as a ViewHolder to
	 * update that checkbox in place without a full refresh.
	 */
	public void changeSelection(View v, int position)
	{
		if (mGalleryPhotoDataArr.get(position).getCheckState())
		{
			mGalleryPhotoDataArr.get(position).setCheckState(false);

			mAddPhotoCount--;
		}
		else
		{
			// In web mode only the running count limits a new check.
			if(mCallType.equals("web"))
			{
				if (mAddPhotoCount < 5)
				{
					mGalleryPhotoDataArr.get(position).setCheckState(true);

					mAddPhotoCount++;
				}
				else
				{
					Toast.makeText(mContext, R.string.max_photo_attach, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// Otherwise the checked items in this list are also counted, and both totals must
				// be under 5.
				int count = 0;

				for (int i = 0; i < mGalleryPhotoDataArr.size(); i++)
				{
					if (mGalleryPhotoDataArr.get(i).getCheckState())
					{
						count++;
					}
				}

				if ((count < 5) && (mAddPhotoCount < 5))
				{
					mGalleryPhotoDataArr.get(position).setCheckState(true);
					mAddPhotoCount++;
				}
				else
				{
					Toast.makeText(mContext, R.string.max_photo_attach, Toast.LENGTH_SHORT).show();
				}
			}
		}

		ViewHolder vh = (ViewHolder)v.getTag();
		vh.cb_gallery_photo.setChecked(mGalleryPhotoDataArr.get(position).getCheckState());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.gallery_photo_grid_item, null);

			holder = new ViewHolder();
			holder.iv_gallery_photo = (ImageView)convertView.findViewById(R.id.iv_gallery_photo);
			holder.cb_gallery_photo = (CheckBox)convertView.findViewById(R.id.cb_gallery_photo);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		try
		{
			imageLoader.displayImage("file://" + mGalleryPhotoDataArr.get(position).getPhotoPath(), holder.iv_gallery_photo, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					// Shows the placeholder while loading, so a recycled row never shows the
					// previous item's photo.
					holder.iv_gallery_photo.setImageResource(R.drawable.bg_gallery_no_photo);

					super.onLoadingStarted(imageUri, view);
				}
			});

			// The checkbox is set on every bind, because a recycled view keeps its last state.
			if (mGalleryPhotoDataArr.get(position).getCheckState())
			{
				holder.cb_gallery_photo.setChecked(true);
			}
			else
			{
				holder.cb_gallery_photo.setChecked(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}

	public class ViewHolder
	{
		ImageView iv_gallery_photo;
		CheckBox cb_gallery_photo;
	}

}
