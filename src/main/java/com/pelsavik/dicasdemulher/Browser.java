/*
 * Opens the address passed as the "url" string extra in an in-app WebView, with back, forward,
 * reload and share actions in the action bar. Loading starts in onCreateOptionsMenu once the back
 * and forward items exist. A WebViewClient then keeps those items' enabled state and the page
 * title in step with navigation. A no-internet layer is shown instead of loading whenever the
 * connectivity check fails, both at the start and on each link.
 */
package com.pelsavik.dicasdemulher;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelsavik.dicasdemulher.basicas.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Browser extends BaseActivity{
	private MenuItem btnVoltar, btnAvancar;
	private WebView wvContent;
	private LinearLayout layoutSemInternet;
	/**
	 * url keeps the address the activity was opened with, while pageTitle follows whichever page
	 * the WebView is on.
	 */
	private String url, pageTitle;
	private static final String SCREEN_NAME = "Tela Browser";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.browser);

		ActionBar bar = getActionBar();
		bar.setTitle("");
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setIcon(R.drawable.icon_action_bar);
		
		Intent intent = super.getIntent();
		Bundle extras = intent.getExtras(); 
		this.url =  extras.getString("url");
				
		layoutSemInternet = (LinearLayout)super.findViewById(R.id.layoutSemInternetBrowser);
		
		wvContent = (WebView)super.findViewById(R.id.wvContentBrowser);
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setLoadWithOverviewMode(true);
		wvContent.getSettings().setUseWideViewPort(true);
		wvContent.getSettings().setBuiltInZoomControls(true);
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
		super.getMenuInflater().inflate(R.menu.menu_browser, menu);

		btnVoltar = menu.findItem(R.id.btnBrowserVoltar);
		btnAvancar = menu.findItem(R.id.btnBrowserAvancar);

		// Loading waits until here because the page callbacks below enable or disable btnVoltar
		// and btnAvancar, which are null before the menu is inflated.
		if (Utils.isConnected(this)) {
			wvContent.loadUrl(url);
			layoutSemInternet.setVisibility(View.GONE);
		}else{
			layoutSemInternet.setVisibility(View.VISIBLE);
		}
		wvContent.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Connectivity is checked again on each navigation so the no-internet layer tracks
				// the current state. The page is loaded here, once, so the WebView is told not to.
				if (Utils.isConnected(Browser.this)) {
					view.loadUrl(url);
					layoutSemInternet.setVisibility(View.GONE);
				}else{
					layoutSemInternet.setVisibility(View.VISIBLE);
				}
				return true;
		    }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Back and forward are re-evaluated at each page start. For example, after going
				// back from a second page, forward becomes enabled.
				pageTitle = view.getTitle();
				
				if (wvContent.canGoBack()) {
					btnVoltar.setEnabled(true);
				}else{
					btnVoltar.setEnabled(false);
				}	
				if (wvContent.canGoForward()) {
					btnAvancar.setEnabled(true);
				}else{
					btnAvancar.setEnabled(false);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The title is read again when the page finishes, so the value reflects the page
				// as loaded.
				pageTitle = view.getTitle();
			}
		});
		
		
		// On the first load there is no history yet, so both items start disabled until
		// onPageStarted updates them.
		if (!wvContent.canGoBack()) {
			btnVoltar.setEnabled(false);
		}	
		if (!wvContent.canGoForward()) {
			btnAvancar.setEnabled(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    	case android.R.id.home:
	    		finish();
	    		break;
	        case R.id.btnBrowserVoltar:
	        	btnPreviousTapped();
	            break;
	        case R.id.btnBrowserAvancar:
	        	btnNextTapped();
	            break;
	        case R.id.btnBrowserRefresh:
	        	btnReloadTapped();
	            break;
	        case R.id.btnBrowserShare:
	        	btnShareTapped();
	            break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
		return true;
	}
	
	private void btnPreviousTapped(){
		// The guard makes a tap a no-op when there is no history in that direction.
		if(wvContent.canGoBack()){
        	wvContent.goBack();
        }
	}
	
	private void btnNextTapped(){
		if(wvContent.canGoForward()){
        	wvContent.goForward();
        }
	}
	
	private void btnReloadTapped(){
		wvContent.reload();
	}
	
	private void btnShareTapped(){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		// This is the url field from the intent, so the shared link stays the starting address
		// even after navigating elsewhere. The subject and first line use the latest page title.
		String shareBody = pageTitle+"\n"+url+"\n Via Dicas de Mulher";
		
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, pageTitle);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		// The system chooser is shown on every share, even if the user has a default app for
		// plain-text sends.
		startActivity(Intent.createChooser(sharingIntent, "Onde você deseja compartilhar?"));
	}
}
