/*
 * Shows a feed of image and video posts, plus an optional trailing loading row, in a RecyclerView.
 * getItemViewType maps each object in items to view type 0, 1 or 2, onCreateViewHolder inflates
 * the matching row, and onBindViewHolder fills it. Video rows share one ExoPlayer: onVideoClick
 * calls startVideo, which rebuilds the player, attaches it to that row's PlayerView and lets
 * playback state drive the thumbnail and progress bar. Image rows host a horizontal snapping
 * slider with dot indicators and open a ZoomFragment in nav_frame through FragmentNavigator. The
 * public pause, save, stop and release methods act on whichever video currently owns the player.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notify.FragmentNavigator;
import models.ImagePost;
import models.VideoPost;
import app.sample.R;
import app.sample.base.MainApplication;
import app.sample.fragments.VideoDetailFragment;
import app.sample.fragments.ZoomFragment;
import app.sample.utils.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.exoplayer.source.ProgressiveMediaSource;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ContentValues";

    public Context context;
    /**
     * Static, so one listener is shared by every PostAdapter instance, and setItemListener on any
     * instance replaces it for all of them; it must be set before a row is clicked.
     */
    private static ItemListener clickListener;
    /**
     * While true, getItemViewType treats the last position as the loading row, whatever object
     * sits there.
     */
    private boolean showingLoading = false;
    /**
     * The single player for all video rows; null when no video has been started or after
     * stopPlayer or releasePlayer.
     */
    public ExoPlayer player;
    private MultiImageSliderAdapter imagesAdapter;
    private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Starts at ON and is kept across videos, so each newly started video reuses the last chosen
     * mute state.
     */
    private VolumeState volumeState = VolumeState.ON;
    /**
     * The list passed to the constructor is held by reference, so changes made to it elsewhere
     * reach the adapter without any notify call.
     */
    List<Object> items;
    private RecyclerView recyclerView;
    /**
     * Used by both zoom paths in image rows to replace the content of nav_frame with a
     * ZoomFragment.
     */
    private FragmentNavigator fragmentNavigator;
    private float lastX = 0, lastY = 0;

    public PostAdapter(Context context, List<Object> items, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
        fragmentNavigator = new FragmentNavigator(context);
    }

    private void updateVolumeIcon(ImageView pauseToggle) {

        if (pauseToggle != null) {
            // Keeps the icon drawn above the PlayerView it sits over.
            pauseToggle.bringToFront();
            if (volumeState == VolumeState.OFF) {
                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.baseline_volume_off_24)
                        .into(pauseToggle);

            } else if (volumeState == VolumeState.ON) {
                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.baseline_volume_up_24)
                        .into(pauseToggle);
            }

            // Cancels any fade still running on the icon and makes it fully opaque before the next
            // animation is set up.
            pauseToggle.animate().cancel();
            pauseToggle.setAlpha(1f);

            pauseToggle.animate()
                    .alpha(1f)
                    .setDuration(600L)
                    .setStartDelay(1000L);
        }

    }

    /**
     * The adapter's Context must be an androidx.fragment.app.FragmentActivity, or the cast throws
     * ClassCastException.
     */
    private Boolean isVideoFragmentShown() {

        // nav_frame is also where ZoomFragment is placed, so opening a zoomed image makes this
        // return false.
        if (((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.nav_frame) instanceof VideoDetailFragment)
            return true;

        return false;
    }

    private void startVideo(@NonNull PostAdapter.VideoViewHolder holder, int position) {

        // Assumes the row at position holds a VideoPost; the cast throws ClassCastException
        // otherwise.
        VideoPost item = (VideoPost) items.get(position);

        // stopPlayer releases the old player and sets the field to null, so the null check below
        // is always true here and each start builds a fresh player with this load control.
        stopPlayer();
        // Arguments are, in order: minimum and maximum buffer (both 50 s), buffer needed before
        // first playback (2.5 s) and buffer needed to resume after a rebuffer (10 s).
        androidx.media3.exoplayer.DefaultLoadControl loadControl = new androidx.media3.exoplayer.DefaultLoadControl.Builder().setBufferDurationsMs(
                50000,
                50000,
                2500,
                10000
        ).build();

        if (player == null)
            player = new ExoPlayer.Builder(context).setLoadControl(loadControl).build();

        // Limits track selection to standard-definition video.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters()
                .buildUpon()
                .setMaxVideoSizeSd()
                .build());
        // Build the media item.
        androidx.media3.common.MediaItem mediaItem = new androidx.media3.common.MediaItem.Builder()
                .setUri(Uri.parse(item.getVideoUrl()))
                .setMimeType("application/dash+xml")
                .build();
        // Reads through MainApplication.videoCache and falls back to HTTP;
        // FLAG_IGNORE_CACHE_ON_ERROR makes it skip the cache for the rest of a request after a
        // cache read error.
        androidx.media3.datasource.cache.CacheDataSource.Factory dataSourceFactory = new androidx.media3.datasource.cache.CacheDataSource.Factory()
                .setCache(MainApplication.videoCache)
                .setUpstreamDataSourceFactory(new androidx.media3.datasource.DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer_Sample"))
                .setFlags(androidx.media3.datasource.cache.CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        // Build the media source for the media item.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem);

        player.setMediaSource(mediaSource);
        // Resumes from the position savePlayerState stored in the post; on a first start this is
        // whatever the post holds by default.
        player.seekTo(item.getPlaybackPosition());
        player.prepare();
        player.setPlayWhenReady(true);

        // Binding the player to this holder's view is what makes the row show video; only the row
        // passed in here is attached.
        holder.playerView.setPlayer(player);
        if (holder.progressBar != null)
            holder.progressBar.setVisibility(View.VISIBLE);

        // The player is new on every start, so listeners from earlier starts do not pile up on it;
        // this one refers to the holder and item captured here.
        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int state) {
                // The raw values are Player.STATE_BUFFERING (2), STATE_READY (3) and STATE_ENDED
                // (4); STATE_IDLE (1) is ignored.
                switch (state) {

                    // buffering
                    case 2:

                        Log.e(TAG, "onPlayerStateChanged: Buffering video.");
                        holder.thumbnailView.setVisibility(View.VISIBLE);

                        break;

                    // ready
                    case 3:

                        Log.e(TAG, "onPlayerStateChanged: Ready to play.");
                        if (holder.progressBar != null)
                            holder.progressBar.setVisibility(View.GONE);

                        // Actual playback depends on VideoDetailFragment being in nav_frame; in
                        // any other case the ready player is held paused.
                        if (isVideoFragmentShown())
                            player.play();
                        else
                            player.setPlayWhenReady(false);

                        holder.thumbnailView.setVisibility(View.INVISIBLE);
                        holder.playerView.showController();

                        break;

                    // ended
                    case 4:

                        Log.d(TAG, "onPlayerStateChanged: Video ended.");
                        holder.thumbnailView.setVisibility(View.INVISIBLE);
                        // Clearing the saved position together with seekTo(0) makes the video loop
                        // from the start, and a later save starts from zero too.
                        item.setPlaybackPosition(0L);
                        player.seekTo(0L);
                        player.setPlayWhenReady(true);

                        break;
                }
            }
        });

        // isPlaying is false until the player reaches READY, so right after prepare the thumbnail
        // stays visible and the READY branch later hides it.
        if (player.isPlaying())
            holder.thumbnailView.setVisibility(View.INVISIBLE);
        else
            holder.thumbnailView.setVisibility(View.VISIBLE);

        // Applies the remembered volume state to the new player and refreshes this row's icon.
        setVolume(volumeState, holder.volumeControl, position);
    }

    /**
     * Sets the volume of the player
     */
    private void setVolume(VolumeState state, ImageView pauseToggle, int position) {

        // Requires a non-null player; both callers meet this, startVideo by building one and
        // toggleVolume by checking for it.
        volumeState = state;
        if (state == VolumeState.OFF) {
            player.setVolume(0f);

        } else if (state == VolumeState.ON) {
            player.setVolume(1f);

        } else {
            // Exits without touching the icon; volumeState has already been set above.
            return;
        }

        updateVolumeIcon(pauseToggle);

    }

    /**
     * Toggles the state of the volume
     */
    private void toggleVolume(ImageView pauseToggle, int position) {

        // With no player, tapping the icon changes neither the volume state nor the icon.
        if (player != null) {
            if (volumeState == VolumeState.OFF) {
                Log.d(TAG, "togglePlaybackState: enabling volume.");
                setVolume(VolumeState.ON, pauseToggle, position);

            } else if (volumeState == VolumeState.ON) {
                Log.d(TAG, "togglePlaybackState: disabling volume.");
                setVolume(VolumeState.OFF, pauseToggle, position);

            }
        }
    }

    private enum VolumeState {
        ON,
        OFF
    }

    public void appendItems(List<Object> newItems) {

        // Example: with 10 items, appending 5 notifies an insert of 5 starting at position 10, so
        // only the new rows are bound.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void addItems(List<Object> newItems) {

        items.addAll(newItems);
        // Unlike appendItems, this redraws every row.
        notifyDataSetChanged();
    }

    public void showLoadingItem() {

        showingLoading = true;
        // A blank ImagePost stands in for the loading row; getItemViewType maps the last position
        // to view type 0 while showingLoading is true.
        items.add(new ImagePost());
        notifyItemInserted(items.size() - 1);
    }

    public void clearItems() {

        items.clear();
        notifyDataSetChanged();
    }

    Object getItem(int position) {

        return items.get(position);
    }

    public boolean isPlayingAt(int position) {

        // Reports the shared player's state for any video row, not whether this particular row's
        // video is the one playing.
        if (items.get(position) instanceof VideoPost) {

            if (player != null)
                return player.isPlaying();

        }
        return false;
    }

    public String getVideoUrl(int position) {

        if (items.get(position) instanceof VideoPost) {

            return ((VideoPost) items.get(position)).getVideoUrl();

        }
        // Non-video rows give an empty string.
        return "";
    }

    public void pausePlayer() {

        // Keeps the player and its position, so playback can resume without a rebuild.
        if (player != null)
            player.setPlayWhenReady(false);
    }

    public void releasePlayer() {

        if (player != null) {

            // Frees the player without pausing it first; afterwards the next startVideo builds a
            // new one.
            player.release();
            player = null;
        }
    }

    public void stopPlayer() {

        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    public void removeLoadingItem() {

        // Cleared first so that view types are computed without the loading row once it is gone.
        // Expects a non-empty list, since the last index is read.
        showingLoading = false;
        int position = items.size() - 1;
        Object item = getItem(position);
        // The last item is removed even if it is not the placeholder.
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setItemListener(ItemListener listener) {

        this.clickListener = listener;
    }

    public void savePlayerState(int position) {

        if (items.get(position) instanceof VideoPost) {

            String videoUrl = ((VideoPost) items.get(position)).getVideoUrl();

            // Skips posts whose URL is empty or the literal string "null".
            if (player != null && !videoUrl.equals("") && !videoUrl.equals("null")) {

                ((VideoPost) items.get(position)).setPlaybackPosition(player.getCurrentPosition());
                ((VideoPost) items.get(position)).setCurrentWindow(player.getCurrentMediaItemIndex());
                ((VideoPost) items.get(position)).setPlaying(false);
                // stop() keeps the player instance but drops its loaded media; the stored position
                // lets the next startVideo seek back to it.
                player.setPlayWhenReady(false);
                player.stop();
            }
        }
    }

    public void onVideoClick(@NonNull VideoViewHolder holder, int position) {

        // Starts only for a video row, and only when there is no player yet or the existing one
        // reports isPlaying() as false.
        if ((player == null && items.get(position) instanceof VideoPost) ||
                (player != null && (items.get(position) instanceof VideoPost) && !player.isPlaying())) {

            ((VideoPost) items.get(position)).setPlaying(true);
            // The post is marked as playing before startVideo tears down any previous player and
            // starts this one.
            startVideo(holder, position);
        }
    }

    public class ImagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private RecyclerView imagesList;
        private ImageView fullScreenView;
        private ExpandableTextView explainText;
        private LinearLayout dotsLayout;

        ImagesViewHolder(View v) {

            super(v);
            // The whole row view reports clicks and long clicks to this holder, which forwards
            // them to the shared clickListener.
            v.setOnClickListener((View.OnClickListener) this);
            v.setOnLongClickListener((View.OnLongClickListener) this);
            imagesList = (RecyclerView) v.findViewById(R.id.images_list_rv_row);
            fullScreenView = (ImageView) v.findViewById(R.id.full_screen_iv_row);
            explainText = (ExpandableTextView) v.findViewById(R.id.post_explain_tv_row);
            dotsLayout = (LinearLayout) v.findViewById(R.id.SliderDots);
        }

        @Override
        public void onClick(View view) {

            // Passes the adapter position current at click time, which can differ from the
            // position at bind time.
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {

            clickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private PlayerView playerView;
        public ImageView thumbnailView;
        private ProgressBar progressBar;
        public ImageView volumeControl;
        private ExpandableTextView descriptionText;
        private View containerView;
        private DefaultTimeBar timeBar;
        private LinearLayout infoLayout;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            playerView = itemView.findViewById(R.id.playerView_row);
            thumbnailView = itemView.findViewById(R.id.thumnail_iv_row);
            progressBar = itemView.findViewById(R.id.progressBar_video_row);
            volumeControl = itemView.findViewById(R.id.volumeControl_iv_row);
            descriptionText = itemView.findViewById(R.id.post_explain_tv_row);
            containerView = itemView;

            // Move the time bar out of the player controls into the info row.
            timeBar = playerView.findViewById(R.id.exo_progress);
            infoLayout = itemView.findViewById(R.id.info_ll);
            ((ViewGroup) timeBar.getParent()).removeView(timeBar);
            // The time bar must leave its old parent first, because addView throws
            // IllegalStateException for a view that already has a parent.
            infoLayout.addView(timeBar);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    // View types: 0 loading, 1 image post, 2 video post.
    @Override
    public int getItemViewType(int position) {

        // Example: with 5 items and the loading flag set, position 4 is always type 0, and
        // positions 0 to 3 are 2 for a VideoPost and 1 otherwise.
        if (showingLoading) {
            if (position == items.size() - 1)
                return 0;
            else if (items.get(position) instanceof VideoPost)
                return 2;
            else
                return 1;

        } else if (items.get(position) instanceof VideoPost)
            return 2;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

        // Image rows are kept out of the recycled pool.
        if (getItemViewType(position) == 1)
            viewHolder.setIsRecyclable(false);
        else
            viewHolder.setIsRecyclable(true);

        // The case numbers are the view types from getItemViewType; type 0, the loading row, needs
        // no binding.
        switch (getItemViewType(position)) {
            case 1:
                ImagePost imageItem = (ImagePost) items.get(position);
                ImagesViewHolder imagesViewHolder = (ImagesViewHolder) viewHolder;
                // A description that is empty or the literal string "null" hides the text view
                // instead of showing it.
                if (imageItem.getDescription().equals("") || imageItem.getDescription().equals("null")) {
                    imagesViewHolder.explainText.setText("");
                    imagesViewHolder.explainText.setVisibility(View.GONE);
                } else {
                    imagesViewHolder.explainText.setText(imageItem.getDescription());
                    imagesViewHolder.explainText.setVisibility(View.VISIBLE);
                }
                ArrayList<String> imageUrls = imageItem.getImageUrls();

                // A new slider adapter is built on every bind; the field keeps only the one for
                // the most recently bound image row.
                imagesAdapter = new MultiImageSliderAdapter(context, imageUrls, "post");
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                imagesViewHolder.imagesList.setLayoutManager(layoutManager);
                imagesViewHolder.imagesList.setAdapter(imagesAdapter);

                imagesAdapter.setListener(new MultiImageSliderAdapter.OnImageClickListener() {

                    @Override
                    public void onImageClick(ImageView view, String imageUrl, int position) {

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("zoom_imageurl_list", imageUrls);
                        // Here position is the index of the tapped image within the slider, not
                        // the feed row.
                        bundle.putInt("zoom_current_position", position);

                        Fragment fragment = new ZoomFragment();
                        fragment.setArguments(bundle);

                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });

                androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
                // Clearing any earlier fling listener is needed because attachToRecyclerView
                // throws IllegalStateException when one is already set, as happens on a rebind.
                imagesViewHolder.imagesList.setOnFlingListener(null);
                snapHelper.attachToRecyclerView(imagesViewHolder.imagesList);

                // One dot per image in the slider.
                final int dotCount = imagesAdapter.getItemCount();
                final ImageView[] dots = new ImageView[dotCount];
                // Removing the old dots keeps a rebind from adding a second set.
                imagesViewHolder.dotsLayout.removeAllViews();

                for (int i = 0; i < dotCount; i++) {

                    dots[i] = new ImageView(context);
                    dots[i].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margins are raw pixels, not dp.
                    params.setMargins(8, 0, 8, 0);
                    imagesViewHolder.dotsLayout.addView(dots[i], params);

                }

                // Example: with three images the first dot gets the active drawable; with a single
                // image it gets no drawable at all.
                dots[0].setImageDrawable(dotCount <= 1 ? null : androidx.core.content.ContextCompat.getDrawable(context, R.drawable.active_dot));

                // The first dot is hidden for posts with one image URL or fewer.
                if (imageUrls.size() <= 1)
                    dots[0].setVisibility(View.GONE);
                else
                    dots[0].setVisibility(View.VISIBLE);

                // Each time scrolling changes state, all dots are reset and the first visible
                // slide is marked; snapping to the second of three images gives pos 1, so dots[1]
                // becomes active.
                imagesViewHolder.imagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                        super.onScrollStateChanged(recyclerView, newState);

                        for (int i = 0; i < dotCount; i++) {
                            dots[i].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                        }

                        int pos = layoutManager.findFirstVisibleItemPosition();
                        dots[pos].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.active_dot));

                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);
                    }

                });

                imagesViewHolder.fullScreenView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("zoom_imageurl_list", imageUrls);
                        // The slider index shown now, as in onImageClick.
                        bundle.putInt("zoom_current_position", layoutManager.findFirstVisibleItemPosition());

                        Fragment fragment = new ZoomFragment();
                        fragment.setArguments(bundle);

                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });
                break;

            case 2:
                VideoPost videoItem = (VideoPost) items.get(position);
                VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;

                // The grey gradient shows while the thumbnail loads and also when it fails; DATA
                // caches the fetched original on disk.
                com.bumptech.glide.Glide.with(context)
                        .load(videoItem.getThumbnail())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .into(videoViewHolder.thumbnailView);

                // Same empty or "null" rule as for image descriptions.
                if (videoItem.getDescription().equals("") || videoItem.getDescription().equals("null")) {
                    videoViewHolder.descriptionText.setText("");
                    videoViewHolder.descriptionText.setVisibility(View.GONE);
                } else {
                    videoViewHolder.descriptionText.setText(videoItem.getDescription());
                    videoViewHolder.descriptionText.setVisibility(View.VISIBLE);
                }

                if (videoViewHolder.progressBar != null)
                    videoViewHolder.progressBar.setVisibility(View.GONE);

                // A timeout of 0 keeps the controller from hiding on its own, and with
                // hide-on-touch off it stays visible; next and previous buttons are hidden because
                // each row plays one item.
                videoViewHolder.playerView.setUseController(true);
                videoViewHolder.playerView.setControllerAutoShow(true);
                videoViewHolder.playerView.setControllerShowTimeoutMs(0);
                videoViewHolder.playerView.setControllerHideOnTouch(false);
                videoViewHolder.playerView.setShowNextButton(false);
                videoViewHolder.playerView.setShowPreviousButton(false);

                // The click handler captures the position from this bind, and toggleVolume changes
                // the mute state shared by all video rows.
                videoViewHolder.volumeControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleVolume(videoViewHolder.volumeControl, position);
                    }
                });

                // Binding never attaches the player; the thumbnail stays until a later startVideo
                // for this row reaches READY.
                videoViewHolder.thumbnailView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // The view type numbers match those returned by getItemViewType.
        switch (viewType) {

            case 0:
                View view = inflater.inflate(R.layout.item_loading, viewGroup, false);
                viewHolder = new LoadingViewHolder(view);
                break;

            case 1:
                View view1 = inflater.inflate(R.layout.list_row_post_image_full_layout, viewGroup, false);
                viewHolder = new ImagesViewHolder(view1);
                break;

            case 2:
                View view2 = inflater.inflate(R.layout.list_row_post_video_full_layout, viewGroup, false);
                viewHolder = new VideoViewHolder(view2);
                break;
        }
        return viewHolder;
    }

    /**
     * Both callbacks receive the adapter position and the row view that was touched.
     */
    public interface ItemListener {

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);

    }

}
