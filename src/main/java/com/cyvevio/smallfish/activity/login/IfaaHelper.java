/*
 * Runs biometric (fingerprint or face) status checks, registration, deregistration, authentication
 * and template updates by alternating between local SDK steps and one server endpoint. Each
 * operation starts with an SDK init call; a failing code is reported at once, otherwise the init
 * message is posted as a JSON body and the server's reply is fed back into the SDK, with
 * registration and authentication making a second round trip. Every operation builds its SDK
 * object from the shared IfaaBaseInfo that initData assembles from the auth type, url and user id.
 * The setters rebuild it, so they should run before an operation starts. Outcomes reach the caller
 * through IfaaCallback as an IFAAResult plus a title and a detail message.
 */
package com.cyvevio.smallfish.activity.login;

import android.content.Context;
import android.os.Build;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.utils.CollectInfo.CollectInfoHelper;
import com.lanbedex.common.base.utils.CollectInfo.TelephonyInfo;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.CLog;
import com.valmeza.etas.ETASManager;
import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.biz.EtasAuthentication;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;
import com.valmeza.etas.biz.EtasDeregister;
import com.valmeza.etas.biz.EtasRegister;
import com.valmeza.etas.biz.EtasStatus;
import com.valmeza.etas.biz.EtasTemplateUpdater;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class IfaaHelper {
    /**
     * Lazily created singleton, assigned only inside the synchronized getInstance.
     */
    private static IfaaHelper instance;

    /**
     * Application context taken in getInstance; initData uses it to build the base info, read the
     * package name and string resources, and open the stored user info.
     */
    private Context context;
    /**
     * Replaced by a new object on every initData call. The stream callbacks read this field when
     * they run, not when the operation starts, so a setter called mid-operation changes the url
     * used by later round trips.
     */
    private IfaaBaseInfo ifaaBaseInfo;
    /**
     * Defaults to fingerprint; initData copies it into the base info, and register uses it to
     * choose the enrollment prompt.
     */
    private IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthType = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
    /**
     * Single endpoint for every server round trip in this class; setUrl replaces it and rebuilds
     * the base info.
     */
    private String url = ConstUrls.SERVER_ROOT + "api/ifaaForwarding/ifaaForwardingMsg.fish";


    private IfaaHelper() {

    }

    /**
     * Builds the base info immediately, so getIfaaBaseInfo and the operations never see it unset
     * once getInstance has returned.
     */
    private IfaaHelper(Context context) {
        this.context = context;
        initData();
    }

    /**
     * Only the first call's application context is kept. Later calls return the same instance and
     * ignore their argument.
     */
    public static synchronized IfaaHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IfaaHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the current object; after setIfaaAuthType or setUrl this is a different instance
     * from the one returned before.
     */
    public IfaaBaseInfo getIfaaBaseInfo() {
        return ifaaBaseInfo;
    }

    /**
     * Rebuilds the base info from scratch with the current ifaaAuthType and url. The transaction
     * id is the package name and the transaction type is the fixed "Login".
     */
    private void initData() {
        // Read on every rebuild, although only the pre-Android-9 branch uses it.
        final String deviceId = CollectInfoHelper.getInfo(TelephonyInfo.class).getString("DeviceId");

        ifaaBaseInfo = new IfaaBaseInfo(context);
        ifaaBaseInfo.setAuthType(ifaaAuthType);
        ifaaBaseInfo.setTransactionID(context.getPackageName()); //设置 交易id
        ifaaBaseInfo.setTransactionType("Login");//设置交易类型
        //Android 9 及以上用手机号作为用户 id，以下用设备 id
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            ifaaBaseInfo.setUserID(deviceId);//设置用户id
        } else {
            SysUserInfo_ sysUserInfo_ = new SysUserInfo_(context);
            ifaaBaseInfo.setUserID(sysUserInfo_.u_mobile().get());//设置用户id
        }
        //设置通用AuthUI界面的信息
        ifaaBaseInfo.usingDefaultAuthUI(context.getString(R.string.app_name), "使用手机号登录");
        ifaaBaseInfo.setUrl(url);//设置请求的url地址

        ETASManager.setAuthNumber(3);
    }

    //判断是否支持指纹识别
    public static boolean isSupportFingerprint(Context context) {
        return ETASManager.isSupportIFAA(context, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
    }

    //判断是否支持人脸识别
    public static boolean isSupportFace(Context context) {
        return ETASManager.isSupportIFAA(context, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE);
    }

    //查询注册状态
    public void checkStatus(IfaaCallback callback) {
        // Final so the subscriber can use this same object to parse the server reply.
        final EtasStatus etasStatus = new EtasStatus(ifaaBaseInfo);
        EtasResult r = etasStatus.checkStatusInit();
        if (r.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_REGISTERED) {  //已经注册
            callback.onCallback(IFAAResult.REGISTERED, "IFAA 已经注册", "");
        } else if (r.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {//错误
            CLog.d("检查注册状态初始化出错了:" + r.getMsg());
            callback.onCallback(IFAAResult.ERROR, "检查注册状态初始化出错了", r.getMsg());
        } else {
            //将 hsmInitData 发送到后台核查注册状态
            RetrofitBindHelper.getInstance().doBind(CommonRestService.class).etasExecute(ifaaBaseInfo.getUrl(), getMsg(r.getMsg()))
                    .compose(ObservableHelper.startReading())
                    .compose(ObservableHelper.toMainThread()).subscribe(new RestSubscriber<String>() {
                @Override
                public void onNext(String etasServerInitRespStr) {
                    //将后台返回的结果交给 sdk，走 etasStatus 本地验证逻辑
                    EtasResult etasResult = etasStatus.parseResult(etasServerInitRespStr);
                    if (etasResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                        CLog.d(etasResult.getMsg());
                        callback.onCallback(IFAAResult.ERROR, "注册错误", etasResult.getMsg());
                    } else {
                        // REGISTERED is reported only when both the server parse and the local
                        // check succeed; a local failure reports ERROR with the SDK message.
                        EtasResult result = etasStatus.checkLocalStatus(etasResult.getMsg());
                        if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                            CLog.d("IFAA 已经注册");
                            callback.onCallback(IFAAResult.REGISTERED, "IFAA 已经注册", "");
                        } else {
                            CLog.d("本地尚未注册/出错 ： " + result.getMsg());
                            callback.onCallback(IFAAResult.ERROR, "本地尚未注册/出错", result.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable t) {
                    CLog.d("查询注册状态错误 ： " + t.getMessage());
                    callback.onCallback(IFAAResult.ERROR, "查询注册状态错误", t.getMessage());
                }
            });
        }
    }

    //注册
    public void register(IfaaCallback callback) {
        // The same SDK object carries every stage from regInit through regFinish and the error
        // cleanup.
        final EtasRegister etasRegister = new EtasRegister(ifaaBaseInfo);
        final EtasResult regInitResult = etasRegister.regInit();
        if (regInitResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            CLog.d("注册初始化失败 ： " + regInitResult.getMsg());
            if (regInitResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED) {
                if (ifaaAuthType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                    callback.onCallback(IFAAResult.ERROR, "请先在手机中注册人脸信息", regInitResult.getMsg());
                } else {
                    callback.onCallback(IFAAResult.ERROR, "请先在手机中注册指纹信息", regInitResult.getMsg());
                }
            } else {
                callback.onCallback(IFAAResult.ERROR, "注册初始化失败", regInitResult.getMsg());
            }
        } else {
            //将 hsmInitData 发送到后台进行注册
            RetrofitBindHelper.getInstance().doBind(CommonRestService.class).etasExecute(ifaaBaseInfo.getUrl(), getMsg(regInitResult.getMsg()))
                    .compose(ObservableHelper.startReading())
                    .compose(ObservableHelper.toMainThread())
                    .flatMap(msg -> Flowable.<String>create(e -> {
                        etasRegister.register(msg, new EtasAuthenticatorCallback() {
                            @Override
                            public void onResult(EtasResult r) {
                                CLog.d("注册 onResult：" + r.getCode());
                                if (r.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                                    e.onError(new Exception(r.getMsg()));
                                } else {
                                    e.onNext(r.getMsg());
                                }
                            }

                            @Override
                            public void onStatus(IfaaCommon.AuthStatusCode status) {
                            }
                        });
                    }, BackpressureStrategy.DROP))
                    .flatMap(s -> RetrofitBindHelper.getInstance().doBind(CommonRestService.class).etasExecute(ifaaBaseInfo.getUrl(), getMsg(s)))
                    .compose(ObservableHelper.toMainThread())
                    .subscribe(new RestSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            // regFinish decides the final outcome; only SUCCESS reports
                            // REGISTER_SUCCESS, and any other code reports ERROR with the SDK
                            // message.
                            EtasResult etasResult = etasRegister.regFinish(s);
                            if (etasResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                                CLog.d("注册成功 ：）");
                                callback.onCallback(IFAAResult.REGISTER_SUCCESS, "注册成功", "");
                            } else {
                                CLog.d("注册失败 :(" + etasResult.getMsg());
                                callback.onCallback(IFAAResult.ERROR, "注册失败", etasResult.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Reached for a failed request or an SDK register failure; the SDK is
                            // told the status flow is complete before the error is reported.
                            etasRegister.sendAuthStatusCodeComplete();//onError 调用
                            CLog.d("注册请求失败 ： " + t.getMessage());
                            callback.onCallback(IFAAResult.ERROR, "注册请求失败", t.getMessage());
                        }
                    });
        }
    }

    //注销
    public void unRegister(IfaaCallback callback) {
        final EtasDeregister etasDeregister = new EtasDeregister(ifaaBaseInfo);
        EtasResult etasResult = etasDeregister.deregInit();
        if (etasResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            CLog.d("注销初始化失败 ： " + etasResult.getMsg());
            callback.onCallback(IFAAResult.ERROR, "注销初始化失败", etasResult.getMsg());
        } else {
            //将 hsmInitData 发送到后台进行注销
            RetrofitBindHelper.getInstance().doBind(CommonRestService.class).etasExecute(ifaaBaseInfo.getUrl(), getMsg(etasResult.getMsg()))
                    .compose(ObservableHelper.startReading())
                    .compose(ObservableHelper.toMainThread())
                    .subscribe(new RestSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            // Status updates are ignored; only onResult reports,
                            // UNREGISTER_SUCCESS on SUCCESS and ERROR otherwise.
                            etasDeregister.dereg(s, new EtasAuthenticatorCallback() {
                                @Override
                                public void onStatus(IfaaCommon.AuthStatusCode authStatusCode) {
                                }

                                @Override
                                public void onResult(EtasResult etasResult) {
                                    //操作的返回结果
                                    if (etasResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                                        CLog.d("本地注销失败 ： " + etasResult.getMsg());
                                        callback.onCallback(IFAAResult.ERROR, "本地注销失败", etasResult.getMsg());
                                    } else {
                                        CLog.d("注销成功 ：)");
                                        callback.onCallback(IFAAResult.UNREGISTER_SUCCESS, "注销成功", "");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable t) {
                            CLog.d("注销失败 ： " + t.getMessage());
                            // Covers request failures only; unlike register and auth, this error
                            // path makes no SDK completion call.
                            callback.onCallback(IFAAResult.ERROR, "注销失败", t.getMessage());
                        }
                    });

        }
    }

    //认证
    public void auth(IfaaCallback callback) {
        final EtasAuthentication etasAuthentication = new EtasAuthentication(ifaaBaseInfo);
        EtasResult etasResult = etasAuthentication.authInit();
        if (etasResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            CLog.d("认证失败 ： " + etasResult.getMsg());
            if (etasResult.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED) {
                //未注册

                callback.onCallback(IFAAResult.ERROR, "认证失败", etasResult.getMsg());
            } else {
                callback.onCallback(IFAAResult.ERROR, "认证失败", etasResult.getMsg());
            }
        } else {

            //将 hsmInitData 发送到后台进行认证
            RetrofitBindHelper.getInstance().doBind(CommonRestService.class).etasExecute(ifaaBaseInfo.getUrl(), getMsg(etasResult.getMsg()))
                    .compose(ObservableHelper.startReading())
                    .compose(ObservableHelper.toMainThread())
                    .flatMap(msg -> Flowable.<String>create(e -> {
                        // Failures inside this callback are reported straight to the caller and
                        // nothing is emitted, so the second request, authFinish and the
                        // subscriber's onError do not run for them.
                        etasAuthentication.auth(msg, new EtasAuthenticatorCallback() {
                            @Override
                            public void onStatus(IfaaCommon.AuthStatusCode authStatusCode) {
                            }

                            @Override
                            public void onResult(EtasResult r) {
                                //认证结果
                                if (r != null) {
                                    CLog.d("认证 onResult：" + r.getCode());
                                    if (r.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                                        // When the phone lacks multi-fingerprint support, the
                                        // local status decides the hint: STATUS_DELETED means the
                                        // enrolled finger is gone and the user must deregister and
                                        // register again; otherwise the user must use the enrolled
                                        // finger. The hint is the title and the detail is empty.
                                        if (r.getCode() == IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR_MULTI_FP_NOT_SUPPORT) {
                                            //不支持多指纹时只能用注册的那根手指认证，给出对应提示
                                            EtasStatus etasStatus = new EtasStatus(ifaaBaseInfo);
                                            EtasResult localStatus = etasStatus.checkLocalStatus(r.getMsg());
                                            String msg;
                                            if (localStatus.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_DELETED) {
                                                msg = "此手机不支持多指位，并且注册的那个指位已经被删除，需要注销后在注册方能使用";
                                            } else {
                                                msg = "此手机不支持多指位，请用注册的那根手指进行操作";
                                            }
                                            CLog.d(msg);
                                            callback.onCallback(IFAAResult.ERROR, msg, "");
                                        } else if (r.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK) {
                                            CLog.d("点击放弃 ： " + r.getMsg());
                                            callback.onCallback(IFAAResult.RESULT_FALLBACK, "点击放弃", r.getMsg());
                                        } else {
                                            CLog.d("认证失败 ： " + r.getMsg());
                                            callback.onCallback(IFAAResult.ERROR, "认证失败", r.getMsg());
                                        }
                                    } else {
                                        // Only a successful local authentication feeds the second
                                        // server request.
                                        e.onNext(r.getMsg());
                                    }
                                }
                            }
                        });
                    }, BackpressureStrategy.DROP))
                    .flatMap(s -> RetrofitBindHelper.getInstance().doBind(CommonRestService.class).etasExecute(ifaaBaseInfo.getUrl(), getMsg(s)))
                    .compose(ObservableHelper.toMainThread())
                    .subscribe(new RestSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            // Three outcomes: SUCCESS reports AUTHENTICATION_SUCCESS,
                            // WRONG_AUTHDATAINDEX hands off to update, and anything else reports
                            // ERROR.
                            EtasResult r = etasAuthentication.authFinish(s);
                            if (r.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                                CLog.d("认证成功 ：）");
                                callback.onCallback(IFAAResult.AUTHENTICATION_SUCCESS, "认证成功", "");
                            } else if (r.getCode() == IfaaCommon.IFAAErrorCodeEnum.WRONG_AUTHDATAINDEX) {
                                //认证数据索引不一致，走更新逻辑
                                if (IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType()) {
                                    CLog.d("即将更新人脸 ：)");
                                } else {
                                    CLog.d("即将更新指位 ：)");
                                }
                                // The result message serves as update's hsmInitData; the caller
                                // then receives UPDATE_SUCCESS or an update ERROR instead of
                                // AUTHENTICATION_SUCCESS.
                                update(callback, r.getMsg());
                            } else {
                                CLog.d("认证失败 :(" + r.getMsg());
                                callback.onCallback(IFAAResult.ERROR, "认证失败", r.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Same cleanup as register: the SDK is told the status flow is
                            // complete before the error is reported.
                            etasAuthentication.sendAuthStatusCodeComplete();//onError 调用
                            CLog.d("认证请求失败 ： " + t.getMessage());
                            callback.onCallback(IFAAResult.ERROR, "认证请求失败", t.getMessage());
                        }
                    });

        }
    }

    //更新
    public void update(IfaaCallback callback, String hsmInitData) {
        final EtasTemplateUpdater etasTemplateUpdater = new EtasTemplateUpdater(ifaaBaseInfo);
        // A failed init stops here with an ERROR and sends no request.
        EtasResult etasInitResult = etasTemplateUpdater.templateUpdaInit(hsmInitData);
        if (etasInitResult.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
            if (IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType()) {
                CLog.d("人脸更新初始化失败 ： " + etasInitResult.getMsg());
                callback.onCallback(IFAAResult.ERROR, "人脸更新初始化失败", etasInitResult.getMsg());
            } else {
                CLog.d("指位更新初始化失败 ： " + etasInitResult.getMsg());
                callback.onCallback(IFAAResult.ERROR, "指位更新初始化失败", etasInitResult.getMsg());
            }
        } else {
            //将 返回结果 发送到后台进行操作
            RetrofitBindHelper.getInstance().doBind(CommonRestService.class).etasExecute(ifaaBaseInfo.getUrl(), getMsg(etasInitResult.getMsg()))
                    .compose(ObservableHelper.startReading())
                    .compose(ObservableHelper.toMainThread())
                    .subscribe(new RestSubscriber<String>() {
                        @Override
                        public void onNext(String s) {
                            // Only SUCCESS reports UPDATE_SUCCESS; any other code reports ERROR
                            // with the SDK message.
                            EtasResult r = etasTemplateUpdater.templateUpdaFinish(s);
                            if (r.getCode() == IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
                                if (IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType()) {
                                    CLog.d("人脸更新操作成功 :)");
                                    callback.onCallback(IFAAResult.UPDATE_SUCCESS, "人脸更新操作成功", "");
                                } else {
                                    CLog.d("指位更新操作成功 :)");
                                    callback.onCallback(IFAAResult.UPDATE_SUCCESS, "指位更新操作成功", "");
                                }
                            } else {
                                if (IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType()) {
                                    CLog.d("人脸更新操作出错 ： " + r.getMsg());
                                    callback.onCallback(IFAAResult.ERROR, "人脸更新操作出错", r.getMsg());
                                } else {
                                    CLog.d("指位更新操作出错 ： " + r.getMsg());
                                    callback.onCallback(IFAAResult.ERROR, "指位更新操作出错", r.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType()) {
                                CLog.d("人脸更新操作出错 ： " + t.getMessage());
                                callback.onCallback(IFAAResult.ERROR, "人脸更新操作出错", t.getMessage());
                            } else {
                                CLog.d("指位更新操作出错 ： " + t.getMessage());
                                callback.onCallback(IFAAResult.ERROR, "指位更新操作出错", t.getMessage());
                            }
                        }
                    });

        }
    }


    /**
     * Outcome codes passed to IfaaCallback. Every failure, including "not registered" from
     * checkStatus, is ERROR, so callers that need detail must look at the title.
     */
    public enum IFAAResult {
        REGISTERED,
        REGISTER_SUCCESS,
        UNREGISTER_SUCCESS,
        AUTHENTICATION_SUCCESS,
        UPDATE_SUCCESS,
        RESULT_FALLBACK,
        ERROR
    }

    /**
     * The title is user-facing text and msg is the SDK or exception detail, empty on success and
     * in the multi-fingerprint hint.
     */
    public interface IfaaCallback {
        void onCallback(IFAAResult ifaaResult, String title, String msg);
    }


    /**
     * Sends the SDK message unchanged as a UTF-8 JSON body; no wrapping or escaping is added here.
     */
    private RequestBody getMsg(String msg) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msg);
    }

    public IfaaBaseInfo.IFAAAuthTypeEnum getIfaaAuthType() {
        return ifaaAuthType;
    }

    /**
     * Rebuilds the base info so the new type takes effect in the next operation and in callbacks
     * that read the field later.
     */
    public void setIfaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthType) {
        this.ifaaAuthType = ifaaAuthType;
        initData();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Rebuilds the base info, whose url every request reads when it is made, including the second
     * round trips inside flatMap.
     */
    public void setUrl(String url) {
        this.url = url;
        initData();
    }
}
