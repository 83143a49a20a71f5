/*
 * Searches blog posts by text and shows the results in a paged list. Submitting a new query resets
 * the paging state and starts a worker thread that fetches page 1 through WSRequest. That thread
 * then signals handler, which refills the adapter on the main thread. Scrolling near the end makes
 * the EndlessScrollListener call onListFinish, which fetches the next page on another thread and
 * appends it on the main thread. handlerMorePosts then adds that page to the adapter and stops
 * paging after a short page. searchResult, pageIndex, currentSearch and finishPosts are shared by
 * these steps, and a tapped row opens BlogPostNotification with that post's id.
 */
package com.pelsavik.dicasdemulher;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.pelsavik.dicasdemulher.adapters.PesquisarPostagensAdapter;
import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.basicas.Utils;
import com.pelsavik.dicasdemulher.ws.WSRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class PesquisarPostagens extends Activity implements SearchView.OnQueryTextListener,
		MenuItem.OnActionExpandListener {


	private LinearLayout layoutSemInternet;
	/**
	 * Posts of the current search in list order; a row position indexes straight into it, since
	 * the footer is the only extra row and cannot be clicked.
	 */
	private ArrayList<BlogPost> searchResult;
	private ListView lvPostagens;
	private PesquisarPostagensAdapter postagemAdapter;
	private ProgressBar pbLoading;
	/**
	 * Next page to request: 1 before the first fetch, raised by one after each page that arrives.
	 */
	private int pageIndex;
	/**
	 * Set once a page holds fewer than 10 posts; while it is set, onListFinish requests nothing.
	 */
	private boolean finishPosts;
	private EndlessScrollListener endlessScrollListener;
	private ProgressBar pbLoadingMorePosts;
	/**
	 * Last submitted query; it is null until the first submit, so the first query always differs
	 * from it.
	 */
	private String currentSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pesquisar_postagens);

		lvPostagens = (ListView) super.findViewById(R.id.lvPesquisarPostagens);
		lvPostagens.setVisibility(View.GONE);
		endlessScrollListener = new EndlessScrollListener(2) {
			@Override
			public void finish() {
				onListFinish();
			}
		};
		lvPostagens.setOnScrollListener(endlessScrollListener);

		pbLoading = (ProgressBar) super.findViewById(R.id.pbLoadingPesquisarPostagens);
		pbLoading.setVisibility(View.GONE);

		layoutSemInternet = (LinearLayout) super
				.findViewById(R.id.layoutSemInternetPesquisarPostagens);
		layoutSemInternet.setVisibility(View.GONE);

		// Footer spinner that stays visible while more pages may exist; it is hidden once a page
		// comes back with fewer than 10 posts. It is not selectable, so a tap on it opens nothing.
		pbLoadingMorePosts = new ProgressBar(this);
		lvPostagens.addFooterView(pbLoadingMorePosts, null, false);

		searchResult = new ArrayList<BlogPost>();
		pageIndex = 1;
		finishPosts = false;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		postagemAdapter = new PesquisarPostagensAdapter(PesquisarPostagens.this,
				searchResult);
		lvPostagens.setAdapter(postagemAdapter);
		lvPostagens.setClickable(true);
		lvPostagens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoBlogPost(position);
			}
		});

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.icon_action_bar);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports one screen view to the analytics tracker each time the activity becomes visible.
		Tracker tracker = BlogApplication.tracker;
		tracker.setScreenName("Tela Pesquisar");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_pesquisar_postagens, menu);

		MenuItem searchMenuItem = menu.findItem(R.id.btnPesquisarPostagens);
		searchMenuItem.setOnActionExpandListener(this);

		SearchView searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setOnQueryTextListener(this);
		// Opens the search field expanded and ready for typing, rather than as an icon.
		searchView.setIconified(false);
		searchView.setQueryHint("Pesquise por um post");

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		// The action bar's up arrow just closes this screen.
		case android.R.id.home:
			finish();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Returning false keeps the search view from collapsing, so the field stays on screen.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// A new query resets the paging state, so the first request asks for page 1 again and the
		// end-of-list flag, the footer spinner and the scroll listener's running total are reopened.
		if ( ! query.equals(currentSearch)) {
			pbLoading.setVisibility(View.VISIBLE);
			lvPostagens.setVisibility(View.GONE);
			searchResult = new ArrayList<>();
			currentSearch = query;
			pageIndex = 1;
			finishPosts = false;
			pbLoadingMorePosts.setVisibility(View.VISIBLE);
			endlessScrollListener.setPreviousTotal(0);
			
			Thread thread = new Thread() {
				public void run() {
					loadingBlogPostBySearchText();
				}
			};
			thread.start();
		}
		// An unchanged query skips all of the above and starts no request; returning true marks
		// the submit as handled.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone triggers no search; only a submit does.
		return true;
	}

	private void gotoBlogPost(int index) {
		// The list position is used as is: the third row, position 2, opens searchResult.get(2).
		BlogPost currentPost = searchResult.get(index);

		Intent intent = new Intent(PesquisarPostagens.this, BlogPostNotification.class);
		intent.putExtra("blogPostId", currentPost.getId());
		startActivity(intent);
	}

	private void loadingBlogPostBySearchText() {
		try {
			if (Utils.isConnected(this)) {
				// This runs on a worker thread: the views are changed on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						layoutSemInternet.setVisibility(View.GONE);
					}
				});

				// The page replaces the whole list, which handler then copies into the adapter.
				searchResult = WSRequest.GetBlogPostsBySearch(currentSearch, pageIndex);

				// On a null result no message is sent and pageIndex stays as it was; otherwise
				// page 1 moves it to 2 for the first scroll fetch.
				if (searchResult != null) {
					handler.sendEmptyMessage(0);
					pageIndex++;
				}
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						layoutSemInternet.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
					}
				});
			}
		} catch (Exception e) {
			// A failed request still signals handler, so the loading spinner is hidden and the
			// list is shown with whatever searchResult holds.
			handler.sendEmptyMessage(0);
		}
	}

	private void onListFinish() {
		// Called by the scroll listener near the end of the list; after a short page it does
		// nothing.
		if (!finishPosts) {
			if (Utils.isConnected(this)) {
				layoutSemInternet.setVisibility(View.GONE);
				// The search and page are taken now. The page is added on the main thread, and only
				// if it still continues the list: a page of an earlier search is dropped.
				final String search = currentSearch;
				final int page = pageIndex;
				Thread thread = new Thread() {
					public void run() {
						// No further page is asked for while the search returned nothing.
						if (searchResult.size() > 0) {
							final ArrayList<BlogPost> novosPosts = WSRequest.GetBlogPostsBySearch(search, page);

							runOnUiThread(new Runnable() {
								public void run() {
									if (search.equals(currentSearch) && page == pageIndex) {
										searchResult.addAll(novosPosts);
										pageIndex++;
										Message msg = new Message();
										msg.obj = novosPosts;
										handlerMorePosts.sendMessage(msg);
									}
								}
							});
						}
					}
				};
				thread.start();
			} else {
				layoutSemInternet.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, so messages sent
	 * from the worker are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replaces the adapter's rows with searchResult and scrolls back to the top.
			postagemAdapter.clear();
			if (searchResult != null) {
				for (int i = 0; i < searchResult.size(); i++) {
					postagemAdapter.add(searchResult.get(i));
				}
			}
			postagemAdapter.notifyDataSetChanged();
			lvPostagens.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
			lvPostagens.setSelection(0);
		}
	};

	private Handler handlerMorePosts = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The page was already appended to searchResult; here it goes into the adapter.
			ArrayList<BlogPost> novosPosts = (ArrayList<BlogPost>) msg.obj;
			if (novosPosts != null) {
				// Fewer than 10 posts marks the last page. For example, 4 posts end paging and
				// hide the footer, while exactly 10 leave one more request open, which may come
				// back empty and end paging then.
				if (novosPosts.size() < 10) {
					pbLoadingMorePosts.setVisibility(View.GONE);
					finishPosts = true;
				}
				for (int i = 0; i < novosPosts.size(); i++) {
					postagemAdapter.add(novosPosts.get(i));
				}
			}
			postagemAdapter.notifyDataSetChanged();
		}
	};
}
