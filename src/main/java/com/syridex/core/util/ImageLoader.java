/*
 * Every overload ends in the four-argument load, which joins a prefix such as a scheme to the path
 * to make one Uri, then sets a new Fresco controller on the view. The view must really be a
 * SimpleDraweeView, or the cast fails. The shorter overloads pass an empty prefix or the given
 * scheme, and no listener.
 */
package com.syridex.core.util;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Shows images from urls or files in Fresco views (SimpleDraweeView).
 */
public class ImageLoader {

    public interface OnLoadListener {
        void onLoaded();
    }

    public static void display(String url, ImageView view) {
        load("", url, view, null);
    }

    public static void display(String scheme, String path, ImageView view) {
        load(scheme, path, view, null);
    }

    public static void load(String url, ImageView view) {
        load("", url, view, null);
    }

    /**
     * Loads prefix + url into the view and tells the listener once the image is shown.
     */
    public static void load(String prefix, String url, ImageView view, final OnLoadListener listener) {
        SimpleDraweeView draweeView = (SimpleDraweeView) view;
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(prefix + (url == null ? "" : url)))
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Only onFinalImageSet is overridden, so a failed load never reaches the
                        // listener.
                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                })
                .build());
    }
}
