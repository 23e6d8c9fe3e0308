package app.gif;

import android.content.Context;
import android.graphics.Bitmap;

import c3.m_2;

import f3.v_2;

import g3.e_2;

import z3.j_2;

import java.security.MessageDigest;

/**
 * Applies a wrapped bitmap transformation to a {@link GifDrawable}.
 */
public class GifDrawableTransformation implements m_2<GifDrawable> {
  private final m_2<Bitmap> wrapped;

  public GifDrawableTransformation(m_2<Bitmap> wrapped) {
    this.wrapped = j_2.d(wrapped);
  }

  /**
   * The first frame is transformed, and the drawable is changed in place to use it. The same
   * resource is returned.
   */
  @Override
  public v_2<GifDrawable> a(Context context, v_2<GifDrawable> resource, int outWidth,
      int outHeight) {
    GifDrawable drawable = resource.get();
    e_2 bitmapPool = com.bumptech.glide.b_2.c(context).f();
    Bitmap firstFrame = drawable.getFirstFrame();
    v_2<Bitmap> bitmapResource =
        new m3.e_2(firstFrame, bitmapPool);
    v_2<Bitmap> transformed = wrapped.a(context, bitmapResource, outWidth, outHeight);
    // b() is called on the first-frame wrapper only when the transformation returned a different
    // resource. When it returns the same one, that wrapper holds the result.
    if (!bitmapResource.equals(transformed)) {
      bitmapResource.b();
    }
    Bitmap transformedFrame = transformed.get();
    drawable.setFrameTransformation(wrapped, transformedFrame);
    return resource;
  }

  @Override
  public void b(MessageDigest digest) {
    wrapped.b(digest);
  }

  /**
   * Equality and hashCode depend only on the wrapped transformation, matching what b writes to the
   * digest.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof GifDrawableTransformation) {
      GifDrawableTransformation other = (GifDrawableTransformation) o;
      return wrapped.equals(other.wrapped);
    }
    return false;
  }

  @Override
  public int hashCode() {
     return wrapped.hashCode();
  }
}
