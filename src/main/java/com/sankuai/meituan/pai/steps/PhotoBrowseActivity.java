/*
 * Full-screen zoomable viewer for one photo URL. The URL comes from the "PARAM_PHOTO_URL" extra or
 * from the saved "mPhotoUrl". Glide loads it into a PhotoView that is the whole content view, with
 * a loading dialog shown until the load ends. Once loading ends a tap closes the screen, and back
 * and up also just finish.
 */
package com.sankuai.meituan.pai.steps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * usage: 图片显示
 */

public class PhotoBrowseActivity extends BaseActivity {

  /**
   * The empty default is replaced by the extra on a fresh start, and becomes null if the extra is
   * absent.
   */
  private String photoUrl = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      restorePhotoUrl(savedInstanceState);
    } else {
      readPhotoUrl(getIntent());
    }

    final PhotoView photoView = new PhotoView(this);
    // This colour fills the space behind the image when it is zoomed out.
    photoView.setBackgroundColor(getResources().getColor(
            R.color.black7));
    setContentView(photoView);

    final PhotoViewAttacher.OnViewTapListener closeOnTap = new PhotoViewAttacher.OnViewTapListener() {
      @Override
      public void onViewTap(View view, float x, float y) {
        finish();
      }
    };
    // hideLoadingDialog runs from both onResourceReady and onException.
    showLoadingDialog();
    Glide.with(this).load(photoUrl).dontAnimate()
            .listener(new RequestListener<String, GlideDrawable>() {
              @Override
              public boolean onException(Exception e, String model,
                               Target<GlideDrawable> target,
                               boolean isFirstResource) {
                hideLoadingDialog();
                photoView.setOnViewTapListener(closeOnTap);
                // Returning false lets Glide go on with its default handling of the failure on the
                // target.
                return false;
              }

              @Override
              public boolean onResourceReady(GlideDrawable resource,
                               String model,
                               Target<GlideDrawable> target,
                               boolean isFromMemoryCache, boolean isFirstResource) {
                hideLoadingDialog();
                // Tap-to-close is attached only once the load ends, here or in onException, so
                // earlier taps do nothing.
                photoView.setOnViewTapListener(closeOnTap);
                // Returning false lets Glide put the drawable into photoView itself.
                return false;
              }
            })
            .into(photoView);

    // The action bar is hidden so the image fills the screen.
    getSupportActionBar().hide();

  }

  private void restorePhotoUrl(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      photoUrl = savedInstanceState.getString("mPhotoUrl");
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The key must match the one restorePhotoUrl reads back.
    outState.putString("mPhotoUrl", photoUrl);
  }

  private void readPhotoUrl(Intent intent) {
    if (intent != null) {
      photoUrl = intent.getStringExtra("PARAM_PHOTO_URL");
    }
  }

  @Override
  public void onBackPressed() {
    // Back finishes the activity directly, and up navigation routes here too.
    finish();
  }

  @Override
  public boolean onNavigateUp() {
    onBackPressed();
    return false;
  }
}
