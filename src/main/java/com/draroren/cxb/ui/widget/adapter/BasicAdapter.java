package com.draroren.cxb.ui.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draroren.cxb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 列表适配器基类:持有数据列表,并提供网络图片的加载
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	public BasicAdapter(Context context) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cxb_ico_xiao)
				.showImageForEmptyUri(R.drawable.cxb_ico_xiao)
				.showImageOnFail(R.drawable.cxb_ico_xiao).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 换成新的列表(不复制)并刷新
	 */
	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 清空显示;调用者自己的列表不受影响
	 */
	public void clear() {
		list = null;
		notifyDataSetChanged();
	}

	/**
	 * 加载网络图片
	 */
	protected void showImageView(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}
}
