/*
 * Shows one store's profile: it posts the store id taken from MenuActivity to a server, parses the
 * JSON reply into string fields, and fills the name, about text and rounded store image. The
 * contact, share and navigation rows read those same fields when tapped, so a tap before a
 * successful reply sees the empty defaults set in onCreateView and shows a "no ..." toast or
 * nothing. onCreateView must reset the fields and register every listener before loadStoreInfo
 * starts the request. The request queue is created on the first request and stopped in onDestroy,
 * and tapping the image opens it full size with a shared element transition.
 */
package app.sample.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.cart.LocalStore;
import com.bumptech.glide.Glide;
import app.dialogs.AddressDialog;
import app.dialogs.ContactDialer;
import app.notify.AnimationPlayer;
import app.notify.DebouncedClickListener;
import app.notify.FragmentNavigator;
import app.notify.LocaleHelper;
import app.notify.NetworkHelper;
import app.notify.ShareHelper;
import app.notify.SslSocketFactoryProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the store info screen; all of its state lives in view and string fields that
 * are filled by the single store info request.
 */
public class ShopInfoFragment2 extends Fragment {
    private TextView aboutTextView, moreAboutTextView, storeNameTextView, personNameTextView;
    private ProgressBar progressBar;
    private LinearLayout shopParentLayout, brandLayout, aboutLayout;
    private RelativeLayout storeNameLayout, personNameLayout, callLayout, chatLayout,
            whatsappLayout, instagramLayout, siteLayout, addressLayout, emailLayout, shareLayout;
    private CoordinatorLayout viewProductsLayout, catalogLayout, shopVideoLayout, galleryLayout;
    private ImageView storeImage;
    /**
     * Session helper created per view; a successful reply replaces it with whatever open()
     * returns.
     */
    private LocalStore shopSession;
    /**
     * Rebuilt from scratch on each successful reply, holding only the image entries that are
     * neither empty nor the text "null".
     */
    private ArrayList<String> imageUrls;
    /**
     * Created on the first request and reused after that; onDestroy stops it and sets it back to
     * null.
     */
    private RequestQueue requestQueue;

    /**
     * Every field is "" until a reply arrives, and afterwards holds the server text as it is,
     * which may be the literal "null". That is why checks compare against both values.
     * firstImageUrl is the exception: it stays null until the first successful reply.
     */
    private String phone, phone2, mobile, whatsapp, address, factoryAddress, instagram, aboutShop,
            website, email, countryPhoneCode, personName, storeName, videoUrl, storeId, firstImageUrl;
    /**
     * Endpoint that receives the POST with the store_id form parameter.
     */
    private String storeInfoUrl = "https://api.example/sample/getStoreInfo.php";
    /**
     * These three helpers are built from the current context in onCreateView and shared by all the
     * click handlers.
     */
    private NetworkHelper urlOpener;
    private AnimationPlayer clickTracker;
    private FragmentNavigator fragmentNavigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // پراپرتی‌های انتقال مشترک
        Transition changeImageTransform = TransitionInflater.from(requireContext()).inflateTransition(R.transition.change_image_transform);

        // The same transition is used for entering and returning, so the store image animates both
        // ways between this screen and the full size image fragment that shares the "big_image"
        // name.
        setSharedElementEnterTransition(changeImageTransform);
        setSharedElementReturnTransition(changeImageTransform);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_view_shop_info, container, false);

        /** views in xml */
        aboutTextView = view.findViewById(R.id.about_tv);
        moreAboutTextView = view.findViewById(R.id.more_about_tv);
        aboutLayout = view.findViewById(R.id.about_ll);
        progressBar = view.findViewById(R.id.info_progress_bar);
        brandLayout = view.findViewById(R.id.sahebesh_ll);
        storeNameLayout = view.findViewById(R.id.store_name_rl);
        storeNameTextView = view.findViewById(R.id.store_name_tv);
        personNameLayout = view.findViewById(R.id.person_name_rl);
        personNameTextView = view.findViewById(R.id.person_name_tv);
        shopParentLayout = view.findViewById(R.id.shop_parent_ll);
        callLayout = view.findViewById(R.id.info_call_rl);
        chatLayout = view.findViewById(R.id.info_chat_rl);
        whatsappLayout = view.findViewById(R.id.info_whatsapp_rl);
        instagramLayout = view.findViewById(R.id.info_instagram_rl);
        siteLayout = view.findViewById(R.id.info_site_rl);
        addressLayout = view.findViewById(R.id.info_address_rl);
        emailLayout = view.findViewById(R.id.info_email_rl);
        shareLayout = view.findViewById(R.id.info_share_rl);
        storeImage = view.findViewById(R.id.store_img);
        viewProductsLayout = view.findViewById(R.id.view_products_cl);
        catalogLayout = view.findViewById(R.id.catalog_cl);
        shopVideoLayout = view.findViewById(R.id.shop_video_cl);
        galleryLayout = view.findViewById(R.id.gallery_cl);

        // Kept hidden until a reply with success 1 shows it and fades it in; the progress bar is
        // shown in its place meanwhile.
        shopParentLayout.setVisibility(View.GONE);
        urlOpener = new NetworkHelper(getContext());
        fragmentNavigator = new FragmentNavigator(getContext());
        clickTracker = new AnimationPlayer(getContext());
        shopSession = new LocalStore(getContext());
        imageUrls = new ArrayList<>();
        // All text fields start as "" rather than null because updateRowVisibility and the click
        // handlers call equals and trim on them directly.
        phone = ""; phone2 = ""; mobile = ""; whatsapp = ""; address = ""; factoryAddress = ""; instagram = "";
        aboutShop = ""; website = ""; email = ""; countryPhoneCode = ""; personName = ""; storeName = "";
        // The store id is read once from MenuActivity's static field when the view is built, and
        // the same value is used for the request and for the call dialog.
        videoUrl = ""; storeId = MenuActivity.shopId;

        aboutTextView.setText("");
        personNameTextView.setText(personName);
        storeNameTextView.setText(storeName);

        //handle layout visible
        updateRowVisibility();

        // ============================= setup layouts click
        shopVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row follows the same pattern. It starts the click animation, then registers
                // a callback, and the row's action runs only when onFinished reports success, so a
                // failed animation means no navigation or intent.
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // Opens the video screen with "video_page" set to "shop", which tells
                            // VideoFragment which page asked for it.
                            Fragment fragment = new VideoFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("video_page", "shop");
                            fragment.setArguments(bundle);
                            fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                        }
                    }
                });
            }
        });

        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // Swaps in the catalog screen in the shared nav_frame container with
                            // the navigator's animated replace.
                            fragmentNavigator.replaceWithAnimation(new CatalogFragment(), R.id.nav_frame);
                        }
                    }
                });
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // Swaps in the gallery screen in the same nav_frame container.
                            fragmentNavigator.replaceWithAnimation(new GalleryFragment(), R.id.nav_frame);
                        }
                    }
                });
            }
        });

        viewProductsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {

                            // select and show item menu nav
                            MenuActivity.navMenu.getItem(1).setChecked(true);
                            // Checks the second bottom menu item so the menu matches the product
                            // list, then replaces without the animated variant that the other rows
                            // use.
                            fragmentNavigator.replace(new ProductListFragment(), R.id.nav_frame);
                        }
                    }
                });
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // The dialer gets only the store id, the name and the saved language;
                            // the phone numbers parsed from the reply are not passed to it.
                            ContactDialer contactDialer = new ContactDialer(getContext());
                            String language = LocaleHelper.getSavedLanguage(getContext());
                            contactDialer.show(storeId, storeName, language);
                        }
                    }
                });
            }
        });

        // Uses the debounced listener, so only onSingleClick reacts, and rapid repeated taps do
        // not start several animations or URL opens.
        whatsappLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // The value is trimmed before the check, so a whitespace-only or
                            // "null" number gives the toast instead of a broken link.
                            if (!whatsapp.trim().equals("") && !whatsapp.trim().equals("null")) {
                                // drop the international "00" prefix
                                String number = whatsapp.startsWith("00") ? whatsapp.substring(2) : whatsapp;
                                // The raw server value is used here, not the country-code-stripped
                                // copy made in the reply handler. A leading "00" is dropped, so
                                // "0012345" becomes "12345", and the link is then built as part1 +
                                // prefix + number + part3 from string resources.
                                String urlPart1 = getContext().getResources().getString(R.string.whatsapp_url_part1);
                                String countryPrefix = getContext().getResources().getString(R.string.whatsapp_url_ir_prefix);
                                String urlPart3 = getContext().getResources().getString(R.string.whatsapp_url_part3);
                                urlOpener.openUrl(urlPart1 + countryPrefix + number + urlPart3);
                            } else {
                                Toast.makeText(getContext(),
                                        getContext().getResources().getString(R.string.no_mobile_whatsapp),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // The toast appears only when both addresses are empty; if either one
                            // has text, the dialog opens with both and the tapped view.
                            if (address.equals("") && factoryAddress.equals("")) {
                                Toast.makeText(getContext(), getResources().getString(R.string.no_address), Toast.LENGTH_LONG).show();
                            } else {
                                new AddressDialog(getContext()).showAddressDialog(storeName, address, factoryAddress, view);
                            }
                        }
                    }
                });
            }
        });

        siteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // The website text is passed to the URL opener as received, with no
                            // scheme added.
                            if (!website.equals("") && !website.equals("null")) {
                                urlOpener.openUrl(website);
                            } else {
                                Toast.makeText(getContext(), getResources().getString(R.string.no_site), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // The stored handle is appended directly to the instagram_url string
                            // resource to form the profile link.
                            if (!instagram.equals("") && !instagram.equals("null")) {
                                urlOpener.openUrl(getResources().getString(R.string.instagram_url) + instagram);
                            } else {
                                Toast.makeText(getContext(), getResources().getString(R.string.no_instagram), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // The empty and "null" checks keep the chooser from opening with no
                            // recipient.
                            if (!email.equals("") && !email.equals("null")) {
                                // The ACTION_SEND intent carries the address in EXTRA_EMAIL and
                                // uses the email item MIME type so that mail apps offer to handle
                                // it. It is wrapped in a chooser, and the NEW_TASK flag is set
                                // because it is started through the context rather than through
                                // the fragment.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setType("vnd.android.cursor.item/email");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                getContext().startActivity(Intent.createChooser(intent,
                                        getResources().getString(R.string.sned_mail_using)));
                            } else {
                                Toast.makeText(getContext(), getResources().getString(R.string.no_email), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        shareLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        if (success) {
                            // Shares the current field values. After a successful reply, phone,
                            // phone2 and mobile hold the local form with the leading 0 rewrite,
                            // while whatsapp keeps the server form.
                            new ShareHelper(getContext()).shareProductText(storeName, personName, mobile, phone, phone2,
                                    whatsapp, website, instagram, email, address, factoryAddress,
                                    aboutShop);
                        }
                    }
                });
            }
        });

        moreAboutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.startAnimation(view, "click");
                clickTracker.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean success) {
                        // Opens the full about text only once a non-empty, non-"null" description
                        // exists, passing it in the "about_shop" argument.
                        if (success && !aboutShop.equals("") && !aboutShop.equals("null")) {
                            Fragment fragment = new AboutShopFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("about_shop", aboutShop);
                            fragment.setArguments(bundle);
                            fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                        }
                    }
                });
            }
        });

        // Called after every listener is set, so the reply handler and the taps share fully
        // prepared fields.
        loadStoreInfo();

        // open the store image full size with a shared element transition
        ViewCompat.setTransitionName(storeImage, "big_image");
        // Opens the first image full size. It adds ProductImageFragment2 over nav_frame and hides
        // this fragment instead of replacing it, so this view and its loaded data survive and come
        // back on back press. The storeImage and "big_image" pair matches the transition name set
        // above and the transitions set in onCreate. Before the first successful reply, the image
        // argument is null.
        storeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ProductImageFragment2();
                Bundle bundle = new Bundle();
                bundle.putString("image", firstImageUrl);
                fragment.setArguments(bundle);
                ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().addSharedElement(storeImage, "big_image").setReorderingAllowed(true)
                        .add(R.id.nav_frame, fragment).hide(ShopInfoFragment2.this).addToBackStack("").commit();
            }
        });

        ((MenuActivity) getActivity()).setBackPressHandler(null);

        // The inflated view with listeners attached; its content is still hidden until the request
        // completes.
        return view;
    }

    /**
     * Single entry point for loading, always using the id captured in onCreateView.
     */
    private void loadStoreInfo() {
        requestStoreInfo(storeId);
    }

    // ========================================================== updateRowVisibility
    private void updateRowVisibility() {
        // Each row is hidden when its value is "" or the text "null". This runs once with the
        // empty defaults, which hides all three rows, and again after a reply has filled the
        // fields.
        if (personName.equals("") || personName.equals("null"))
            personNameLayout.setVisibility(View.GONE);
        else
            personNameLayout.setVisibility(View.VISIBLE);

        if (storeName.equals("") || storeName.equals("null"))
            storeNameLayout.setVisibility(View.GONE);
        else
            storeNameLayout.setVisibility(View.VISIBLE);

        if (aboutShop.equals("") || aboutShop.equals("null"))
            aboutLayout.setVisibility(View.GONE);
        else
            aboutLayout.setVisibility(View.VISIBLE);
    }
    // ==================================================== updateRowVisibility

    // ========================================================== requestStoreInfo
    public void requestStoreInfo(String id) {
        // Shown while the request runs; the success, server failure, parse error and network error
        // paths each hide it again.
        progressBar.setVisibility(View.VISIBLE);

        // The POST sends the id as a form parameter through getParams, and the reply is read as
        // one JSON object.
        Request<String> request = new StringRequest(Request.Method.POST, storeInfoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached; with no context, no
                        // views or toasts are touched.
                        if (getContext() == null) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Only a success value of 1 fills the screen. Any other value shows
                            // the server error toast, and a missing or non-integer key throws into
                            // the catch below.
                            if (jsonResponse.getInt("success") == 1) {
                                progressBar.setVisibility(View.GONE);
                                shopParentLayout.setVisibility(View.VISIBLE);
                                // The fade_in animation is loaded and its duration is forced to
                                // 2000 ms, whatever the resource defines.
                                Animation fadeInAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);
                                fadeInAnimation.setDuration(2000);
                                shopParentLayout.startAnimation(fadeInAnimation);

                                //----------------------------------- read jSon
                                shopSession = shopSession.open();
                                // Each getString throws JSONException if its key is missing, which
                                // jumps to the catch. By that point the progress bar and parent
                                // layout visibility have already been switched, so the layout
                                // stays visible with the earlier values.
                                phone = jsonResponse.getString("m_phone");
                                phone2 = jsonResponse.getString("m_phone2");
                                mobile = jsonResponse.getString("m_mobile");
                                whatsapp = jsonResponse.getString("m_whatsapp");
                                email = jsonResponse.getString("m_email");
                                website = jsonResponse.getString("m_website");
                                address = jsonResponse.getString("m_address");
                                factoryAddress = jsonResponse.getString("m_address_factory");
                                instagram = jsonResponse.getString("m_instagram");
                                aboutShop = jsonResponse.getString("m_about_shop");
                                countryPhoneCode = jsonResponse.getString("m_country_phone_code");
                                personName = jsonResponse.getString("m_person_name");
                                storeName = jsonResponse.getString("m_store_name");
                                videoUrl = jsonResponse.getString("m_video");

                                //load images url into arraylist
                                JSONArray imagesArray = jsonResponse.getJSONArray("images");
                                // Both values are reset before parsing, so a reply without usable
                                // images leaves firstImageUrl as "" rather than a value from an
                                // earlier reply.
                                imageUrls = new ArrayList<>();
                                firstImageUrl = "";

                                // Entries whose m_image is "" or "null" are skipped. For example,
                                // images ["", "a.jpg", "b.jpg"] give imageUrls [a.jpg, b.jpg] and
                                // firstImageUrl "a.jpg".
                                for (int i = 0; i < imagesArray.length(); i++){
                                    JSONObject jsonObject = imagesArray.getJSONObject(i);
                                    String img = jsonObject.getString("m_image");
                                    if (!img.equals("") && !img.equals("null"))
                                        imageUrls.add(img);
                                }

                                if (imageUrls.size() > 0){
                                    firstImageUrl = imageUrls.get(0);
                                }

                                // Apply to the ImageView
                                Glide.with(getContext())
                                        .load(firstImageUrl)
                                        .placeholder(R.drawable.gradient_grey)
                                        .error(R.drawable.gradient_grey)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .transform(new CenterCrop(),
                                                new RoundedCorners(25))
                                        .into(storeImage);

                                // Runs after all the fields are assigned, so the rows reflect the
                                // reply rather than the initial empty strings.
                                updateRowVisibility();

                                // replace the country code at the start of phone numbers with '0'
                                if (!phone.equals("") && !phone.equals("null")) {
                                    // A number that starts with the country code has the code
                                    // replaced by 0. With code "12", "12345" becomes "0345"; a
                                    // number that does not start with the code is left as is.
                                    if (phone.startsWith(countryPhoneCode)) {
                                        phone = phone.substring(countryPhoneCode.length());
                                        phone = "0" + phone;
                                    }
                                }

                                // Same rewrite for the second phone, applied only when the value
                                // is present.
                                if (!phone2.equals("") && !phone2.equals("null")) {
                                    if (phone2.startsWith(countryPhoneCode)) {
                                        phone2 = phone2.substring(countryPhoneCode.length());
                                        phone2 = "0" + phone2;
                                    }
                                }

                                // Same rewrite for the mobile number, which the share row then
                                // uses in its local form.
                                if (!mobile.equals("") && !mobile.equals("null")) {
                                    if (mobile.startsWith(countryPhoneCode)) {
                                        mobile = mobile.substring(countryPhoneCode.length());
                                        mobile = "0" + mobile;
                                    }
                                }

                                String whatsappTemp = whatsapp;
                                if (!whatsapp.equals("") && !whatsapp.equals("null")) {
                                    if (whatsapp.startsWith(countryPhoneCode)) {
                                        whatsappTemp = whatsapp.substring(countryPhoneCode.length());
                                    }
                                }

                                //---------------------------------- show data

                                aboutTextView.setText(aboutShop);
                                // The texts are set after the rows have been made visible or
                                // hidden, so a "null" value is written to a row that is already
                                // hidden.
                                personNameTextView.setText(personName);
                                storeNameTextView.setText(storeName);

                            } else {
                                // Non-success replies hide the spinner, while the parent layout
                                // stays hidden, so the screen shows only the toast.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getContext(),
                                        getContext().getResources().getString(R.string.server_catch_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, a missing key or a wrong type all end here with the
                            // same server error toast.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(),
                                    getContext().getResources().getString(R.string.server_catch_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors skip the UI when detached; otherwise they show a
                // different message from the parse failure path.
                if (getContext() == null) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(),
                        getContext().getResources().getString(R.string.server_response_error),
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The form body holds only store_id, taken from the method argument rather than
                // the field.
                Map<String, String> params = new HashMap<>();
                params.put("store_id", id);
                return params;
            }
        };

        // 20 seconds timeout
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        // the screen's request queue, built on the first request with the app's SSL socket factory
        SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider(getContext());
        // The queue is built once with a HurlStack that uses the provider's SSL socket factory, so
        // later requests reuse it. The provider itself is still created on every call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslProvider.getSocketFactory()));
        }
        // Queued requests run in the background, and their listeners are delivered back on the
        // main thread, where the views are touched.
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue keeps pending replies from being delivered after destruction; the
        // null lets a later request build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // The superclass call comes after the queue cleanup, so the request work is stopped before
        // the fragment finishes its own destruction.
        super.onDestroy();
    }
    // ============================================================================ requestStoreInfo
}
