// Stand-in for the face vendor framework's factory: hands out the phone's one face manager.
package com.zenletra.sdk.authenticatorservice.face.adapter;

import android.content.Context;

import org.ifaa.android.manager.face.IFAAFaceManager;

public class IFAAManagerFactoryAdapter {
    private static final IFAAFaceManager FACE_MANAGER = new IFAAFaceManager();

    public static IFAAFaceManager getIFAAFaceManager(Context context) {
        return FACE_MANAGER;
    }
}
