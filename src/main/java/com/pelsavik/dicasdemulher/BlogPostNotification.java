/*
 * Shows one blog post opened from a notification, identified by the "blogPostId" int extra. The
 * post is fetched on a worker thread once the options menu exists. A main-thread handler then
 * fills an HTML asset template with the post's fields, renders it in a WebView, records the post
 * as read and sets the favourite icon. Links tapped inside the page open in the in-app Browser
 * activity. The menu toggles the post as a favourite in the local database or shares it through a
 * custom dialog, and both taps do nothing until the post has arrived.
 */
package com.pelsavik.dicasdemulher;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelsavik.dicasdemulher.adapters.ShareIntentListAdapter;
import com.pelsavik.dicasdemulher.basicas.BlogPost;
import com.pelsavik.dicasdemulher.basicas.Utils;
import com.pelsavik.dicasdemulher.database.Database;
import com.pelsavik.dicasdemulher.ws.WSRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class BlogPostNotification extends Activity {
	private Database database;
	private MenuItem btnFavoritar;
	private int blogPostId;
	/**
	 * Set by the worker thread in sendRequestPost and read on the main thread afterwards; it stays
	 * null until the request returns and whenever the request result is null.
	 */
	private BlogPost blogPost;
	private LinearLayout layoutSemInternet;
	private WebView wvContent;
	private static final String SCREEN_NAME = "Tela Post Notificação";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.blog_post);
		
		ActionBar bar = getActionBar();
		bar.setTitle("");
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setIcon(R.drawable.icon_action_bar);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras(); 
		// getExtras() is used directly, so the launching intent must carry extras; a missing
		// "blogPostId" key reads as 0.
		blogPostId =  extras.getInt("blogPostId");
		
		database = Database.getInstance(this.getApplicationContext());
		
		layoutSemInternet = (LinearLayout)super.findViewById(R.id.layoutSemInternetBlogPost);
		
		wvContent = (WebView)findViewById(R.id.wvContentBlogPost);
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setLoadWithOverviewMode(true);
		wvContent.getSettings().setUseWideViewPort(true);
		wvContent.getSettings().setBuiltInZoomControls(false);
		// Each link navigation inside the rendered post is handed to the Browser activity, and
		// returning true stops the WebView from loading it itself.
		wvContent.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		    	openBrowser(url);
				return true;
		    }
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();

		Tracker tracker= BlogApplication.tracker;
	    tracker.setScreenName(SCREEN_NAME);
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getMenuInflater().inflate(R.menu.menu_postagem_notificacao, menu);
		
		this.btnFavoritar = menu.findItem(R.id.btnBlogPostNotificacaoFavoritar);
		
		// The request starts here rather than in onCreate because loadPost sets the icon on
		// btnFavoritar, which exists only after the menu is inflated.
		sendRequestPost();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case android.R.id.home:
		    	this.finish();
		        break;
	        case R.id.btnBlogPostNotificacaoFavoritar:
	        	btnFavoritarDidTap();
	            break;
	        case R.id.btnBlogPostNotificacaoShare:
	        	btnShareDidTap();
	            break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	private void openBrowser(String url){
		Intent i = new Intent(this, Browser.class);
		i.putExtra("url", url);
		startActivity(i);
	}

	
	private void loadPost(){
		if (Utils.isConnected(this)) {
			layoutSemInternet.setVisibility(View.GONE);
		}else{
			layoutSemInternet.setVisibility(View.VISIBLE);
			return;
		}
		// Stays empty if the asset cannot be read, and String.format on an empty template then
		// produces an empty page.
		String textoPadrao = "";
		
		try {
			InputStream input = getAssets().open("post_format.html");
			BufferedReader reader = new BufferedReader(new InputStreamReader(input,"UTF-8"));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = reader.readLine()) != null) {
			    // readLine strips line endings, so each one is put back to keep the template's
			    // layout.
			    buffer.append(line).append("\n");
			}
			textoPadrao = buffer.toString();
			reader.close();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		
		String title = blogPost.getTitle();
		String publishDate = blogPost.getFormatPublishDate();
		String content = blogPost.getContent();
		String postLink = blogPost.getLink();
		String writer = blogPost.getWriter();
		// A non-empty writer X becomes the byline "Por X -"; null or empty gives an empty string,
		// so that slot of the template shows nothing.
		if (writer != null && !writer.equals("")) 
			writer = "Por "+writer+" -"; 
		else
			writer = "";
		
		String verNoSite = "Ver dica no site";
		
		// The template's format specifiers are filled by position in this order: title, byline,
		// date, content, link, link label. Reordering these arguments changes where each value
		// appears.
		String html = String.format(textoPadrao, title, writer, publishDate, content, postLink, verNoSite);
		
		// The generated HTML is loaded as data with no base or history URL, and the charset in the
		// MIME string makes accented text decode as UTF-8.
		wvContent.loadDataWithBaseURL(null, html, null, "text/html; charset=UTF-8", null);
		// The post is marked read only after it has been rendered, and only when online, because
		// the offline branch above returns first.
		database.addReadPostByIdentifier(blogPostId);
		
		TagManager tagManager = TagManager.getInstance(this);
        DataLayer dataLayer = tagManager.getDataLayer();
        
		// Analytics event for Tag Manager, labelled with the title plus the formatted date so that
		// posts sharing a title stay distinct.
		dataLayer.push(
   			 DataLayer.mapOf("event","viewPost",
   					 "postLabel",blogPost.getTitle()+" ("+blogPost.getFormatPublishDate()+")",
   					 "screenname",SCREEN_NAME));
   
		
		// The icon is set from the database state each time the post is rendered, looked up by the
		// loaded post's own id.
		if (database.isFavoriteByPostIdentifier(blogPost.getId())) {
			this.btnFavoritar.setIcon(R.drawable.favorito_ativado);
		}else{
			this.btnFavoritar.setIcon(R.drawable.favorito_desativado);
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * views. The null check skips rendering when the request produced no post.
	 */
	private Handler handlerPostLoaded = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (blogPost != null) {
        		loadPost();
			}
        }
    };
    
	/**
	 * The network call runs off the main thread. The result is stored in the field before the
	 * empty message is sent, so the handler reads the new value.
	 */
	private void sendRequestPost(){
		Thread thread = new Thread() {
	        @Override
	        public void run() {
	        	blogPost = WSRequest.GetBlogPostById(blogPostId);
	            handlerPostLoaded.sendEmptyMessage(0);
	        }
	    };
	    thread.start();
	}
	
	private void btnFavoritarDidTap(){
		// The post may not have been loaded yet, and there is nothing to save
		if (blogPost == null) {
			return;
		}
		// The database state, not the icon, decides which way the toggle goes. The icon is
		// switched first, then the row is deleted or the whole post is inserted.
		if (database.isFavoriteByPostIdentifier(blogPostId)) {
			this.btnFavoritar.setIcon(R.drawable.favorito_desativado);
			database.deleteFavoritePostById(blogPostId);
		}else{
			this.btnFavoritar.setIcon(R.drawable.favorito_ativado);
			database.insertFavoritePost(blogPost);
		}
	}
	
	private void btnShareDidTap(){
		// The post may not have been loaded yet
		if (blogPost == null) {
			return;
		}
		final String shareBody = "Dicas de Mulher - "+blogPost.getTitle()+"\n"+blogPost.getLink();
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

	    // All activities that accept plain-text ACTION_SEND are listed in a custom dialog instead
	    // of the system chooser, so each chosen target can get its own intent.
	    List<ResolveInfo> activities = getPackageManager().queryIntentActivities(sendIntent, 0);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    builder.setTitle("Onde voc\u00ea deseja compartilhar?");

	    final ShareIntentListAdapter adapter = new ShareIntentListAdapter(this, activities);

	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int position) {
		    	ResolveInfo info = (ResolveInfo) adapter.getItem(position);
		    	ActivityInfo activity = info.activityInfo;
				Intent targetShareIntent = new Intent(android.content.Intent.ACTION_SEND);
	     	    targetShareIntent.setType("text/plain");
	     	    // Targets other than this one package get an explicit component plus the subject
	     	    // and the full text. This package is addressed by package only and receives just
	     	    // the link as its text.
	     	    if (!activity.applicationInfo.packageName.equals("com.facebook.katana")) {
	     	    	ComponentName name=new ComponentName(
	     	    			activity.applicationInfo.packageName, activity.name);
			 	    targetShareIntent.setComponent(name);
			 	    targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Dicas de Mulher - "+blogPost.getTitle());
		    	    targetShareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);    
				}else{
					targetShareIntent.setPackage("com.facebook.katana");
		    	    targetShareIntent.putExtra(Intent.EXTRA_TEXT, blogPost.getLink());
				}
	     	    
	    	    startActivity(targetShareIntent);
	    	    // The share is counted as soon as the target activity starts, whether or not the
	    	    // user completes the share there.
	    	    countCompartilhamentos();
	    	}
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	private void countCompartilhamentos(){
        TagManager tagManager = TagManager.getInstance(this);
        DataLayer dataLayer = tagManager.getDataLayer();
        
		dataLayer.push(
   			 DataLayer.mapOf("event", "compartilhar_android",
   					 "postLabel",blogPost.getTitle()+" ("+blogPost.getFormatPublishDate()+")",
   					 "screenname",SCREEN_NAME));
	}
}
