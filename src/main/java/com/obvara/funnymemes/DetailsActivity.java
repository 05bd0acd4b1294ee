/*
 * Shows one meme full size and zooms it out of the thumbnail it was opened from. The launching
 * intent's "image" extra gives the URL that Picasso loads. Its "left", "top", "width" and "height"
 * extras give the thumbnail's screen rectangle. A one-shot pre-draw listener puts the view over
 * that rectangle and then animates it back to its own layout over 300 ms.
 */
package com.obvara.funnymemes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class DetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_details);
        final ImageView imageView = findViewById(R.id.detailsImage);

        final Bundle extras = getIntent().getExtras();
        Picasso.with(this).load(extras.getString("image")).into(imageView);

        // Once laid out, the image starts at the thumbnail's place and size and grows to full size
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so the zoom is set up only once; otherwise each
                // later frame would reset the scale and translation and restart the animation.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                int[] screenLocation = new int[2];
                imageView.getLocationOnScreen(screenLocation);
                // The pivot is at the top-left corner, so scaling keeps that corner fixed and the
                // translation alone moves it onto the thumbnail's corner.
                imageView.setPivotX(0);
                imageView.setPivotY(0);
                // Example: a 200-pixel-wide thumbnail and an 800-pixel-wide view give a start
                // scale of 0.25. Layout has run before pre-draw, so getWidth reports the laid-out
                // size.
                imageView.setScaleX((float) extras.getInt("width") / imageView.getWidth());
                imageView.setScaleY((float) extras.getInt("height") / imageView.getHeight());
                // The shift is the difference of screen positions. For example, a thumbnail left
                // of 40 and a view left of 0 move the view 40 pixels right.
                imageView.setTranslationX(extras.getInt("left") - screenLocation[0]);
                imageView.setTranslationY(extras.getInt("top") - screenLocation[1]);
                imageView.animate().setDuration(300).scaleX(1).scaleY(1).translationX(0).translationY(0);
                // Returning true lets this frame draw, already placed at the thumbnail's
                // rectangle.
                return true;
            }
        });
    }
}
