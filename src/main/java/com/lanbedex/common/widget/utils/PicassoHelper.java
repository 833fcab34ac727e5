/*
 * Builder for one Picasso request. The setters only record options, and into turns them into a
 * request and starts it, so into must come last. The path picks the source, the default image
 * covers loading and failure, and size, crop and transformation shape the result.
 */
package com.lanbedex.common.widget.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * One image load: a URL or a local path into an ImageView, with its size, crop, shape and a
 * default image shown while loading and when the load fails.
 */
public class PicassoHelper {

    private final Context context;
    private String path;
    private int width;
    private int height;
    private boolean centerCrop;
    private int defaultImage;
    private Transformation transformation;
    private Callback callback;

    private PicassoHelper(Context context) {
        this.context = context;
    }

    public static PicassoHelper Builder(Context context) {
        return new PicassoHelper(context);
    }

    public PicassoHelper load(String path) {
        this.path = path;
        return this;
    }

    /**
     * Setting a size also turns on center crop; a width or height of 0 or less means no resize.
     */
    public PicassoHelper setSizeByTransformation(int width, int height) {
        this.width = width;
        this.height = height;
        this.centerCrop = true;
        return this;
    }

    public PicassoHelper setSizeByPixels(int size) {
        return setSizeByTransformation(size, size);
    }

    public PicassoHelper centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public PicassoHelper transform(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    public PicassoHelper defaultImage(@DrawableRes int resId) {
        this.defaultImage = resId;
        return this;
    }

    public PicassoHelper setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void into(ImageView imageView) {
        Picasso picasso = Picasso.with(context);
        RequestCreator request;
        // A null or blank path starts no fetch; Picasso shows the placeholder if one is set.
        if (path == null || path.trim().isEmpty()) {
            request = picasso.load((String) null);
        } else if (path.startsWith("/")) {
            request = picasso.load(new File(path));
        } else {
            request = picasso.load(path);
        }
        // 0 means no default image; one drawable serves as both placeholder and error image.
        if (defaultImage != 0) {
            request.placeholder(defaultImage).error(defaultImage);
        }
        if (width > 0 && height > 0) {
            request.resize(width, height);
            // Picasso's centerCrop needs a resize, so the crop is applied only here; centerCrop()
            // without a size has no effect.
            if (centerCrop) {
                request.centerCrop();
            }
        }
        if (transformation != null) {
            request.transform(transformation);
        }
        request.into(imageView, callback);
    }
}
