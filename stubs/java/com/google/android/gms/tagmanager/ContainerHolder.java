// Stand-in for Google Tag Manager's ContainerHolder (not served here): only the members the app calls.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result, Releasable {
    private final Container container;
    private final Status status;

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    // The default container is never refreshed here, so the listener is not called.
    public void setContainerAvailableListener(ContainerAvailableListener listener) {
    }

    @Override
    public void release() {
    }
}
