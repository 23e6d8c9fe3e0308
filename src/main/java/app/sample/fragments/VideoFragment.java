/*
 * Plays one shop or product video in a fragment, with a thumbnail, a caption, a mute toggle and a
 * landscape full-screen mode. onCreateView reads the ids and an optional URL from the arguments.
 * bindViews then wires the widgets, sets up the player through initPlayer and picks a source: a
 * Destination cached in the EntryHolder view model, or else loadVideo. loadVideo either plays a
 * known URL or posts the id to a status endpoint with Volley. A successful status response starts
 * playback through a cache-backed media source and stores a new Destination, so a later rebind can
 * reuse it without another request. The player, volume state and request queue are fields shared
 * by all these paths: onConfigurationChanged re-inflates the layout and runs bindViews against the
 * same player, and onDestroyView releases the player and stops the queue.
 */
package app.sample.fragments;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;

import app.notify.FragmentNavigator;
import app.notify.MenuVisibilityHelper;
import app.notify.SslSocketFactoryProvider;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.sample.base.MainApplication;
import app.sample.utils.ExpandableTextView;
import app.viewmodel.EntryHolder;
import interfaces.BackHandler;
import models.Destination;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the MenuActivity back handler, so onBackPressed and the close button both run
 * toggleFullScreen: the first press leaves full screen and the next one removes the fragment.
 */
public class VideoFragment extends Fragment implements BackHandler {
    private View rootView;
    /**
     * Decides what back and close do: true means restore portrait and stay, false means close the
     * fragment. It is reset to false in onCreateView and flipped only by the full-screen handlers.
     */
    private Boolean fullScreen;
    private FragmentNavigator navigator;
    private MenuVisibilityHelper menuVisibilityHelper;
    private PlayerView playerView;
    private ImageView thumbnailView;
    private ImageView fullScreenButton;
    private ImageView volumeButton;
    private RelativeLayout barLayout;
    private TextView titleView;
    private Button retryButton;
    private LinearLayout infoLayout, closeButton, emptyLayout, connectionErrorLayout;
    private ExpandableTextView explainView;
    private ProgressBar progressBar;
    private EntryHolder viewModel;
    /**
     * All start as "" in onCreateView, are overridden by arguments, and are then replaced by a
     * cached target or a status response.
     */
    private String productId, productName, videoUrl, screenshotUrl, videoPage, storeId;
    /**
     * Both endpoints take a form POST and answer with JSON whose m_status field selects the branch
     * taken in the response listeners.
     */
    private String videoStatusUrl = "https://app.backend.example/sample/getVideoStatus.php";
    private String shopVideoStatusUrl = "https://app.backend.example/sample/getShopVideoStatus.php";
    /**
     * Null until initPlayer builds it, and null again after releasePlayer; response callbacks and
     * toggleVolume check this before touching it.
     */
    private ExoPlayer player;
    /**
     * Built lazily by the first fetch and reused by later ones; onDestroyView stops it and sets it
     * back to null.
     */
    private RequestQueue requestQueue;

    private enum VolumeState {
        ON, OFF
    }
    /**
     * Kept on the fragment, not on the player, so the mute choice is reapplied by initPlayer each
     * time the views are rebound.
     */
    private VolumeState volumeState = VolumeState.ON;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_video_view, container, false);

        // Scoped to this fragment, so a target stored by a fetch stays available to later
        // bindViews calls for as long as this fragment's view model lives.
        viewModel = new ViewModelProvider(this).get(EntryHolder.class);
        navigator = new FragmentNavigator(getContext());
        fullScreen = false;
        // Empty defaults keep the equals checks in bindViews and loadVideo working when a key is
        // missing from the arguments.
        productId = "";
        productName = "";
        videoUrl = "";
        screenshotUrl = "";
        videoPage = "";

        if (getArguments() != null) {
            // Keys outside the five handled cases are ignored, and a missing key keeps its ""
            // default.
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "product_id":
                        productId = getArguments().getString(key);
                        break;
                    case "product_name":
                        productName = getArguments().getString(key);
                        break;
                    case "video_url":
                        videoUrl = getArguments().getString(key);
                        break;
                    case "video_screenshot_url":
                        screenshotUrl = getArguments().getString(key);
                        break;
                    case "video_page":
                        videoPage = getArguments().getString(key);
                }
            }
        }

        int orientation = getResources().getConfiguration().orientation;
        bindViews(orientation, rootView);

        registerMenuListener();

        return rootView;
    }

    private void updateVolumeIcon(ImageView imageView)
    {
        if (imageView != null)
        {
            // Moves the icon to the top of its parent's drawing order so the player surface does
            // not cover it.
            imageView.bringToFront();

            if (volumeState == VolumeState.OFF) {
                Glide.with(getContext())
                        .load(R.drawable.baseline_volume_off_24)
                        .into(
                                imageView
                        );
            } else if (volumeState == VolumeState.ON) {
                Glide.with(getContext())
                        .load(R.drawable.baseline_volume_up_24)
                        .into(
                                imageView
                        );
            }

            // Cancelling first stops an earlier animation from overriding the alpha reset. The new
            // animation also targets 1, so after its 1000 ms delay and 600 ms run the icon stays
            // fully opaque.
            imageView.animate().cancel();
            imageView.setAlpha(1F);
            imageView.animate()
                    .alpha(1F)
                    .setDuration(600)
                    .setStartDelay(1000);
        }
    }

    private void toggleVolume(ImageView imageView) {
        // Taps are ignored once the player is released, because applyVolume calls player.setVolume
        // without a null check.
        if (player != null)
        {
            if (volumeState == VolumeState.OFF) {
                Log.d(TAG, "togglePlaybackState: enabling volume.");
                applyVolume(VolumeState.ON, imageView);

            } else if(volumeState == VolumeState.ON) {
                Log.d(TAG, "togglePlaybackState: disabling volume.");
                applyVolume(VolumeState.OFF, imageView);
            }
        }
    }

    private void toggleFullScreen()
    {
        // In full screen this only restores portrait, the top bar and the enter icon; the fragment
        // stays open.
        if (fullScreen) {
            barLayout.setVisibility(View.VISIBLE);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreen = false;
            fullScreenButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_fullscreen_24));
        } else {
            // Dropping the back handler before the animated removal stops further back presses
            // from reaching this fragment while it leaves.
            unregisterMenuListener();
            navigator.removeWithAnimation(this);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void bindViews(int orientation, View view)
    {
        playerView = view.findViewById(R.id.playerView);
        thumbnailView = view.findViewById(R.id.thumnail_iv);
        volumeButton = view.findViewById(R.id.volumeControl_iv);
        progressBar = view.findViewById(R.id.progressBar_video);
        explainView = view.findViewById(R.id.video_explain_tv);
        connectionErrorLayout = view.findViewById(R.id.connection_error_ll);
        emptyLayout = view.findViewById(R.id.nothing_layout_ll);
        closeButton = view.findViewById(R.id.actionbar_close_btn);
        titleView = view.findViewById(R.id.name_bar);
        retryButton = view.findViewById(R.id.try_again_btn);
        fullScreenButton = view.findViewById(R.id.full_screen_iv);
        barLayout = view.findViewById(R.id.bar);
        // The time bar is taken from inside the PlayerView controller layout by its exo_progress
        // id.
        DefaultTimeBar exoPlayerControls = playerView.findViewById(R.id.exo_progress);
        infoLayout = view.findViewById(R.id.info_ll);

        // Move the player's time bar into the info layout
        ((ViewGroup)exoPlayerControls.getParent()).removeView(exoPlayerControls);
        // The removeView above is needed because addView throws when the child still has a parent.
        infoLayout.addView(exoPlayerControls);

        menuVisibilityHelper = new MenuVisibilityHelper(getContext(), getActivity());
        // Hides the menu while the video is shown; onDestroyView shows it again if the device is
        // in portrait.
        menuVisibilityHelper.hideMenu();

        titleView.setText("");

        // Read from a static field on MenuActivity, then overwritten by the cached target when
        // there is one.
        storeId = MenuActivity.shopId;

        // Only the exact value "shop" selects the shop title; any other value, "" included, gives
        // the product title.
        String videoPageTitle =
                videoPage.equals("shop") ?
                        getContext().getResources().getString(R.string.shop_video) :
                        getContext().getResources().getString(R.string.product_video);
        titleView.setText(videoPageTitle);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFullScreen();
            }
        });

        // Unlike toggleFullScreen, this button switches both ways and never closes the fragment.
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fullScreen) {
                    barLayout.setVisibility(View.GONE);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullScreen = true;
                    fullScreenButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_fullscreen_exit_24));
                } else {
                    barLayout.setVisibility(View.VISIBLE);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullScreen = false;
                    fullScreenButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_fullscreen_24));
                }
            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleVolume(volumeButton);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a URL is already known, as after a fetch that set videoUrl, the retry replays
                // it directly; otherwise it posts the status request again.
                loadVideo();
            }
        });


// Start the video

        initPlayer();

// Retrieve video configurations
        Destination target = viewModel.getTarget();

        // A target exists only after an earlier successful fetch, so rebinding after a rotation
        // takes this branch and makes no network call.
        if (target != null)
        {
            productId = target.getProductId();
            storeId = target.getStoreId();
            videoUrl = target.getVideoUrl();
            screenshotUrl = target.getScreenshotUrl();
            String videoExplain = target.getVideoExplain();

            explainView.setText(videoExplain);

            Glide.with(getContext())
                    .load(screenshotUrl)
                    .placeholder(R.drawable.gradient_grey)
                    .error(R.drawable.gradient_grey)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(thumbnailView);

            // An empty URL from the target shows the empty layout and leaves the player without a
            // source.
            if (!videoUrl.equals("")) {
                emptyLayout.setVisibility(View.GONE);
                MediaItem mediaItem = new MediaItem.Builder()
                        .setUri(Uri.parse(videoUrl))
                        .setMimeType(MimeTypes.APPLICATION_MPD)
                        .build();
                // Reads go through MainApplication.videoCache with HTTP as the upstream;
                // FLAG_IGNORE_CACHE_ON_ERROR makes reads skip the cache after a cache error.
                ProgressiveMediaSource mediaSource =
                        new ProgressiveMediaSource.Factory(
                                new CacheDataSource.Factory().setCache(MainApplication.videoCache)
                                        .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer_Sample"))
                                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                        ).createMediaSource(mediaItem);

                // The source is set only when the player is empty, so a rebind keeps the current
                // video and position instead of restarting it.
                if (player.getMediaItemCount() == 0) {
                    player.setMediaSource(mediaSource);
                    player.setPlayWhenReady(true);
                    player.seekTo(0);
                    player.prepare();
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            loadVideo();
        }

        // Add listener on menu
        registerMenuListener();
    }

    private void loadVideo () {
        // A known URL goes through MediaItem.fromUri and the player's default source, not the
        // cache-backed chain used elsewhere.
        if (!videoUrl.equals("")) {
            MediaItem mediaItem =
                    MediaItem.fromUri(Uri.parse(videoUrl));

            player.setMediaItem(mediaItem);
            player.setPlayWhenReady(true);
            player.seekTo(0);
            player.prepare();

        } else {
            // Only "shop" posts storeId; every other page value posts productId.
            if (videoPage.equals("shop")) {
                fetchShopVideo(storeId);
            } else {
                fetchProductVideo(productId);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPlayer()
    {
        // Load controls
        DefaultLoadControl loadControl =
                new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(
                                50000,
                                50000,
                                2500,
                                10000
                        )
                        .build();

        // The player is built once and survives rebinds; only a release makes the next call build
        // a new one.
        if (player == null)
        {
            player = new ExoPlayer.Builder(getContext())
                    .setLoadControl(loadControl)
                    .build();
        }

        // Caps track selection at standard definition, whatever the source offers.
        player.setTrackSelectionParameters(
                player.getTrackSelectionParameters()
                        .buildUpon()
                        .setMaxVideoSizeSd()
                        .build()
        );
        // On the first bind this prepares a player with no source yet; the later setMediaSource
        // and prepare calls load the real video.
        if (player.getMediaItemCount() == 0) {
            player.seekTo(0);
            player.prepare();
        }
        player.setPlayWhenReady(true);

        playerView.setUseController(true);
        playerView.setControllerAutoShow(true);
        // A timeout of 0 turns off auto-hide, and with hide-on-touch off the controls stay on
        // screen.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerHideOnTouch(false);
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        // Attaches the shared player to the newly bound PlayerView; after re-inflation the new
        // view takes over the same player.
        playerView.setPlayer(player);

        // The spinner stays visible until the listener sees STATE_READY.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        Log.e(TAG, "onPlayerStateChanged: Buffering video.");
                        // While buffering, the thumbnail covers the player surface.
                        thumbnailView.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        Log.e(TAG, "onPlayerStateChanged: Ready to play.");
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        // Playback starts on every transition to READY, including the one after
                        // the end-of-video seek.
                        player.play();
                        thumbnailView.setVisibility(View.INVISIBLE);
                        playerView.showController();
                        break;
                    case Player.STATE_ENDED:
                        Log.d(TAG, "onPlayerStateChanged: Video ended.");
                        thumbnailView.setVisibility(View.INVISIBLE);
                        // Seeking to 0 with playWhenReady set makes the video loop.
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                        break;
                }
            }
        });

        // After a rebind a playing player fires no new READY event, so the thumbnail is hidden
        // here at once.
        thumbnailView.setVisibility(player.isPlaying() ? View.INVISIBLE : View.VISIBLE);

        // Reapplies the stored state so a mute survives a rebind and the new button shows the
        // matching icon.
        applyVolume(volumeState, volumeButton);
    }

    private void applyVolume(VolumeState vs, ImageView imageView)
    {
        // The state is stored first because updateVolumeIcon reads the field, not the argument.
        this.volumeState = vs;

        float audioLevel;

        // OFF maps to 0 and ON to 1 on the player's 0 to 1 volume scale; a null state matches
        // neither branch and returns without touching the player.
        if (volumeState == VolumeState.OFF) {
            audioLevel = 0;
        } else if(volumeState == VolumeState.ON) {
            audioLevel = 1;
        } else {
            return;
        }

        player.setVolume(audioLevel);
        updateVolumeIcon(imageView);
    }

    /**
     * Clears earlier error and empty layouts and shows the spinner before the request. The request
     * queue is built on first use and stopped with the view.
     */
    public void fetchShopVideo(String storeId)
    {
        connectionErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        String url = shopVideoStatusUrl;

        // A POST whose form body comes from getParams below; Volley delivers both listeners on the
        // main thread.
        Request<String> getRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing m_status key, or a body that is not JSON, throws and shows
                            // the connection-error layout.
                            String status = jObj.getString("m_status");
                            // Once the player is released, the response is dropped and the views
                            // are left untouched.
                            if (player == null) return;

                            // Only these two statuses are handled; any other value leaves the
                            // spinner showing and changes nothing.
                            if (status.equals("exist-video")) {


                                // Each getString throws if its key is absent, which sends the
                                // whole response to the catch block.
                                videoUrl = jObj.getString("m_video_url");
                                screenshotUrl = jObj.getString("m_screenshot_url");
                                String videoExplain = jObj.getString("m_video_explain");

                                explainView.setText(videoExplain);

                                Glide.with(getContext())
                                        .load(screenshotUrl)
                                        .placeholder(R.drawable.gradient_grey)
                                        .error(R.drawable.gradient_grey)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(thumbnailView);

                                if (!videoUrl.equals("")) {
                                    MediaItem mediaItem = new MediaItem.Builder()
                                            .setUri(Uri.parse(videoUrl))
                                            .setMimeType(MimeTypes.APPLICATION_MPD)
                                            .build();
                                    ProgressiveMediaSource mediaSource =
                                            new ProgressiveMediaSource.Factory(
                                                    new CacheDataSource.Factory().setCache(MainApplication.videoCache)
                                                            .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer_Sample"))
                                                            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                                            ).createMediaSource(mediaItem);

                                    // Replaces whatever item the player held; the spinner is
                                    // hidden later by the READY listener.
                                    player.setMediaSource(mediaSource);
                                    player.setPlayWhenReady(true);
                                    player.seekTo(0);
                                    player.prepare();
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }

                                // Storing the result lets the next bindViews, for example after a
                                // rotation, take the target branch without a request.
                                Destination destination = new Destination(
                                        storeId,
                                        "",
                                        videoUrl,
                                        screenshotUrl,
                                        videoExplain
                                );

                                viewModel.setTarget(destination);
                                viewModel.setTimestamp(0L);

                            } else if (status.equals("dont-exist-video")) {
                                progressBar.setVisibility(View.GONE);

                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);

                            connectionErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);

                connectionErrorLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                // storeId here is the method parameter captured by the anonymous request, not the
                // field.
                param.put("store_id", storeId);
                return param;
            }
        };

        int socketTimeout = 20000;//20 seconds
        // The first try times out after 20000 ms. With one retry and a multiplier of 1, Volley
        // adds 20000 × 1, so the retry waits up to 40000 ms.
        com.android.volley.RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        getRequest.setRetryPolicy(retryPolicy);

        SslSocketFactoryProvider sslFactory = new SslSocketFactoryProvider(getContext());
        BaseHttpStack stack = new HurlStack(null, sslFactory.getSocketFactory());

        // The queue is built once, so only the stack from the first call is used; later stacks are
        // built but discarded.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), stack);
        requestQueue.add(getRequest);
    }

    /**
     * Follows the same flow as fetchShopVideo, but posts product_id to the product endpoint and
     * uses productName from the arguments as the caption instead of a response field.
     */
    public void fetchProductVideo(String productId)
    {
        connectionErrorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        String url = videoStatusUrl;

        Request<String> getRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("m_status");
                            if (player == null) return;

                            if (status.equals("exist-video")) {

                                videoUrl = jObj.getString("m_video_url");
                                screenshotUrl = jObj.getString("m_screenshot_url");
                                // The caption comes from the product_name argument, so it is ""
                                // when that argument was not passed.
                                String videoExplain = productName;

                                explainView.setText(videoExplain);

                                Glide.with(getContext())
                                        .load(screenshotUrl)
                                        .placeholder(R.drawable.gradient_grey)
                                        .error(R.drawable.gradient_grey)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .fitCenter()
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(thumbnailView);

                                if (!videoUrl.equals("")) {
                                    MediaItem mediaItem = new MediaItem.Builder()
                                            .setUri(Uri.parse(videoUrl))
                                            .setMimeType(MimeTypes.APPLICATION_MPD)
                                            .build();
                                    ProgressiveMediaSource mediaSource =
                                            new ProgressiveMediaSource.Factory(
                                                    new CacheDataSource.Factory().setCache(MainApplication.videoCache)
                                                            .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer_Sample"))
                                                            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                                            ).createMediaSource(mediaItem);

                                    player.setMediaSource(mediaSource);
                                    player.setPlayWhenReady(true);
                                    player.seekTo(0);
                                    player.prepare();
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }

                                // Stores the product id and an empty store id, in the opposite
                                // positions from the shop request.
                                Destination destination = new Destination(
                                        "",
                                        productId,
                                        videoUrl,
                                        screenshotUrl,
                                        videoExplain
                                );

                                viewModel.setTarget(destination);
                                viewModel.setTimestamp(0L);

                            } else if (status.equals("dont-exist-video")) {
                                progressBar.setVisibility(View.GONE);

                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);

                            connectionErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);

                connectionErrorLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("product_id", productId);
                return param;
            }
        };

        int socketTimeout = 20000;//20 seconds
        com.android.volley.RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        getRequest.setRetryPolicy(retryPolicy);

        SslSocketFactoryProvider sslFactory = new SslSocketFactoryProvider(getContext());
        BaseHttpStack stack = new HurlStack(null, sslFactory.getSocketFactory());

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), stack);
        requestQueue.add(getRequest);
    }


// These methods handles the player lifecycle

    public void pausePlayer()
    {
        if (player != null)
        {
            // Pausing keeps the player, its item and its position, so playback can resume without
            // preparing again.
            player.setPlayWhenReady(false);
        }
    }

    public void releasePlayer()
    {
        if (player != null)
        {
            player.setPlayWhenReady(false);
            // After release the field is nulled, so response callbacks and toggleVolume become
            // no-ops and a later initPlayer builds a fresh player.
            player.release();
            player = null;
        }
    }

// Add listener on menu bar

    public void registerMenuListener() {
        ((MenuActivity)getActivity()).setBackPressHandler(this);
    }

    /**
     * Both menu methods cast the host to MenuActivity, so the fragment must be hosted there;
     * passing null removes this fragment as the back handler.
     */
    public void unregisterMenuListener() {
        ((MenuActivity)getActivity()).setBackPressHandler(null);
    }

// These methods handles fragment lifecycle

    @Override
    public void onBackPressed() {
        // Back runs the same path as the close button.
        toggleFullScreen();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Re-bind all views to the new view
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // getView returns the fragment's root. After the first rotation that root is the same
        // container, because inflate with a root returns the root itself.
        ViewGroup container = (ViewGroup) getView();

        // Remove all views and replace them with a new configuration
        container.removeAllViewsInLayout();
        // With a non-null root, inflate attaches the new layout and returns the container, so
        // rootView becomes the fragment's root view.
        rootView = inflater.inflate(R.layout.fragment_video_view, container);

        // Rebind views to new configuration
        int orientation = getResources().getConfiguration().orientation;
        // Rewires every widget and listener, reuses the existing player with its current item, and
        // registers the back handler again.
        bindViews(orientation,rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release player
        releasePlayer();
        if (requestQueue != null) {
            // Stopping halts the queue's dispatchers; nulling it lets any later fetch build a new
            // queue.
            requestQueue.stop();
            requestQueue = null;
        }
        // Undoes the hideMenu call made in bindViews, but only when in portrait.
        menuVisibilityHelper.showMenuIfPortrait();

        // Looks at the fragment left in nav_frame and refreshes it: a product list updates its
        // navigation, and a product detail resets its menu fragment and pops its back stack.
        Fragment fragment = ((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (fragment instanceof ProductListFragment) {
            ((ProductListFragment)fragment).updateNavigation();
        } else if (fragment instanceof ProductDetailFragment) {
            ProductDetailFragment productDetailFragment = (ProductDetailFragment)fragment;
            productDetailFragment.setMenuFragment();
            productDetailFragment.popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Up to API 23 the player pauses in onPause, because there a paused activity is no longer
        // visible.
        if (Util.SDK_INT <= 23) {
            pausePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // From API 24 a paused activity can still be visible in multi-window mode, so pausing
        // waits until onStop.
        if (Util.SDK_INT > 23) {
            pausePlayer();
        }
    }
}
