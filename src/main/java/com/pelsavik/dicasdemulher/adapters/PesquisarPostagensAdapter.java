package com.pelsavik.dicasdemulher.adapters;

import android.content.Context;

import com.pelsavik.dicasdemulher.basicas.BlogPost;

import java.util.ArrayList;

/**
 * Search results show the same title and date rows as the favourites.
 */
public class PesquisarPostagensAdapter extends FavoritosAdapter {

	public PesquisarPostagensAdapter(Context context, ArrayList<BlogPost> blogPosts) {
		super(context, blogPosts);
	}
}
