/*
 * Shows one post at a time in a WebView and lets the user step backward and forward, favourite the
 * post or share it. The list is either the application's home feed (origem 1) or every favourite
 * in the database (origem 0). For the home feed, coming within three posts of the end starts a
 * background fetch of the next page of 10, and handlerMorePostsLoaded appends it on the main
 * thread. Previous and next taps may load an interstitial ad, gated by the application's flags.
 * Each loadPost fills an asset HTML template, marks the post as read and pushes a tag event.
 */
package com.pelsavik.dicasdemulher;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelsavik.dicasdemulher.adapters.ShareIntentListAdapter;
import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.basicas.Parameters;
import com.pelsavik.dicasdemulher.basicas.Utils;
import com.pelsavik.dicasdemulher.database.Database;
import com.pelsavik.dicasdemulher.ws.WSRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BlogPostActivity extends BaseActivity {
	private static final String SCREEN_NAME = "Tela Postagem";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	/**
	 * Position of currentPost in blogPosts; the menu buttons are enabled or disabled from this
	 * value and the list size.
	 */
	private int currentIndexPost;
	private BlogPost currentPost;
	private WebView wvContent;
	private ArrayList<BlogPost> blogPosts;
	
	private Database database;
	
	private int origem;
	private MenuItem btnPrevious;
	private MenuItem btnNext;
	private MenuItem btnFavoritar;
	private LinearLayout layoutSemInternet;
	
	/**
	 * Next page number to request; it rises by one after each page is appended.
	 */
	private int pageIndex;
	/**
	 * True once the list cannot grow, so reaching its end disables the next button instead of
	 * prefetching.
	 */
	private boolean finishPosts;
    /**
     * Set when the user stands on the final loaded post, so the arriving page triggers a reload of
     * the current post.
     */
    private boolean lastPost;
	
	private InterstitialAd interstitial;
	
	private DataLayer dataLayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_post);

        // Opening a post allows ads for this visit; the application clears the flag again on home
        // touch or on return to the foreground.
        application.setCanShowAd(true);

        dataLayer = TagManager.getInstance(this).getDataLayer();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(AD_UNIT_ID);
		
		// A loaded ad is shown at once, and adDidShow then makes shouldShowAdMob refuse further
		// loads until the application resets it.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
                application.setAdDidShow(true);
			}
		});
		
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.icon_action_bar);
		
		Bundle bundle = getIntent().getExtras();
		origem = bundle.getInt("origem");
		
		database = Database.getInstance(getApplicationContext());
		
		// origem: 1 = home list, 0 = favorites
		if (origem == 1) {
			// The application's list object itself is used, so pages appended here also grow the
			// home feed.
			blogPosts = application.inicioBlogPost;
		}
		else if (origem == 0) {
			blogPosts = database.getAllFavoritePost();
		}
		
		setCurrentIndexPost(bundle.getInt("currentIndexPost"));
		
		// Pages hold 10 posts, and this is the next page to request. Example: 20 loaded posts
		// means page 3. A list of 25 ended with a short page, so it asks for none (see finishPosts).
		pageIndex = blogPosts.size() / 10 + 1;
		
        layoutSemInternet = (LinearLayout)super.findViewById(R.id.layoutSemInternetBlogPost);

        wvContent = (WebView)super.findViewById(R.id.wvContentBlogPost);
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setLoadWithOverviewMode(true);
        wvContent.getSettings().setUseWideViewPort(true);
        wvContent.getSettings().setBuiltInZoomControls(false);
        // Every link navigation opens in the Browser activity, and the post stays in this WebView.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openBrowser(url);
                return true;
            }
        });

		loadPost();

        // Marks an open on the last loaded post, so a page fetched from onCreateOptionsMenu
        // reloads the view.
        lastPost = false;
        if (currentIndexPost == blogPosts.size() - 1) {
            lastPost = true;
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		
	    Tracker t = BlogApplication.tracker;
	    t.setScreenName(SCREEN_NAME);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_blog_post, menu);
		
		btnPrevious = menu.findItem(R.id.btnBlogPostAnterior);
		btnNext = menu.findItem(R.id.btnBlogPostProximo);
		btnFavoritar = menu.findItem(R.id.btnBlogPostFavoritar);
		
		// The menu is built after onCreate, so its buttons take their first state here from
		// currentPost and currentIndexPost.
		if (database.isFavoriteByPostIdentifier(currentPost.getId())) {
			btnFavoritar.setIcon(R.drawable.favorito_ativado);
		}
		else {
			btnFavoritar.setIcon(R.drawable.favorito_desativado);
		}
		
		if (currentIndexPost == 0) {
			btnPrevious.setIcon(R.drawable.btn_blog_post_anterior);
			btnPrevious.setEnabled(false);
		}
		
		// Favourites come complete from the database and never page. A home list that is not a
		// whole number of pages of 10 ended with a short page, so it is already final.
		if (origem == 0) {
			finishPosts = true;
		}
		else if (blogPosts.size() % 10 != 0) {
			finishPosts = true;
		}
		
		// Next is disabled only at the end of a final list; an unfinished list keeps it enabled
		// while more posts are fetched.
		if (blogPosts.size() - 1 == currentIndexPost && finishPosts) {
			btnNext.setIcon(R.drawable.btn_blog_post_proximo);
			btnNext.setEnabled(false);
		}

        // Prefetches when within the last three posts of a list that may go on. Example: with 10
        // loaded, index 7 triggers a request.
        if ( ! finishPosts && currentIndexPost >= (blogPosts.size() - 3)) {
            sendRequestMorePosts();
        }
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The index is always stored, but currentPost changes only for an index inside the list;
	 * otherwise it keeps its previous value.
	 */
	private void setCurrentIndexPost(int index) {
		currentIndexPost = index;

        if (blogPosts != null) {
            if (blogPosts.size() > currentIndexPost) {
            	currentPost = blogPosts.get(index);
            }
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.btnBlogPostAnterior:
				btnPreviousDidTap();
				break;
			case R.id.btnBlogPostProximo:
				btnNextDidTap();
				break;
			case R.id.btnBlogPostFavoritar:
				btnFavoritarDidTap();
				break;
			case R.id.btnBlogPostShare:
				btnShareDidTap();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}

    private void openBrowser(String url) {
        Intent i = new Intent(this, Browser.class);
        i.putExtra("url", url);
        startActivity(i);
    }
	
	private void loadPost() {
		// Offline, only the no-internet layout is shown and the WebView keeps whatever it showed
		// before.
		if (Utils.isConnected(this)) {
            layoutSemInternet.setVisibility(LinearLayout.GONE);

			// If the asset cannot be read, the template stays empty, and the formatted page is
			// empty too.
			String content = "";
			try {
				InputStream is = getAssets().open("post_format.html");
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			    StringBuilder builder = new StringBuilder();
			    String line;
			    
			    while ((line = reader.readLine()) != null) {
			        builder.append(line).append("\n");
			    }
			    
			    content = builder.toString();
			    reader.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

            String title = currentPost.getTitle();
            String publishDate = currentPost.getFormatPublishDate();
            String postContent = currentPost.getContent();
            String postLink = currentPost.getLink();

            String writer = currentPost.getWriter();
            String formatWriter = "";
            if (writer != null && !writer.equals("")) {
                // A writer W becomes "Por W -"; with no writer the slot is left empty.
                formatWriter = "Por " + writer + " -";
            }

			// The template's format slots receive, in this order, title, writer prefix, date,
			// body, link and link label.
			content = String.format(content, title, formatWriter, publishDate, postContent, postLink, "Ver dica no site");
			wvContent.loadDataWithBaseURL(null, content, null, "text/html; charset=UTF-8", null);
			
			// Every display, including a reload or a step back, records the post as read.
			database.addReadPostByIdentifier(currentPost.getId());

            dataLayer.push(DataLayer.mapOf("event", "viewPost", "postLabel", currentPost.getTitle() + " (" + currentPost.getFormatPublishDate() + ")", "screenname", SCREEN_NAME));
		}
        else {
			layoutSemInternet.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views. The fetched page (msg.obj) is added here, on the thread that reads the list.
	 */
	private Handler handlerMorePostsLoaded = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A page shorter than 10 posts is the last, so paging stops after it is appended.
            ArrayList<BlogPost> threadBlogPosts = (ArrayList<BlogPost>) msg.obj;
            if (threadBlogPosts.size() < 10) {
                finishPosts = true;
            }

            blogPosts.addAll(threadBlogPosts);
            pageIndex++;

            if (lastPost) {
                loadPost();
                lastPost = false;
            }

            // Clears the guard only now, so only one page request runs at a time.
            loadingMorePosts = false;
        }
    };
    
    private void sendRequestMorePosts() {
    	// Only the home feed pages; favourites are complete already.
    	if (origem == 1) {
    		sendRequestMoreFromMeusPosts();
    	}
    }
	
	/**
	 * Set before a fetch thread starts and cleared by the handler, so prefetch calls made during a
	 * fetch are ignored.
	 */
	private boolean loadingMorePosts;
	private void sendRequestMoreFromMeusPosts() {
		if (!loadingMorePosts) {
			loadingMorePosts = true;
			new Thread() {
	            @Override
	            public void run() {				               
	                // The next page comes from the feed's own source: recent posts or its category.
	                ArrayList<BlogPost> threadBlogPosts;
	                if (application.currentCategoryIndex == 0) {
	                    threadBlogPosts = WSRequest.GetBlogPostsByPageIndex(pageIndex);
	                } else {
	                    // The offset of one skips the recent-posts entry; for example, category
	                    // index 3 uses CATEGORIAS_POST[2].
	                    threadBlogPosts = WSRequest.GetBlogPostsByCategorySlug(
	                            Parameters.CATEGORIAS_POST[application.currentCategoryIndex - 1].getSlug(), pageIndex);
	                }
	                // The page travels as msg.obj, so the list is changed only on the handler's
	                // thread.
	                handlerMorePostsLoaded.sendMessage(handlerMorePostsLoaded.obtainMessage(0, threadBlogPosts));
	            }
	        }.start();
		}
	}

    private void btnPreviousDidTap() {
        // The ad check runs on every tap, even when the index is already 0 and nothing moves.
        showAd();

        int newIndex = currentIndexPost - 1;
        if (newIndex >= 0) {
			setCurrentIndexPost(newIndex);
			loadPost();

			if (currentIndexPost == 0) {
	    		btnPrevious.setIcon(R.drawable.btn_blog_post_anterior);
				btnPrevious.setEnabled(false);
			}
            else {
				btnPrevious.setIcon(R.drawable.btn_blog_post_anterior);
				btnPrevious.setEnabled(true);
			}

			// Stepping back from the last post of a final list, to index size minus 2, enables
			// next again.
			if (finishPosts && currentIndexPost == blogPosts.size() - 2) {
				btnNext.setIcon(R.drawable.btn_blog_post_proximo);
				btnNext.setEnabled(true);
			}

			if (database.isFavoriteByPostIdentifier(currentPost.getId())) {
				btnFavoritar.setIcon(R.drawable.favorito_ativado);
			}
            else {
				btnFavoritar.setIcon(R.drawable.favorito_desativado);
			}
		}
    }

    private void btnNextDidTap() {
        showAd();

		// Leaving post 0 makes previous usable again.
		if (currentIndexPost == 0) {
			btnPrevious.setIcon(R.drawable.btn_blog_post_anterior);
			btnPrevious.setEnabled(true);
		}

		int newIndex = currentIndexPost + 1;
		if (newIndex < blogPosts.size()) {
			setCurrentIndexPost(newIndex);
			loadPost();

			btnNext.setIcon(R.drawable.btn_blog_post_proximo);
			if (finishPosts && currentIndexPost == blogPosts.size() - 1) {
				btnNext.setEnabled(false);
			}
            else {
				btnNext.setIcon(R.drawable.btn_blog_post_proximo);
				btnNext.setEnabled(true);

				if ( ! finishPosts) {
					// Within the last three loaded posts of an unfinished list, the next page is
					// requested; for example, with 10 loaded, index 7 triggers it.
					if (currentIndexPost >= (blogPosts.size() - 3)) {
                        if (currentIndexPost == blogPosts.size() - 1) {
                            lastPost = true;
                        }

						sendRequestMorePosts();
					}
				}
			}

			if (database.isFavoriteByPostIdentifier(currentPost.getId())) {
				btnFavoritar.setIcon(R.drawable.favorito_ativado);
			} 
			else {
				btnFavoritar.setIcon(R.drawable.favorito_desativado);
			}
		}
    }

    private void showAd() {
        if (shouldShowAdMob()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    private boolean shouldShowAdMob() {
        boolean result = false;

        // An ad loads only when an ad unit id is set, this visit allows ads, and none has been
        // shown since the last reset.
        if (AD_UNIT_ID.length() > 0 && application.getCanShowAd() && !application.getAdDidShow()) {
            result = true;
        }

        return result;
    }
	
	private void btnFavoritarDidTap() {
		// The icon changes before the database, and the current stored state decides whether to
		// remove or insert.
		if (database.isFavoriteByPostIdentifier(currentPost.getId())) {
			btnFavoritar.setIcon(R.drawable.favorito_desativado);
			database.deleteFavoritePostById(currentPost.getId());
		}
        else {
			btnFavoritar.setIcon(R.drawable.favorito_ativado);
			database.insertFavoritePost(currentPost);
		}
	}
	
	private void btnShareDidTap() {
		final String shareBody = "Dicas de Mulher - "+currentPost.getTitle()+"\n"+currentPost.getLink();
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		PackageManager pm = getPackageManager();
		// Lists every activity that accepts a plain-text send; the dialog shows them through
		// ShareIntentListAdapter.
		final List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Onde voc\u00ea deseja compartilhar?");

		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(this, resInfo);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				ResolveInfo info = (ResolveInfo) adapter.getItem(item);
				ActivityInfo activity = info.activityInfo;
				
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				// Most targets get an explicit component with a subject and the title plus link;
				// this one package gets only the link and is chosen by package name.
				if ( ! activity.applicationInfo.packageName.equals("com.facebook.katana")) {
					ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					sendIntent.setComponent(name);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Dicas de Mulher - "+currentPost.getTitle());
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				}
				else {
					sendIntent.setPackage("com.facebook.katana");
					sendIntent.putExtra(Intent.EXTRA_TEXT, currentPost.getLink());
				}

				startActivity(sendIntent);

                // The share is counted once the target starts, whether or not the user completes
                // it there.
                countCompartilhamentos();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

    private void countCompartilhamentos() {
        dataLayer.push(DataLayer.mapOf("event", "compartilhar_android", "postLabel", currentPost.getTitle() + " (" + currentPost.getFormatPublishDate() + ")", "screenname", SCREEN_NAME));
    }
}
