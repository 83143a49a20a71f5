/*
 * Binds each favourite BlogPost to a favorito_row view, writing its title and its shown publish
 * date, while ArrayAdapter holds the list and hands out items by position.
 */
package com.pelsavik.dicasdemulher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelsavik.dicasdemulher.R;
import com.pelsavik.dicasdemulher.basicas.BlogPost;

import java.util.ArrayList;

/**
 * Rows with a post's title and date.
 */
public class FavoritosAdapter extends ArrayAdapter<BlogPost> {

	public FavoritosAdapter(Context context, ArrayList<BlogPost> blogPosts) {
		super(context, R.layout.favorito_row, blogPosts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the layout, so a row is inflated only when the list has none
		// to reuse; attachToRoot is false because the ListView adds the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorito_row, parent, false);
		}
		BlogPost blogPost = getItem(position);
		((TextView) convertView.findViewById(R.id.txtTituloFavorito)).setText(blogPost.getTitle());
		((TextView) convertView.findViewById(R.id.txtDataFavorito)).setText(blogPost.getFormatPublishDate());
		return convertView;
	}
}
