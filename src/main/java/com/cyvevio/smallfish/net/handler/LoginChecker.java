/*
 * Session handler for the REST layer: it picks which request names may be saved and supplies a
 * Flowable that logs in again through CommonRestService.
 */
package com.cyvevio.smallfish.net.handler;

import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.lanbedex.common.net.rest.handler.SessionHandler;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

public class LoginChecker implements SessionHandler {

    /**
     * Plain substring match, so a name with a host prefix or query string still matches; a null
     * name throws NullPointerException.
     */
    @Override
    public boolean canToSave(String name) {
        return name.contains("api/login/sendCode.fish")
                || name.contains("api/login/login.fish") || name.contains("api/login/societyLogin.fish");
    }

    @Override
    public Flowable<?> reLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "");
        params.put("facility", "android");
        // The transformers apply in this order to the login response: getToken, then startReading,
        // then checkResult.
        return RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .login(params)
                .compose(ObservableHelper2.getToken(null))
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult());
    }
}
