/*
 * List adapter that fills comment_item rows from Comment items. It writes the name, the comment
 * text and the add time, and puts the text into a LineTextView.
 */
package com.pelvinia.shgqfsupply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.beans.Comment;
import com.pelvinia.shgqfsupply.widget.LineTextView;

import java.util.ArrayList;

public class CommentAdapter extends BaseListAdapter {

	public CommentAdapter(ArrayList lst, Context context) {
		super(lst, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
		}
		ImageView view = (ImageView) ViewHolder.get(convertView, R.id.iv_logo);
		TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_user_name);
		TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_date);
		// The cast needs the tv_comment view in comment_item to be a LineTextView; any other
		// widget type throws ClassCastException.
		LineTextView tv_comment = (LineTextView) ViewHolder.get(convertView, R.id.tv_comment);
		// The adapter's list must hold Comment objects, or this cast fails.
		Comment comment = (Comment) getItem(position);
		tv_name.setText(comment.getName());
		tv_comment.setText(comment.getShuo());
		tv_time.setText(comment.getAddtime());
		return convertView;
	}
}
