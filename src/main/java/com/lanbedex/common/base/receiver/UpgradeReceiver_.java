/*
 * Generated receiver that runs init_, stores the context through super.onReceive and then, for the
 * upgrade action, calls doUpgrade with the path extra. When the intent has no extras, an empty
 * Bundle is used, so the path is null.
 */
package com.lanbedex.common.base.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class UpgradeReceiver_ extends UpgradeReceiver {

    public static final String PATH_EXTRA = "path";
    public static final String ACTIONS_DO_UPGRADE = "lanbedex.download.over.upgrade";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        init_(context);
        super.onReceive(context, intent);
        if (ACTIONS_DO_UPGRADE.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras()!= null?intent.getExtras():new Bundle();
            doUpgrade(extras.getString(PATH_EXTRA));
            return;
        }
    }

    private void init_(Context context) {
    }

}
