package app.gif;

import android.graphics.Bitmap;

import g3.b_2;
import g3.e_2;

/**
 * Supplies bitmaps from a bitmap pool and byte and int arrays from an optional array pool,
 * falling back to new arrays when there is no array pool.
 */
public final class GifBitmapProvider implements b3.a_2.a_3 {
  /**
   * Holds bitmaps only. Byte and int arrays come from arrayPool when present.
   */
  private final e_2 bitmapPool;
  private final b_2 arrayPool;

  public GifBitmapProvider(e_2 bitmapPool, b_2 arrayPool) {
    this.bitmapPool = bitmapPool;
    this.arrayPool = arrayPool;
  }

  @Override
  public Bitmap a(int width, int height, Bitmap.Config config) {
    return bitmapPool.e(width, height, config);
  }

  @Override
  public void b(byte[] bytes) {
    // Without an array pool, the array is simply dropped for garbage collection.
    if (arrayPool == null) {
      return;
    }
    arrayPool.put(bytes);
  }

  @Override
  public byte[] c(int size) {
    // Without an array pool, a new zero-filled array of exactly size is allocated.
    if (arrayPool == null) {
      return new byte[size];
    }
    return arrayPool.d(size, byte[].class);
  }

  @Override
  public void d(int[] array) {
    if (arrayPool == null) {
      return;
    }
    arrayPool.put(array);
  }

  @Override
  public int[] e(int size) {
    if (arrayPool == null) {
      return new int[size];
    }
    return arrayPool.d(size, int[].class);
  }

  @Override
  public void f(Bitmap bitmap) {
    bitmapPool.d(bitmap);
  }
}
