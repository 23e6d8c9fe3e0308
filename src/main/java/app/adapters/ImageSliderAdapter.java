/*
 * Binds a list of image URL strings to RecyclerView rows, one image per row. The row layout comes
 * from the slider type string fixed at construction. onCreateViewHolder maps that string to one of
 * four layouts. onBindViewHolder loads the URL at the row's position through Glide, showing a grey
 * gradient while loading and on failure, center-cropped with 25-pixel rounded corners.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.notify.FragmentNavigator;
import app.sample.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class ImageSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<String> imageUrls;
    private String sliderType;

    private FragmentNavigator navigator;

    public ImageSliderAdapter(Context context, ArrayList<String> imageUrls, String sliderType) {

        this.context     = context;
        this.imageUrls   = imageUrls;
        this.sliderType  = sliderType;
        this.navigator   = new FragmentNavigator(context);

    }

    @Override
    public int getItemCount() {
        // The row count is the URL list's size, so the list must not be null, and changes to it
        // show up only after a notify call.
        return imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View row = null;

        // Matching is exact and case-sensitive: "ViewShopProduct" and "ProductImage" share one
        // layout, and any other string, such as "Post", falls through to the default layout. A
        // null slider type throws here.
        if (sliderType.equals("ViewShopProduct") || sliderType.equals("ProductImage")) {

            row = inflater.inflate(R.layout.list_row_image_slider_layout2, parent, false);

        } else if (sliderType.equals("post")) {

            row = inflater.inflate(R.layout.list_row_image_slider_post_layout, parent, false);

        } else if (sliderType.equals("zoom")) {

            row = inflater.inflate(R.layout.list_row_image_slider_zoom_layout, parent, false);

        } else {

            row = inflater.inflate(R.layout.list_row_image_slider_layout, parent, false);

        }


        // Each of the four layouts must contain a view with id imageView, since the holder looks
        // it up by that id and binding loads into it.
        return new ImageSliderAdapter.ImageViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        ImageSliderAdapter.ImageViewHolder imageViewHolder = (ImageSliderAdapter.ImageViewHolder) holder;

        // The two branches differ only in the cross-fade: zoom rows appear without the fade
        // transition, and all other types fade in.
        if (sliderType.equals("zoom")) {

            Glide.with(context).load(imageUrls.get(position))
                    .placeholder(R.drawable.gradient_grey).error(R.drawable.gradient_grey)
                    .transform(new CenterCrop(), new RoundedCorners(25))
                    .into(imageViewHolder.image);

        } else {

            Glide.with(context).load(imageUrls.get(position))
                    .placeholder(R.drawable.gradient_grey).error(R.drawable.gradient_grey)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(new CenterCrop(), new RoundedCorners(25))
                    .into(imageViewHolder.image);

        }

    }


    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.imageView);

        }

    }



}
