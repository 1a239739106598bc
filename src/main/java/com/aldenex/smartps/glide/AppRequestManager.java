/*
 * Supplies app-specific request builders and options in place of Glide's own. Every typed builder
 * it hands out is an AppRequestBuilder made in as(Class), and every options object it stores is
 * turned into AppRequestOptions first. The asBitmap, asDrawable and load overrides only narrow
 * their return types, by casting what the parent builds through as(Class).
 */
package com.aldenex.smartps.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {


    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Plain options are wrapped so requests always carry AppRequestOptions.
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (!(toSet instanceof AppRequestOptions)) {
            // Copies the settings of a plain options object onto a fresh AppRequestOptions. An
            // object that is already of that type is stored as it was passed.
            toSet = new AppRequestOptions().apply(toSet);
        }

        super.setRequestOptions(toSet);
    }

    /**
     * Builds every typed builder here, so the casts in asBitmap(), asDrawable() and the load
     * overloads below hold only when the parent creates its builders through this method.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * These overloads yield Drawable builders because the parent starts each one from asDrawable()
     * before setting the model.
     */
    @Override
    public AppRequestBuilder<Drawable> load(Uri uri) {
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> load(File file) {
        return (AppRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }
}
