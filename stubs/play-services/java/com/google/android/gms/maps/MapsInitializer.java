// Stand-in for Google Play services (play-services-maps): com.google.android.gms.maps.MapsInitializer.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    /** The stand-in's map classes need no set-up, so this always succeeds. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
