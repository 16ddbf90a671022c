package com.dianping.imagemanager.animated.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;

/**
 * A simple 1-for-1 {@link GifDecoder.BitmapProvider} implementation, which creates and
 * reclaims new objects every time.
 */
final class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
  /**
   * Allocates a fresh bitmap on every call; nothing is pooled, so each call costs a full width ×
   * height allocation.
   */
  @Override
  public Bitmap obtain(int width, int height, Bitmap.Config config) {
    return Bitmap.createBitmap(width, height, config);
  }

  @Override
  public void release(Bitmap bitmap) {
    // Recycling frees the pixel memory at once, so a released bitmap must no longer be drawn
    // anywhere.
    bitmap.recycle();
  }

  /**
   * Arrays are left to the garbage collector because nothing is pooled.
   */
  public void release(byte[] bytes) {
                // Empty.
        }

  public void release(int[] array) {
                // Empty.
        }

  public byte[] obtainByteArray(int size) {
    return new byte[size];
  }

  public int[] obtainIntArray(int size) {
    return new int[size];
  }
}
