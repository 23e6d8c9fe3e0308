/*
 * Runs when the row-click animation ends and, only if it reports finished, opens a
 * GalleryImageFragment for that row. The gallery id and title are read from the adapter at the
 * listener's bind-time position and passed as arguments, and the adapter's navigator replaces the
 * content of nav_frame.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.notify.AnimationPlayer;
import app.sample.R;
import app.sample.fragments.GalleryImageFragment;

class GalleryOpenCallback implements AnimationPlayer.AnimationCallback {
    final GalleryRowClickListener rowListener;

    GalleryOpenCallback(GalleryRowClickListener rowListener) {
        this.rowListener = rowListener;
    }

    @Override
    public void onFinished(boolean finished) {
        // A false value leaves the current screen in place.
        if (finished) {
            Bundle bundle = new Bundle();
            bundle.putString("gallery_id", this.rowListener.adapter.getGalleryId(this.rowListener.position));
            bundle.putString("gallery_title", this.rowListener.adapter.getGalleryTitle(this.rowListener.position));
            Fragment target = new GalleryImageFragment();
            target.setArguments(bundle);
            this.rowListener.adapter.fragmentSwitcher.replaceWithAnimation(target, R.id.nav_frame);
        }
    }
}
