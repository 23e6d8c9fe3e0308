package app.adapters;

import android.view.View;

import app.notify.AnimationPlayer;

/**
 * Per-row handler for the view button. It keeps the adapter and the position from bind time.
 */
class GalleryRowClickListener implements View.OnClickListener {
    final GalleryAdapter2 adapter;
    final int position;

    GalleryRowClickListener(GalleryAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    // Plays the click animation, then opens the gallery once it has finished
    @Override
    public void onClick(View view) {
        // Takes the context of the adapter the row belongs to.
        AnimationPlayer animation = new AnimationPlayer(adapter.appContext);
        animation.startAnimation(view, "click");
        animation.setCallback(new GalleryOpenCallback(this));
    }
}
