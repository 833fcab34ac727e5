/*
 * Shows a full-width share dialog and sends one ShareInfo, read from the SHARE_INFO extra, to QQ
 * friends, QQ zone, WeChat session or timeline, or Weibo, turning on only the buttons whose
 * platform info is present. Each channel builds its message from the same title, description,
 * webpage URL and thumbnail URL. WeChat and Weibo first load the thumbnail with Picasso and send
 * with or without it. A success sets resultStatus 9001 with result code 1003 for WeChat, 1004 for
 * QQ or 1005 for Weibo, then closes. QQ replies come through onActivityResult, Weibo through
 * onNewIntent and WeChat through a registered broadcast, so each of these relies on the listener,
 * handler or receiver that the matching click set up.
 */
package com.obvolia.yixuehui.payhelper.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvolia.yixuehui.payhelper.R;
import com.obvolia.yixuehui.payhelper.bean.ShareInfo;
import com.obvolia.yixuehui.payhelper.wxpay.WxData;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 描述：分享弹窗
 */

public class ShareSelectActivity extends Activity {
    /**
     * Same object as this, set in onCreate; onDestroy checks it before unregistering the receiver.
     */
    private Activity mActivity;
    ImageView iv_close;
    LinearLayout ll_qq_session, ll_qq_timeline, ll_wx_session, ll_wx_timeline, ll_weibo;

    /**
     * Read from the launching intent in onCreate and used there without a null check, so the
     * caller must always supply SHARE_INFO.
     */
    ShareInfo shareInfo;
    /**
     * Created without an app id; startWXShare registers the id from shareInfo before any request
     * is sent.
     */
    IWXAPI api;
    Tencent mTencent;
    /**
     * Kept as a field because onActivityResult hands QQ's reply to it; it stays null until a QQ
     * button is clicked.
     */
    IUiListener mShareListener;
    AuthInfo mAuthInfo;
    /**
     * Created only in getWeiboShare; onNewIntent reads Weibo's reply through it.
     */
    WbShareHandler wbShareHandler;
    // 微信分享回调广播是否已注册
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_select);

        // Makes the window span the screen width while staying only as tall as its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mActivity = this;
        mActivity.setTitle("");
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("SHARE_INFO");
        api = WXAPIFactory.createWXAPI(mActivity, null);

        iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_qq_session = findViewById(R.id.ll_qq_session);
        ll_qq_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //QQ好友
                doQQShare(0);
            }
        });
        ll_qq_timeline = findViewById(R.id.ll_qq_timeline);
        ll_qq_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //QQ空间
                doQQShare(1);
            }
        });
        ll_wx_session = findViewById(R.id.ll_wx_session);
        ll_wx_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信好友
                startWXShare(SendMessageToWX.Req.WXSceneSession);
            }
        });
        ll_wx_timeline = findViewById(R.id.ll_wx_timeline);
        ll_wx_timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信朋友圈
                startWXShare(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        ll_weibo = findViewById(R.id.ll_weibo);
        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微博分享
                getWeiboShare();
            }
        });

        //根据传过来的数据的具体参数，如：appId之类，判断是否显示相应的按钮
        if (shareInfo.getQqInfo() != null) {
            // One QQ config enables both QQ targets; buttons not switched on here keep the
            // visibility set in the layout.
            ll_qq_session.setVisibility(View.VISIBLE);
            ll_qq_timeline.setVisibility(View.VISIBLE);
        }
        if (shareInfo.getWxpayInfo() != null) {
            ll_wx_session.setVisibility(View.VISIBLE);
            ll_wx_timeline.setVisibility(View.VISIBLE);
        }
        if (shareInfo.getWeiboInfo() != null) {
            ll_weibo.setVisibility(View.VISIBLE);
        }
    }

    //qq分享，0：qq好友，1：qq空间
    void doQQShare(final int questCode) {
        // A new Tencent instance and listener are made on every click, replacing the ones
        // onActivityResult forwards to.
        mTencent = Tencent.createInstance(shareInfo.getQqInfo().getAppId(), mActivity);
        mShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                //分享成功
                Intent intent = new Intent();
                // Status 9001 with result code 1004 reports a QQ success. Cancel and error only
                // show a toast and close, without setting a result.
                intent.putExtra("resultStatus", "9001");
                mActivity.setResult(1004, intent);
                mActivity.finish();
            }

            @Override
            public void onCancel() {
                //分享被取消
                Toast.makeText(mActivity, "用户取消", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(UiError e) {
                //分享失败
                Toast.makeText(mActivity, "分享失败", Toast.LENGTH_LONG).show();
                finish();
            }
        };
        final Bundle params = new Bundle();
        // Both branches send req_type 1 with the same title, summary and target URL. The friend
        // share passes the thumbnail as a single string, while the zone share puts it under the
        // same key as a one-element list.
        if (questCode == 0) {
            //qq好友
            params.putInt("req_type", 1);
            params.putString("title", shareInfo.getTitle());// 标题
            params.putString("summary", shareInfo.getDescription());// 摘要
            params.putString("targetUrl", shareInfo.getWebpageUrl());// 内容地址
            params.putString("imageUrl", shareInfo.getThumbUrl());// 网络图片地址
            // Clicks already arrive on the UI thread, so runOnUiThread runs the share call at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQQ(mActivity, params, mShareListener);
                }
            });
        } else {
            params.putInt("req_type", 1);
            params.putString("title", shareInfo.getTitle());// 标题
            params.putString("summary", shareInfo.getDescription());// 摘要
            params.putString("targetUrl", shareInfo.getWebpageUrl());// 内容地址
            //分享QQ空间
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(shareInfo.getThumbUrl());
            params.putStringArrayList("imageUrl", imageUrls);// 图片地址ArrayList
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTencent.shareToQzone(mActivity, params, mShareListener);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the QQ client's returned data to the SDK, which reports the outcome to
        // mShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mShareListener);
    }

    void startWXShare(final int scene) {
        // Stops with a toast if WeChat is missing or its supported API level is below the fixed
        // minimum. In both cases the receiver is not registered.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mActivity, "请安装微信！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (api.getWXAppSupportAPI() < 570425345) {
            Toast.makeText(mActivity, "当前微信版本过低，请安装最新版本微信！", Toast.LENGTH_SHORT).show();
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_message_wxshare_success");
        // Registered before the request is sent, so the success broadcast cannot arrive first. The
        // flag lets onDestroy unregister it.
        registerReceiver(receiver, intentFilter);
        receiverRegistered = true;
        //get wx appId
        WxData.setAppId(shareInfo.getWxpayInfo().getAppId());
        api.registerApp(WxData.getAppId());
        doWXShare(scene);
    }

    /**
     * Finishes with result code 1003 only when the action matches and extra_wxshare equals 9001.
     * Any other broadcast is ignored and the dialog stays open.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String extraData = intent.getStringExtra("extra_wxshare");
            if ("action_message_wxshare_success".equals(intent.getAction()) && "9001".equals(extraData)) {
                Intent ret = new Intent();
                ret.putExtra("resultStatus", "9001");
                mActivity.setResult(1003, ret);
                mActivity.finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        if (mActivity != null) {
            // Unregistering a receiver that was never registered throws, so the flag guards the
            // call.
            if (receiverRegistered) {
                mActivity.unregisterReceiver(receiver);
                receiverRegistered = false;
            }
        }
        super.onDestroy();
    }

    void doWXShare(final int scene) {
        // Scales the thumbnail to fit inside 150 by 150 pixels and keeps its aspect ratio. If
        // loading fails, the message is still sent, only without a thumbnail.
        Picasso.with(mActivity).load(shareInfo.getThumbUrl()).resize(150, 150).centerInside().into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                shareMsg(scene, shareInfo.getTitle(), shareInfo.getDescription(), shareInfo.getWebpageUrl(), bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                shareMsg(scene, shareInfo.getTitle(), shareInfo.getDescription(), shareInfo.getWebpageUrl(), null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    /**
     * Wraps the URL in a webpage object and hands it to the five-argument share.
     */
    public void shareMsg(int scene, String title, String description, String url, Bitmap bm) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        share(webpage, title, bm, description, scene);
    }

    private boolean share(WXMediaMessage.IMediaObject mediaObject, Bitmap thumb, int scene) {
        return share(mediaObject, null, thumb, null, scene);
    }

    private boolean share(WXMediaMessage.IMediaObject mediaObject, String description, int scene) {
        return share(mediaObject, null, null, description, scene);
    }

    /**
     * A null title, description or thumbnail leaves that message field unset instead of
     * overwriting it.
     */
    private boolean share(WXMediaMessage.IMediaObject mediaObject, String title, Bitmap thumb,
                          String description, int scene) {
        WXMediaMessage mediaMessage = new WXMediaMessage(mediaObject);
        if (title != null) {
            mediaMessage.title = title;
        }
        if (description != null) {
            mediaMessage.description = description;
        }
        if (thumb != null) {
            mediaMessage.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id; for example, a clock
        // reading of 1234567 becomes "1234567".
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = scene;
        // Returns only whether the SDK accepted the request. The actual share success arrives
        // later through the broadcast receiver.
        return api.sendReq(req);
    }

    void getWeiboShare() {
        mAuthInfo = new AuthInfo(mActivity, shareInfo.getWeiboInfo().getAppKey(),
                shareInfo.getWeiboInfo().getRedirectUrl(), shareInfo.getWeiboInfo().getScope());
        // The SDK is installed with the app key, redirect URL and scope before the handler is
        // created and registered, and the send relies on this order.
        WbSdk.install(mActivity, mAuthInfo);
        wbShareHandler = new WbShareHandler(mActivity);
        wbShareHandler.registerApp();
        final WebpageObject mediaObject = new WebpageObject();
        // A random UUID gives each shared object its own identify value.
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.title = shareInfo.getTitle();
        mediaObject.description = shareInfo.getDescription();
        mediaObject.actionUrl = shareInfo.getWebpageUrl();
        // Uses the same 150 by 150 thumbnail load as WeChat. On failure the object is shared
        // without a thumbnail.
        Picasso.with(mActivity).load(shareInfo.getThumbUrl()).resize(150, 150).centerInside().into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap thumb, Picasso.LoadedFrom from) {
                mediaObject.setThumbImage(thumb);  // 设置缩略图
                doWeiboShare(mediaObject);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                doWeiboShare(mediaObject);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

    }

    void doWeiboShare(WebpageObject mediaObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.mediaObject = mediaObject;
        // Weibo sends its reply back as a new intent, which onNewIntent handles.
        wbShareHandler.shareMessage(weiboMessage, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the Weibo reply. Success returns result code 1005 with status 9001. Cancel or
        // failure shows a toast and closes without setting a result.
        wbShareHandler.doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                //分享成功
                Intent intent = new Intent();
                intent.putExtra("resultStatus", "9001");
                mActivity.setResult(1005, intent);
                mActivity.finish();
            }

            @Override
            public void onWbShareCancel() {
                //分享被取消
                Toast.makeText(mActivity, "用户取消", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onWbShareFail() {
                //分享失败
                Toast.makeText(mActivity, "分享失败", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
