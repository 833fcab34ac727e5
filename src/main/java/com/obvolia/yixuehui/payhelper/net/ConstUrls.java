/*
 * Holds network constants: WeChat token and user-info endpoints, a Weibo user-info endpoint and
 * the server base URL from getRoot. TimeOut is not final, so any code may change it for every
 * user.
 */
package com.obvolia.yixuehui.payhelper.net;

public class ConstUrls {
    public static int TimeOut = 15;
    public static final String WEIXIN_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String WEIXIN_USERINFO = "https://api.weixin.qq.com/sns/userinfo";
    public static final String WEIBO_USERINFO = "https://api.weibo.com/2/users/show.json";

    public static final String getRoot() {
        return "https://www.app-server.example/";
    }
}
