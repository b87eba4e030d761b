/*
 * List adapter that fills item_goods rows from GoodsObj items. Each row shows a picture, the
 * title, a current price and an original price. Its modify and delete icons both report clicks to
 * the inherited listener with the row's position. When the public type field is 1, both icons are
 * hidden.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.GoodsObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;

import java.util.ArrayList;

public class GoodsAdapter extends BaseListAdapter {

	/**
	 * This is read on every getView call: 0 leaves the modify and delete icons as the layout
	 * defines them, and 1 hides both.
	 */
	public int type = 0;

	public GoodsAdapter(ArrayList lst, Context context) {
		super(lst, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods, null);
		}
		ImageView iv_pic = (ImageView) ViewHolder.get(convertView, R.id.iv_pic);
		ImageView iv_modify = (ImageView) ViewHolder.get(convertView, R.id.iv_modify);
		// A new listener is attached on each getView call, so a recycled row reports its current
		// position. Modify and delete send the same position, so the receiver tells them apart by
		// the view passed.
		iv_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		ImageView iv_delete = (ImageView) ViewHolder.get(convertView, R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		// Nothing here sets the icons visible again, so their visibility relies on the layout
		// default.
		if (type == 1) {
			iv_modify.setVisibility(View.GONE);
			iv_delete.setVisibility(View.GONE);
		}
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_flower_name);
		TextView tv_current = (TextView) ViewHolder.get(convertView, R.id.tv_current);
		TextView tv_origin = (TextView) ViewHolder.get(convertView, R.id.tv_origin);
		GoodsObj goodsObj = (GoodsObj) getItem(position);
		// The image URL is COMMON_HEAD, "/" and the upload file. The same default drawable shows
		// while loading and on failure, and the result is cached in memory.
		ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + goodsObj.getUploadFiles(), iv_pic, new DisplayImageOptions.Builder().showImageOnFail(R.drawable.common_default_100).showImageOnLoading(R.drawable.common_default_100).cacheInMemory(true).build());
		tv_name.setText(goodsObj.getTitle());
		tv_current.setText("现价：￥" + goodsObj.getPrice());
		tv_origin.setText("原价：￥" + goodsObj.getBuy_Price());
		return convertView;
	}
}
