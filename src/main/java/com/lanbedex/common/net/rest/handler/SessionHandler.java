package com.lanbedex.common.net.rest.handler;

import io.reactivex.Flowable;

/**
 * The app's session rules, registered with RetrofitBindHelper.
 */
public interface SessionHandler {

    /**
     * True when the session token of a response to this request URL may be saved.
     */
    boolean canToSave(String name);

    /**
     * Signs in again after the server has answered that the session expired.
     */
    Flowable<?> reLogin();
}
