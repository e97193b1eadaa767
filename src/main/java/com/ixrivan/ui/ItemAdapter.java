/*
 * Adapts abstract per-row data to list rows: getView asks the subclass for a fresh row view and
 * its holder views, then binds the row's data array to the holder entries by matching index. Data
 * arrays are cached by position in an LRU cache of 64, so a row's data is rebuilt only after
 * eviction. Image entries of type AsyncBitmap load with this adapter as listener, and late results
 * are routed back by finding the ImageView tagged with that AsyncBitmap inside container.
 */
package com.ixrivan.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivan.async.AsyncBitmap;
import com.ixrivan.async.AsyncData;
import com.ixrivan.async.AsyncListener;
import com.ixrivan.cache.ObjectCache;

/**
 * 列表适配器: 每行的数据由 newItemData 给出, 按下标绑定到 newItemViewHolder 给出的视图上,
 * 图片(AsyncBitmap)异步加载
 */
public abstract class ItemAdapter extends BaseAdapter implements AsyncListener {
	/**
	 * Keyed by row position, with at most 64 entries kept.
	 */
	protected ObjectCache<Integer, Object[]> dataTable;
	protected View container;

	public ItemAdapter(View container) {
		this.container = container;
		dataTable = new ObjectCache<Integer, Object[]>(64);
	}

	@Override
	public abstract int getCount();

	public abstract View newItemView(int position);

	public abstract Object[] newItemData(int position);

	public abstract View[] newItemViewHolder(int position, View view);

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		Object[] objs = dataTable.get(position);
		if (objs == null) {
			objs = newItemData(position);
			dataTable.put(position, objs);
		}
		return objs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new view and holder are created on every call.
		View view = newItemView(position);
		View[] holder = newItemViewHolder(position, view);
		// The holder is stored on the view as its tag.
		view.setTag(holder);
		Object temp = getItem(position);
		// A null data array leaves the row unbound.
		if (temp != null) {
			bind(position, view, (Object[]) temp, holder);
		}
		return view;
	}

	protected void bind(int position, View convertView, Object[] itemData, View[] holder) {
		// itemData and holder line up by index, so holder must be at least as long as itemData.
		for (int i = 0; i < itemData.length; i++) {
			Object data = itemData[i];
			View view = holder[i];
			if (view instanceof ImageView) {
				ImageView iv = (ImageView) view;
				if (data instanceof Drawable) {
					iv.setImageDrawable((Drawable) data);
				} else if (data instanceof AsyncBitmap) {
					AsyncBitmap asyncData = (AsyncBitmap) data;
					// Tagging the ImageView with its AsyncBitmap lets a late result find the
					// matching view through container.
					iv.setTag(asyncData);
					asyncData.getAsyncData(this, iv);
				}
			} else if (view instanceof TextView) {
				TextView temp = (TextView) view;
				if (data instanceof Integer) {
					// Integers are shown as decimal text; any other value must be a CharSequence
					// or null.
					temp.setText(((Integer) data).toString());
				} else {
					temp.setText((CharSequence) data);
				}
			}
		}
	}

	@Override
	public void onStateChange(AsyncData asyncData, int state, Object data, Object syncHolder) {
		ImageView iv = (ImageView) syncHolder;
		if (data != null) {
			switch (state) {
			case 0:
			case 1:
			case 2:
			case 3:
				// States 0 to 3 set the bitmap on the view passed in as syncHolder.
				iv.setImageBitmap((Bitmap) data);
				break;
			case 5:
				// State 5 looks the view up by tag instead of trusting syncHolder, so a rebuilt
				// row still gets the bitmap and a row no longer in container is skipped.
				ImageView iv1 = (ImageView) container.findViewWithTag(asyncData);
				if (iv1 != null) {
					iv1.setImageBitmap((Bitmap) data);
				}
				break;
			default:
				break;
			}
		}
	}
}
