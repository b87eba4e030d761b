/*
 * List adapter that fills lv_item_order rows from ShoppingCarObj items in the buy order. Each row
 * shows the product name, the price prefixed with ￥, and an image from the upload file path.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.ShoppingCarObj;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;

import java.util.List;

public class BuyOrderAdapter extends BaseListAdapter {

	public BuyOrderAdapter(List lst, Context context) {
		super(lst, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.lv_item_order, null);
		}
		TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_price = (TextView) ViewHolder.get(convertView, R.id.tv_price);
		ImageView iv_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_logo);
		ShoppingCarObj obj = (ShoppingCarObj) getItem(position);
		tv_title.setText(obj.getProductName());
		tv_price.setText("￥" + obj.getPrice());

		// 加载图片
		ImageLoaderFactory.getImageLoader().displayImage(Config.COMMON_IMG_HEAD + obj.getUploadFile(), iv_logo);

		return convertView;
	}
}
