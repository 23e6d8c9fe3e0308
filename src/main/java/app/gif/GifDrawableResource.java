package app.gif;

import o3.b_2;

public class GifDrawableResource extends b_2<GifDrawable> {

    public GifDrawableResource(GifDrawable drawable) {
        super(drawable);
    }

    @Override
    public void a() {
        f.getFirstFrame().prepareToDraw();
    }

    @Override
    public void b() {
        // The drawable is stopped before its frames are recycled.
        f.stop();
        f.recycle();
    }

    @Override
    public int c() {
        // Returns the size reported by the drawable.
        return f.getSize();
    }

    @Override
    public Class<GifDrawable> e() {
        return GifDrawable.class;
    }
}
