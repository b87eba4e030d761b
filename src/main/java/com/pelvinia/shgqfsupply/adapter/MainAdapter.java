/*
 * List adapter that fills lv_goods_item rows from PlentyGoods items. Each row shows an image from
 * the upload path, the product name and the sell price. Once the row has been laid out, the image
 * height is set so that width to height stays at 182 to 160.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.PlentyGoods;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;

import java.util.List;

public class MainAdapter extends BaseListAdapter {

	public MainAdapter(List lst, Context context) {
		super(lst, context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_goods_item, null);
		}
		final ImageView iv_pic = (ImageView) ViewHolder.get(convertView, R.id.iv_pic);
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_price = (TextView) ViewHolder.get(convertView, R.id.tv_price);
		ViewTreeObserver observer = iv_pic.getViewTreeObserver();
		// The width is only known after layout, so the height is set in a global layout callback.
		// The callback removes itself first, so each registration runs once, and each getView call
		// adds a new one.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				iv_pic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// 设置图片高度
				int h = iv_pic.getWidth() * 160 / 182;
				ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
				params.height = h;
				iv_pic.setLayoutParams(params);
			}
		});
		PlentyGoods obj = (PlentyGoods) getItem(position);
		ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_HEAD + "/" + obj.getUploadFile(), iv_pic);
		tv_name.setText(obj.getProductName());
		tv_price.setText("现价：￥" + obj.getSellPrice());
		return convertView;
	}
}
