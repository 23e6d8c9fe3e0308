/*
 * Shows a list of image URLs as slider rows and reports taps on them. For the "ProductImage" type
 * each row also shows a position-of-count overlay. onCreateViewHolder chooses both the layout and
 * the holder class from the slider type, and onBindViewHolder switches on the same string to cast
 * the holder, so the two choices must stay in step. Taps go to the single OnImageClickListener
 * with the row's image view, URL and position.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.notify.FragmentNavigator;
import app.sample.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class MultiImageSliderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<String> imageUrls;

    private String sliderType;

    private FragmentNavigator navigator;

    public MultiImageSliderAdapter(Context context, ArrayList<String> imageUrls, String sliderType) {

        this.context     = context;
        this.imageUrls   = imageUrls;
        this.sliderType  = sliderType;
        this.navigator   = new FragmentNavigator(context);

    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder viewHolder;

        // Only "ProductImage" gets a CountImageViewHolder with the counter layout; every other
        // type, including unknown strings, gets a SimpleImageViewHolder.
        if (sliderType.equals("ViewShopProduct")) {

            View row = inflater.inflate(R.layout.list_row_image_slider_layout2, parent, false);

            viewHolder = new SimpleImageViewHolder(row);

        } else if (sliderType.equals("ProductImage")) {

            View row = inflater.inflate(R.layout.list_row_image_slider_product_layout, parent, false);

            viewHolder = new CountImageViewHolder(row);

        } else  if (sliderType.equals("post")) {

            View row = inflater.inflate(R.layout.list_row_image_slider_post_layout, parent, false);

            viewHolder = new SimpleImageViewHolder(row);

        } else  if (sliderType.equals("zoom")) {

            View row = inflater.inflate(R.layout.list_row_image_slider_zoom_layout, parent, false);

            viewHolder = new SimpleImageViewHolder(row);

        }  else {

            View row = inflater.inflate(R.layout.list_row_image_slider_layout, parent, false);

            viewHolder = new SimpleImageViewHolder(row);

        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // A switch on a String throws NullPointerException if the slider type is null. The cast in
        // each case relies on onCreateViewHolder having made the matching holder.
        switch (sliderType) {
            case "ProductImage":

                CountImageViewHolder countViewHolder = (CountImageViewHolder) holder;

                Glide.with(context).load(imageUrls.get(position))
                        .placeholder(R.drawable.gradient_grey).error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterCrop(), new RoundedCorners(25))
                        .into(countViewHolder.image);

                // Example: with four URLs, the row at position 0 shows 1 as its position and 4 as
                // the count.
                int img_count   = imageUrls.size();
                int img_position = position + 1;

                countViewHolder.countText.setText(String.valueOf(img_count));

                countViewHolder.positionText.setText(String.valueOf(img_position));

                // The counter overlay is hidden when there is only one image, where it would read
                // 1 of 1.
                if (imageUrls.size() > 1){
                    countViewHolder.countLayout.setVisibility(View.VISIBLE);
                }else{
                    countViewHolder.countLayout.setVisibility(View.GONE);
                }

                // A new listener replaces the previous one on each bind. It captures the bind-time
                // position, which stays stale if the list changes without a rebind.
                holder.itemView.setOnClickListener(view -> {
                    onCountImageClicked(countViewHolder, position, view);
                });

                break;
            default:

                SimpleImageViewHolder simpleViewHolder = (SimpleImageViewHolder) holder;

                Glide.with(context).load(imageUrls.get(position))
                        .placeholder(R.drawable.gradient_grey).error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterCrop(), new RoundedCorners(25))
                        .into(simpleViewHolder.image);

                holder.itemView.setOnClickListener(view -> {
                    onSimpleImageClicked(simpleViewHolder, position, view);
                });
        }

    }

    public class CountImageViewHolder extends RecyclerView.ViewHolder {

        private TextView             countText;
        private TextView             positionText;
        private ImageView            image;
        private RelativeLayout       countLayout;

        CountImageViewHolder(View itemView) {
            super(itemView);

            image           = (ImageView) itemView.findViewById(R.id.imageView);
            countText       = (TextView) itemView.findViewById(R.id.image_count_tv);
            positionText    = (TextView) itemView.findViewById(R.id.image_counter_tv);
            countLayout     = (RelativeLayout) itemView.findViewById(R.id.image_count_rl);

        }
    }

    public class SimpleImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView    image;

        SimpleImageViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.imageView);

        }
    }

    /**
     * Both handlers forward the same three values. The listener must be set before the first tap,
     * since it is called without a null check.
     */
    private void onCountImageClicked(CountImageViewHolder viewHolder, int position, View v) {

        listener.onImageClick(viewHolder.image, imageUrls.get(position), position);

    }

    private void onSimpleImageClicked(SimpleImageViewHolder viewHolder, int position, View v) {

        listener.onImageClick(viewHolder.image, imageUrls.get(position), position);

    }

    /**
     * One listener per adapter instance, set through setListener.
     */
    private OnImageClickListener listener;

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick(ImageView image, String imageUrl, int position);
    }




}
