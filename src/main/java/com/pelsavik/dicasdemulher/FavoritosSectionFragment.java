/*
 * Lists the posts saved as favourites in the local database, with title search, as one tab of
 * MainActivity. A worker thread reads all favourites into blogPosts and posts to a main-thread
 * handler. The handler refills the adapter from either the full list or the search result,
 * depending on isSearching, and toggles the progress, empty and list views. The search callbacks
 * replace searchResult from the database and reuse the same handler. Tapping a row opens
 * BlogPostActivity with the post's index in the full list.
 */
package com.pelsavik.dicasdemulher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.pelsavik.dicasdemulher.adapters.FavoritosAdapter;
import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.basicas.Utils;
import com.pelsavik.dicasdemulher.database.Database;

import java.util.ArrayList;

public class FavoritosSectionFragment extends Fragment implements SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
	private Activity currentActivity;
	private ProgressBar pbLoading;
	private ArrayList<BlogPost> blogPosts, searchResult;
	private FavoritosAdapter favoritosAdapter;
	private ListView lvFavoritos;
	private Database database;
	private LinearLayout layoutSemInternet;
	/**
	 * Chooses which list the handler shows; it is true between expanding and collapsing the search
	 * action.
	 */
	private boolean isSearching;
	private FrameLayout layoutSemCherry;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favoritos_section, container, false);
		
		currentActivity = super.getActivity();
		database = Database.getInstance(currentActivity.getApplicationContext());

		setHasOptionsMenu(true);
		
		pbLoading = (ProgressBar)rootView.findViewById(R.id.pbLoadingMeusCherries);
		pbLoading.setVisibility(View.VISIBLE);
		
		layoutSemInternet = (LinearLayout)rootView.findViewById(R.id.layoutSemInternetMeusCherries);
		layoutSemCherry = (FrameLayout)rootView.findViewById(R.id.layoutSemCherryMeusCherries);
		lvFavoritos = (ListView)rootView.findViewById(R.id.lvMeusCherries);
		
		blogPosts = new ArrayList<BlogPost>();
		
		favoritosAdapter = new FavoritosAdapter(currentActivity, blogPosts);

		lvFavoritos.setAdapter(favoritosAdapter);
		
		lvFavoritos.setClickable(true);
		lvFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				gotoBlogPost(position);
			}
		});
		isSearching = false;
		// The list stays gone while the progress bar shows, until the first handler pass makes it
		// visible.
		lvFavoritos.setVisibility(View.GONE);
		
		return rootView;
	}
	
    @Override
    public void onResume() {
		final ActionBar bar = currentActivity.getActionBar();
		
		// Favorites are reloaded only while the favorites tab is selected.
		if (bar.getSelectedNavigationIndex() == MainActivity.TAB_INDEX_FAVORITOS)
    		loadFavoritosInBackground();
    	
    	super.onResume();
    }
    
    public void loadFavoritosInBackground(){
    	Thread thread = new Thread() {
	        @Override
	        public void run() {
	        	loadingBlogPosts();
	        }
	    };
	    thread.start();
    }
    
	private void gotoBlogPost(int position){
		// The tapped row may be a search result, so the index passed is the tapped post's place in
		// the full list of favourites, which is the list BlogPostActivity opens.
		BlogPost tappedPost = favoritosAdapter.getItem(position);
		// Example: a search showing one post whose id matches blogPosts entry 3 sends 3, not row
		// 0. If no id matches, the row position is sent unchanged. There is no break, so with
		// duplicate ids the last match wins.
		int currentIndex = position;
		for (int i = 0; i < blogPosts.size(); i++) {
			if (blogPosts.get(i).getId() == tappedPost.getId()) {
				currentIndex = i;
			}
		}
		Intent intent = new Intent(currentActivity.getApplicationContext(), BlogPostActivity.class);
		intent.putExtra("currentIndexPost", currentIndex);
		intent.putExtra("origem", 0);
        startActivity(intent);
	}
	
	private void reloadListAdapter(ArrayList<BlogPost> array){
		// The adapter's contents are rebuilt from scratch each time, and a null list leaves the
		// adapter empty.
		this.favoritosAdapter.clear();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				this.favoritosAdapter.add(array.get(i));	
			}
		}
	
	}
	
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (!isSearching)
        		reloadListAdapter(blogPosts);
        	else
        		reloadListAdapter(searchResult);
    		
    		favoritosAdapter.notifyDataSetChanged();
    		lvFavoritos.setVisibility(View.VISIBLE);
    		pbLoading.setVisibility(View.GONE);
    		// The empty-state layer follows the full favourites list, not the search result, so a
    		// search with no matches shows an empty list without that layer.
    		if (blogPosts.size() == 0) {
    			layoutSemCherry.setVisibility(View.VISIBLE);
			}else{
				layoutSemCherry.setVisibility(View.GONE);
			}
        }
    };
	
    private void loadingBlogPosts(){
    	try {
			// Without a connection the list is not loaded, even though favorites come from the
			// local database. This runs on a worker thread: the views are changed on the main thread.
			if (Utils.isConnected(currentActivity)) {
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						layoutSemInternet.setVisibility(View.GONE);
					}
				});
			} else {
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						layoutSemInternet.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					}
				});
				return;
			}
			
			// This replaces the list reference that the worker and the handler share; the handler
			// reads it on the main thread after the message arrives.
			blogPosts = database.getAllFavoritePost();
			
			if (blogPosts != null) {
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
            // Any failure still sends the message, so the progress bar is hidden and the list is
            // shown with whatever blogPosts holds.
            handler.sendEmptyMessage(0);
		}
    }
	
	@Override
	public boolean onQueryTextChange(String text) {
		// The title query runs on the calling thread on every change of the text, and its result
		// appears only while isSearching is true.
		searchResult = database.getAllFavoritePostByTitle(text);
		handler.sendEmptyMessage(0);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		System.out.println(text);
		// Returning true marks the submit as handled; results already follow each change of the
		// text.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		isSearching = false;
		// Collapsing the search restores the full list through the same handler.
		handler.sendEmptyMessage(0);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		isSearching = true;
		// Expanding only switches the mode, and the full list stays on screen until the first
		// change of the query text.
		return true;
	}
	
}
