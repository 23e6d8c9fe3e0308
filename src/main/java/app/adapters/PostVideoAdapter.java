package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.sample.R;

import java.util.ArrayList;
import java.util.List;

import models.VideoPost;

/**
 * The type Post video adapter.
 */
public class PostVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constant context.
     */
    public static Context context;
    /**
     * The Videos.
     */
    ArrayList<Object> videos;
    private boolean loadingShown = false;

    /**
     * Held per adapter instance. It must be set before a row is clicked, since the holders call it
     * without a null check.
     */
    private PostVideoClickListener clickListener;

    /**
     * Instantiates a new Post video adapter.
     *
     * @param context the context
     * @param videos  the videos
     */
    public PostVideoAdapter(Context context, ArrayList<Object> videos) {
        // Static, replaced for all instances on each construction. The image loader in
        // onBindViewHolder uses it.
        this.context = context.getApplicationContext();
        // The caller's list itself, so addVideos grows it too.
        this.videos = videos;
    }


    private RecyclerView.ViewHolder createPostVideoViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.list_row_post_video_home_layout, parent, false);
        return new PostVideoViewHolder(v1);
    }

    /**
     * Add videos.
     *
     * @param videoList the video list
     */
    public void addVideos(List<Object> videoList) {
        videos.addAll(videoList);
        notifyDataSetChanged();
    }

    /**
     * Gets video id.
     *
     * @param position the position
     * @return the video id
     */
    public String getVideoId(int position) {
        // Every element must be a VideoPost. The getters and onBindViewHolder all cast without
        // checking.
        VideoPost video = (VideoPost) videos.get(position);
        return video.getId();
    }

    /**
     * Gets video title.
     *
     * @param position the position
     * @return the video title
     */
    public String getVideoTitle(int position) {
        VideoPost video = (VideoPost) videos.get(position);
        return video.getTitle();
    }

    /**
     * Gets video thumbnail url.
     *
     * @param position the position
     * @return the video thumbnail url
     */
    public String getVideoThumbnailUrl(int position) {
        VideoPost video = (VideoPost) videos.get(position);
        return video.getThumbnailUrl();
    }

    /**
     * Sets click listener.
     *
     * @param itemClickListener the item click listener
     */
    public void setClickListener(PostVideoClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast runs before the type check, so every row needs a VideoPost here.
        VideoPost currentVideo = (VideoPost) videos.get(position);
        int holderType = getItemViewType(position);

        if (holderType == 1) {
            PostVideoViewHolder viewHolder = (PostVideoViewHolder) holder;
            viewHolder.titleView.setText(currentVideo.getTitle());
            // Loads the thumbnail URL only; the video itself is not loaded by this adapter.
            Glide.with(context)
                    .load(currentVideo.getThumbnailUrl())
                    .placeholder(R.drawable.gradient_grey)
                    .error(R.drawable.gradient_grey)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(new CenterCrop(), new RoundedCorners(25))
                    .into(viewHolder.thumbnailView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // Only type 1 is handled, and any other type leaves the holder null.
        switch (type) {
            case 1:
                viewHolder = createPostVideoViewHolder(parent, inflater);
                break;
        }
        return viewHolder;
    }

    /**
     * The interface Post video click listener.
     */
    public interface PostVideoClickListener {
        /**
         * On Post item click.
         *
         * @param position the position
         * @param view     the view
         */
        void onItemClick(int position, View view);

        /**
         * On Post item long click.
         *
         * @param position the position
         * @param view     the view
         */
        void onItemLongClick(int position, View view);
    }

    /**
     * The type Post video view holder.
     */
    public class PostVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;
        private ImageView thumbnailView;
        private ImageView playIconView;

        /**
         * Instantiates a new Post video view holder.
         *
         * @param itemView the item view
         */
        PostVideoViewHolder(View itemView) {
            super(itemView);
            // Row clicks and long presses are forwarded to this adapter's listener.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleView = (TextView) itemView.findViewById(R.id.video_title_tv_row);
            thumbnailView = (ImageView) itemView.findViewById(R.id.screenshot_iv_row);
            playIconView = (ImageView) itemView.findViewById(R.id.video_play_iv_row);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            // Consumes the long press so onClick does not also run.
            return true;
        }


    }
}
