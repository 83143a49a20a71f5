/*
 * Hosts the app's four tabbed sections (Postagens, Favoritos, Sobre, Ajustes) as fragments in a
 * ViewPager, with action-bar tabs and pager pages kept in sync in both directions. Selecting a tab
 * records its position, which later drives the options menu, the tab icons and the screen-view
 * hits sent to the shared analytics tracker. On each resume it re-checks Google Play Services and,
 * when the application allows it, loads an interstitial ad that shows itself as soon as it
 * arrives. On creation it looks up the stored GCM token, discards it if the app version changed,
 * and otherwise registers on a worker thread. Registration then stores the token and syncs it with
 * the backend according to the notifications preference.
 */
package com.pelsavik.dicasdemulher;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.pelsavik.dicasdemulher.database.Database;
import com.pelsavik.dicasdemulher.ws.WSRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own tab listener, so every tab added in onCreate reports selection changes back to
 * onTabSelected and onTabUnselected.
 */
public class MainActivity extends BaseActivity implements ActionBar.TabListener {

    /**
     * Set on the UI thread in onCreate from getRegistrationId, and overwritten on the AsyncTask
     * worker thread when registration succeeds.
     */
    private String regid;
    /**
     * Request code handed to the Play Services error dialog so its result can be matched to this
     * activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    public Database database;
    private GoogleCloudMessaging gcm;
    private ViewPager mViewPager;
    /**
     * True only between the end of onCreate and the first onResume. Adding the first tab selects
     * it and sends its screen hit, so that first resume skips its own hit to avoid counting the
     * screen twice.
     */
    private boolean init;
    public static final int TAB_INDEX_POSTS = 0;
    public static final int TAB_INDEX_FAVORITOS = 1;
    public static final int TAB_INDEX_SOBRE = 2;
    public static final int TAB_INDEX_AJUSTES = 3;
    private InterstitialAd interstitial;
    /**
     * Defaults to 0 (Postagens) and is updated in onTabSelected. onResume and onCreateOptionsMenu
     * read it, so both follow the last selected tab.
     */
    private int currentTabPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks Tag Manager for a fresh container, falling back to the bundled raw default. The
        // callback below waits at most two seconds for the result.
        PendingResult<ContainerHolder> pending =
                TagManager.getInstance(this).loadContainerPreferFresh("GTM-XXXXXX", R.raw.gtm_default_container);

        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                if (!containerHolder.getStatus().isSuccess()) {
                    return;
                }
            }
        }, 2, TimeUnit.SECONDS);

        setContentView(R.layout.activity_main);

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Shows the ad as soon as it finishes loading and sets the application's shown flag, which
        // shouldShowAdMob checks so later resumes stop requesting ads.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
                application.setAdDidShow(true);
            }
        });

        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setIcon(R.drawable.icon_action_bar);

        database = Database.getInstance(getApplicationContext());

        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // A swipe selects the matching tab, and onTabSelected moves the pager back to the same
        // position, so both always point to one index.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in adapter order, so each tab's getPosition() equals the TAB_INDEX_*
        // constant of its page.
        for (int i = 0; i < mAppSectionsPagerAdapter.getCount(); i++) {

            ActionBar.Tab tabTemp = actionBar.newTab();
            tabTemp.setText(mAppSectionsPagerAdapter.getPageTitle(i));
            tabTemp.setIcon(mAppSectionsPagerAdapter.getResIcon(i));
            tabTemp.setTabListener(this);

            actionBar.addTab(tabTemp);
        }

        // Without a usable Play Services install, checkPlayServices has already shown a dialog or
        // finished the activity, so GCM setup is skipped.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(getApplicationContext());

            // An empty id means either no token is stored or the app version changed since it was
            // saved; both cases register again.
            if (regid.isEmpty()) {
                registerInBackground();
            }

        } else {
            System.out.println("No valid Google Play Services APK found.");
        }

        init = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On later resumes, for example returning from another activity, the current tab's screen
        // is reported again.
        if (!init) {
            Tracker t = BlogApplication.tracker;

            switch (currentTabPosition) {
                case TAB_INDEX_POSTS:
                    t.setScreenName("Tela Postagens");
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                    break;
                case TAB_INDEX_FAVORITOS:
                    t.setScreenName("Tela Favoritos");
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                    break;
                case TAB_INDEX_SOBRE:
                    t.setScreenName("Tela Sobre");
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                    break;
                case TAB_INDEX_AJUSTES:
                    t.setScreenName("Tela Ajustes");
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                    break;
            }
        }

        // Repeated on every resume, so a user who dismissed the dialog is prompted again, and an
        // unsupported device is finished.
        checkPlayServices();

        this.init = false;

        // Load the interstitial ad
        if (shouldShowAdMob()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * True only when all three hold: the ad unit id is non-empty, the application permits ads, and
     * no interstitial has been shown yet. After onAdLoaded sets the shown flag, this returns false
     * for the rest of the session.
     */
    private boolean shouldShowAdMob() {
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";

        if ((adUnitId.length() > 0) && application.getCanShowAd() && !application.getAdDidShow()) {
            return true;
        } else {
            return false;
        }
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    public String getActionBarTitle() {
        return getTitle().toString();
    }

    /**
     * Reads the token from the database rather than from preferences. If it is non-empty, it
     * compares the versionCode saved at registration with the installed one; a never-saved value
     * reads as Integer.MIN_VALUE and never matches. For example, saved 3 and current 4 returns "",
     * forcing a new registration.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = database.getMostRecentToken();

        if (registrationId.isEmpty()) {

            System.out.println("Registration not found.");
        } else {

            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                System.out.println("App version changed.");
                return "";
            }
        }

        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // Returns the same "user_prefs" file that holds the "notifications" flag read in
        // sendRegistrationIdToBackend, whatever context is passed.
        return MainActivity.this.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed package's versionCode. A missing package is rethrown as an unchecked
     * exception instead of returning a default.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // AsyncTask to register device in GCM Server
    private void registerInBackground() {
        // Everything in doInBackground runs off the UI thread, including the blocking gcm.register
        // call and the storage and web-service calls it triggers. An IOException leaves no token
        // stored, so the next onCreate tries again.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }

                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;

                    storeRegistrationId(MainActivity.this.getApplicationContext(), regid);
                    sendRegistrationIdToBackend();

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

        };

        // The params are not read by doInBackground; execute only starts the task.
        task.execute(null, null, null);
    }

    // Store Device Token in Local Database
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        System.out.println("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("appVersion", appVersion);
        editor.commit();
        database.addDeviceToken(regId);
    }

    // Send Device Token to backend server
    private void sendRegistrationIdToBackend() {
        SharedPreferences prefs = MainActivity.this.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
        boolean notificationActive = prefs.getBoolean("notifications", true);
        // Uses the database's most recent token, not the regid field.
        String currentDeviceToken = database.getMostRecentToken();

        if (notificationActive) {
            ArrayList<String> oldDeviceTokens = database.getOldTokens();

            WSRequest.InsertAndroidDeviceToken(currentDeviceToken);

            if (oldDeviceTokens.size() > 0) {
                //Delete old Android Device Tokens Remotely and Locally
                for (String deviceTokenTemp : oldDeviceTokens) {
                    WSRequest.DeleteAndroidDeviceToken(deviceTokenTemp, getApplicationContext());
                    database.deleteDeviceToken(deviceTokenTemp);
                }
            }
        } else {
            //Delete current android device token remotely
            WSRequest.DeleteAndroidDeviceToken(currentDeviceToken, getApplicationContext());
        }
    }

    // Create global menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only Postagens and Favoritos inflate a menu; Sobre and Ajustes fall through to the
        // superclass with no items added. invalidateOptionsMenu in onTabSelected rebuilds this for
        // the new tab.
        MenuInflater inflater = this.getMenuInflater();

        switch (currentTabPosition) {
            case TAB_INDEX_POSTS:
                inflater.inflate(R.menu.menu_postagem, menu);
                break;
            case TAB_INDEX_FAVORITOS:
                inflater.inflate(R.menu.menu_favoritos, menu);
                MenuItem searchMenuItem = menu.findItem(R.id.btnPesquisarFavoritos);
                // The Favoritos fragment handles both the search item's expand/collapse and the
                // SearchView's query text, so searching works on the fragment the adapter holds.
                searchMenuItem.setOnActionExpandListener(mAppSectionsPagerAdapter.getFavoritosSectionFragment());
                SearchView searchView = (SearchView) searchMenuItem.getActionView();
                searchView.setOnQueryTextListener(mAppSectionsPagerAdapter.getFavoritosSectionFragment());
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Adapter for ViewPager fragments
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        private PostagemSectionFragment postagemSectionFragment = new PostagemSectionFragment();
        private FavoritosSectionFragment favoritosSectionFragment = new FavoritosSectionFragment();
        private SobreSectionFragment sobreSectionFragment = new SobreSectionFragment();
        private AjustesSectionFragment ajustesSectionFragment = new AjustesSectionFragment();

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            // After the activity is recreated the pager shows the fragments that the fragment
            // manager restored under the pager's tags, not the new ones above, so the getters
            // hand on the restored ones.
            for (int i = 0; i < getCount(); i++) {
                // FragmentPagerAdapter tags each fragment as "android:switcher:<pager
                // id>:<position>", so these lookups find the fragments restored for this pager.
                Fragment restored = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
                if (restored instanceof PostagemSectionFragment) {
                    postagemSectionFragment = (PostagemSectionFragment) restored;
                } else if (restored instanceof FavoritosSectionFragment) {
                    favoritosSectionFragment = (FavoritosSectionFragment) restored;
                } else if (restored instanceof SobreSectionFragment) {
                    sobreSectionFragment = (SobreSectionFragment) restored;
                } else if (restored instanceof AjustesSectionFragment) {
                    ajustesSectionFragment = (AjustesSectionFragment) restored;
                }
            }
        }

        public PostagemSectionFragment getPostagemSectionFragment() {
            return postagemSectionFragment;
        }

        public FavoritosSectionFragment getFavoritosSectionFragment() {
            return favoritosSectionFragment;
        }

        public SobreSectionFragment getSobreSectionFragment() {
            return sobreSectionFragment;
        }

        public AjustesSectionFragment getAjustesSectionFragment() {
            return ajustesSectionFragment;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            switch (i) {
                case TAB_INDEX_POSTS: {
                    fragment = getPostagemSectionFragment();
                    break;
                }
                case TAB_INDEX_FAVORITOS: {
                    fragment = getFavoritosSectionFragment();
                    break;
                }
                case TAB_INDEX_SOBRE: {
                    fragment = getSobreSectionFragment();
                    break;
                }
                case TAB_INDEX_AJUSTES: {
                    fragment = getAjustesSectionFragment();
                    break;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the number of TAB_INDEX_* constants, because onCreate adds one tab per
            // page.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every title is empty, so tabs show only their icons.
            return "";
        }

        public int getResIcon(int position) {
            // Falls back to the launcher icon for any position outside the four tabs.
            int resIcon = R.drawable.ic_launcher;

            switch (position) {
                case TAB_INDEX_POSTS: {
                    resIcon = R.drawable.posts;
                    break;
                }
                case TAB_INDEX_FAVORITOS: {
                    resIcon = R.drawable.favoritos;
                    break;
                }
                case TAB_INDEX_SOBRE: {
                    resIcon = R.drawable.sobre;
                    break;
                }
                case TAB_INDEX_AJUSTES: {
                    resIcon = R.drawable.ajustes;
                    break;
                }
            }

            return resIcon;
        }
    }

    // Tab unselection
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        // Restores the inactive icon; onTabSelected swaps in the "_ativo" variant for the newly
        // selected tab.
        switch (tab.getPosition()) {
            case TAB_INDEX_POSTS: {
                tab.setIcon(R.drawable.posts);
                break;
            }
            case TAB_INDEX_FAVORITOS: {
                tab.setIcon(R.drawable.favoritos);
                break;
            }
            case TAB_INDEX_SOBRE: {
                tab.setIcon(R.drawable.sobre);
                break;
            }
            case TAB_INDEX_AJUSTES: {
                tab.setIcon(R.drawable.ajustes);
                break;
            }
        }
    }

    // Tab selection
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // Moves the pager to match a tapped tab and records the position used by onResume and
        // onCreateOptionsMenu.
        mViewPager.setCurrentItem(tab.getPosition());
        currentTabPosition = tab.getPosition();

        Tracker t = BlogApplication.tracker;

        switch (tab.getPosition()) {
            //Select posts fragment
            case TAB_INDEX_POSTS: {
                // The adapter hands back the instance held for the Postagens position.
                PostagemSectionFragment postagemSection = (PostagemSectionFragment) mAppSectionsPagerAdapter.getItem(TAB_INDEX_POSTS);

                if (postagemSection != null) {
                    postagemSection.refreshTitle();
                } else {
                    setTitle("Dicas de Mulher");
                }

                tab.setIcon(R.drawable.posts_ativo);

                t.setScreenName("Tela Postagens");
                t.send(new HitBuilders.ScreenViewBuilder().build());

                break;
            }
            //Select favorites fragment
            case TAB_INDEX_FAVORITOS: {
                setTitle("Favoritos");
                FavoritosSectionFragment favoritosSection = (FavoritosSectionFragment) mAppSectionsPagerAdapter.getItem(TAB_INDEX_FAVORITOS);
                // The favorites list is reloaded each time this tab is selected, so items
                // favorited on the Postagens tab appear.
                favoritosSection.loadFavoritosInBackground();

                tab.setIcon(R.drawable.favoritos_ativo);

                t.setScreenName("Tela Favoritos");
                t.send(new HitBuilders.ScreenViewBuilder().build());

                break;
            }
            //Select about fragment
            case TAB_INDEX_SOBRE: {
                setTitle("Sobre");

                tab.setIcon(R.drawable.sobre_ativo);

                t.setScreenName("Tela Sobre");
                t.send(new HitBuilders.ScreenViewBuilder().build());

                break;
            }
            case TAB_INDEX_AJUSTES: {
                setTitle("Ajustes");

                tab.setIcon(R.drawable.ajustes_ativo);

                t.setScreenName("Tela Ajustes");
                t.send(new HitBuilders.ScreenViewBuilder().build());

                break;
            }
        }

        // Triggers onCreateOptionsMenu again so the menu follows the new currentTabPosition.
        this.invalidateOptionsMenu();
    }

    // Tab reselection
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the
     * resolution dialog; any other error finishes the activity. Both failure paths return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                System.out.println("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
