/*
 * Shows a mixed list of ImagePost and VideoPost objects as grid cards, choosing each row's layout
 * from the item's runtime class. onCreateViewHolder inflates an image, video or loading layout by
 * view type. onBindViewHolder loads the thumbnail with Glide, shows or hides the caption and
 * attaches a click that opens PostDetailFragment or VideoDetailFragment with the post's fields
 * plus this adapter's fairStandId and searchText. showLoading appends a placeholder and sets the
 * loading flag so the last position renders as a loading row; hideLoading clears the flag and
 * removes the last item whatever it is. Long presses on image rows go to the static itemListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;
import app.sample.fragments.PostDetailFragment;
import app.sample.fragments.VideoDetailFragment;
import app.cart.LocalStore;
import app.notify.FragmentNavigator;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import models.ImagePost;
import models.VideoPost;

import java.util.List;

public class PostAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items are untyped: getItemViewType treats a VideoPost as a video row and anything else as an
     * image row, and binding casts to match.
     */
    List<Object> posts;
    /**
     * True between showLoading and hideLoading; while set, the last position is the loading row
     * whatever item it holds.
     */
    private boolean loading = false;
    private String fairStandId;
    private String searchText;
    /**
     * Static, so one listener is shared by every instance of this adapter and the last
     * setItemListener call wins; it is called without a null check.
     */
    private static PostItemClickListener itemListener;
    public Context context;
    private FragmentNavigator fragmentNavigator;
    private LocalStore bookmarkStore;

    public PostAdapter2(Context context, List<Object> list, String fairStandId, String searchText) {
        this.context = context;
        this.posts = list;
        this.fairStandId = fairStandId;
        this.searchText = searchText;
        fragmentNavigator = new FragmentNavigator(this.context);
        bookmarkStore = new LocalStore(this.context);
    }

    /**
     * The constructor registers the holder for taps and long presses on the row, but binding later
     * replaces the tap listener, so only long presses reach itemListener.
     */
    public class ImagePostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView imageView;
        private TextView explainView;
        /**
         * This field hides the base class's itemView; both refer to the same row view.
         */
        private View itemView;

        ImagePostViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.thumnail_iv_row);
            explainView = (TextView) itemView.findViewById(R.id.post_explain_tv_row);
            this.itemView = itemView;
        }

        @Override
        public void onClick(View view) {
            itemListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            itemListener.onItemLongClick(getAdapterPosition(), view);
            return true;
        }
    }

    /**
     * No listeners are set here; binding attaches the tap handler to the row view.
     */
    public class VideoPostViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView, videoIconView;
        private TextView explainView;
        private View itemView;

        VideoPostViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumnail_iv_row);
            videoIconView = (ImageView) itemView.findViewById(R.id.watch_video_iv_row);
            explainView = (TextView) itemView.findViewById(R.id.post_explain_tv_row);
            this.itemView = itemView;
        }
    }

    public class PostLoadingViewHolder extends RecyclerView.ViewHolder {
        PostLoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Appends to the shared list and redraws everything rather than only the new range.
     */
    public void appendPosts(List<Object> postList) {
        posts.addAll(postList);
        notifyDataSetChanged();
    }

    // appends a placeholder item that is shown as the loading row
    public void showLoading() {
        this.loading = true;
        // The placeholder is an empty ImagePost, and it is never bound as an image because
        // getItemViewType checks the position before the class.
        posts.add(new ImagePost());
        notifyItemInserted(posts.size() - 1);
    }

    public void clearPosts() {
        posts.clear();
        notifyDataSetChanged();
    }

    Object getItem(int position) {
        return posts.get(position);
    }

    public void hideLoading() {
        loading = false;
        // This always takes the last item, so it should only follow showLoading; otherwise it
        // removes a real post, and on an empty list get(-1) throws.
        int position = posts.size() - 1;
        if (getItem(position) != null) {
            posts.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setItemListener(PostItemClickListener clickListener) {
        itemListener = clickListener;
    }

    public interface PostItemClickListener {
        void onItemClick(int position, View view);

        void onItemLongClick(int position, View view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (posts == null) ? 0 : posts.size();
    }

    // view type 0 is the loading row, 1 an image post, 2 a video post
    @Override
    public int getItemViewType(int position) {
        // For example, with loading true and 4 items, position 3 returns 0, a VideoPost at
        // position 1 returns 2, and other positions return 1.
        if (loading) {
            if (position == posts.size() - 1) {
                return 0;
            } else if (posts.get(position) instanceof VideoPost) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return (posts.get(position) instanceof VideoPost) ? 2 : 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
        // Image rows are marked not recyclable, so their holders are not reused for other
        // positions, while video and loading rows are recycled normally.
        if (getItemViewType(position) == 1) {
            holder.setIsRecyclable(false);
        } else {
            holder.setIsRecyclable(true);
        }

        switch (getItemViewType(position)) {
            case 1:
                // The cast holds because type 1 covers every non-VideoPost item outside the
                // loading row; the thumbnail is the first image URL, so the list must not be
                // empty.
                final ImagePost post1 = (ImagePost) posts.get(position);
                RecyclerView.ViewHolder postHolder1 = holder;

                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
                        .load(post1.getImageUrls().get(0)).placeholder(R.drawable.gradient_grey)).error(R.drawable.gradient_grey)).transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterInside(), new RoundedCorners(25))).diskCacheStrategy(DiskCacheStrategy.DATA)).into(((ImagePostViewHolder) postHolder1).imageView);

                // The caption is shown unless it is empty or the literal text "null"; getExplain
                // must not return null because equals is called on it.
                if (!(post1.getExplain().equals("") || post1.getExplain().equals("null"))) {
                    ((ImagePostViewHolder) postHolder1).explainView.setText(post1.getExplain());
                    ((ImagePostViewHolder) postHolder1).explainView.setVisibility(View.VISIBLE);
                } else {
                    ((ImagePostViewHolder) postHolder1).explainView.setText("");
                    ((ImagePostViewHolder) postHolder1).explainView.setVisibility(View.GONE);
                }

                ((ImagePostViewHolder) postHolder1).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This replaces the listener the holder set on its own row view, so a tap
                        // opens the detail page instead of reaching itemListener.
                        Bundle bundle = new Bundle();
                        bundle.putString("post_id", post1.getId());
                        bundle.putString("post_explain", post1.getExplain());
                        bundle.putString("post_type", post1.getType());
                        bundle.putString("post_date", post1.getDate());
                        bundle.putString("post_store_id", post1.getStoreId());
                        bundle.putString("post_store_name", post1.getStoreName());
                        bundle.putString("post_store_logo", post1.getStoreLogo());
                        bundle.putStringArrayList("post_images_url", post1.getImageUrls());
                        bundle.putString("post_fair_id", post1.getFairId());
                        // The stand id and search text come from the adapter, not the post, so
                        // every post in this list passes the same values.
                        bundle.putString("post_fair_stand_id", fairStandId);
                        bundle.putString("post_search_text", searchText);

                        Fragment fragment = new PostDetailFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });

                break;
            case 2:
                // Video rows take their thumbnail from the screenshot URL rather than an image
                // list.
                final VideoPost post2 = (VideoPost) posts.get(position);
                RecyclerView.ViewHolder postHolder2 = holder;

                ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
                        .load(post2.getScreenshotUrl()).placeholder(R.drawable.gradient_grey)).error(R.drawable.gradient_grey)).transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterInside(), new RoundedCorners(25))).diskCacheStrategy(DiskCacheStrategy.DATA)).into(((VideoPostViewHolder) postHolder2).thumbnailView);

                // The caption is cleared, not just hidden, because video holders are recycled and
                // would otherwise keep another post's text.
                if (!(post2.getExplain().equals("") || post2.getExplain().equals("null"))) {
                    ((VideoPostViewHolder) postHolder2).explainView.setText(post2.getExplain());
                    ((VideoPostViewHolder) postHolder2).explainView.setVisibility(View.VISIBLE);
                } else {
                    ((VideoPostViewHolder) postHolder2).explainView.setText("");
                    ((VideoPostViewHolder) postHolder2).explainView.setVisibility(View.GONE);
                }

                ((VideoPostViewHolder) postHolder2).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("post_id", post2.getId());
                        bundle.putString("post_explain", post2.getExplain());
                        bundle.putString("post_type", post2.getType());
                        bundle.putString("post_date", post2.getDate());
                        bundle.putString("post_store_id", post2.getStoreId());
                        bundle.putString("post_store_name", post2.getStoreName());
                        bundle.putString("post_store_logo", post2.getStoreLogo());
                        // Unlike image posts, the video page also receives the video and
                        // screenshot URLs.
                        bundle.putString("post_video_url", post2.getVideoUrl());
                        bundle.putString("post_screenshot_url", post2.getScreenshotUrl());
                        bundle.putString("post_fair_id", post2.getFairId());
                        bundle.putString("post_fair_stand_id", fairStandId);
                        bundle.putString("post_search_text", searchText);

                        Fragment fragment = new VideoDetailFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewAlpha, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewAlpha.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        // An unknown view type leaves the holder null; getItemViewType only returns 0, 1 or 2.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_loading, viewAlpha, false);
                viewHolder = new PostLoadingViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.list_row_post_image_grid_layout, viewAlpha, false);
                viewHolder = new ImagePostViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.list_row_post_video_grid_layout, viewAlpha, false);
                viewHolder = new VideoPostViewHolder(view);
                break;
        }
        return viewHolder;
    }
}
