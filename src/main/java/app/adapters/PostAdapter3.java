/*
 * Feeds a RecyclerView with a mixed list of video posts and multi-image posts, plus an optional
 * loading row at the end. The adapter holds a single ExoPlayer in the shared `player` field.
 * Binding a video row releases any earlier player and builds a new one attached to that row.
 * Binding an image row releases it. Scroll-driven callers steer playback through playIfNotPlaying,
 * savePlaybackPosition, pauseVideo and the release methods, and the saved position and play flag
 * live on each VideoPost so a later bind resumes from them. Image rows host a nested horizontal
 * slider and open zoom or full-screen fragments through FragmentNavigator.
 */
package app.adapters;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;
import app.sample.base.MainApplication;
import app.sample.utils.ExpandableTextView;

import androidx.media3.datasource.cache.CacheDataSource;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.sample.fragments.FullscreenImageFragment;
import app.sample.fragments.ZoomFragment;

import androidx.media3.datasource.DefaultHttpDataSource;

import java.util.ArrayList;
import java.util.List;

import models.ImagePost;
import models.VideoPost;

import app.notify.FragmentNavigator;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import app.cart.LocalStore;

public class PostAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, getItemViewType reports the last position as the loading row (type 0).
     * addLoadingItem sets it and removeLoadingItem clears it.
     */
    private boolean hasLoadingItem = false;
    /**
     * Volume choice shared by every video row, so each new player is created with the same volume
     * and icon.
     */
    private VolumeState volumeState;
    /**
     * Being static, this is one listener for every PostAdapter3 instance, so the latest
     * setItemListener call applies to all of them.
     */
    private static PostClickListener itemListener;
    private FragmentNavigator navigator;
    public Context context;
    private LocalStore cacheHelper;
    List<Object> items;
    /**
     * Holds at most one player at a time. Each video bind or playVideoAt replaces it, and each
     * release sets it back to null.
     */
    public ExoPlayer player;

    /**
     * Overwritten by every image-row bind, so it refers to the slider of the most recently bound
     * image row.
     */
    private MultiImageSliderAdapter nestedAdapter;

    public PostAdapter3(Context context, List<Object> items) {

        // Starting ON means the first video plays with sound until the user toggles it.
        this.volumeState = VolumeState.ON;
        this.context = context;
        this.items = items;
        this.navigator = new FragmentNavigator(context);
        this.cacheHelper = new LocalStore(context);

    }

    /**
     * Picks the muted or unmuted drawable from volumeState. bringToFront keeps the icon drawn
     * above the player surface. Any running animation is cancelled and alpha is reset to 1, so the
     * icon always shows fully opaque after a change.
     */
    private void updateVolumeIcon(android.widget.ImageView volumeButton) {
        if (volumeButton != null) {
            volumeButton.bringToFront();
            if (volumeState == VolumeState.OFF) {
                Glide.with(context).load(R.drawable.baseline_volume_off_24).into(volumeButton);
            } else if (volumeState == VolumeState.ON) {
                Glide.with(context).load(R.drawable.baseline_volume_up_24).into(volumeButton);
            }
            volumeButton.animate().cancel();
            volumeButton.setAlpha(1f);
            volumeButton.animate().alpha(1f).setDuration(600).setStartDelay(1000);
        }
    }

    /**
     * Builds a fresh player for the video at position and loads it, but does not attach it to any
     * view. playIfNotPlaying does that. The item must be a VideoPost, or the cast throws
     * ClassCastException.
     */
    private void playVideoAt(int position) {
        VideoPost item = (VideoPost) items.get(position);

        // Releasing first keeps only one decoder and network stream alive at once.
        releasePlayer();
        player = new ExoPlayer.Builder(context).build();
        // Limits track selection to standard-definition video to keep bandwidth and decoding cost
        // down in a scrolling list.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMaxVideoSizeSd().build());
        // Maps OFF to silent (0) and ON to full volume (1), so a newly built player matches the
        // current toggle.
        player.setVolume(volumeState == VolumeState.OFF ? 0f : 1f);

        MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(item.getVideoUrl())).build();
        // Media is read through MainApplication.videoCache, with HTTP as the upstream when the
        // data is not cached.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                new CacheDataSource.Factory().setCache(MainApplication.videoCache).setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer_Sample"))
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)).createMediaSource(mediaItem);
        player.setMediaSource(mediaSource);
        // Resumes from the state savePlaybackPosition stored on the item. For example, a saved
        // 12500 ms seeks there, while a fresh item starts at its default position.
        player.setPlayWhenReady(item.getPlayWhenReady());
        player.seekTo(item.getPlaybackPosition());
        // Starts loading. Playback begins on its own once ready, but only if playWhenReady was set
        // true.
        player.prepare();
    }

    /**
     * Stores the new state and applies it to the player. It requires a non-null player, and
     * callers only reach it right after building one or after a null check. A null state matches
     * neither branch and returns before the icon is redrawn.
     */
    private void setVolume(VolumeState state, android.widget.ImageView volumeButton, int position) {
        this.volumeState = state;
        if (state == VolumeState.OFF) {
            player.setVolume(0f);
        } else if (state == VolumeState.ON) {
            player.setVolume(1f);
        } else {
            return;
        }
        updateVolumeIcon(volumeButton);
    }

    /**
     * Does nothing when no player exists. Otherwise it flips ON to OFF or OFF to ON.
     */
    private void toggleVolume(android.widget.ImageView volumeButton, int position) {
        if (player != null) {
            if (volumeState == VolumeState.OFF) {
                Log.d(TAG, "togglePlaybackState: enabling volume.");
                setVolume(VolumeState.ON, volumeButton, position);
            } else if (volumeState == VolumeState.ON) {
                Log.d(TAG, "togglePlaybackState: disabling volume.");
                setVolume(VolumeState.OFF, volumeButton, position);
            }
        }
    }

    /**
     * Appends the new posts and refreshes the whole list.
     */
    public void addItems(List<Object> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Appends a blank ImagePost as a placeholder. Because hasLoadingItem is now true, the last
     * position is typed 0 and inflated as the loading layout instead of an image slide.
     */
    public void addLoadingItem() {
        hasLoadingItem = true;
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

    /**
     * Reports the shared player's state for any video position. The check does not confirm the
     * player was built for that particular row.
     */
    public boolean isPlayingAt(int position) {
        if (items.get(position) instanceof VideoPost && player != null) {
            return player.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Non-video items yield an empty string rather than null.
     */
    public String getVideoUrl(int position) {
        if (items.get(position) instanceof VideoPost) {
            return ((VideoPost) items.get(position)).getVideoUrl();
        } else {
            return "";
        }
    }

    /**
     * Only pauses. The player, its media and its position are kept for a later resume.
     */
    public void pauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Frees decoder and network resources. Setting the field to null lets later null checks skip
     * work, and repeated calls are harmless.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Clears playWhenReady before releasing, then drops the reference.
     */
    public void pauseAndReleasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * Removes whatever sits last in the list. On an empty list getItem(-1) throws
     * IndexOutOfBoundsException.
     */
    public void removeLoadingItem() {
        hasLoadingItem = false;
        int pos = items.size() - 1;
        if (getItem(pos) != null) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    public void setItemListener(PostClickListener itemClickListener) {
        itemListener = itemClickListener;
    }

    /**
     * Records where the video stopped so a later bind can resume there. It only does so when the
     * item is a VideoPost, a player exists, and the URL is neither empty nor the literal text
     * "null". For example, a player at 8000 ms stores 8000 on the item, marks it not to auto-play,
     * then pauses and stops.
     */
    public void savePlaybackPosition(int position) {
        if (items.get(position) instanceof VideoPost) {
            String videoPath = ((VideoPost) items.get(position)).getVideoUrl();
            if (player != null && !videoPath.equals("") && !videoPath.equals("null")) {
                ((VideoPost) items.get(position)).setPlaybackPosition(player.getCurrentPosition());
                ((VideoPost) items.get(position)).setCurrentWindow(player.getCurrentMediaItemIndex());
                ((VideoPost) items.get(position)).setPlayWhenReady(false);
                player.setPlayWhenReady(false);
                player.stop();
            }
        }
    }

    /**
     * The condition amounts to: the item is a VideoPost and there is either no player or it is not
     * playing. For an image item, or while the player is playing, nothing happens. Otherwise the
     * item is flagged to auto-play, a new player is built and loaded, and it is attached to this
     * holder's PlayerView.
     */
    public void playIfNotPlaying(VideoViewHolder holder, int position) {
        if ((player == null && items.get(position) instanceof VideoPost) || (player != null && items.get(position) instanceof VideoPost && !player.isPlaying())) {
            ((VideoPost) items.get(position)).setPlayWhenReady(true);
            playVideoAt(position);
            holder.playerView.setPlayer(player);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // READY hides the thumbnail with INVISIBLE, which keeps its layout space.
                    // BUFFERING and ENDED show it again, and the watch-again button appears only
                    // on ENDED.
                    if (playbackState == Player.STATE_READY) {
                        holder.thumbnail.setVisibility(View.INVISIBLE);
                    } else if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_ENDED) {
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.watchAgainButton.setVisibility(playbackState == Player.STATE_ENDED ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    // View types: 0 = loading row, 1 = image slide, 2 = video
    @Override
    public int getItemViewType(int position) {

        // While loading, the last position is type 0 whatever its object is, so the placeholder
        // ImagePost is never bound as an image slide.
        if (hasLoadingItem) {
            if (position == items.size() - 1) {
                return 0;
            } else if (items.get(position) instanceof VideoPost) {
                return 2;
            } else {
                return 1;
            }
        }

        if (items.get(position) instanceof VideoPost) {
            return 2;
        } else {
            return 1;
        }

    }

    /**
     * pos comes from getAdapterPosition, which can be RecyclerView.NO_POSITION (-1) if the holder
     * is no longer bound.
     */
    public interface PostClickListener {
        void onItemClick(int pos, View v);

        void onItemLongClick(int pos, View v);
    }

    private enum VolumeState {
        ON, OFF
    }

    /**
     * Holds no view references. onBindViewHolder has no case for type 0, so this row is never
     * bound.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The lint suppression covers the bind position captured in click listeners below.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        // Type 0 (loading) matches no case, so loading rows fall through the switch untouched.
        int viewType = getItemViewType(position);

        switch (viewType) {

            case 2: {

                final VideoPost item = (VideoPost) this.items.get(position);
                final VideoViewHolder holder = ((VideoViewHolder) viewHolder);

                // A grey gradient covers both the loading and failure cases.
                // DiskCacheStrategy.DATA caches the original downloaded bytes, not the resized
                // result.
                Glide.with(context).load(item.getThumbnailUrl())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(holder.thumbnail);

                // An empty description or the literal "null" hides the text view entirely, and any
                // other text is shown.
                if (!item.getDescription().equals("") && !item.getDescription().equals("null")) {
                    holder.explainText.setText(item.getDescription());
                    holder.explainText.setVisibility(View.VISIBLE);
                } else {
                    holder.explainText.setText("");
                    holder.explainText.setVisibility(View.GONE);
                }

                // Holders are recycled, so state left by a previous row must be reset. The
                // progress bar is null-checked because the layout may not provide it.
                holder.watchAgainButton.setVisibility(View.GONE);
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                // Each video bind replaces the shared player, so the most recently bound video row
                // owns playback.
                releasePlayer();
                player = new ExoPlayer.Builder(context).build();
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMaxVideoSizeSd().build());

                // Controls are enabled but stay hidden until a tap, then hide again after 1000 ms.
                holder.playerView.setUseController(true);
                holder.playerView.setControllerAutoShow(false);
                holder.playerView.setControllerShowTimeoutMs(1000);
                holder.playerView.setPlayer(player);

                // Applies the adapter-wide volume to the new player and redraws the icon. The
                // player is non-null here, as setVolume requires.
                setVolume(volumeState, holder.volumeButton, position);

                MediaItem mediaItem = new MediaItem.Builder()
                        .setUri(Uri.parse(item.getVideoUrl()))
                        .build();

                // Reads go through MainApplication.videoCache with HTTP as the upstream. With
                // FLAG_IGNORE_CACHE_ON_ERROR, a cache read error makes further reads go to the
                // network instead.
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                        new CacheDataSource.Factory().setCache(MainApplication.videoCache).setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer_Sample"))
                                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR))
                        .createMediaSource(mediaItem);

                player.setMediaSource(mediaSource);
                // Restores the auto-play flag and position saved on the item. After the
                // watch-again reset, the position is 0.
                player.setPlayWhenReady(item.getPlayWhenReady());
                player.seekTo(item.getPlaybackPosition());
                player.prepare();

                // BUFFERING shows the thumbnail and hides watch-again, ENDED shows both, and READY
                // hides the thumbnail. IDLE leaves the views unchanged.
                player.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        switch (playbackState) {
                            case Player.STATE_BUFFERING:
                                Log.e(TAG, "onPlayerStateChanged: Buffering video.");
                                holder.thumbnail.setVisibility(View.VISIBLE);
                                holder.watchAgainButton.setVisibility(View.GONE);
                                break;
                            case Player.STATE_ENDED:
                                Log.d(TAG, "onPlayerStateChanged: Video ended.");
                                holder.thumbnail.setVisibility(View.VISIBLE);
                                holder.watchAgainButton.setVisibility(View.VISIBLE);
                                break;
                            case Player.STATE_READY:
                                Log.e(TAG, "onPlayerStateChanged: Ready to play.");
                                holder.thumbnail.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });

                // Right after prepare the player is buffering, so isPlaying is false and the
                // thumbnail stays up until STATE_READY hides it.
                if (!player.isPlaying()) {
                    holder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setVisibility(View.INVISIBLE);
                }

                // Toggling changes the adapter-wide volumeState, so videos bound later also start
                // with the new volume.
                holder.volumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleVolume(holder.volumeButton, position);
                    }
                });

                // Releases the player, rewinds the saved position to 0 and rebinds this row. The
                // rebind then builds a new player that starts from the beginning.
                holder.watchAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pauseAndReleasePlayer();
                        item.setPlaybackPosition(0L);
                        notifyItemChanged(position);
                    }
                });

                break;
            }

            case 1: {

                final ImagePost item = (ImagePost) this.items.get(position);
                final ImageSlideViewHolder holder = ((ImageSlideViewHolder) viewHolder);

                // Binding an image row stops and frees any video player, so no audio keeps playing
                // behind image posts.
                releasePlayer();

                if (!item.getDescription().equals("") && !item.getDescription().equals("null")) {
                    holder.description.setText(item.getDescription());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setText("");
                    holder.description.setVisibility(View.GONE);
                }

                // The same URL list feeds the slider and the zoom screen, so the index the slider
                // reports maps directly into it.
                ArrayList<String> images = item.getImageUrls();
                // Each bind creates a new slider adapter for this post's images.
                nestedAdapter = new MultiImageSliderAdapter(context, images, "post");
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.imagesRecycler.setLayoutManager(layoutManager);
                holder.imagesRecycler.setItemAnimator(new DefaultItemAnimator());
                holder.imagesRecycler.setAdapter(nestedAdapter);

                androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
                // Clears any fling listener left by an earlier SnapHelper on this recycled
                // RecyclerView. attachToRecyclerView throws IllegalStateException if one is
                // already set.
                holder.imagesRecycler.setOnFlingListener(null);
                snapHelper.attachToRecyclerView(holder.imagesRecycler);

                // Opens the zoom screen at the tapped image. For example, tapping the third image
                // passes index 2 along with the full list. This `position` is the slider index,
                // not the feed row.
                nestedAdapter.setListener(new MultiImageSliderAdapter.OnImageClickListener() {
                    @Override
                    public void onImageClick(ImageView imageView, String imageUrl, int position) {
                        Bundle args = new Bundle();
                        args.putStringArrayList("zoom_imageurl_list", images);
                        args.putInt("zoom_current_position", position);

                        Fragment fragment = new ZoomFragment();
                        fragment.setArguments(args);
                        navigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });

                // Opens the full-screen viewer with every image URL of the post but no starting
                // index.
                holder.fullScreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Fragment fragment = new FullscreenImageFragment();
                        Bundle args = new Bundle();
                        args.putStringArrayList("full_screen_imageurl_list", item.getImageUrls());
                        fragment.setArguments(args);
                        navigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });

                break;
            }
        }
    }

    /**
     * getItemViewType only returns 0, 1 or 2, so each case here has a matching layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.list_row_post_image_slide_layout, parent, false);
                holder = new ImageSlideViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.list_row_post_video_layout, parent, false);
                holder = new VideoViewHolder(view);
                break;
            case 0:
                view = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new LoadingViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Looks up the row's views once at creation so binds only reuse the references.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private PlayerView playerView;
        public ImageView thumbnail, volumeButton;
        public ImageView bookmarkButton;
        private ProgressBar progressBar;
        private Button watchAgainButton;
        private ExpandableTextView explainText;
        private View rootView;

        VideoViewHolder(View view) {
            super(view);
            playerView = (PlayerView) view.findViewById(R.id.playerView_row);
            thumbnail = (ImageView) view.findViewById(R.id.thumnail_iv_row);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar_video_row);
            volumeButton = (ImageView) view.findViewById(R.id.volumeControl_iv_row);
            watchAgainButton = (Button) view.findViewById(R.id.watch_again_btn_row);
            explainText = (ExpandableTextView) view.findViewById(R.id.post_explain_tv_row);
            bookmarkButton = (ImageView) view.findViewById(R.id.bookmark_iv_row);
            rootView = view;
        }
    }

    /**
     * The whole row forwards taps and long presses to the static itemListener, which must be set
     * before the user touches a row.
     */
    public class ImageSlideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView fullScreenButton;
        private ExpandableTextView description;
        private RecyclerView imagesRecycler;
        private ImageView bookmarkButton;

        ImageSlideViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            imagesRecycler = (RecyclerView) itemView.findViewById(R.id.images_list_rv_row);
            fullScreenButton = (ImageView) itemView.findViewById(R.id.full_screen_iv_row);
            description = (ExpandableTextView) itemView.findViewById(R.id.post_explain_tv_row);
            bookmarkButton = (ImageView) itemView.findViewById(R.id.bookmark_iv_row);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index, which stays correct after inserts
            // or removals above it.
            itemListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            itemListener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
