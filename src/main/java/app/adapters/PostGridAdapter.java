/*
 * Shows a mixed list of ImagePost and VideoPost entries as grid tiles with rounded, center-cropped
 * thumbnails, plus a trailing loader tile while paging. Tapping a tile copies the post's fields
 * into a Bundle and replaces nav_frame with a PostListFullFragment. Image posts send their URL
 * list, and video posts send their video and screenshot URLs. The loader handling and type
 * numbering match PostFeedAdapter: while showingLoader is set, the last position is type 0.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.cart.LocalStore;
import app.notify.FragmentNavigator;
import app.sample.R;

import app.sample.fragments.PostListFullFragment;

import java.util.List;

import models.ImagePost;
import models.VideoPost;

public class PostGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LocalStore helper;
    public Context context;
    private FragmentNavigator navigator;
    /**
     * Backing list held by reference; the constructor does not copy it.
     */
    List<Object> items;
    /**
     * While true, the last entry is treated as the loader tile regardless of its object.
     */
    private boolean showingLoader = false;
    /**
     * Static, so all instances share one listener and the last setListener wins. Image-tile long
     * presses call it without a null check.
     */
    private static GridItemListener listener;

    public PostGridAdapter(Context context, List<Object> mListItems) {
        this.context = context;
        this.items = mListItems;
        navigator = new FragmentNavigator(context);
        helper = new LocalStore(context);
    }

    /**
     * Appends and rebinds every tile rather than notifying an inserted range.
     */
    public void addItems(List<Object> newsItems) {
        this.items.addAll(newsItems);
        notifyDataSetChanged();
    }

    /**
     * Appends an empty ImagePost for the loader position; getItemViewType maps the last position
     * to type 0 while showingLoader is set.
     */
    public void showLoader(){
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
     * Removes the last entry when non-null, so the entry added by showLoader must still be last.
     * On an empty list, getItem(-1) throws.
     */
    public void hideLoader() {
        showingLoader = false;
        int position = items.size() - 1;
        if (getItem(position) != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setListener(GridItemListener listener) {
        PostGridAdapter.listener = listener;
    }

    public interface GridItemListener {
        void onItemClick(int position, View view);
        void onItemLongClick(int position, View view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showingLoader ) {
            // With 4 entries and the loader on, position 3 gives 0; earlier positions give 2 for a
            // VideoPost and 1 for anything else.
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
            // Video and loader tiles may be recycled, so each bind rewrites the thumbnail, caption
            // text, caption visibility and click handler.
            holder.setIsRecyclable(true);
        }

        // Type 0 matches neither case and needs no binding.
        switch (getItemViewType(position)) {
            case 1: {
                final ImagePost postItem = (ImagePost) items.get(position);
                PostGridAdapter.ImagePostHolder imagePostItem = ((ImagePostHolder) holder);

                // Only the first URL is loaded, so an image post needs at least one. Center
                // cropping runs before the 25-pixel corner rounding.
                Glide.with(context)
                        .load(postItem.getImageUrls().get(0))
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterCrop(), new RoundedCorners(25))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(imagePostItem.thumbnail);

                // Empty text or the literal string "null" clears and hides the caption.
                if (!postItem.getExplain().equals("") && !postItem.getExplain().equals("null")) {
                    imagePostItem.explainText.setText(postItem.getExplain());
                    imagePostItem.explainText.setVisibility(View.VISIBLE);
                }
                else {
                    imagePostItem.explainText.setText("");
                    imagePostItem.explainText.setVisibility(View.GONE);
                }

                // Arguments are built from this post when the tile is tapped; image posts pass
                // their whole URL list under post_images_url.
                imagePostItem.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle args = new Bundle();
                        args.putString("post_id", postItem.getId());
                        args.putString("post_explain", postItem.getExplain());
                        args.putString("post_type", postItem.getType());
                        args.putString("post_date", postItem.getDate());
                        args.putString("post_store_id", postItem.getStoreId());
                        args.putString("post_store_name", postItem.getStoreName());
                        args.putString("post_store_logo", postItem.getStoreLogo());
                        args.putStringArrayList("post_images_url", postItem.getImageUrls());
                        args.putString("post_fair_id", postItem.getFairId());

                        PostListFullFragment cd = new PostListFullFragment();
                        cd.setArguments(args);

                        navigator.replaceWithAnimation(cd, R.id.nav_frame);

                    }
                });
            } break;

            case 2: {
                final VideoPost postItem = (VideoPost) items.get(position);
                PostGridAdapter.VideoPostHolder videoPostItem = ((VideoPostHolder) holder);

                // Load the thumbnail using Glide
                Glide.with(context)
                        .load(postItem.getScreenshotUrl())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterCrop(), new RoundedCorners(25))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(videoPostItem.thumbnail);

                if (!postItem.getExplain().equals("") && !postItem.getExplain().equals("null")) {
                    videoPostItem.explainText.setText(postItem.getExplain());
                    videoPostItem.explainText.setVisibility(View.VISIBLE);
                }
                else {
                    videoPostItem.explainText.setText("");
                    videoPostItem.explainText.setVisibility(View.GONE);
                }

                // Video tiles send post_video_url and post_screenshot_url in place of an image
                // list; the fragment opens the same way.
                videoPostItem.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle args = new Bundle();
                        args.putString("post_id", postItem.getId());
                        args.putString("post_explain", postItem.getExplain());
                        args.putString("post_type", postItem.getType());
                        args.putString("post_date", postItem.getDate());
                        args.putString("post_store_id", postItem.getStoreId());
                        args.putString("post_store_name", postItem.getStoreName());
                        args.putString("post_store_logo", postItem.getStoreLogo());
                        args.putString("post_video_url", postItem.getVideoUrl());
                        args.putString("post_screenshot_url", postItem.getScreenshotUrl());
                        args.putString("post_fair_id", postItem.getFairId());

                        PostListFullFragment cd = new PostListFullFragment();
                        cd.setArguments(args);

                        navigator.replaceWithAnimation(cd, R.id.nav_frame);

                    }
                });

            } break;

        }

    }


    // Used to display items
    public class ImagePostHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView explainText;
        private ImageView thumbnail;
        private View rootView;

        ImagePostHolder(View convertView) {
            super(convertView);
            convertView.setOnClickListener(this);
            // Long clicks reach the static listener with the holder's getAdapterPosition() value. The click
            // listener set here is replaced on every bind.
            convertView.setOnLongClickListener(this);
            thumbnail = (ImageView) convertView.findViewById(R.id.thumnail_iv_row);
            explainText = (TextView) convertView.findViewById(R.id.post_explain_tv_row);
            rootView = convertView;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }
    }

    /**
     * Video tile holder. Its tap handling is set in onBindViewHolder, and it has no long-press
     * handling.
     */
    public class VideoPostHolder extends RecyclerView.ViewHolder {

        private TextView explainText;
        public ImageView watchIcon, thumbnail;
        private View rootView;

        VideoPostHolder(View convertView) {
            super(convertView);
            thumbnail = (ImageView) convertView.findViewById(R.id.thumnail_iv_row);
            watchIcon = (ImageView) convertView.findViewById(R.id.watch_video_iv_row);
            explainText = (TextView) convertView.findViewById(R.id.post_explain_tv_row);
            rootView = convertView;
        }
    }

    /**
     * Loader tile holder with nothing to bind.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View convertView) {
            super(convertView);
        }
    }

    /**
     * Types 0, 1 and 2 inflate the loader, image-grid and video-grid layouts. getItemViewType
     * returns no other value, so the null default is not reached from this adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0: {
                View loadingLayout = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new PostGridAdapter.LoadingHolder(loadingLayout);
                break;
            }
            case 1: {
                View viewItem = inflater.inflate(R.layout.list_row_post_image_grid_layout, parent, false);
                viewHolder = new PostGridAdapter.ImagePostHolder(viewItem);
                break;
            }
            case 2: {
                View viewItem = inflater.inflate(R.layout.list_row_post_video_grid_layout, parent, false);
                viewHolder = new PostGridAdapter.VideoPostHolder(viewItem);
                break;
            }
            default:
                viewHolder = null;
                break;
        }

        return viewHolder;
    }

}
