/*
 * Holds the app's single Retrofit client and its session logic. A service from doBind runs its
 * calls on the IO scheduler. Each request passes through intercept, where send saves any token
 * header from an accepted URL, and an expired-session reply triggers reLogin and one resend. The
 * reply body is then unwrapped by JsonResponseConverterFactory. The token and the handler are
 * shared by all calls, so setSessionHandler must run before any token can be saved or any session
 * renewed.
 */
package com.lanbedex.common.net.rest.utils;

import com.cyvevio.smallfish.net.jsonbean.JsonResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.handler.SessionHandler;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * @explain Retrofit绑定辅助类
 * One Retrofit on ConstUrls.SERVER_ROOT. Raw String replies pass as they are; every other reply is
 * the {code, msg, systemtime, data} envelope: code "1" gives data, any other code fails with
 * RestThrowable(msg, code). The session token comes in a "token" response header and is kept only
 * from URLs the SessionHandler's canToSave accepts.
 */
public class RetrofitBindHelper {

    /**
     * Envelope codes are compared as strings: "1" is success and "-1" means the session expired.
     */
    private static final String SUCCESS = "1";
    private static final String SESSION_EXPIRED = "-1";
    private static final String TOKEN = "token";

    private static RetrofitBindHelper instance;

    private final Retrofit retrofit;
    /**
     * Both fields are volatile because they are written on one thread (the app, or an OkHttp
     * thread in send) and read on others.
     */
    private volatile SessionHandler sessionHandler;
    private volatile String token;

    /**
     * The client is created on the first call; synchronized keeps two threads from building two
     * clients.
     */
    public static synchronized RetrofitBindHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitBindHelper();
        }
        return instance;
    }

    private RetrofitBindHelper() {
        // Date fields inside data are parsed with this pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(ConstUrls.TimeOut, TimeUnit.SECONDS)
                .readTimeout(ConstUrls.TimeOut, TimeUnit.SECONDS)
                .addInterceptor(this::intercept)
                .build();
        // The base URL is read once here, so a later change to server.root does not reach this
        // client. Scalars is added first so String replies are taken by it before the envelope
        // converter, and calls are subscribed on Schedulers.io().
        retrofit = new Retrofit.Builder()
                .baseUrl(ConstUrls.SERVER_ROOT)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(new JsonResponseConverterFactory(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    public <S> S doBind(Class<S> service) {
        return retrofit.create(service);
    }

    /**
     * The application registers its session rules here.
     */
    public void setSessionHandler(SessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    /**
     * The session token last saved, or null.
     */
    public String getToken() {
        return token;
    }

    /**
     * A reply saying the session expired runs reLogin once and sends the request again with the
     * new token; if reLogin fails, the caller gets that reply.
     */
    private Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = send(chain, request);
        SessionHandler handler = sessionHandler;
        // Nothing is retried when there is no handler, when the URL is one whose token may be
        // saved, or when the reply is not an expired session.
        if (handler == null || handler.canToSave(request.url().toString()) || !isSessionExpired(response)) {
            return response;
        }
        try {
            // Blocks this OkHttp thread until reLogin emits. If it fails or completes empty,
            // blockingFirst throws and the first reply goes back unchanged.
            handler.reLogin().blockingFirst();
        } catch (RuntimeException e) {
            return response;
        }
        // The first reply is closed before the resend so its connection is released.
        response.close();
        // withFormToken runs after reLogin, so any token saved in the meantime goes into the
        // resend.
        return send(chain, withFormToken(request));
    }

    private Response send(Interceptor.Chain chain, Request request) throws IOException {
        Response response = chain.proceed(request);
        SessionHandler handler = sessionHandler;
        String received = response.header(TOKEN);
        if (received != null && handler != null && handler.canToSave(request.url().toString())) {
            token = received;
        }
        return response;
    }

    private static boolean isSessionExpired(Response response) throws IOException {
        try {
            // peekBody copies the body without consuming it, so the converter can still read it.
            // Non-JSON text, or a code that is not a plain value, throws and counts as not
            // expired.
            JsonElement json = JsonParser.parseString(response.peekBody(Long.MAX_VALUE).string());
            return json.isJsonObject() && json.getAsJsonObject().has("code")
                    && SESSION_EXPIRED.equals(json.getAsJsonObject().get("code").getAsString());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The token form field of a retried request carries the new session token.
     */
    private Request withFormToken(Request request) {
        // Bodies other than forms, and any request made while no token is saved, are sent as they
        // were.
        if (token == null || !(request.body() instanceof FormBody)) {
            return request;
        }
        FormBody form = (FormBody) request.body();
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < form.size(); i++) {
            // Fields keep their order and values; only a field named exactly token is replaced,
            // and none is added if the form has none. E.g. user=a&token=old becomes
            // user=a&token=new.
            builder.add(form.name(i), TOKEN.equals(form.name(i)) ? token : form.value(i));
        }
        // The URL, method and headers stay the same; only the body changes.
        return request.newBuilder().method(request.method(), builder.build()).build();
    }

    private static class JsonResponseConverterFactory extends Converter.Factory {

        private final Gson gson;

        JsonResponseConverterFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                                Retrofit retrofit) {
            // Wraps the declared reply type in the envelope: a service returning Flowable<User>
            // asks for User here and reads JsonResponse<User>.
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.getParameterized(JsonResponse.class, type));
            return body -> {
                try {
                    JsonResponse<?> response = (JsonResponse<?>) adapter.fromJson(body.charStream());
                    if (!SUCCESS.equals(response.getCode())) {
                        throw new RestThrowable(response.getMsg(), response.getCode());
                    }
                    return response.getData();
                } finally {
                    // The body is closed whether data is returned or RestThrowable is thrown.
                    body.close();
                }
            };
        }
    }
}
