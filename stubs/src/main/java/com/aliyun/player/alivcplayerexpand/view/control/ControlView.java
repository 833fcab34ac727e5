// Stand-in for the Aliyun video player SDK's control bar: only its back-click listener type.
package com.aliyun.player.alivcplayerexpand.view.control;

public class ControlView {

    public interface OnBackClickListener {
        void onClick();
    }
}
