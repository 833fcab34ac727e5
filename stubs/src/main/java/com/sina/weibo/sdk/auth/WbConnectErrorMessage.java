// Stand-in for the Weibo SDK's sign-in error report.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
