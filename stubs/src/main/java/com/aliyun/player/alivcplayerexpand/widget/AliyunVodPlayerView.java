// Stand-in for the Aliyun video player view (a renderer): a plain black view keeping the auth, the position and the fullscreen listener.
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.player.alivcplayerexpand.view.control.ControlView;
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode;
import com.aliyun.player.source.VidAuth;

public class AliyunVodPlayerView extends View {

    public interface OnFullscreenClickListener {
        void onClick();
    }

    private VidAuth authInfo;
    private int position;
    private OnFullscreenClickListener onFullscreenClickListener;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // A tap stands for the player's fullscreen button.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFullscreenClickListener != null) {
                    onFullscreenClickListener.onClick();
                }
            }
        });
    }

    /**
     * Playback settings are ignored here and nothing is played, unlike the real player view, which
     * loads and shows the video.
     */
    public void setAutoPlay(boolean autoPlay) {
    }

    public void setTitleBarCanShow(boolean show) {
    }

    public void setMoreImage(int resId) {
    }

    public void changeScreenMode(AliyunScreenMode mode, boolean isReverse) {
    }

    public void setOnBackClickListener(ControlView.OnBackClickListener listener) {
    }

    public void setOnFullscreenClickListener(OnFullscreenClickListener listener) {
        onFullscreenClickListener = listener;
    }

    public void setAuthInfo(VidAuth authInfo) {
        this.authInfo = authInfo;
        position = 0;
    }

    public void seekTo(int position) {
        this.position = position;
    }

    /**
     * Gives only the last seekTo value, or 0 after setAuthInfo, whereas the real player's position
     * advances as the video plays.
     */
    public int getCurrentPosition() {
        return position;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        authInfo = null;
    }
}
