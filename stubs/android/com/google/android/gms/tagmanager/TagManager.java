// Stand-in for Google Tag Manager (not served here): no fresh container is fetched; the bundled
// default container counts as loaded when its raw resource can be opened.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class TagManager {
    private static TagManager instance;
    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context;
    }

    public static TagManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferFresh(String containerId, int defaultContainerResourceId) {
        boolean loaded;
        try {
            context.getResources().openRawResource(defaultContainerResourceId).close();
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        }
        return new PendingResult<ContainerHolder>(new ContainerHolder(new Status(loaded)));
    }
}
