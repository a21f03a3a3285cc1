/*
 * Stores one ContainerHolder in a static field; each call to the setter replaces the one held
 * before.
 */
package com.sydenex.cokestudiopk.gtm;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container holder that the splash screen loaded.
 */
public class ContainerHolderSingleton {
    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    public static void setContainerHolder(ContainerHolder c) {
        containerHolder = c;
    }
}
