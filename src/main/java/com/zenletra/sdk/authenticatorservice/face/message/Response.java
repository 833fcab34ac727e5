package com.zenletra.sdk.authenticatorservice.face.message;

import android.os.Bundle;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenletra.sdk.authenticatorservice.message.Result;

import org.ifaa.ifaf.OperationHeader;

/**
 * Builds the bundle an authenticator answers with (type 8 register, 9 authenticate, 10 deregister).
 */
public class Response {
    public static final String KEY_TYPE = "type";
    public static final String KEY_RESULT = "result";
    public static final String KEY_DATA = "data";

    public static Bundle constructResultBundle(int type, int result) {
        return constructResultBundle(type, result, null);
    }

    public static Bundle constructResultBundle(int type, int result, String data) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putInt(KEY_RESULT, result);
        bundle.putString(KEY_DATA, data);
        return bundle;
    }

    /**
     * The data for the server: the phone's model, the request's header and the trusted app's answer in Base64.
     */
    public static String makeResponseData(String deviceModel, OperationHeader header, Result result) {
        Gson gson = new Gson();
        JsonObject data = new JsonObject();
        data.addProperty("deviceModel", deviceModel);
        data.add("header", gson.toJsonTree(header));
        data.addProperty("data", Base64.encodeToString(result.getData(), Base64.NO_WRAP));
        return gson.toJson(data);
    }
}
