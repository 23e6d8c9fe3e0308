/*
 * Hands a GIF decoder its frame bitmaps from a Glide bitmap pool, and its scratch byte and int
 * arrays from an array pool when one is given, returning each to its pool on release.
 */
package app.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * Supplies bitmaps from a bitmap pool and byte and int arrays from an optional array pool,
 * falling back to new arrays when there is no array pool.
 */
public final class GifBitmapProvider implements GifDecoder.BitmapProvider {
  private final BitmapPool bitmapPool;
  private final ArrayPool arrayPool;

  public GifBitmapProvider(BitmapPool bitmapPool, ArrayPool arrayPool) {
    this.bitmapPool = bitmapPool;
    this.arrayPool = arrayPool;
  }

  @Override
  public Bitmap obtain(int width, int height, Bitmap.Config config) {
    // getDirty returns a bitmap whose old pixels are not cleared, so the decoder must overwrite
    // every pixel it shows.
    return bitmapPool.getDirty(width, height, config);
  }

  @Override
  public void release(byte[] bytes) {
    // Without an array pool, released arrays are simply dropped for garbage collection.
    if (arrayPool == null) {
      return;
    }
    arrayPool.put(bytes);
  }

  @Override
  public byte[] obtainByteArray(int size) {
    if (arrayPool == null) {
      return new byte[size];
    }
    return arrayPool.get(size, byte[].class);
  }

  @Override
  public void release(int[] array) {
    if (arrayPool == null) {
      return;
    }
    arrayPool.put(array);
  }

  @Override
  public int[] obtainIntArray(int size) {
    if (arrayPool == null) {
      return new int[size];
    }
    return arrayPool.get(size, int[].class);
  }

  @Override
  public void release(Bitmap bitmap) {
    bitmapPool.put(bitmap);
  }
}
