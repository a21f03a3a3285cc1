/*
 * Replaces DownloadManager.Request's public-folder destination with a folder of that name directly
 * under external storage, created if absent, and hands that folder and the sub-path to the
 * shadow's base setter.
 */
package com.sydenex.cokestudiopk;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The host's download request as a device gives it to this app: the app targets SDK 28, so it has
 * legacy storage, where the framework takes any folder of the public storage (the host refuses all
 * but the standard ones from SDK 29 on, whatever the app's target).
 */
@Implements(DownloadManager.Request.class)
public class DeviceDownloadRequest extends ShadowDownloadManager.ShadowRequest {
    /**
     * The real request being shadowed; it is returned so the app's chained builder calls keep
     * working.
     */
    @RealObject
    DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirType);
        // Creates the folder and any missing parents; an existing folder is left as it is.
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        return request;
    }
}
