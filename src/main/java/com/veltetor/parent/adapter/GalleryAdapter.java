/*
 * Fills a grid or list with one image cell per ContentInfo item, reusing recycled cell views
 * through a ViewHolder kept in each view's tag. getView passes the item's getDate() value to Glide
 * as the image source. It then marks the cell by the item's isRead() flag: with selectMode 1 a
 * check icon is shown, otherwise a number label holding the item's getCount().
 */
package com.veltetor.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradazo.parent.R;
import com.veltetor.parent.model.ContentInfo;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<ContentInfo> items;
	private LayoutInflater inflater;
	/**
	 * Chooses the marker style for read items: 1 uses the check icon and any other value the
	 * numbered label. It is set only in the constructor.
	 */
	private int selectMode = 0;

	/**
	 * Caches the three child views of a cell so a recycled convertView skips findViewById; the
	 * holder is stored with setTag and read back with getTag.
	 */
	static class ViewHolder {
		ImageView image;
		ImageView checkedIcon;
		TextView checkedNumber;
	}

	public GalleryAdapter(Context context, ArrayList<ContentInfo> items, int selectMode) {
		this.context = context;
		this.items= items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectMode = selectMode;
	}
	
	private void loadImage(ContentInfo viewItem, ImageView image) {
		Glide.with(context).load(viewItem.getDate()).into(image);
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ContentInfo viewItem = this.items.get(position);
		// A null convertView means no recycled cell is available, so the layout is inflated and a
		// new holder attached; otherwise the holder from the earlier inflation is reused.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item_layout, parent, false);
			holder = new ViewHolder();
			holder.image = convertView.findViewById(R.id.board_gallery_item_image);
			holder.checkedIcon = convertView.findViewById(R.id.board_gallery_item_checked);
			holder.checkedNumber = convertView.findViewById(R.id.board_gallery_item_checked_num);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		loadImage(viewItem, holder.image);
		// Both branches set visibility explicitly because a recycled cell may still show the
		// marker of the item it held before. For example, with selectMode 0, a cell that showed
		// "3" and is reused for an unread item is hidden and its text cleared. Only the marker
		// matching selectMode is touched; the other view keeps whatever the layout gave it.
		if(viewItem.isRead()) {
			if(selectMode == 1) {
				holder.checkedIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.checkedNumber.setVisibility(View.VISIBLE);
				int checkNumber = viewItem.getCount();
				holder.checkedNumber.setText(Integer.toString(checkNumber));
			}
		}
		else {
			if(selectMode == 1) {
				holder.checkedIcon.setVisibility(View.INVISIBLE);
			}
			else {
				holder.checkedNumber.setVisibility(View.INVISIBLE);
				holder.checkedNumber.setText("");
			}			
		}
		
		return convertView;
	}
}
