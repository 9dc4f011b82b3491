/*
 * Shows one drawable full screen with fade-in and fade-out animations, using the resource id
 * passed as the "image" extra from GradedQuestionActivity's gallery. The ImageSwitcher calls
 * makeView for each view it needs, so setFactory must run before setImageResource.
 */
package com.bratavan.apps.study.english_abc_quiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class ImageViewActivity extends Activity implements ViewSwitcher.ViewFactory {

    private ImageSwitcher mSwitcher;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why the left icon
        // drawable is only set at the end.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.image_viewer);
        Bundle bundle = this.getIntent().getExtras();

        mSwitcher = findViewById(R.id.switcher);
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        mSwitcher.setImageResource(bundle.getInt("image"));

        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_info);

    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        // Opaque black behind the image; FIT_CENTER scales the image to fit the screen while
        // keeping its aspect ratio.
        imageView.setBackgroundColor(0xFF000000);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

}
