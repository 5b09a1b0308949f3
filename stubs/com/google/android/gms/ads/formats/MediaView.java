package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the view that holds a native ad's main image: a solid grey box once the ad is set.
 */
public final class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void showImage() {
        removeAllViews();
        ImageView image = new ImageView(getContext());
        // A fixed grey fill, where the SDK draws the ad's media.
        image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
