// Stand-in for the Aliyun video player SDK's screen mode.
package com.aliyun.player.aliyunplayerbase.util;

public enum AliyunScreenMode {
    Small, Full
}
