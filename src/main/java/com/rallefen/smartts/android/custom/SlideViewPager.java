/*
 * Image carousel built on ViewFlipper: setImages stores the pictures and host activity, then init
 * rebuilds one ImageView per picture, requests each image's bytes through the shared Client and
 * decodes them into that view when they arrive. With link binding on, a tap opens
 * SelectPictureActivity with the picture's type and link. Flipping starts only when there are at
 * least two pictures.
 */
package com.rallefen.smartts.android.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.rallefen.smartts.android.activity.SelectPictureActivity;
import com.rallefen.smartts.android.custom.model.Picture;
import com.rallefen.smartts.android.http.Client;

import org.apache.http.Header;

import java.util.List;

/**
 * 图片轮播：从地址加载每张图片并自动切换，点击打开图片链接的页面
 */
public class SlideViewPager extends ViewFlipper {
    private List<Picture> images;
    private Activity activity;
    private boolean isBindLink = true;

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In milliseconds: 4000 means a new slide every four seconds once flipping starts.
        setFlipInterval(4000);
    }

    /**
     * Must be called before init; init adds nothing while no list is set.
     */
    public void setImages(List<Picture> images, Activity activity) {
        this.images = images;
        this.activity = activity;
    }

    /**
     * Must be set before init, since click listeners are attached only while the views are built.
     */
    public void setIsBindLink(boolean isBindLink) {
        this.isBindLink = isBindLink;
    }

    public void init() {
        // Clears earlier slides so a repeated init does not append duplicates.
        removeAllViews();
        if (images == null) {
            return;
        }
        for (final Picture picture : images) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture title serves as the accessibility description.
            imageView.setContentDescription(picture.getTitle());
            if (isBindLink) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, SelectPictureActivity.class);
                        intent.putExtra("type", picture.getType());
                        intent.putExtra("html", picture.getLinkUrl());
                        activity.startActivity(intent);
                    }
                });
            }
            addView(imageView);
            // Requests run concurrently and may finish in any order; each callback writes only to
            // the view captured for its own picture.
            Client.getInstance().getRequest(activity, picture.getImgUrl(), null,
                    new BinaryHttpResponseHandler(new String[]{"image/.*"}) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            // decodeByteArray returns null for bytes it cannot decode, which
                            // leaves the slide empty.
                            imageView.setImageBitmap(BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length));
                        }

                        // A failed download leaves the slide blank.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        }
                    });
        }
        // A single image stays still; an empty list adds no views and never flips.
        if (images.size() > 1) {
            startFlipping();
        }
    }
}
