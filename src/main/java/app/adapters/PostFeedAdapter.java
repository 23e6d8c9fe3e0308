/*
 * Binds a mixed feed list of ImagePost and VideoPost entries into full-width rows, plus a trailing
 * loader row while paging. Image rows get a horizontal snapping slider whose taps open zoom or
 * fullscreen fragments. Video rows get a Media3 PlayerView. One ExoPlayer field serves every video
 * row. Outside callers drive it through playIfVisible, saveVideoState, pausePlayer and
 * releasePlayer, and startPlayback tears that player down and builds a new one on each call. Each
 * VideoPost keeps its own playback position, so a restarted row seeks back to it, while the mute
 * choice is held once for the whole adapter.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.notify.FragmentNavigator;
import app.sample.R;
import app.sample.base.MainApplication;
import app.sample.fragments.FullscreenImageFragment;
import app.sample.fragments.PostListFullFragment;
import app.sample.fragments.ZoomFragment;
import app.sample.utils.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import models.ImagePost;
import models.VideoPost;

public class PostFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Slider adapter of the image row bound most recently; each image bind replaces it with a new
     * one.
     */
    private MultiImageSliderAdapter imageAdapter;
    /**
     * The single player for all video rows. It is null until startPlayback builds one, and null
     * again after releasePlayer or resetPlayer. It is public, so outside code can also read or
     * change it.
     */
    public ExoPlayer player;
    public Context context;
    private FragmentNavigator navigator;
    /**
     * While true, getItemViewType treats the last list entry as the loader row, whatever object it
     * holds.
     */
    private boolean showingLoader = false;
    /**
     * Kept for the whole adapter, not per post: the last toggle applies to the next video started,
     * and the first video starts with sound on.
     */
    private VolumeState volumeState = VolumeState.ON;
    /**
     * Static, so every instance of this adapter shares one listener and the last setListener call
     * wins. Row clicks call it without a null check, so it must be set before image rows are
     * tapped.
     */
    private static FeedItemListener listener;
    /**
     * Backing list held by reference from the constructor, so the caller's list and this adapter
     * see the same changes.
     */
    List<Object> items;

    public PostFeedAdapter(Context context, List<Object> mListItems) {
        this.context = context;
        this.items = mListItems;
        navigator = new FragmentNavigator(context);
    }

    /**
     * Adds to the end and notifies only the new range. With 10 existing items and 5 new ones,
     * start is 10 and positions 10 to 14 are announced as inserted.
     */
    public void appendItems(List<Object> newsItems) {
        int start = this.items.size();
        this.items.addAll(newsItems);
        notifyItemRangeInserted(start, newsItems.size());
    }

    /**
     * Same append as appendItems, but it triggers a full rebind of every row instead of a range
     * insert.
     */
    public void addItems(List<Object> newsItems) {
        this.items.addAll(newsItems);
        notifyDataSetChanged();
    }

    /**
     * Appends an empty ImagePost at the end; with showingLoader set, getItemViewType maps that
     * last position to loader type 0.
     */
    public void showLoader() {
        showingLoader = true;
        this.items.add(new ImagePost());
        notifyItemInserted(this.items.size() - 1);
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Reports the shared player's state, not this row's: any video position returns true while
     * that player plays, and non-video rows return false.
     */
    public boolean isVideoPlaying(int position) {
        if (items.get(position) instanceof VideoPost) {
            if (player != null) {
                return player.isPlaying();
            }
        }

        return false;
    }

    /**
     * Non-video rows yield an empty string rather than null.
     */
    public String getVideoUrl(int position) {
        if (items.get(position) instanceof VideoPost) {
            return ((VideoPost) items.get(position)).getVideoUrl();
        }
        else {
            return "";
        }
    }

    public void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Unlike releasePlayer, it clears play-when-ready before releasing.
     */
    public void resetPlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * Removes whatever is last when it is non-null, so it expects the entry added by showLoader to
     * still be final. On an empty list, getItem(-1) throws.
     */
    public void hideLoader() {
        showingLoader = false;
        int position = items.size() - 1;
        if (getItem(position) != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setListener(FeedItemListener listener) {
        PostFeedAdapter.listener = listener;
    }

    public interface FeedItemListener {
        void onItemClick(int position, View view);
        void onItemLongClick(int position, View view);
    }

    /**
     * Stores the player's current position and media item index on the post so a later
     * startPlayback can seek back. It then stops the player without releasing it. This is skipped
     * when there is no player or the URL is empty or the literal text "null".
     */
    public void saveVideoState(int position) {
        if (items.get(position) instanceof VideoPost) {
            String path = ((VideoPost) items.get(position)).getVideoUrl();
            if(player != null && !path.equals("") && !path.equals("null")){
                ((VideoPost) items.get(position)).setPlaybackPosition(player.getCurrentPosition());
                ((VideoPost) items.get(position)).setSavedPlayerState(player.getCurrentMediaItemIndex());
                ((VideoPost) items.get(position)).setPlaying(false);
                player.setPlayWhenReady(false);
                player.stop();
            }
        }
    }

    /**
     * Applies only to video rows. When a player already exists, it runs only when player.isPlaying() is
     * false. The row is marked as playing before playback starts.
     */
    public void playIfVisible(PostFeedAdapter.FeedVideoHolder postItem, int position) {
        // Both branches require a video row; a player that is currently playing blocks the call,
        // so the running video keeps going.
        if ((player == null && items.get(position) instanceof VideoPost) ||
                (player != null && items.get(position) instanceof VideoPost && !player.isPlaying())) {
           ((VideoPost) items.get(position)).setPlaying(true);
           startPlayback(postItem, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showingLoader ) {
            // With 6 entries and the loader shown, position 5 gives 0, a VideoPost at 2 gives 2
            // and an ImagePost at 3 gives 1. These three values match the cases in
            // onCreateViewHolder.
            return (position == items.size() - 1) ? 0 : (items.get(position) instanceof VideoPost) ? 2 : 1;
        } else {
            return (items.get(position) instanceof VideoPost) ? 2 : 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Image rows are kept out of recycling
        if (getItemViewType(position) == 1) {
            holder.setIsRecyclable(false);
        }
        else {
            // Video and loader holders can be recycled, so a video bind resets the caption,
            // progress bar, controller settings and thumbnail each time.
            holder.setIsRecyclable(true);
        }

        // Type 0, the loader, matches neither case and needs no binding.
        switch (getItemViewType(position)) {
            case 1: {
                final ImagePost imagePost = (ImagePost) items.get(position);
                PostFeedAdapter.ImageListHolder imageTypeHolder = ((ImageListHolder) holder);

                // Explanation text that is empty or the literal string "null" clears and hides the
                // caption view.
                if (!imagePost.getExplain().equals("") && !imagePost.getExplain().equals("null")) {
                    imageTypeHolder.explainText.setText(imagePost.getExplain());
                    imageTypeHolder.explainText.setVisibility(View.VISIBLE);
                }
                else {
                    imageTypeHolder.explainText.setText("");
                    imageTypeHolder.explainText.setVisibility(View.GONE);
                }

                final ArrayList<String> imageUrls = imagePost.getImageUrls();
                // A new slider adapter is built on every bind from this post's URL list.
                imageAdapter = new MultiImageSliderAdapter(context, imageUrls, "post");
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                imageTypeHolder.imagesList.setLayoutManager(horizontalLayoutManager); // set LayoutManager to RecyclerView
                imageTypeHolder.imagesList.setItemAnimator(new DefaultItemAnimator());
                imageTypeHolder.imagesList.setAdapter(imageAdapter);

                imageAdapter.setListener(new MultiImageSliderAdapter.OnImageClickListener() {
                    @Override
                    public void onImageClick(final ImageView imageView, String imageURL, int position) {
                        Bundle args = new Bundle();
                        args.putStringArrayList("zoom_imageurl_list", imageUrls);
                        args.putInt("zoom_current_position", position);

                        ZoomFragment cd = new ZoomFragment();
                        cd.setArguments(args);

                        navigator.replaceWithAnimation(cd, R.id.nav_frame);
                    }
                });

                androidx.recyclerview.widget.LinearSnapHelper helper = new androidx.recyclerview.widget.LinearSnapHelper();
                // SnapHelper.attachToRecyclerView throws if the list already has a fling listener,
                // so it is cleared first for a row that is bound again.
                imageTypeHolder.imagesList.setOnFlingListener(null);
                helper.attachToRecyclerView(imageTypeHolder.imagesList);

                imageTypeHolder.fullScreenIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fullscreen fragment receives the post's complete URL list, with no
                        // starting index.
                        Fragment cd = new FullscreenImageFragment();
                        Bundle args = new Bundle();
                        args.putStringArrayList("full_screen_imageurl_list", imagePost.getImageUrls());
                        cd.setArguments(args);

                        navigator.replaceWithAnimation(cd, R.id.nav_frame);
                    }
                });
            } break;

            case 2: {
                final VideoPost videoPost = (VideoPost) items.get(position);
                PostFeedAdapter.FeedVideoHolder videoTypeHolder = ((FeedVideoHolder) holder);

                // Load the thumbnail using Glide
                Glide.with(context)
                        .load(videoPost.getScreenshotUrl())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .into(videoTypeHolder.thumbnail);

                if (!videoPost.getExplain().equals("") && !videoPost.getExplain().equals("null")) {
                    videoTypeHolder.explainText.setText(videoPost.getExplain());
                    videoTypeHolder.explainText.setVisibility(View.VISIBLE);
                }
                else {
                    videoTypeHolder.explainText.setText("");
                    videoTypeHolder.explainText.setVisibility(View.GONE);
                }

                // Binding does not start playback; the spinner stays hidden until startPlayback
                // shows it.
                if (videoTypeHolder.progressBar != null) {
                    videoTypeHolder.progressBar.setVisibility(View.GONE);
                }

                // The controller stays on screen: it shows automatically, has no timeout and
                // ignores taps. Next and previous buttons are removed because each player gets a
                // single media source.
                videoTypeHolder.playerView.setUseController(true);
                videoTypeHolder.playerView.setControllerAutoShow(true);
                videoTypeHolder.playerView.setControllerShowTimeoutMs(0);
                videoTypeHolder.playerView.setControllerHideOnTouch(false);
                videoTypeHolder.playerView.setShowNextButton(false);
                videoTypeHolder.playerView.setShowPreviousButton(false);

                // The click captures the bind-time position; toggleVolume does nothing while no
                // player exists.
                videoTypeHolder.volumeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //toggle the volume
                        toggleVolume(videoTypeHolder.volumeIcon, position);
                    }
                });

                // The thumbnail covers the player surface until the READY callback in
                // startPlayback hides it.
                videoTypeHolder.thumbnail.setVisibility(View.VISIBLE);
            } break;

        }

    }


    // Used to display items
    public class ImageListHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView fullScreenIcon;
        private RecyclerView imagesList;
        private ExpandableTextView explainText;

        /**
         * Row taps and long presses report getAdapterPosition() to the static listener; the slider
         * and fullscreen icon handle their own taps.
         */
        ImageListHolder(View convertView) {
            super(convertView);
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
            imagesList = (RecyclerView) convertView.findViewById(R.id.images_list_rv_row);
            fullScreenIcon = (ImageView) convertView.findViewById(R.id.full_screen_iv_row);
            explainText = (ExpandableTextView) convertView.findViewById(R.id.post_explain_tv_row);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    public class FeedVideoHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail, volumeIcon;
        private PlayerView playerView;
        private DefaultTimeBar timeBar;
        private ProgressBar progressBar;
        private LinearLayout infoLayout;
        private View rootView;
        private ExpandableTextView explainText;

        FeedVideoHolder(View convertView) {
            super(convertView);
            playerView = convertView.findViewById(R.id.playerView_row);
            thumbnail = (ImageView) convertView.findViewById(R.id.thumnail_iv_row);
            progressBar = convertView.findViewById(R.id.progressBar_video_row);
            volumeIcon = convertView.findViewById(R.id.volumeControl_iv_row);
            explainText = (ExpandableTextView) convertView.findViewById(R.id.post_explain_tv_row);
            rootView = convertView;

            // Move the player's time bar into the info row
            timeBar = playerView.findViewById(R.id.exo_progress);
            infoLayout = convertView.findViewById(R.id.info_ll);
            ((ViewGroup) (timeBar.getParent())).removeView(timeBar);
            infoLayout.addView(timeBar);
        }
    }

    /**
     * Holder for the loader row; it has nothing to bind.
     */
    public class FeedLoadingHolder extends RecyclerView.ViewHolder {
        FeedLoadingHolder(View convertView) {
            super(convertView);
        }
    }

    /**
     * Types 0, 1 and 2 inflate the loader, image and video layouts. getItemViewType returns no
     * other value, so the null default is not reached from this adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0: {
                View loadingLayout = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new FeedLoadingHolder(loadingLayout);
                break;
            }
            case 1: {
                View viewItem = inflater.inflate(R.layout.list_row_post_image_full_layout, parent, false);
                viewHolder = new ImageListHolder(viewItem);
                break;
            }
            case 2: {
                View viewItem = inflater.inflate(R.layout.list_row_post_video_full_layout, parent, false);
                viewHolder = new FeedVideoHolder(viewItem);
                break;
            }
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

    /**
     * True when the fragment in nav_frame is a PostListFullFragment. The adapter's context must be
     * a FragmentActivity, or the cast throws.
     */
    private Boolean isDetailOpen(){
        if (((FragmentActivity) this.context).getSupportFragmentManager().findFragmentById(R.id.nav_frame)
                instanceof PostListFullFragment) {
            return true;
        }
        return false;
    }
    /**
     * resetPlayer runs first and nulls the field, so the null check below always passes and each
     * call builds a fresh ExoPlayer with a new listener.
     */
    private void startPlayback(PostFeedAdapter.FeedVideoHolder holder, final int position) {
        final VideoPost postItem = (VideoPost) items.get(position);
        resetPlayer();

        // Values follow the DefaultLoadControl order. Minimum and maximum buffer are both 50,000
        // ms. Playback starts after 2,500 ms are buffered, or after 10,000 ms following a
        // rebuffer.
        androidx.media3.exoplayer.DefaultLoadControl loadControl =
                new androidx.media3.exoplayer.DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                                50_000,
                                50_000,
                                2500,
                                10_000
                        )
                        .build();

        if (player == null) {
            player = new ExoPlayer.Builder(context)
                    .setLoadControl(loadControl)
                    .build();
        }

        // Restricts track selection to standard-definition video.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMaxVideoSizeSd().build());

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.parse(postItem.getVideoUrl()))
                .setMimeType(MimeTypes.APPLICATION_MPD)
                .build();

        // Reads go through MainApplication.videoCache with an HTTP upstream and a fixed user
        // agent. FLAG_IGNORE_CACHE_ON_ERROR makes reads bypass the cache after a cache error.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                new androidx.media3.datasource.cache.CacheDataSource.Factory().setCache(MainApplication.videoCache)
                        .setUpstreamDataSourceFactory(new androidx.media3.datasource.DefaultHttpDataSource.Factory()
                                .setUserAgent("ExoPlayer_Sample")).setFlags(androidx.media3.datasource.cache.CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR))
                .createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        // Resumes from the position stored on the post, such as the one written by saveVideoState,
        // or 0 after the STATE_ENDED case reset it.
        player.seekTo(postItem.getPlaybackPosition());
        player.prepare();
        player.setPlayWhenReady(true);
        holder.playerView.setPlayer(player);

        //toggle visibility of ProgressBar
        if(holder.progressBar != null){
            // The spinner stays visible until the player reports READY.
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_BUFFERING: {
                        Log.e("ContentValues", "onPlayerStateChanged: Buffering video.");
                        // While buffering, the thumbnail covers the surface again.
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        break;
                    }
                    case Player.STATE_READY: {
                        Log.e("ContentValues", "onPlayerStateChanged: Ready to play.");

                        //toggle visibility of ProgressBar
                        if(holder.progressBar != null){
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        // While the detail screen is open, player.play() is called instead of the
                        // pause below.
                        if (isDetailOpen()) {
                            player.play();
                        }
                        else {
                            // Pause the player
                            player.setPlayWhenReady(false);
                        }

                        // On READY the thumbnail is hidden and the controller shown, whether the
                        // player was told to play or pause.
                        holder.thumbnail.setVisibility(View.INVISIBLE);
                        holder.playerView.showController();
                        break;
                    }

                    case Player.STATE_ENDED: {
                        Log.d("ContentValues", "onPlayerStateChanged: Video ended.");
                        holder.thumbnail.setVisibility(View.INVISIBLE);
                        // Clearing the stored position and seeking to 0 with play-when-ready makes
                        // the video loop from the start.
                        postItem.setPlaybackPosition(0L);
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);
                        break;
                    }
                }
            }

        });

        // Checked right after prepare; from here on, the listener above drives the thumbnail's
        // visibility.
        if (player.isPlaying()) {
            holder.thumbnail.setVisibility(View.INVISIBLE);
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
        }

        // Applies the adapter-wide volume to the new player, so a new video keeps the last mute
        // choice.
        applyVolume(volumeState, holder.volumeIcon, position);

    }

    /**
     * Flips between ON and OFF; with no player, the state and icon stay unchanged.
     */
    private void toggleVolume(final ImageView iv, int position) {
        if (player != null) {
            if (volumeState == VolumeState.OFF) {
                Log.d("ContentValues", "togglePlaybackState: enabling volume.");
                applyVolume(VolumeState.ON, iv, position);

            } else if (volumeState == VolumeState.ON) {
                Log.d("ContentValues", "togglePlaybackState: disabling volume.");
                applyVolume(VolumeState.OFF, iv, position);
            }
        }
    }

    /**
     * Needs a non-null player, which both callers ensure. The state is stored first because
     * updateVolumeIcon reads the field, not the argument.
     */
    private void applyVolume(VolumeState vState, final ImageView iv, int position) {
        volumeState = vState;
        // player.setVolume receives 0.0F for OFF and 1.0F for ON.
        if (vState == VolumeState.OFF) {
            player.setVolume(0.0F);
        } else if (vState == VolumeState.ON) {
            player.setVolume(1.0F);
        } else
            return;

        updateVolumeIcon(iv);
    }

    private enum VolumeState{
        ON,
        OFF
    }

    /**
     * Skips a null view. Otherwise it lifts the icon above overlapping siblings and loads the
     * drawable that matches volumeState.
     */
    private void updateVolumeIcon(final ImageView iv){
        if(iv != null) {
            iv.bringToFront();
            if(volumeState == VolumeState.OFF){
                Glide.with(context).load(R.drawable.baseline_volume_off_24).into(iv);
            }
            else if (volumeState == VolumeState.ON){
                Glide.with(context).load(R.drawable.baseline_volume_up_24).into(iv);
            }
            // Cancels any running animation and restores full opacity, then starts a 600 ms alpha
            // animation after a 1,000 ms delay that ends at full opacity.
            iv.animate().cancel();
            iv.setAlpha(1f);
            iv.animate().alpha(1f).setDuration(600).setStartDelay(1000);
        }
    }

}
