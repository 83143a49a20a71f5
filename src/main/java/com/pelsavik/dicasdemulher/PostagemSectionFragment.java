/*
 * Shows the blog's recent posts, or the posts of one category picked in a filter dialog, in a
 * pull-to-refresh list that loads further pages on scroll. The posts are kept in
 * application.inicioBlogPost, and a tapped row opens BlogPostActivity with that row's index and an
 * origin of 1. loadPosts chooses the request from application.currentCategoryIndex: 0 means no
 * filter, and any other value n means categorias[n - 1]. It runs the request on a worker thread
 * and signals handler, which refills the adapter and ends the refresh animation. Scrolling near
 * the end calls onListFinish, which fetches the next page for the category and page taken at that
 * moment, and handlerMorePosts adds it and stops paging after a short page.
 */
package com.pelsavik.dicasdemulher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelsavik.dicasdemulher.adapters.PostagensAdapter;
import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.basicas.CategoriaPost;
import com.pelsavik.dicasdemulher.basicas.Parameters;
import com.pelsavik.dicasdemulher.basicas.Utils;
import com.pelsavik.dicasdemulher.ws.WSRequest;
import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;

public class PostagemSectionFragment extends Fragment {

	private BlogApplication application;
	private PullToRefreshListView lvPostagens;
	private PostagensAdapter postagemAdapter;
	private ProgressBar pbLoading;
	private LinearLayout layoutSemInternet;
	/**
	 * Next page to request. The first unfiltered load takes the top posts without a page number,
	 * and after it this becomes 2.
	 */
	private int pageIndex;
	/**
	 * Set once a page holds fewer than 10 posts; refreshPosts clears it.
	 */
	private boolean finishPosts;
	private EndlessScrollListener endlessScrollListener;
	private ProgressBar pbLoadingMorePosts;
	private MainActivity currentActivity;
	/**
	 * Categories from Parameters; dialog item and currentCategoryIndex n match categorias[n - 1],
	 * while item 0 means no filter.
	 */
	private CategoriaPost[] categorias;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.postagens_section, container, false);

		currentActivity = (MainActivity) super.getActivity();
		
		// Lets this fragment receive the search and filter menu items in onOptionsItemSelected.
		setHasOptionsMenu(true);
		
		pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoadingInicio);
		pbLoading.setVisibility(View.VISIBLE);

		layoutSemInternet = (LinearLayout) rootView.findViewById(R.id.layoutSemInternetInicio);
		
		lvPostagens = (PullToRefreshListView) rootView.findViewById(R.id.lvInicio);
		endlessScrollListener = new EndlessScrollListener(2) {
			@Override
			public void finish() {
				onListFinish();
			}
		};
		lvPostagens.setOnScrollListener(endlessScrollListener);
		lvPostagens.setVisibility(View.GONE);
		
		pbLoadingMorePosts = new ProgressBar(currentActivity);
		// Not selectable: a tap on the footer spinner opens no post.
		lvPostagens.addFooterView(pbLoadingMorePosts, null, false);

		application = (BlogApplication) getActivity().getApplication();
		
		// Each new view starts from an empty shared list, and the adapter below is bound to that
		// list along with the screen width in pixels.
		application.inicioBlogPost = new ArrayList<BlogPost>();
		pageIndex = 1;
		finishPosts = false;
		
		categorias = Parameters.CATEGORIAS_POST;
		
		DisplayMetrics dm = new DisplayMetrics();
		currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		postagemAdapter = new PostagensAdapter(currentActivity, application.inicioBlogPost, dm.widthPixels);
		lvPostagens.setAdapter(postagemAdapter);
		lvPostagens.setClickable(true);
		lvPostagens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is one ahead of the post index: position 1 opens post 0.
				gotoBlogPost(position - 1);
			}
		});

		lvPostagens.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull keeps the current rows visible while the first page reloads.
				refreshPosts(true);
			}
		});
		
		// The first page is requested as soon as the view exists, on its own thread.
		loadPosts();
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		postagemAdapter.notifyDataSetChanged();
		super.onResume();
	}

	public void refreshTitle() {
		// Does nothing until onCreateView has set application. Index 0 shows the blog's fixed
		// name; index 3 shows "Dicas de " plus the name of categorias[2].
		if (application != null) {
			if (application.currentCategoryIndex == 0) {
				currentActivity.setActionBarTitle("Blog Exemplo");
			} else {
				CategoriaPost categoriaPost = categorias[application.currentCategoryIndex - 1];
				currentActivity.setActionBarTitle("Dicas de " + categoriaPost.getName());
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.btnPostagemPesquisar:
			btnPesquisarTapped();
			break;
		case R.id.btnPostagemFiltrar:
			btnFiltrarTapped(false);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	private void btnPesquisarTapped() {
		Intent intent = new Intent(currentActivity, PesquisarPostagens.class);
		currentActivity.startActivity(intent);
	}

	private void gotoBlogPost(int index) {
		Intent intent = new Intent(currentActivity, BlogPostActivity.class);
		intent.putExtra("currentIndexPost", index);
		intent.putExtra("origem", 1);
		currentActivity.startActivity(intent);
	}

	private void loadingRecentsBlogPosts() {
		try {
			if (Utils.isConnected(currentActivity)) {
				// This runs on a worker thread: the views are changed on the main thread.
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						layoutSemInternet.setVisibility(View.GONE);
					}
				});
				
				// The top posts replace the shared list; a null result sends nothing and leaves
				// pageIndex as it was.
				application.inicioBlogPost = WSRequest.GetBlogPostByBlogIdTop10();

				if (application.inicioBlogPost != null) {
					handler.sendEmptyMessage(0);
					pageIndex++;
				}
			}
			else {
				// Offline the load ends here, so the pull-to-refresh animation is ended too.
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						layoutSemInternet.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
						lvPostagens.onRefreshComplete();
					}
				});
			}
		} catch (Exception e) {
			// A failure still signals handler, so the spinner and the refresh animation end with
			// whatever list is held.
			handler.sendEmptyMessage(0);
		}
	}

	private void btnFiltrarTapped(boolean showList) {
		AlertDialog alert = createAlertDialog();
		alert.show();
	}

	private void refreshPosts(boolean showList) {
		// The footer spinner and paging come back only if a short page had ended them.
		if (finishPosts) {
			finishPosts = false;
			pbLoadingMorePosts.setVisibility(View.VISIBLE);
		}
		// Paging restarts: once the first page is in, pageIndex becomes 2 for the next scroll
		// fetch.
		endlessScrollListener.setPreviousTotal(0);
		pageIndex = 1;
		// A filter change hides the list behind the big spinner; a pull (showList true) leaves it
		// shown.
		if (!showList) {
			lvPostagens.setVisibility(View.GONE);
			pbLoading.setVisibility(View.VISIBLE);
		}
		
		loadPosts();
	}

	private void loadPosts() {
		Thread thread = new Thread() {
			public void run() {
				// The category index is read when the worker runs, so it reflects the latest
				// dialog choice.
				if (application.currentCategoryIndex == 0) {
					loadingRecentsBlogPosts();
				} else {
					CategoriaPost categoryPost = categorias[application.currentCategoryIndex - 1];
					loadingBlogPostWithCategorySlug(categoryPost.getSlug());
				}
			}
		};

		thread.start();
	}

	private void loadingBlogPostWithCategorySlug(String categorySlug) {
		try {
			if (Utils.isConnected(currentActivity)) {
				// This runs on a worker thread: the views are changed on the main thread.
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						layoutSemInternet.setVisibility(View.GONE);
					}
				});
				
				application.inicioBlogPost = WSRequest.GetBlogPostsByCategorySlug(
						categorySlug, pageIndex);
				// Category loads pass pageIndex from the start, so the first call asks for page 1.
				if (application.inicioBlogPost != null) {
					handler.sendEmptyMessage(0);
					pageIndex++;
				}
			}
			else {
				// Offline the load ends here, so the pull-to-refresh animation is ended too.
				currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						layoutSemInternet.setVisibility(View.VISIBLE);
						pbLoading.setVisibility(View.GONE);
						lvPostagens.onRefreshComplete();
					}
				});
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
		}
	}

	private void onListFinish() {
		if (!finishPosts) {
			if (Utils.isConnected(currentActivity)) {
				layoutSemInternet.setVisibility(View.GONE);
				// The category and page are taken now. The page is added on the main thread, and
				// only if it still continues the list: a refresh or a new filter meanwhile drops it.
				final int categoryIndex = application.currentCategoryIndex;
				final int page = pageIndex;
				Thread thread = new Thread() {
					public void run() {
						// Nothing more is fetched while the first load returned no posts.
						if (application.inicioBlogPost.size() > 0) {
							ArrayList<BlogPost> novosPosts = new ArrayList<BlogPost>();
							// Unfiltered pages come from the page-numbered request and category
							// pages from the slug request, both with the page taken above.
							if (categoryIndex == 0) {
								novosPosts = WSRequest.GetBlogPostsByPageIndex(page);
							} else {
								CategoriaPost categoriaPost = categorias[categoryIndex - 1];
								novosPosts = WSRequest.GetBlogPostsByCategorySlug(
										categoriaPost.getSlug(), page);
							}
							final ArrayList<BlogPost> pagePosts = novosPosts;
							currentActivity.runOnUiThread(new Runnable() {
								public void run() {
									if (categoryIndex == application.currentCategoryIndex && page == pageIndex) {
										application.inicioBlogPost.addAll(pagePosts);
										pageIndex++;
										Message msg = new Message();
										msg.obj = pagePosts;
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
	 * Its looper is that of the thread creating the fragment. It copies the shared list into the
	 * adapter, scrolls to the top and ends the pull-to-refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			postagemAdapter.clear();
			if (application.inicioBlogPost != null) {
				for (int i = 0; i < application.inicioBlogPost.size(); i++) {
					postagemAdapter.add(application.inicioBlogPost.get(i));
				}
			}
			postagemAdapter.notifyDataSetChanged();
			lvPostagens.setVisibility(View.VISIBLE);
			pbLoading.setVisibility(View.GONE);
			lvPostagens.setSelection(0);
			
			lvPostagens.onRefreshComplete();
		}
	};

	private Handler handlerMorePosts = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<BlogPost> novosPosts = (ArrayList<BlogPost>) msg.obj;
			if (novosPosts != null) {
				// A page under 10 posts is the last: the footer spinner is hidden and onListFinish
				// stops requesting.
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

	public AlertDialog createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(R.string.categorias_pop_up_title);
		String[] categoriesName = getCategoriesNames();
		builder.setItems(categoriesName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int selectIndex) {
				// The tapped item index is stored as is: item 0 clears the filter and item n
				// selects categorias[n - 1]. The title then changes, and the list reloads hidden
				// behind the spinner.
				application.currentCategoryIndex = selectIndex;
                refreshTitle();
				refreshPosts(false);
			}
		});
		return builder.create();
	}

	public String[] getCategoriesNames() {
		// One slot more than the categories, with no filter first: 3 categories give 4 names, and
		// category i lands at i + 1.
		String[] categoriesNames = new String[categorias.length + 1];
		categoriesNames[0] = "Sem Filtro";
		for (int i = 0; i < categorias.length; i++) {
			categoriesNames[i + 1] = categorias[i].getName();
		}
		return categoriesNames;
	}
}
