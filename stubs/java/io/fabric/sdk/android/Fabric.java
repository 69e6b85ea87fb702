package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (a crash-report service, not rebuilt here): starting it prints the kits it is
 * given.
 */
public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            System.out.println("Fabric: started " + kit.getClass().getSimpleName());
        }
    }
}
