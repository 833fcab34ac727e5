// Stand-in for the phone ROM's IFAA manager (vendor framework): this phone has a fingerprint and a face sensor.
package org.ifaa.android.manager;

import android.content.Context;

public class IFAAManager {

    /**
     * The sensors as a mask: 1 fingerprint, 4 face.
     */
    public int getSupportBIOTypes(Context context) {
        return 1 | 4;
    }
}
