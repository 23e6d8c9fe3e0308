/*
 * Builds share texts from labelled string resources and opens the system share chooser, either
 * with plain text or with an image fetched through Glide. shareProductText joins a fixed sequence
 * of label-and-value blocks and sends them at once. shareImage works asynchronously: Glide loads
 * the image, and its callback writes the bitmap to a PNG file, turns it into a content URI and
 * sends it with a short caption. Both paths record the share with ShareTracker just before the
 * chooser opens. shareText and shareBitmap are overwritten on every call, so they hold only the
 * latest share.
 */
package app.notify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.sample.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {
    private Context context;
    private Bitmap shareBitmap;
    private String shareText;


    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * Writes the bitmap as a PNG, named with the current milliseconds, under the app's external
     * Pictures folder. Returns a FileProvider content URI for it, or null if writing fails. The
     * authority is the package name plus ".fileprovider", which must match a provider declared for
     * the app.
     */
    private Uri saveBitmapToUri(Bitmap bitmap, Context context) {
        Uri imageUri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.close();
            imageUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUri;
    }


    /**
     * The text lists the name, person, site, Instagram, email, office, factory and about blocks,
     * then the four phone numbers, then two closing lines. Each block is label, newline, value and
     * a blank line, so empty values still produce their label.
     */
    public void shareProductText(final String majmueName, final String personName, final String mobile, final String phone,
                                 final String phone2, final String whatsapp, final String site, final String instagram,
                                 final String email, final String office, final String factory, final String aboutShop) {
        shareText = "";
        String view_majmue = context.getResources().getString(R.string.view_majmue) + "\n" + majmueName + "\n\n";
        String view_person = context.getResources().getString(R.string.view_person) + "\n" + personName + "\n\n";

        String view_site = context.getResources().getString(R.string.view_site) + "\n" + site + "\n\n";
        // With an empty handle only the label remains, followed by two blank lines.
        String view_instagram = context.getResources().getString(R.string.view_instagram) + "\n\n\n";// instagram will set below with condition

        String view_email = context.getResources().getString(R.string.view_email) + "\n" + email + "\n\n";
        String view_office = context.getResources().getString(R.string.view_office) + "\n" + office + "\n\n";
        String view_factory = context.getResources().getString(R.string.view_factory) + "\n" + factory + "\n\n";
        String view_about_shop = context.getResources().getString(R.string.view_about_shop) + "\n" + aboutShop + "\n\n";

        String view_mobile = context.getResources().getString(R.string.view_mobile) + "\n" + mobile + "\n\n";
        String view_phone = context.getResources().getString(R.string.view_phone) + "\n" + phone + "\n\n";
        String view_phone2 = context.getResources().getString(R.string.view_phone2) + "\n" + phone2 + "\n\n";
        String view_whatsapp = context.getResources().getString(R.string.view_whatsapp) + "\n" + whatsapp + "\n\n";

        String share_title_text = context.getResources().getString(R.string.share_title_text) + "\n\n"
        ;
        String share_text = context.getResources().getString(R.string.share_text) + "\n\n"
        ;

        // instagram must be non-null since equals is called on it; a non-empty handle is appended
        // to the instagram_url prefix, so "shop" yields that prefix followed by "shop".
        if (!instagram.equals("")) {

            view_instagram = context.getResources().getString(R.string.view_instagram) + "\n" +
                    context.getResources().getString(R.string.instagram_url) + instagram + "\n\n";
        }


        shareText = view_majmue + view_person + view_site + view_instagram + view_email + view_office + view_factory + view_about_shop;
        shareText += view_mobile + view_phone + view_phone2 + view_whatsapp + share_title_text + share_text;


        // Recorded before the chooser opens, so a share counts even if the user then cancels.
        ShareTracker shareTracker = new ShareTracker(context);
        shareTracker.recordShare();


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_using)));

    }


    /**
     * Returns at once; nothing is shared until Glide delivers the bitmap, and if the load fails
     * onResourceReady never runs and nothing is shared.
     */
    public void shareImage(String photoId, final String title) {
        shareBitmap = null;
        shareText = "";

        com.bumptech.glide.request.target.CustomTarget<Bitmap> target = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                shareBitmap = bitmap;

                String view_title = context.getResources().getString(R.string.view_title) + "\n" + title + "\n\n";

                String share_title_text = context.getResources().getString(R.string.share_title_text) + "\n\n"
                ;
                String share_text = context.getResources().getString(R.string.share_text2) + "\n";

                shareText = view_title + share_title_text + share_text;

                ShareTracker shareTracker = new ShareTracker(context);
                shareTracker.recordShare();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // If saving failed, the stream extra is null and only the caption carries content.
                intent.putExtra(Intent.EXTRA_STREAM, saveBitmapToUri(shareBitmap, context));
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_using)));

            }

            // Left empty because the bitmap is used only inside onResourceReady; after that only
            // the shareBitmap field refers to it.
            @Override
            public void onLoadCleared(Drawable placeHolderDrawable) {

            }

        };

        Glide.with(context)
                .asBitmap().load(photoId)
                .into(target);

    }


}
