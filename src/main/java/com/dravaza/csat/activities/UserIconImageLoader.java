/*
 * Shows a user's picture from a URL as a circular image in an ImageView. Glide decodes it to a
 * bitmap, caches it on disk, center-crops it, and shows a default drawable while loading or on
 * failure. The activity given to the constructor binds each request to its lifecycle and supplies
 * the resources for the rounded drawable.
 */
package com.dravaza.csat.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dravaza.csat.R;

public class UserIconImageLoader {

    public UserIconImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void DisplayImage(String img_url, final ImageView imageView) {

        Glide.with(activity)
                .load(img_url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.defaultimage)
                .error(R.drawable.defaultimage)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });

    }

    Activity activity;

}
