/*
 * Installs a downloaded upgrade APK when the download-finished broadcast arrives. The generated
 * subclass calls onReceive before routing the action to doUpgrade, so the context field is set
 * before either handler uses it. On Android 8+ it first checks whether the app may install
 * packages, and if not it opens that setting for the user. doInstallApk builds the installer
 * intent, using a FileProvider content URI on 7+ and a file URI below that. After starting the
 * installer it closes all tracked activities.
 */
package com.lanbedex.common.base.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.base.application.BaseApplication;
import com.lanbedex.common.util.ToastHelper;

import java.io.File;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;

@EReceiver
public class UpgradeReceiver extends BroadcastReceiver {

    /**
     * Context of the latest broadcast, written by onReceive and read by both handlers.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
    }

    @ReceiverAction(actions = {"lanbedex.download.over.upgrade"})
    void doUpgrade(@ReceiverAction.Extra("path") String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (BaseApplication.getInstance().getPackageManager().canRequestPackageInstalls()) {
                doInstallApk(path);
            } else {
                // The package: URI opens the unknown-sources setting for this app only; NEW_TASK
                // is needed because a receiver context has no activity task to start into.
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            doInstallApk(path);
        }
    }

    void doInstallApk(String path) {

        Intent intent = new Intent();
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7+ the APK is shared through a FileProvider URI, and only when write
            // storage permission is granted; otherwise the user only gets a toast.
            if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (BaseApplication.getInstance().getPackageManager().canRequestPackageInstalls()) {
                        // The authority is the package name plus ".fileprovider", which must match
                        // the provider declared for the app; READ_URI permission lets the
                        // installer open the content URI.
                        Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        BaseApplication.getInstance().startActivity(intent);
                        // Every tracked activity is finished once the installer has been launched.
                        ActivityStackManager.getInstance().finishAllActivity();
                    } else {
                        ToastHelper.getInstance(BaseApplication.getInstance()).showToast("请开启安装权限！");
                        // Requests REQUEST_INSTALL_PACKAGES from the current activity with request
                        // code 1001; that activity receives the result.
                        ActivityCompat.requestPermissions(ActivityStackManager.getInstance().currentActivity(), new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1001);
                    }
                } else {
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    BaseApplication.getInstance().startActivity(intent);
                    ActivityStackManager.getInstance().finishAllActivity();
                }
            } else {
                ToastHelper.getInstance(BaseApplication.getInstance()).showToast("未开启存储权限无法更新APP！");
            }
        } else {
            // Below Android 7 the APK path is passed directly as a file URI, with no permission
            // check.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            BaseApplication.getInstance().startActivity(intent);
            ActivityStackManager.getInstance().finishAllActivity();
        }
    }
}
