/*
 * Shows a product's video inside a parent ProductDetailFragment, whose productId and view model it
 * reads. onCreateView wires the views, reads the fragment arguments and builds the player in
 * initPlayer, then either streams a URL passed as an argument through loadProductVideo or resolves
 * one with loadVideo and requestVideoStatus. A resolved video is passed to the parent's
 * SelectionViewModel, and the observer on that LiveData reloads the player only in landscape. The
 * player field is shared by all methods and is null after releasePlayer; lifecycle callbacks pause
 * it, and onDestroyView releases it and stops the request queue.
 */
package app.sample.fragments;

import android.content.res.Configuration;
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
import androidx.lifecycle.Observer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;

import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.sample.base.MainApplication;

import androidx.media3.datasource.cache.CacheDataSource;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;

import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;

import models.Destination;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import androidx.media3.datasource.DefaultHttpDataSource;

import androidx.media3.common.util.Util;

import app.viewmodel.SelectionViewModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVideoFragment extends Fragment {

    private enum VolumeState {
        ON, OFF
    }

    /**
     * Starts ON, and initPlayer applies it, so a new player starts unmuted.
     */
    private VolumeState volumeState = VolumeState.ON;

    private String productId;
    private String menuSource;
    private ProgressBar progressBar;
    private PlayerView playerView;
    private ImageView thumbnailView, fullScreenView, volumeView;
    private View emptyView;
    private LinearLayout infoLayout;
    private ExoPlayer player;
    private String placeholderText;
    private String videoUrl;
    private String screenshotUrl;
    /**
     * Boxed value set to false in onCreateView before any argument may replace it, so
     * loadProductVideo can unbox it.
     */
    private Boolean playWhenReady;
    private String loadFrom;

    private UserPrefs videoStore;

    private MediaSource mediaSource;

    private SelectionViewModel videoViewModel;

    /**
     * Reuses an existing player; the load control buffers at least and at most 50 s, starts
     * playback after 2.5 s of buffered media and resumes after 10 s following a rebuffer.
     */
    private void initPlayer() {
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        50 * 1000,
                        50 * 1000,
                        2500,
                        10 * 1000)
                .build();

        if (player == null) {
            player = new ExoPlayer.Builder(getContext())
                    .setLoadControl(loadControl)
                    .build();
        }

        // Video track selection is capped at standard definition.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon().setMaxVideoSizeSd().build());

        // The player is prepared here without media and left paused; loadProductVideo later sets
        // the source, prepares again and decides whether to play.
        player.seekTo(0);
        player.prepare();
        player.setPlayWhenReady(false);

        playerView.setUseController(true);
        playerView.setControllerAutoShow(true);
        // A timeout of 0 keeps the controller from hiding on its own; together with no hide on
        // touch, it stays until the READY case hides it.
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerHideOnTouch(false);
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setPlayer(player);

        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_BUFFERING:
                        Log.e(TAG, "onPlayerStateChanged: Buffering video.");
                        thumbnailView.setVisibility(View.VISIBLE);
                        break;
                    // Playback loops: at the end the player seeks back to the start and plays
                    // again.
                    case Player.STATE_ENDED:
                        Log.d(TAG, "onPlayerStateChanged: Video ended.");
                        thumbnailView.setVisibility(View.INVISIBLE);
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                        break;
                    // Once enough is buffered, the spinner, the thumbnail and the controller are
                    // all hidden.
                    case Player.STATE_READY:
                        Log.e(TAG, "onPlayerStateChanged: Ready to play.");
                        if(progressBar!=null){
                            progressBar.setVisibility(View.GONE);
                        }
                        thumbnailView.setVisibility(View.INVISIBLE);
                        playerView.hideController();
                        break;
                    case Player.STATE_IDLE:
                    default:
                        break;
                }
            }
        });

        // A fresh player is not yet playing, so the thumbnail normally shows until the READY
        // state.
        if (player.isPlaying()) {
            thumbnailView.setVisibility(View.INVISIBLE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
        }

        // Tapping the video toggles play and pause.
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.play();
                }
            }
        });
        setVolumeState(volumeState, volumeView);
    }

    /**
     * Needs a non-null player from initPlayer and a non-null videoUrl. The thumbnail loads first
     * so it is visible while the video buffers.
     */
    private void loadProductVideo(){
        Glide.with(getContext())
                .load(screenshotUrl)
                .placeholder(R.drawable.gradient_grey).error(R.drawable.gradient_grey)
                .transition(DrawableTransitionOptions.withCrossFade()).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(thumbnailView);

        // Only an empty URL counts as missing here; onCreateView also treats "null" as missing
        // before calling this.
        if(!videoUrl.equals("")){
            emptyView.setVisibility(View.GONE);
            // Media is read through MainApplication.videoCache, and FLAG_IGNORE_CACHE_ON_ERROR
            // makes cache errors fall back to the network source.
            mediaSource = new ProgressiveMediaSource.Factory(new CacheDataSource.Factory()
                    .setCache(MainApplication.videoCache)
                    .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer_Sample"))
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR))
                    .createMediaSource(new MediaItem.Builder()
                            .setUri(Uri.parse(videoUrl))
                            .setMimeType("application/dash+xml")
                            .build());

            player.setMediaSource(mediaSource);
            player.seekTo(0);
            player.prepare();

            // playWhenReady comes from the "play_video" argument and is false when that key is
            // absent.
            if(playWhenReady){
                player.setPlayWhenReady(true);
                player.play();
            } else {
                player.setPlayWhenReady(false);
                player.pause();
            }

        } else {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the state, sets the volume to 0 for OFF or 1 for ON, and refreshes the icon; the
     * player must be non-null, which toggleVolume checks before calling.
     */
    private void setVolumeState(ProductVideoFragment.VolumeState volumeState, ImageView controlIcon) {
        this.volumeState = volumeState;
        if (volumeState == ProductVideoFragment.VolumeState.OFF) {
            player.setVolume(0f);
            updateVolumeIcon(controlIcon);
        } else if (volumeState == ProductVideoFragment.VolumeState.ON) {
            player.setVolume(1f);
            updateVolumeIcon(controlIcon);
        }
    }

    private void toggleVolume(ImageView controlIcon) {
        if (player != null) {
            if (volumeState == VolumeState.OFF) {
                Log.d(TAG, "togglePlaybackState: enabling volume.");
                setVolumeState(VolumeState.ON, controlIcon);

            } else if (volumeState == VolumeState.ON) {
                Log.d(TAG, "togglePlaybackState: disabling volume.");
                setVolumeState(VolumeState.OFF, controlIcon);
            }
        }
    }

    /**
     * The icon is raised above the player, its drawable follows volumeState, and any running
     * animation is cancelled so it is left fully opaque.
     */
    private void updateVolumeIcon(ImageView controlIcon) {
        if (controlIcon != null) {
            controlIcon.bringToFront();
            if (volumeState == VolumeState.OFF) {
                Glide.with(getContext()).load(R.drawable.baseline_volume_off_24).into(controlIcon);
            } else if (volumeState == VolumeState.ON) {
                Glide.with(getContext()).load(R.drawable.baseline_volume_up_24).into(controlIcon);
            }
            controlIcon.animate().cancel();
            controlIcon.setAlpha(1f);
            controlIcon.animate()
                    .alpha(1f)
                    .setDuration(600)
                    .setStartDelay(1000);
        }
    }

    private String statusUrl = "https://api.example/sample/getVideoStatus.php";
    private RequestQueue statusQueue;
    /**
     * Posts product_id and reads m_status: "exist-video" passes a Destination to the view model,
     * whose observer loads it; "dont-exist-video" releases the player and shows the empty view;
     * any other value leaves the views unchanged. Malformed JSON and network errors only hide the
     * spinner.
     */
    public void requestVideoStatus(String productId){

        progressBar.setVisibility(View.VISIBLE);
        Request<String> statusRequest = new StringRequest(Request.Method.POST, statusUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("m_status");

                    if(status.equals("exist-video")){
                        progressBar.setVisibility(View.GONE);
                        videoUrl = result.getString("m_video_url");
                        screenshotUrl = result.getString("m_screenshot_url");
                        Destination item = new Destination(productId, videoUrl, screenshotUrl);
                        videoViewModel.select(item);
                    } else if (status.equals("dont-exist-video")) {
                        releasePlayer();
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e){
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                params.put("product_id",productId);
                return params;
            }
        };
        // Each attempt waits 20 s, with one retry and a backoff multiplier of 1.
        statusRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        // The queue is built once, on a HurlStack using the socket factory from
        // SslSocketFactoryProvider, and reused until onDestroyView stops it.
        if (statusQueue == null) {
            SslSocketFactoryProvider sslHelper = new SslSocketFactoryProvider(getContext());
            statusQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslHelper.getSocketFactory()));
        }
        statusQueue.add(statusRequest);
    }

    /**
     * When the current selection already belongs to this product it is set again instead of asking
     * the server; otherwise, or with no selection, the status is requested.
     */
    public void loadVideo(){
        if(videoViewModel.getLiveSelection().getValue() != null){
            Destination item = videoViewModel.getLiveSelection().getValue();
            if(item.getProductId().equals(productId)){
                videoViewModel.setSelection(item);
            } else {
                requestVideoStatus(productId);
            }
        } else {
            requestVideoStatus(productId);
        }
    }

    public void pausePlayback(){
        if(player != null){
            player.setPlayWhenReady(false);
            player.pause();
        }
    }

    public void resumePlayback(){
        // Playback resumes only while a video is shown, that is while the empty view is hidden.
        if(player != null && emptyView.getVisibility() == View.GONE){
            player.setPlayWhenReady(true);
            player.play();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_video, container, false);

        playerView= view.findViewById(R.id.playerView);
        thumbnailView = view.findViewById(R.id.thumnail_iv);
        fullScreenView = view.findViewById(R.id.full_screen_iv);
        volumeView = view.findViewById(R.id.volumeControl_iv);
        progressBar = view.findViewById(R.id.progressBar_video);
        infoLayout = view.findViewById(R.id.info_ll);
        emptyView = view.findViewById(R.id.nothing_view);

        // The controller's time bar is moved out of the player view into infoLayout, so it shows
        // below the video rather than over it.
        DefaultTimeBar timeBar = playerView.findViewById(R.id.exo_progress);
        ViewGroup tmpParent = (ViewGroup) timeBar.getParent();
        tmpParent.removeView(timeBar);
        infoLayout.addView(timeBar);

        // Defaults that hold for any argument key left unset.
        placeholderText = "";
        videoUrl = "";
        screenshotUrl = "";
        loadFrom = "";
        playWhenReady = false;

        menuSource = MenuActivity.shopId;

        videoStore = new UserPrefs(getContext());

        Bundle args = getArguments();
        if(args != null){
            // Unknown keys are ignored.
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "video_url":
                        videoUrl = args.getString(key);
                        break;
                    case "video_screenshot_url":
                        screenshotUrl = args.getString(key);
                        break;
                    case "load_from":
                        loadFrom = args.getString(key);
                        break;
                    case "play_video":
                        playWhenReady = args.getBoolean(key);
                        break;
                }
            }
        }
        // The fragment returned by getParentFragment() must be a ProductDetailFragment, or these casts throw
        // ClassCastException.
        productId = ((ProductDetailFragment) getParentFragment()).productId;
        fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The orientation is read before the parent switches to full screen, and it
                // chooses which orientation mode is requested.
                int currentOrientation = getActivity().getResources().getConfiguration().orientation;
                ((ProductDetailFragment) getParentFragment()).setFullScreen(true);
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((ProductDetailFragment) getParentFragment()).setOrientationMode(0,1);
                } else {
                    ((ProductDetailFragment) getParentFragment()).setOrientationMode(1,2);
                }
            }
        });
        volumeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVolume(volumeView);
            }
        });

        videoViewModel = ((ProductDetailFragment) getParentFragment()).videoModel;
        // Selection changes reload the player only in landscape; in portrait this observer ignores
        // them.
        videoViewModel.getLiveSelection().observe(getViewLifecycleOwner(), new Observer<Destination>() {
            @Override
            public void onChanged(Destination item) {
                int currentOrientation = getResources().getConfiguration().orientation;
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    productId = item.getProductId();
                    videoUrl = item.getVideoUrl();
                    screenshotUrl = item.getScreenshotUrl();
                    loadProductVideo();
                }
            }
        });

        initPlayer();

        // A URL passed as an argument is played directly; an empty one or "null" makes loadVideo
        // look the video up.
        if(!videoUrl.equals("") && !videoUrl.equals("null")){
            loadProductVideo();
        } else {
            loadVideo();
        }

        ((MenuActivity) getActivity()).setBackPressHandler(null);
        ((ProductDetailFragment) getParentFragment()).setMenuFragment();
        return view;
    }

    /**
     * Releases the player.
     */
    public void releasePlayer(){
        // Setting the field to null makes later null checks such as pausePlayback and toggleVolume
        // skip the released player.
        if (player != null){
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    private static final String TAG = "ContentValues";

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
        // The queue is stopped and dropped, so the next view builds a new one.
        if (statusQueue != null) {
            statusQueue.stop();
            statusQueue = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exactly one of onPause and onStop pauses playback on any device: onPause on SDK 23 and below, onStop
        // above.
        if (Util.SDK_INT <= 23) {
            pausePlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            pausePlayback();
        }
    }
}
