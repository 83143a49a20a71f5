// Stand-in for Google Tag Manager (not served here): only the members the app calls.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {
    private final Status status;

    ContainerHolder(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
