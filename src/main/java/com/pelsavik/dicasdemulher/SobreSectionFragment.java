/*
 * Shows a fixed about screen for the blog: its name, site address and a centred description, plus
 * four social buttons. Every tap reaches the single onClick, which routes by view id. The site
 * address opens inside the app's Browser activity. Each social button instead builds a profile
 * address from a constant and hands it to any app that can view it.
 */
package com.pelsavik.dicasdemulher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class SobreSectionFragment extends Fragment implements
		android.view.View.OnClickListener {

	/**
	 * Names appended to each service's base address; a null or empty name makes its button do
	 * nothing.
	 */
	private static final String FACEBOOK_PAGE_NAME = "exampleblogpage";
	private static final String TWITTER_PROFILE_NAME = "exampleblog";
	private static final String PINTEREST_PROFILE_NAME = "exampleblog";
	private static final String GOOGLE_PLUS_PROFILE_NAME = "+exampleblog";

	private ImageButton btnFacebook;
	private ImageButton btnTwitter;
	private ImageButton btnPinterest;
	private ImageButton btnGooglePlus;
	private TextView txtBlogName;
	private TextView txtBlogSite;
	private TextView txtDescription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.sobre_section, container,
				false);

		txtBlogName = (TextView) rootView.findViewById(R.id.txtBlogName);
		txtBlogName.setText("Blog Exemplo");

		txtBlogSite = (TextView) rootView.findViewById(R.id.txtBlogSite);
		txtBlogSite.setText("http://www.blog.example");
		// The site line is clickable and is handled by onClick like the buttons.
		txtBlogSite.setOnClickListener(this);

		txtDescription = (TextView) rootView.findViewById(R.id.txtBlogDescription);
		txtDescription.setText("Um site para mulheres que querem mais... Mais saúde, mais beleza, mais planejamento, mais independência.");
		txtDescription.setGravity(Gravity.CENTER);
		
		btnFacebook = (ImageButton) rootView.findViewById(R.id.ibtFacebookSobre);
		btnFacebook.setOnClickListener(this);

		btnTwitter = (ImageButton) rootView.findViewById(R.id.ibtTwitterSobre);
		btnTwitter.setOnClickListener(this);

		btnPinterest = (ImageButton) rootView.findViewById(R.id.ibtPinterestSobre);
		btnPinterest.setOnClickListener(this);

		btnGooglePlus = (ImageButton) rootView.findViewById(R.id.ibtGooglePlusSobre);
		btnGooglePlus.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id alone; any other id is ignored.
		switch (v.getId()) {
		case R.id.txtBlogSite:
			txtBlogSiteDidTap();
			break;
		case R.id.ibtFacebookSobre:
			btnFacebookDidTap();
			break;
		case R.id.ibtTwitterSobre:
			btnTwitterDidTap();
			break;
		case R.id.ibtGooglePlusSobre:
			btnGooglePlusDidTap();
			break;
		case R.id.ibtPinterestSobre:
			btnPinterestDidTap();
			break;
		}

	}

	private void openBrowser(String url) {
		// ACTION_VIEW on the parsed address lets the system pick an app to show it; startActivity
		// throws if no app can.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	private void txtBlogSiteDidTap() {
		Activity baseActivity = this.getActivity();
		// The site opens in the app's own Browser activity, which receives the address under the
		// extra key "url".
		Intent i = new Intent(baseActivity, Browser.class);
		i.putExtra("url", "http://www.blog.example");
		baseActivity.startActivity(i);
	}

	private void btnFacebookDidTap() {
		// The page name is appended to the service's base address only when it is set.
		if (FACEBOOK_PAGE_NAME != null
				&& !FACEBOOK_PAGE_NAME.equals("")) {
			String facebookUrl = "https://www.facebook.com/"
					+ FACEBOOK_PAGE_NAME;
			openBrowser(facebookUrl);
		}
	}

	private void btnTwitterDidTap() {
		if (TWITTER_PROFILE_NAME != null
				&& !TWITTER_PROFILE_NAME.equals("")) {
			String twitterUrl = "https://twitter.com/"
					+ TWITTER_PROFILE_NAME;
			openBrowser(twitterUrl);
		}
	}

	private void btnPinterestDidTap() {
		if (PINTEREST_PROFILE_NAME != null
				&& !PINTEREST_PROFILE_NAME.equals("")) {
			String pinterestUrl = "http://www.pinterest.com/"
					+ PINTEREST_PROFILE_NAME;
			openBrowser(pinterestUrl);
		}
	}

	private void btnGooglePlusDidTap() {
		if (GOOGLE_PLUS_PROFILE_NAME != null
				&& !GOOGLE_PLUS_PROFILE_NAME.equals("")) {
			// The profile name keeps its leading plus sign, which is appended as is.
			String googlePlusUrl = "https://plus.google.com/"
					+ GOOGLE_PLUS_PROFILE_NAME;
			openBrowser(googlePlusUrl);
		}
	}

}
