/*
 * Shows one store's contact details, map locations, video link and a paged gallery. Data comes
 * from a cached Profile and gallery list in the ConfigState view model when present, or otherwise
 * from POST requests to the store info and gallery endpoints. onCreateView inflates the layout and
 * calls bindViews, which finds the views, resets the fields, wires the tap handlers and then fills
 * the screen from the cache or the network. loadStoreInfo and loadGalleryPage write what they
 * parse back into the view model, so a rebuilt view reads the cache instead of asking again. Both
 * requests share one lazily built Volley queue that onDestroy stops.
 */
package app.sample.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GalleryAdapter2;
import app.models.GalleryItem;
import app.models.LocationInfo;
import models.Profile;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.DebouncedClickListener;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.notify.ShareHelper;
import app.notify.SslSocketFactoryProvider;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.viewmodel.ConfigState;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class ShopInfoFragment extends Fragment {
    private View rootView;
    private FragmentNavigator navigator;
    private AnimationPlayer clickTracker;
    private NetworkHelper linkOpener;
    private ImageView shopLogo;
    private TextView personNameText;
    private TextView shopNameText;
    private TextView mobileText;
    private TextView phone1Text;
    private TextView phone2Text;
    private TextView emailText;
    private CardView callCard;
    private CardView chatCard;
    private TextView aboutText;
    private Button readMoreButton;
    /**
     * Contact strings start as "" in bindViews and are later replaced by cached or server values.
     * Handlers and populateViews treat both "" and the text "null" as absent, because org.json
     * getString returns "null" for a JSON null.
     */
    private String phone1;
    private String phone2;
    private String mobile;
    private String whatsapp;
    private String instagram;
    private String website;
    private String email;
    private String officeAddress;
    private String factoryAddress;
    private String aboutShop;
    private String personName;
    private String storeName;
    private String videoUrl;
    private String videoScreenshotUrl;
    private ArrayList<LocationInfo> locations;
    private TextView instagramText;
    private TextView whatsappText;
    private TextView officeAddressText;
    private TextView factoryAddressText;
    private TextView officeLocationText;
    private TextView factoryLocationText;
    private TextView websiteText;
    /**
     * Prefix that loadStoreInfo strips from the phone numbers. The whatsapp handler puts it back,
     * without a leading "00", when it builds the link.
     */
    private String countryPhoneCode;
    private String rubika;
    private String eitaa;
    private TextView eitaaText;
    private TextView rubikaText;
    private LinearLayout instagramLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout rubikaLayout;
    private LinearLayout eitaaLayout;
    private View instagramLine;
    private View whatsappLine;
    private View rubikaLine;
    /**
     * 0.0 marks a coordinate as unknown. The location handlers ignore a tap while either value of
     * their pair is still 0.0.
     */
    private double officeLatitude;
    private double officeLongitude;
    private double factoryLatitude;
    private double factoryLongitude;
    private ShimmerFrameLayout shimmerLayout;
    private ScrollView shopInfoScroll;
    private ConfigState viewModel;
    /**
     * Read from MenuActivity.shopId in bindViews and sent as store_id in both requests.
     */
    private String storeId;
    /**
     * First non-empty URL from the images array, or "" when there is none; populateViews loads it
     * into the logo.
     */
    private String firstImageUrl;
    private ArrayList<String> imageUrls;
    private LinearLayout shopVideoLayout;
    private LinearLayout galleryLayout;
    private RecyclerView galleryRecycler;
    private GalleryAdapter2 galleryAdapter;
    /**
     * Gallery page last asked for, counted from 1. loadMore raises it before sending the request,
     * and onGalleryPageFailed lowers it again.
     */
    private int currentPage = 1;
    /**
     * Set once currentPage reaches totalPages; after that isLastPage stops the scroll listener
     * from asking for more.
     */
    private boolean lastPage = false;
    /**
     * Page count from the server's "page" field, or restored from viewModel.getStatus() when the
     * gallery comes from the cache.
     */
    private int totalPages;
    /**
     * Sent as itemcount, so each gallery request asks for up to 20 entries.
     */
    private int pageSize = 20;
    /**
     * True while a loadMore request is pending; isLoading returns it so scrolling cannot start a
     * second request.
     */
    private boolean loadingGallery = false;
    private String storeInfoUrl = "https://app.example/sample/getStoreInfo.php";
    private String galleryListUrl = "https://app.example/sample/getGalleryList.php";
    private ImageView shareIcon;
    private ArrayList<GalleryItem> galleryItems;
    private ImageView shopVideoIcon;
    /**
     * Created on first use by getRequestQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_shop_info, container, false);

        navigator = new FragmentNavigator(getContext());
        linkOpener = new NetworkHelper(getContext());
        clickTracker = new AnimationPlayer(getContext());
        // Paging state is reset only here. bindViews restores currentPage from the view model only
        // when cached gallery entries exist; otherwise it requests whatever currentPage holds.
        currentPage = 1;
        lastPage = false;

        int orientation = getResources().getConfiguration().orientation;

        bindViews(orientation, rootView);


        ((MenuActivity) getActivity()).setBackPressHandler(null);

        return rootView;
    }

    /**
     * Called from onCreateView and again from onConfigurationChanged after a fresh inflate, so it
     * has to redo every view lookup and listener. The order matters: setupGallery needs
     * galleryRecycler, which is found above, and it creates galleryAdapter before the cached
     * gallery is added below. The string fields are also reset before any handler can read them.
     */
    private void bindViews(int orientation, View view) {
        shareIcon = view.findViewById(R.id.share_iv);
        shopLogo = view.findViewById(R.id.shop_logo);
        shopVideoIcon = view.findViewById(R.id.shop_video_iv);
        personNameText = view.findViewById(R.id.person_name_tv);
        shopNameText = view.findViewById(R.id.shop_name_tv);
        mobileText = view.findViewById(R.id.mobile_tv);
        phone1Text = view.findViewById(R.id.phone1_tv);
        phone2Text = view.findViewById(R.id.phone2_tv);
        emailText = view.findViewById(R.id.email_tv);
        aboutText = view.findViewById(R.id.about_shop_tv);
        instagramText = view.findViewById(R.id.instagram_tv);
        whatsappText = view.findViewById(R.id.whatsapp_tv);
        rubikaText = view.findViewById(R.id.rubika_tv);
        eitaaText = view.findViewById(R.id.eitaa_tv);
        officeAddressText = view.findViewById(R.id.office_address_tv);
        factoryAddressText = view.findViewById(R.id.factory_address_tv);
        websiteText = view.findViewById(R.id.website_tv);
        officeLocationText = view.findViewById(R.id.office_location_tv);
        factoryLocationText = view.findViewById(R.id.factory_location_tv);
        callCard = view.findViewById(R.id.call_cv);
        chatCard = view.findViewById(R.id.chat_cv);
        readMoreButton = view.findViewById(R.id.read_more_btn);
        shopVideoLayout = view.findViewById(R.id.shop_video_ll);
        galleryLayout = view.findViewById(R.id.gallery_ll);

        instagramLayout = view.findViewById(R.id.instagram_ll);
        whatsappLayout = view.findViewById(R.id.whatsapp_ll);
        rubikaLayout = view.findViewById(R.id.rubika_ll);
        eitaaLayout = view.findViewById(R.id.eitaa_ll);
        instagramLine = view.findViewById(R.id.instagram_line);
        whatsappLine = view.findViewById(R.id.whatsapp_line);
        rubikaLine = view.findViewById(R.id.rubika_line);

        galleryRecycler = view.findViewById(R.id.gallery_rv);
        shopInfoScroll = view.findViewById(R.id.shop_info_sv);

        shimmerLayout = view.findViewById(R.id.shimmer_shop_info);
        // On a network load the shimmer runs until loadStoreInfo gets an answer. A successful
        // answer hides it; a failure only stops its animation.
        shimmerLayout.startShimmer();

        // دریافت ViewModel
        viewModel = new ViewModelProvider(this).get(ConfigState.class);

        // Static field on MenuActivity, read each time the views are bound.
        storeId = MenuActivity.shopId;

        imageUrls = new ArrayList<>();
        galleryItems = new ArrayList<>();
        locations = new ArrayList<>();

        // All four start at zero, the unknown value, until setCoordinates assigns a parsed
        // location.
        officeLatitude = 0.0;
        officeLongitude = 0.0;
        factoryLatitude = 0.0;
        factoryLongitude = 0.0;

        // Every text field starts as "", so a tap that comes before any data arrives finds an
        // empty value rather than null in the equals checks.
        phone1 = "";
        phone2 = "";
        mobile = "";
        whatsapp = "";
        instagram = "";
        officeAddress = "";
        factoryAddress = "";
        website = "";
        email = "";
        aboutShop = "";
        countryPhoneCode = "";
        personName = "";
        storeName = "";
        videoUrl = "";
        rubika = "";
        eitaa = "";

        // Must run before the cached gallery entries are handed to galleryAdapter further down,
        // because the adapter is created there.
        setupGallery();

        // As in the other handlers, the action runs in the AnimationPlayer callback and only when
        // it reports clickable. ACTION_DIAL only opens the dialer with the number filled in, so no
        // call permission is needed.
        callCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            if (!mobile.equals("") && !mobile.equals("null")) {
                                Uri number = Uri.parse("tel:" + mobile);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                getContext().startActivity(callIntent);
                            }
                        }
                    }

                });
            }
        });

        // Same behaviour as the call card: tapping the mobile number opens the dialer with mobile,
        // once the animation reports clickable.
        mobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            if (!mobile.equals("") && !mobile.equals("null")) {
                                Uri number = Uri.parse("tel:" + mobile);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                getContext().startActivity(callIntent);
                            }
                        }
                    }

                });
            }
        });


        // Opens the dialer with phone1 after the animation. phone1 may have had its country code
        // swapped for a leading 0 by loadStoreInfo.
        phone1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            if (!phone1.equals("") && !phone1.equals("null")) {
                                Uri number = Uri.parse("tel:" + phone1);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                getContext().startActivity(callIntent);
                            }
                        }
                    }

                });
            }
        });
        // Same as the phone1 handler, but for phone2.
        phone2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            if (!phone2.equals("") && !phone2.equals("null")) {
                                Uri number = Uri.parse("tel:" + phone2);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                getContext().startActivity(callIntent);
                            }
                        }
                    }

                });
            }
        });
        // ACTION_SEND with EXTRA_EMAIL fills in the recipient, and the chooser lets the user pick
        // a mail app under the sned_mail_using title.
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            if (!email.equals("") && !email.equals("null")) {
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                // NEW_TASK is set on the inner intent; the chooser that wraps it
                                // is what actually gets started from the fragment's context.
                                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                emailIntent.setType("vnd.android.cursor.item/email");
                                String emails[] = {email};
                                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                        emails);
                                getContext().startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sned_mail_using)));
                            }
                        }
                    }

                });
            }
        });
        // The website string goes to NetworkHelper.openUrl exactly as stored; no scheme or prefix
        // is added here.
        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            if (!website.equals("") && !website.equals("null")) {
                                linkOpener.openUrl(website);
                            }
                        }
                    }

                });
            }
        });
        // The stored instagram value is appended to the instagram_url string resource. For
        // example, the value "shop" gives that URL followed by "shop".
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            if (!instagram.equals("") && !instagram.equals("null")) {
                                linkOpener.openUrl(getResources().getString(R.string.instagram_url) + instagram);
                            }
                        }
                    }

                });
            }
        });

        // This handler and shareIcon use DebouncedClickListener's onSingleClick rather than a
        // plain OnClickListener.
        whatsappLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            // Only this check trims the value, so a whatsapp value that is only
                            // spaces counts as empty here.
                            if (!whatsapp.trim().equals("") && !whatsapp.trim().equals("null")) {

                                String number = whatsapp;

                                // A leading "00" international prefix is removed: "00125550100"
                                // becomes "125550100". A number with a single leading 0, as stored
                                // in the cached Profile, gets the country code back in its place.
                                if (number.startsWith("00")) {
                                    number = number.substring(2); // حذف "00"
                                } else if (number.startsWith("0")) {
                                    // For example, countryPhoneCode "00123" and number "0456" give
                                    // "123" + "456" = "123456". A code without a leading "00" is
                                    // used as it is.
                                    number = countryPhoneCode.replaceFirst("^00", "") + number.substring(1);
                                }

                                // The link is made of two resource strings placed before the
                                // normalised number and one placed after it.
                                String whatsappUrl = getContext().getResources().getString(R.string.whatsapp_url_part1) +
                                        getContext().getResources().getString(R.string.whatsapp_url_ir_prefix) +
                                        number +
                                        getContext().getResources().getString(R.string.whatsapp_url_part3);

                                linkOpener.openUrl(whatsappUrl);
                            }
                        }
                    }

                });
            }
        });

        // Passes the current contact strings to ShareHelper.shareProductText as they are,
        // including values that are still "" or "null".
        shareIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            new ShareHelper(getContext()).shareProductText(storeName, personName, mobile, phone1, phone2,
                                    whatsapp, website, instagram, email,
                                    officeAddress, factoryAddress, aboutShop);
                        }
                    }
                });
            }
        });


        // The coordinate check comes before the animation, so a tap without office coordinates
        // does nothing at all. With 12.5 and 34.25 the URI is geo:?q=12.5,34.25.
        officeLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((officeLatitude != 0.0) && (officeLongitude != 0.0)) {
                    clickTracker.startAnimation(v, "click");
                    clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                        @Override
                        public void onFinished(boolean clickable) {
                            if (clickable) {
                                String uri_string = "geo:?q=" + officeLatitude + "," + officeLongitude;
                                Uri gmmIntentUri = Uri.parse(uri_string);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                startActivity(mapIntent);
                            }
                        }

                    });
                }

            }
        });

        // Same as the office handler, using the factory pair that setCoordinates fills from a
        // location whose place is "factory".
        factoryLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((factoryLatitude != 0.0) && (factoryLongitude != 0.0)) {
                    clickTracker.startAnimation(v, "click");
                    clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                        @Override
                        public void onFinished(boolean clickable) {
                            if (clickable) {
                                String uri_string = "geo:?q=" + factoryLatitude + "," + factoryLongitude;
                                Uri gmmIntentUri = Uri.parse(uri_string);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                startActivity(mapIntent);
                            }
                        }

                    });
                }
            }
        });

        // The full aboutShop text goes under "about_shop" to AboutShopFragment, which replaces
        // this fragment in nav_frame.
        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            if (!aboutShop.equals("") && !aboutShop.equals("null")) {
                                Fragment aboutShopFragment = new AboutShopFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("about_shop", aboutShop);
                                aboutShopFragment.setArguments(bundle);
                                navigator.replaceWithAnimation(aboutShopFragment, R.id.nav_frame);
                            }
                        }
                    }
                });
            }
        });

        // Only the marker "shop" is put under "video_page"; videoUrl itself is not added to the
        // bundle.
        shopVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            Fragment videoFragment = new VideoFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("video_page", "shop");
                            videoFragment.setArguments(bundle);
                            navigator.replaceWithAnimation(videoFragment, R.id.nav_frame);
                        }
                    }
                });
            }
        });

        // A cached Profile means loadStoreInfo already succeeded for this view model, so the
        // fields are copied over and no request is sent. rubika and eitaa are only ever filled
        // from here.
        Profile config = viewModel.getConfig();
        if (config != null) {
            // داده‌ها موجوده
            phone1 = config.getPhone1();
            phone2 = config.getPhone2();
            mobile = config.getMobile();
            whatsapp = config.getWhatsapp();
            email = config.getEmail();
            website = config.getWebsite();
            officeAddress = config.getOfficeAddress();
            factoryAddress = config.getFactoryAddress();
            instagram = config.getInstagram();
            rubika = config.getRubika();
            eitaa = config.getEitaa();
            aboutShop = config.getAboutShop();
            countryPhoneCode = config.getCountryPhoneCode();
            personName = config.getPersonName();
            storeName = config.getStoreName();
            videoUrl = config.getVideoUrl();
            videoScreenshotUrl = config.getVideoScreenshotUrl();
            imageUrls = config.getImageUrls();
            firstImageUrl = config.getImageUrl();
            // setCoordinates parses the latitude and longitude strings, so the location values
            // stay strings in the cache.
            locations = config.getLocations();
            // The clickable coordinates come back from the cached locations, as loadStoreInfo
            // set them.
            for (LocationInfo location : locations) {
                setCoordinates(location.getPlace(), location.getLatitude(), location.getLongitude());
            }
            populateViews();
        } else {
            // First visit: loadStoreInfo fills the fields later, in its response callback, and
            // calls populateViews itself.
            loadStoreInfo(storeId);
        }

        // The cache holds the adapter's whole list from the last successful page. getVersion holds
        // that page's number and getStatus the total page count, as loadGalleryPage stored them.
        galleryItems = viewModel.getEntries();
        if (galleryItems.size() > 0) {
            currentPage = viewModel.getVersion();
            totalPages = viewModel.getStatus();

            galleryAdapter.addGalleries(galleryItems);
            // For example, page 2 of 5 shows the loading row so scrolling can ask for page 3,
            // while page 5 of 5 sets lastPage.
            if (currentPage < totalPages) {
                galleryAdapter.showLoading();
            } else {
                lastPage = true;
            }
            // Cleared in case a load was still pending when the view was rebuilt; otherwise
            // isLoading would block further pages.
            loadingGallery = false;
            if (galleryAdapter.getItemCount() < 1) {
                galleryLayout.setVisibility(View.GONE);
            } else {
                galleryLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Nothing is cached, so the gallery starts from currentPage, which is 1 when called
            // from onCreateView.
            loadGalleryPage(storeId, String.valueOf(currentPage), String.valueOf(pageSize));
        }

        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }

    /**
     * All the string fields must be set first, because aboutShop and videoUrl are compared with
     * equals. Called after both the cache path and a successful response.
     */
    private void populateViews() {
        // The placeholder and the error drawable are the same, so a logo that is missing or fails
        // to load looks the same as one still loading.
        Glide.with(getContext())
                .load(firstImageUrl)
                .placeholder(R.drawable.border_white)
                .error(R.drawable.border_white)
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(new CenterCrop(), new RoundedCorners(25))
                .into(shopLogo);

        // CenterInside keeps the whole screenshot visible, unlike the logo's CenterCrop.
        // RoundedCorners takes its radius in pixels.
        Glide.with(getContext())
                .load(videoScreenshotUrl)
                .placeholder(R.drawable.gradient_grey)
                .error(R.drawable.gradient_grey)
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(new CenterInside(), new RoundedCorners(25))
                .into(shopVideoIcon);

        personNameText.setText(personName);
        shopNameText.setText(storeName);
        mobileText.setText(mobile);
        phone1Text.setText(phone1);
        phone2Text.setText(phone2);
        emailText.setText(email);
        aboutText.setText(aboutShop);
        instagramText.setText(instagram);
        whatsappText.setText(whatsapp);
        eitaaText.setText(eitaa);
        rubikaText.setText(rubika);
        officeAddressText.setText(officeAddress);
        factoryAddressText.setText(factoryAddress);
        websiteText.setText(website);

        // The read-more button only appears when there is about text for AboutShopFragment to
        // show.
        if (aboutShop.equals("") || aboutShop.equals("null")) {
            readMoreButton.setVisibility(View.GONE);
        } else {
            readMoreButton.setVisibility(View.VISIBLE);
        }

        // The video section is hidden when the store has no video URL.
        if (videoUrl.equals("") || videoUrl.equals("null")) {
            shopVideoLayout.setVisibility(View.GONE);
        } else {
            shopVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates an empty adapter and attaches it to the grid. Items arrive later through
     * addGalleries, from the cache in bindViews or from loadGalleryPage.
     */
    private void setupGallery() {
        galleryAdapter = new GalleryAdapter2(getContext(), new ArrayList<>());

        galleryAdapter.setClickListener(new GalleryAdapter2.GalleryClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Each gallery tap gets its own AnimationPlayer instead of the fragment's shared
                // clickTracker.
                AnimationPlayer clickTracker = new AnimationPlayer(getContext());
                clickTracker.startAnimation(v, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean clickable) {
                        if (clickable) {
                            Bundle bundle = new Bundle();

                            // The id and title are read from the adapter using the position passed
                            // in when the item was tapped.
                            bundle.putString("gallery_id", galleryAdapter.getGalleryId(position));
                            bundle.putString("gallery_title", galleryAdapter.getGalleryTitle(position));

                            Fragment galleryImageFragment = new GalleryImageFragment();
                            galleryImageFragment.setArguments(bundle);

                            navigator.replaceWithAnimation(galleryImageFragment, R.id.nav_frame);
                        }
                    }

                });
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }
        });


        int orientation = getResources().getConfiguration().orientation;
        // Two columns in portrait, four in landscape. The orientation is read each time, so the
        // rebuild in onConfigurationChanged picks up the new count.
        int column_count = 2;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            column_count = 4;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), column_count, GridLayoutManager.VERTICAL, false);

        galleryRecycler.setLayoutManager(layoutManager);
        galleryRecycler.setItemAnimator(new DefaultItemAnimator());
        galleryRecycler.setAdapter(galleryAdapter);

        // The listener asks isLastPage and isLoading before calling loadMore, so these read the
        // fragment's paging fields directly.
        galleryRecycler.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {

            @Override
            public boolean isLastPage() {
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loadingGallery;
            }

            @Override
            protected void loadMore() {

                // loadingGallery is set before the request so isLoading() blocks further loadMore
                // calls. currentPage is advanced before the response arrives, and taken back if the
                // page fails.
                loadingGallery = true;
                currentPage = currentPage + 1;

                // For example, after page 1 this requests page 2 with itemcount 20.
                loadGalleryPage(storeId, String.valueOf(currentPage), String.valueOf(pageSize));

            }
        });
    }

    /**
     * Hides the content and shows the shimmer until a response arrives. On success it fills every
     * field, caches a Profile in the view model and calls populateViews.
     */
    public void loadStoreInfo(String store_id) {
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        shopInfoScroll.setVisibility(View.GONE);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, storeInfoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has detached. Without a context, the
                // resources and Toast below could not be used.
                if (getContext() == null) return;
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Success needs the integer "success" to be 1. A missing key throws
                    // JSONException and lands in the catch, which shows the server error toast.
                    boolean success = jsonResponse.getInt("success") == 1;
                    if (success) {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        shopInfoScroll.setVisibility(View.VISIBLE);

                        // getString throws when a key is missing. Any absent key therefore stops
                        // the parse part way through, with some fields already overwritten.
                        phone1 = jsonResponse.getString("m_phone");
                        phone2 = jsonResponse.getString("m_phone2");
                        mobile = jsonResponse.getString("m_mobile");
                        whatsapp = jsonResponse.getString("m_whatsapp");
                        email = jsonResponse.getString("m_email");
                        website = jsonResponse.getString("m_website");
                        officeAddress = jsonResponse.getString("m_address");
                        factoryAddress = jsonResponse.getString("m_address_factory");
                        instagram = jsonResponse.getString("m_instagram");
                        aboutShop = jsonResponse.getString("m_about_shop");
                        countryPhoneCode = jsonResponse.getString("m_country_phone_code");
                        personName = jsonResponse.getString("m_person_name");
                        storeName = jsonResponse.getString("m_store_name");
                        videoUrl = jsonResponse.getString("m_video");
                        videoScreenshotUrl = jsonResponse.getString("m_video_screenshot");


                        // Entries whose m_image is "" or "null" are skipped, so imageUrls only
                        // holds usable URLs.
                        JSONArray jsonArrayImages = jsonResponse.getJSONArray("images");
                        imageUrls = new ArrayList<>();
                        firstImageUrl = "";
                        for (int i = 0; i < jsonArrayImages.length(); i++) {
                            JSONObject productImage = jsonArrayImages.getJSONObject(i);
                            String image_url = productImage.getString("m_image");
                            if (!image_url.equals("") && !image_url.equals("null")) {
                                imageUrls.add(image_url);
                            }
                        }

                        if (imageUrls.size() > 0) {
                            firstImageUrl = imageUrls.get(0);
                        }

                        // Each entry becomes a LocationInfo that keeps the coordinate strings
                        // unparsed, matching the cached form that bindViews reads.
                        JSONArray jsonArrayLocations = jsonResponse.getJSONArray("locations");
                        locations = new ArrayList<>();
                        for (int i = 0; i < jsonArrayLocations.length(); i++) {
                            JSONObject locationObject = jsonArrayLocations.getJSONObject(i);

                            String location_id = locationObject.getString("m_location_id");
                            String latitude_str = locationObject.getString("m_latitude");
                            String longitude_str = locationObject.getString("m_longitude");
                            String location_place = locationObject.getString("m_location_place");

                            // Every location, whatever its place, is added to the list.
                            setCoordinates(location_place, latitude_str, longitude_str);


                            LocationInfo locationInfo = new LocationInfo(location_id, latitude_str, longitude_str, location_place);
                            locations.add(locationInfo);
                        }

                        // A number that starts with the country code gets that code swapped for a
                        // 0. For example, code "00123" and "00123456" give "0456".
                        if (!phone1.equals("") && !phone1.equals("null") && phone1.startsWith(countryPhoneCode)) {
                            String phone1WithoutCode = phone1.substring(countryPhoneCode.length());
                            phone1 = "0" + phone1WithoutCode;
                        }

                        if (!phone2.equals("") && !phone2.equals("null") && phone2.startsWith(countryPhoneCode)) {
                            String phone2WithoutCode = phone2.substring(countryPhoneCode.length());
                            phone2 = "0" + phone2WithoutCode;
                        }

                        if (!mobile.equals("") && !mobile.equals("null") && mobile.startsWith(countryPhoneCode)) {
                            String phoneWithoutCode = mobile.substring(countryPhoneCode.length());
                            mobile = "0" + phoneWithoutCode;
                        }

                        // Only the stored profile gets the whatsapp number without the country code
                        String whatsappNumber = whatsapp;
                        // whatsapp itself keeps the server's full form for display and for the
                        // link, while whatsappNumber is the 0-prefixed form that goes into the
                        // Profile.
                        if (!whatsapp.equals("") && !whatsapp.equals("null") && whatsapp.startsWith(countryPhoneCode)) {
                            String whatsappWithoutCode = whatsapp.substring(countryPhoneCode.length());
                            whatsappNumber = "0" + whatsappWithoutCode;
                        }

                        // rubika and eitaa are passed with whatever values they hold at this
                        // point, since this response does not set them.
                        Profile profile = new Profile(storeId, storeName, personName, firstImageUrl, mobile, whatsappNumber,
                                instagram, website, email, rubika, eitaa, countryPhoneCode, phone1, phone2, factoryAddress, officeAddress,
                                aboutShop, videoUrl, videoScreenshotUrl, imageUrls, locations);
                        // Once this is set, later rebuilds of the view take the cache path in
                        // bindViews instead of calling this method again.
                        viewModel.setConfig(profile);

                        populateViews();
                    } else {
                        // On failure the shimmer stops but stays visible, and the scroll view
                        // stays hidden.
                        shimmerLayout.stopShimmer();
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    shimmerLayout.stopShimmer();
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                shimmerLayout.stopShimmer();
                // Network and timeout failures show server_response_error. Bad JSON or success
                // other than 1 show server_catch_error instead.
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley sends these as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("store_id", store_id);
                return params;
            }
        };

        // 20-second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 20 seconds. The gallery request uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0F));

        getRequestQueue().add(stringRequest);
    }


    /**
     * Fetches one gallery page, appends it to the adapter, updates the paging fields and caches
     * the adapter's full list. Failures of any kind go to onGalleryPageFailed.
     */
    public void loadGalleryPage(String store_id, String page_number, String item_count) {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, galleryListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    boolean success = jsonResponse.getInt("success") == 1;
                    if (success) {
                        String pages = jsonResponse.getString("page");
                        // The page count comes as a string and is parsed into totalPages.
                        totalPages = Integer.parseInt(pages);
                        galleryItems = new ArrayList<>();
                        JSONArray jsonArray = jsonResponse.getJSONArray("gallery");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject gallery = jsonArray.getJSONObject(i);
                            String gallery_id = gallery.getString("m_gallery_id");
                            String gallery_title = gallery.getString("m_gallery_title");
                            String gallery_cover_url = gallery.getString("m_gallery_cover_pic_url");
                            GalleryItem galleryItem = new GalleryItem(gallery_id, gallery_title, store_id, gallery_cover_url);
                            galleryItems.add(galleryItem);
                        }

                        // A previous page left the loading row at the end of the list. It is
                        // removed before the new items are appended; page 1 has no such row.
                        if (currentPage != 1) {
                            galleryAdapter.hideLoading();
                        }
                        galleryAdapter.addGalleries(galleryItems);
                        // For example, with totalPages 3, pages 1 and 2 add the loading row and
                        // page 3 sets lastPage.
                        if (currentPage < totalPages) {
                            galleryAdapter.showLoading();
                        } else lastPage = true;
                        loadingGallery = false;

                        if (galleryAdapter.getItemCount() < 1) {
                            galleryLayout.setVisibility(View.GONE);
                        } else {
                            galleryLayout.setVisibility(View.VISIBLE);
                        }

                        // The cache gets the adapter's whole list, not just this page. page_number
                        // is saved as the version, so bindViews can restore the position after a
                        // rebuild.
                        viewModel.setEntries(galleryAdapter.getGalleries());
                        viewModel.setVersion(Integer.parseInt(page_number));
                        viewModel.setStatus(totalPages);
                    } else {
                        onGalleryPageFailed();
                    }
                } catch (JSONException e) {
                    onGalleryPageFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGalleryPageFailed();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("store_id", store_id);
                params.put("pagenumber", page_number);
                params.put("itemcount", item_count);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0F));

        getRequestQueue().add(stringRequest);
    }

    /**
     * Only "factory" and "office" set the clickable coordinates. If a place appears twice, the
     * later entry wins.
     */
    private void setCoordinates(String place, String latitude, String longitude) {
        // Places are matched exactly and case-sensitively; "Office" or any other value leaves the
        // coordinates unchanged.
        if (place.equals("factory")) {
            factoryLatitude = Double.parseDouble(latitude);
            factoryLongitude = Double.parseDouble(longitude);
        } else if (place.equals("office")) {
            officeLatitude = Double.parseDouble(latitude);
            officeLongitude = Double.parseDouble(longitude);
        }
    }

    /**
     * A failed page frees the scroll listener and takes the page counter back, so the next scroll
     * asks for that page again. Only a failed first page hides the gallery.
     */
    private void onGalleryPageFailed() {
        loadingGallery = false;
        // For example, if page 3 fails, currentPage goes back to 2 and the next loadMore asks for
        // page 3 again.
        if (currentPage > 1) {
            currentPage = currentPage - 1;
        } else {
            galleryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests go through a HurlStack built with the socket factory from SslSocketFactoryProvider.
     * Its first argument is a null URL rewriter.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider(getContext());
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslProvider.getSocketFactory()));
        }
        return requestQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue keeps pending responses from running after the fragment is destroyed.
        // Clearing the field makes getRequestQueue build a new queue if it is used again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the screen in place instead of recreating the fragment. The old views are cleared,
     * the layout is inflated into the same root, and bindViews redoes lookups, listeners and the
     * column count. Content comes back from the view model cache where it exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The root returned by onCreateView, which has to be a ViewGroup for the layout to be
        // inflated into it.
        ViewGroup container = (ViewGroup) getView();

        container.removeAllViewsInLayout();

        // With a non-null root and no attach flag, inflate adds the layout to container and
        // returns container itself, so rootView now refers to the old root.
        rootView = inflater.inflate(R.layout.fragment_shop_info, container);

        bindViews(orientation, rootView);
    }
}
