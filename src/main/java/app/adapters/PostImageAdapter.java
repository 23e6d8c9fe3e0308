package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.notify.FragmentNavigator;
import app.sample.R;

import java.util.ArrayList;
import java.util.List;

import models.ImagePost;

/**
 * The type Post image adapter.
 */
public class PostImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constant context.
     */
    public static Context context;
    /**
     * The Posts.
     */
    ArrayList<Object> posts;
    /**
     * The Fragment.
     */
    Fragment fragment;
    /**
     * The Navigator.
     */
    FragmentNavigator navigator;
    private boolean loadingShown = false;

    /**
     * Held per adapter. It must be set before a row is clicked, since the holders call it
     * without a null check.
     */
    private PostImageClickListener clickListener;

    /**
     * Instantiates a new Post image adapter.
     *
     * @param context  the context
     * @param posts    the posts
     * @param fragment the fragment
     */
    public PostImageAdapter(Context context, ArrayList<Object> posts, Fragment fragment) {
        // Static, so each new adapter replaces it for every instance.
        this.context = context;
        // Held by reference, so addPosts also grows the caller's list.
        this.posts = posts;
        this.fragment = fragment;
        navigator = new FragmentNavigator((context));
    }


    private RecyclerView.ViewHolder createPostImageViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.list_row_post_image_hame_layout, parent, false);
        return new PostImageViewHolder(v1);
    }

    /**
     * Add posts.
     *
     * @param imagePostList the image post list
     */
    public void addPosts(List<Object> imagePostList) {
        posts.addAll(imagePostList);
        notifyDataSetChanged();
    }

    /**
     * Gets post title.
     *
     * @param position the position
     * @return the post title
     */
    public String getPostTitle(int position) {
        // Each element must be an ImagePost. Any other object fails this cast here and in the
        // other getters.
        ImagePost item = (ImagePost) posts.get(position);
        return item.getTitle();
    }

    /**
     * Gets post id.
     *
     * @param position the position
     * @return the post id
     */
    public String getPostId(int position) {
        ImagePost item = (ImagePost) posts.get(position);
        return item.getId();
    }

    /**
     * Gets post image urls.
     *
     * @param position the position
     * @return the post image urls
     */
    public ArrayList<String> getPostImageUrls(int position) {
        ImagePost item = (ImagePost) posts.get(position);
        return item.getImageUrls();
    }

    /**
     * Sets click listener.
     *
     * @param itemClickListener the item click listener
     */
    public void setClickListener(PostImageClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return posts == null ? 0 : posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        int holderType = getItemViewType(position);

        if (holderType == 1) {
            ImagePost currentItem = (ImagePost) posts.get(position);
            PostImageViewHolder viewHolder = (PostImageViewHolder) holder;
            viewHolder.titleView.setText(currentItem.getTitle());
            // Only the first image URL is loaded. A post with an empty URL list throws
            // IndexOutOfBoundsException here.
            Glide.with(viewHolder.imageView)
                    .load(currentItem.getImageUrls().get(0))
                    .placeholder(R.drawable.gradient_grey)
                    .error(R.drawable.gradient_grey)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(new FitCenter(), new RoundedCorners(25))
                    .into(viewHolder.imageView);

            // Unique per position, so position 3 gives "post_image3". A shared-element transition
            // needs a distinct name for each view.
            String transitionName = "post_image" + position;
            // Set again on every bind, because a recycled holder may still carry the name of its
            // previous position.
            ViewCompat.setTransitionName(viewHolder.imageView, transitionName);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // Only type 1 is handled, and any other type leaves the holder null.
        switch (type) {
            case 1:
                viewHolder = createPostImageViewHolder(parent, inflater);
                break;
        }
        return viewHolder;
    }

    /**
     * The interface Post image click listener.
     */
    public interface PostImageClickListener {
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
     * The type Post image view holder.
     */
    public class PostImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;
        private ImageView imageView;

        /**
         * Instantiates a new Post image view holder.
         *
         * @param itemView the item view
         */
        PostImageViewHolder(View itemView) {
            super(itemView);
            // Clicks on the whole row are forwarded to the adapter's listener.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            imageView = (ImageView) itemView.findViewById(R.id.post_image_row);
            titleView = (TextView) itemView.findViewById(R.id.post_image_title_tv_row);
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
