/*
 * Binds each feed BlogPost to a postagem_row view with its title capped at the constructor's
 * width, its shown date and its writer. The title's colour comes from asking the Database
 * singleton whether the post was read recently.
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
import com.pelsavik.dicasdemulher.database.Database;

import java.util.ArrayList;

/**
 * Feed rows with title, date and writer. A post read in the last 30 days shows its title in the
 * read colour.
 */
public class PostagensAdapter extends ArrayAdapter<BlogPost> {
	/**
	 * Maximum pixel width for the title text, applied to every row as it is bound.
	 */
	private int width;

	public PostagensAdapter(Context context, ArrayList<BlogPost> blogPosts, int width) {
		super(context, R.layout.postagem_row, blogPosts);
		this.width = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.postagem_row, parent, false);
		}
		BlogPost blogPost = getItem(position);

		TextView txtTitulo = (TextView) convertView.findViewById(R.id.txtTituloPostagem);
		txtTitulo.setMaxWidth(width);
		txtTitulo.setText(blogPost.getTitle());
		// Looked up again each time a row is bound, so a post marked read elsewhere shows the read
		// colour the next time its row is drawn.
		boolean lido = Database.getInstance(getContext()).wasReadRecentlyByIdentifier(blogPost.getId());
		// The colour is set in both cases because a recycled row keeps the colour of the post it
		// showed before.
		txtTitulo.setTextColor(getContext().getResources().getColor(lido ? R.color.titulo_lido : R.color.titulo_nao_lido));

		((TextView) convertView.findViewById(R.id.txtDataPostagem)).setText(blogPost.getFormatPublishDate());
		((TextView) convertView.findViewById(R.id.txtEscritorPostagem)).setText(blogPost.getWriter());
		return convertView;
	}
}
