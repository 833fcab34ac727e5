/*
 * Sets up app-wide hooks when the process starts: the REST helper gets a LoginChecker as its
 * session handler, the activity stack is told which screen is the login screen, and ETASManager's
 * IFAAInit runs with this application.
 */
package com.cyvevio.smallfish;

import com.cyvevio.smallfish.activity.login.LoginActivity_;
import com.cyvevio.smallfish.net.handler.LoginChecker;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.base.application.BaseApplication;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.valmeza.etas.ETASManager;

public class SfApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        RetrofitBindHelper.getInstance().setSessionHandler(new LoginChecker());
        ActivityStackManager.getInstance().setLoginActivity(LoginActivity_.class);
        ETASManager.IFAAInit(this);
    }
}
