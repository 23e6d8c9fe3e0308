/*
 * The endpoints of the stand-in shop server (see ShopServer): each answer is computed from the
 * form parameters the app sends and from the data the server holds for the run.
 */
package stub;

import static stub.ShopServer.first;
import static stub.ShopServer.matches;
import static stub.ShopServer.object;
import static stub.ShopServer.put;
import static stub.ShopServer.where;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Endpoints {

    private Endpoints() {
    }

    /** Where the server serves stubs/data/media; the data names only the file. */
    static final String MEDIA = "https://app.example/sample/media/";

    static void register(ShopServer s) {
        onboarding(s);
        startUp(s);
        posts(s);
        albums(s);
        products(s);
        orders(s);
        invoices(s);
        shop(s);
    }

    /** Language, country, login by phone, verification, guest registration. */
    private static void onboarding(ShopServer s) {
        s.endpoints.put("getCountrysLng.php", p -> {
            boolean fa = "fa".equals(p.get("language"));
            JSONArray countries = new JSONArray();
            for (JSONObject c : where(s.array("countries"), c -> true)) {
                countries.put(object("m_country_id", c.optString("id"), "m_country_iso", c.optString("iso"),
                        "m_country_name", c.optString(fa ? "name_fa" : "name"),
                        "m_country_nicename", c.optString(fa ? "nicename_fa" : "nicename"),
                        "m_country_iso3", c.optString("iso3"), "m_country_numcode", c.optString("numcode"),
                        "m_country_phonecode", c.optString("phonecode")));
            }
            return object("success", 1, "countrys", countries);
        });
        s.endpoints.put("getUserCountryLng.php", p -> {
            JSONObject country = first(s.array("countries"), "id", p.get("country_id"));
            if (country == null) {
                return object("success", 0);
            }
            for (JSONObject user : where(s.array("users"), u -> u.optString("country_id").equals(p.get("country_id")))) {
                put(user, "language", p.get("language"));
            }
            return object("success", 1, "m_country_title",
                    country.optString("fa".equals(p.get("language")) ? "nicename_fa" : "nicename"));
        });
        s.endpoints.put("sendVerificationCode.php", p -> {
            String phone = p.getOrDefault("phone_number", "");
            if (!phone.matches("\\d{6,}")) {
                return object("error", true, "error_msg", "failed");
            }
            String code = s.code();
            put(s.section("codes"), phone, code);
            s.say("verification code for " + phone + ": " + code);
            return object("error", false);
        });
        s.endpoints.put("verification.php", p -> {
            String phone = p.getOrDefault("phone_number", "");
            JSONObject codes = s.section("codes");
            String expected = codes.optString(phone, null);
            if (expected == null) {
                return object("error", true, "exist", false, "error_msg", "failed");
            }
            if (!expected.equals(p.get("register_id"))) {
                return object("error", true, "exist", false, "error_msg", "incorrect_code");
            }
            codes.remove(phone);
            JSONObject user = first(s.array("users"), "shenase", phone);
            if (user == null) {
                // A new phone gets its store id now; addStoreGuest.php registers it.
                String id = s.newId("pending_users", "store_id");
                id = String.valueOf(Math.max(ShopServer.parse(id, 0), ShopServer.parse(s.newId("users", "store_id"), 0)));
                s.array("pending_users").put(object("store_id", id, "shenase", phone));
                return object("error", false, "exist", false, "error_msg", "", "m_store_id", id);
            }
            JSONObject answer = object("error", false, "exist", true, "error_msg", "",
                    "m_store_id", user.optString("store_id"), "is_guest", user.optBoolean("is_guest"));
            if (!user.optBoolean("is_guest")) {
                put(answer, "user_job_id", user.optString("job_id"));
                put(answer, "user_main_job_id", user.optString("main_job_id"));
                put(answer, "user_store_name", user.optString("store_name"));
            }
            return answer;
        });
        s.endpoints.put("addStoreGuest.php", p -> {
            JSONObject pending = first(s.array("pending_users"), "store_id", p.get("store_id"));
            if (pending == null || !pending.optString("shenase").equals(p.get("shenase"))
                    || p.getOrDefault("person_name", "").trim().isEmpty()) {
                return object("error", true);
            }
            s.array("users").put(object("store_id", p.get("store_id"), "shenase", p.get("shenase"),
                    "store_name", "", "person_name", p.get("person_name"), "country_id", p.get("country_id"),
                    "is_guest", true, "job_id", "", "main_job_id", ""));
            return object("error", false);
        });
        s.endpoints.put("setSingleShop.php", p -> {
            JSONObject user = first(s.array("users"), "store_id", p.get("user_id"));
            if (user == null || !s.data.optJSONObject("shop").optString("app_name").equals(p.get("app_name"))) {
                return object("success", 0);
            }
            put(user, "shop_id", s.data.optJSONObject("shop").optString("id"));
            return object("success", 1);
        });
        s.endpoints.put("fcm/sendNotificationToAdmin_sample.php", p -> {
            s.say("notice to the admin (" + p.get("page") + "): " + p.get("message"));
            return object("error", false);
        });
    }

    /** MenuActivity's start-up chain and the messages. */
    private static void startUp(ShopServer s) {
        s.endpoints.put("getShopId.php", p -> {
            JSONObject shop = s.data.optJSONObject("shop");
            return shop.optString("app_name").equals(p.get("name"))
                    ? object("success", 1, "m_shop_id", shop.optString("id")) : object("success", 0);
        });
        s.endpoints.put("getUserInfo.php", p -> {
            JSONArray reserves = new JSONArray();
            for (JSONObject user : where(s.array("users"), u -> u.optString("store_id").equals(p.get("store_id")))) {
                JSONObject country = first(s.array("countries"), "id", user.optString("country_id"));
                reserves.put(object("m_person_name", user.optString("person_name"),
                        "m_store_name", user.optString("store_name"), "m_shenase", user.optString("shenase"),
                        "m_country_id", user.optString("country_id"),
                        "m_country_phonecode", country == null ? "" : country.optString("phonecode")));
            }
            return object("success", 1, "reserves", reserves);
        });
        s.endpoints.put("getmessage.php", p -> {
            List<JSONObject> messages = where(s.array("messages"), m -> true);
            JSONArray reserves = new JSONArray();
            for (JSONObject m : messages) {
                reserves.put(object("m_id", m.optString("id"), "m_title", m.optString("title"),
                        "m_short_content", m.optString("short_content"), "m_big_content", m.optString("big_content"),
                        "m_link", m.optString("link"), "m_start_date", m.optString("start_date")));
            }
            return object("success", 1, "reserves", reserves);
        });
        s.endpoints.put("checkUpdate.php", p -> {
            JSONObject shop = s.data.optJSONObject("shop");
            boolean newer = shop.optString("app_name").equals(p.get("name"))
                    && shop.optInt("version_code") > ShopServer.parse(p.get("version"), Integer.MAX_VALUE);
            return newer ? object("update", true, "m_new_version_name", shop.optString("version_name"))
                    : object("update", false);
        });
    }

    /** The feed, the post grids and detail lists, announcements and the shop's video. */
    private static void posts(ShopServer s) {
        s.endpoints.put("getPostList.php", p -> postPage(s, p, ""));
        s.endpoints.put("getPostImageList.php", p -> postPage(s, p, "image"));
        s.endpoints.put("getPostImageFullList.php", p -> postPage(s, p, "image"));
        s.endpoints.put("getPostFullList.php", p -> postPage(s, p, "video"));
        s.endpoints.put("getOnePostDetail.php", p -> {
            JSONObject post = first(s.array("posts"), "id", p.get("selected_post_id"));
            return post == null ? object("success", 0) : put(post(s, post), "success", 1);
        });
        Function<Map<String, String>, Object> announcements = p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : where(s.array("announcements"), a -> true)) {
                JSONObject post = first(s.array("posts"), "id", a.optString("post"));
                if (post != null && post.optString("store").equals(p.get("store_id"))
                        && !post.optString("id").equals(p.get("selected_post_id"))) {
                    rows.add(put(post(s, post), "m_post_announcement_id", a.optString("id")));
                }
            }
            return paged("posts", rows, p);
        };
        s.endpoints.put("getPostAnnouncementsList.php", announcements);
        s.endpoints.put("getPostAnnouncementsFullList.php", announcements);
        s.endpoints.put("getShopVideoStatus.php", p -> {
            JSONObject store = s.section("store");
            boolean ours = store.optString("store_id").equals(p.get("store_id"));
            return put(video(ours ? store.optString("video") : "", store.optString("video_screenshot")),
                    "m_video_explain", ours ? store.optString("video_explain") : "");
        });
    }

    /** A page of the store's posts of one type ("" = all) that match the search and fair, less the selected one. */
    private static JSONObject postPage(ShopServer s, Map<String, String> p, String type) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : where(s.array("posts"), o -> o.optString("store").equals(p.get("store_id"))
                && (type.isEmpty() || o.optString("type").equals(type)) && is(p.get("fair_id"), o.optString("fair"))
                && !o.optString("id").equals(p.get("selected_post_id")) && matches(o, p.get("search_text"), "explain"))) {
            rows.add(post(s, post));
        }
        return paged("posts", rows, p);
    }

    /** A post as every feed reads it: all keys on every post, "" where a key does not apply. */
    private static JSONObject post(ShopServer s, JSONObject post) {
        JSONArray images = new JSONArray();
        for (String file : strings(post.optJSONArray("images"))) {
            images.put(object("m_post_url", media(file)));
        }
        JSONObject store = s.section("store");
        String logo = firstOf(store.optJSONArray("images"));
        return object("m_post_id", post.optString("id"), "m_post_explain", post.optString("explain"),
                "m_post_type", post.optString("type"), "m_store_id", post.optString("store"),
                "m_store_name", store.optString("store_name"), "m_store_logo", media(logo),
                "m_post_date", post.optString("date"), "m_post_screenshot_url", media(post.optString("screenshot")),
                "m_post_fair_id", post.optString("fair"), "m_post_video_url", media(post.optString("video")),
                "m_post_image_urls", images);
    }

    private static JSONObject video(String file, String screenshot) {
        return file.isEmpty() ? object("m_status", "dont-exist-video")
                : object("m_status", "exist-video", "m_video_url", media(file), "m_screenshot_url", media(screenshot));
    }

    /** Catalogs and galleries with their pages and pictures. */
    private static void albums(ShopServer s) {
        s.endpoints.put("getCatalogList.php", p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : where(s.array("catalogs"), c -> c.optString("store").equals(p.get("store_id"))
                    && matches(c, p.get("search_text"), "title"))) {
                rows.add(object("m_catalog_id", c.optString("id"), "m_catalog_title", c.optString("title"),
                        "m_catalog_cover_pic_url", media(firstOf(c.optJSONArray("pages")))));
            }
            return paged("pdf", rows, p);
        });
        s.endpoints.put("getCatalogImageList.php", p ->
                pictures(first(s.array("catalogs"), "id", p.get("pdf_id")), "pages", p));
        s.endpoints.put("getPdfCatalogImageList.php", p -> {
            JSONObject catalog = first(s.array("catalogs"), "id", p.get("pdf_id"));
            if (catalog == null) {
                return object("success", 0, "error_message", "failed");
            }
            JSONArray images = new JSONArray();
            for (String file : strings(catalog.optJSONArray("pages"))) {
                images.put(object("m_pic_url", media(file)));
            }
            return object("success", 1, "images", images);
        });
        s.endpoints.put("getGalleryList.php", p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : where(s.array("galleries"), g -> g.optString("store").equals(p.get("store_id")))) {
                rows.add(object("m_gallery_id", g.optString("id"), "m_gallery_title", g.optString("title"),
                        "m_gallery_cover_pic_url", media(firstOf(g.optJSONArray("images")))));
            }
            return paged("gallery", rows, p);
        });
        s.endpoints.put("getGalleryImageList.php", p ->
                pictures(first(s.array("galleries"), "id", p.get("gallery_id")), "images", p));
    }

    /** A page of a catalog's or a gallery's pictures, each with the album's total. */
    private static JSONObject pictures(JSONObject album, String key, Map<String, String> p) {
        if (album == null) {
            return object("success", 0, "error_message", "failed");
        }
        List<String> files = strings(album.optJSONArray(key));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            rows.add(object("m_id", album.optString("id") + "-" + (i + 1), "m_pic_url", media(files.get(i)),
                    "m_total_count", String.valueOf(files.size())));
        }
        return paged("images", rows, p);
    }

    /** The products tab, the category sheet, a product's detail, related products and prices. */
    private static void products(ShopServer s) {
        s.endpoints.put("getFilterStoreProductList.php", p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject pr : where(s.array("products"), pr -> sold(pr, p) && !isEither(pr, p.get("current_product_id"))
                    && is(p.get("main_category_id"), category(s, pr, "main")) && is(p.get("category_id"), pr.optString("sub")))) {
                rows.add(product(s, pr, 2));
            }
            return paged("reserves", rows, p);
        });
        s.endpoints.put("getSubMenuFilterForProducts.php", p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject sub : where(s.array("subs"), sub -> is(p.get("main_id"), sub.optString("main")))) {
                int count = where(s.array("products"), pr -> sold(pr, p) && pr.optString("sub").equals(sub.optString("id"))).size();
                if (count > 0) {
                    rows.add(object("m_sub_id", sub.optString("id"), "m_sub_title", sub.optString("title"),
                            "m_item_count", String.valueOf(count)));
                }
            }
            return paged("menus", rows, p);
        });
        s.endpoints.put("getSubCategoryFilterProducts.php", p -> {
            JSONArray menus = new JSONArray();
            for (JSONObject sub : where(s.array("subs"), sub -> is(p.get("main_id"), sub.optString("main")))) {
                if (!where(s.array("products"), pr -> sold(pr, p) && !isEither(pr, p.get("product_id"))
                        && pr.optString("sub").equals(sub.optString("id"))).isEmpty()) {
                    menus.put(object("m_sub_id", sub.optString("id"), "m_sub_title", sub.optString("title"),
                            "m_main_id", sub.optString("main")));
                }
            }
            return object("success", 1, "menus", menus);
        });
        s.endpoints.put("getProductMenuHeaderConfirm.php", p -> menus(s, where(s.array("headers"), h -> true),
                "header", "m_header", pr -> pr.optString("store").equals(p.get("store_id")), p));
        s.endpoints.put("getProductMenuMainConfirm.php", p -> menus(s, where(s.array("mains"),
                m -> m.optString("header").equals(p.get("header_id"))), "main", "m_main", pr -> true, p));
        s.endpoints.put("getProductMenuSubConfirm.php", p -> menus(s, where(s.array("subs"),
                sub -> sub.optString("main").equals(p.get("main_id"))), "sub", "m_sub", pr -> true, p));
        s.endpoints.put("getProductDetail.php", p -> {
            JSONObject pr = find(s, p.get("product_id"), p.get("product_orginal_id"));
            return pr == null ? object("success", 0, "error_message", "failed") : put(product(s, pr, 1), "success", 1);
        });
        s.endpoints.put("getRelatedProductList.php", p -> {
            String level = "main".equals(p.get("category")) ? "main" : "sub";
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject pr : where(s.array("products"), pr -> sold(pr, p) && !isEither(pr, p.get("product_id"))
                    && category(s, pr, level).equals(p.get("category_id")))) {
                rows.add(product(s, pr, 1));
            }
            return paged("reserves", rows, p);
        });
        s.endpoints.put("getVideoStatus.php", p -> {
            JSONObject pr = find(s, p.get("product_id"), p.get("product_id"));
            return pr == null ? video("", "") : video(pr.optString("video"), firstOf(pr.optJSONArray("pics")));
        });
        s.endpoints.put("getPriceListOneProduct.php", p -> {
            JSONObject pr = find(s, p.get("product_copy_id"), p.get("product_id"));
            List<JSONObject> rows = new ArrayList<>();
            if (pr != null && pr.optString("store").equals(p.get("store_id"))) {
                for (JSONObject price : where(pr.optJSONArray("prices"), price -> true)) {
                    rows.add(object("m_row_id", price.optString("base"), "m_detail", price.optString("detail"),
                            "m_price", price.optString("price"), "m_unit", price.optString("unit"),
                            "m_date", price.optString("date"), "m_store_id", pr.optString("store"),
                            "m_product_id", pr.optString("copy_id"), "m_is_show", "1", "m_reject_reason", "",
                            "m_price_base_id", price.optString("base"), "m_qty_box", price.optString("box"),
                            "m_qty_carton", price.optString("carton"), "property_items_selected", properties(price)));
                }
            }
            return paged("reserves", rows, p);
        });
    }

    /** A product row with every key the list, the detail and the related lists read. */
    private static JSONObject product(ShopServer s, JSONObject pr, int secondPicture) {
        JSONObject store = s.section("store");
        String sub = pr.optString("sub");
        JSONObject row = object("m_id", pr.optString("id"), "m_product_id", pr.optString("id"),
                "m_product_copy_id", pr.optString("copy_id"), "m_title", pr.optString("title"),
                "m_full_text", pr.optString("text"), "m_menu_category_id", sub,
                "m_menu_category_title", first(s.array("subs"), "id", sub).optString("title"), "m_sub_category_id", sub,
                "m_middle_category_id", category(s, pr, "main"), "m_menu_main_id", category(s, pr, "main"),
                "m_menu_header_id", category(s, pr, "header"), "m_sub_job_id", store.optString("job_id"),
                "m_main_job_id", store.optString("main_job_id"), "m_store_id", pr.optString("store"),
                "m_shenase", pr.optString("code"), "m_country_id", store.optString("country_id"), "m_price", pr.optString("price"),
                "m_available", pr.optString("available"), "m_has_video", pr.optString("video").isEmpty() ? "0" : "1");
        // The products list numbers its pictures m_pic_url, m_pic_url2 .. m_pic_url8, the others m_pic_url, m_pic_url1 .. 7.
        JSONArray pics = pr.optJSONArray("pics");
        for (int i = 0; i < 8; i++) {
            put(row, i == 0 ? "m_pic_url" : "m_pic_url" + (i + secondPicture - 1), media(pics.optString(i, "")));
        }
        return row;
    }

    /** The id of a product's "sub", "main" or "header" category. */
    private static String category(ShopServer s, JSONObject pr, String level) {
        String id = pr.optString("sub");
        if (!level.equals("sub")) {
            id = first(s.array("subs"), "id", id).optString("main");
        }
        return level.equals("header") ? first(s.array("mains"), "id", id).optString("header") : id;
    }

    /** A page of category menus, each with the count of the store's products in it. */
    private static JSONObject menus(ShopServer s, List<JSONObject> categories, String level, String prefix,
                                    java.util.function.Predicate<JSONObject> ofStore, Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : categories) {
            int count = where(s.array("products"),
                    pr -> ofStore.test(pr) && category(s, pr, level).equals(c.optString("id"))).size();
            rows.add(object(prefix + "_id", c.optString("id"), prefix + "_title", c.optString("title"),
                    "m_item_count", String.valueOf(count)));
        }
        return paged("menus", rows, p);
    }

    /** The product with this copy id, else with this product id. */
    private static JSONObject find(ShopServer s, String copyId, String id) {
        JSONObject pr = copyId == null || copyId.isEmpty() ? null : first(s.array("products"), "copy_id", copyId);
        return pr != null || id == null || id.isEmpty() ? pr : first(s.array("products"), "id", id);
    }

    /** A product of the store the request names that matches its search text. */
    private static boolean sold(JSONObject pr, Map<String, String> p) {
        return pr.optString("store").equals(p.get("store_id")) && matches(pr, p.get("search_text"), "title", "text", "code");
    }

    private static boolean isEither(JSONObject pr, String id) {
        return id != null && (id.equals(pr.optString("id")) || id.equals(pr.optString("copy_id")));
    }

    private static JSONArray properties(JSONObject price) {
        JSONArray selected = new JSONArray();
        int n = 0;
        for (JSONObject prop : where(price == null ? new JSONArray() : price.optJSONArray("props"), o -> true)) {
            selected.put(object("m_row_id", price.optString("base") + "-" + (++n),
                    "m_property_id", prop.optString("property"), "m_property_title", prop.optString("title"),
                    "m_property_item_id", prop.optString("item"), "m_property_item_title", prop.optString("item_title")));
        }
        return selected;
    }

    /** Sending the cart, the notice to the shop, the orders list, an order's lines and ordering again. */
    private static void orders(ShopServer s) {
        s.endpoints.put("AddShoppingCart.php", p -> {
            if (first(s.array("users"), "store_id", p.get("customer_id")) == null) {
                return object("success", 0, "error", "unknown customer");
            }
            JSONArray lines = new JSONArray();
            int lineId = 0;
            for (JSONObject order : where(s.array("orders"), o -> true)) {
                for (JSONObject line : where(order.optJSONArray("lines"), l -> true)) {
                    lineId = Math.max(lineId, ShopServer.parse(line.optString("id"), 0));
                }
            }
            for (int i = 0; p.containsKey("productIdLists[" + i + "]"); i++) {
                JSONObject pr = find(s, p.get("productIdLists[" + i + "]"), null);
                String count = p.getOrDefault("countLists[" + i + "]", "");
                String priceId = p.getOrDefault("priceIdLists[" + i + "]", "");
                if (pr == null || ShopServer.parse(count, 0) < 1 || !priceId.isEmpty() && price(pr, priceId) == null) {
                    return object("success", 0, "error", "line " + (i + 1) + " is not valid");
                }
                lines.put(object("id", String.valueOf(++lineId), "product", pr.optString("copy_id"), "count", count.trim(),
                        "explain", p.getOrDefault("explainLists[" + i + "]", ""), "price", priceId, "reply", "0"));
            }
            if (lines.length() == 0) {
                return object("success", 0, "error", "the cart is empty");
            }
            String id = s.newId("orders", "id");
            s.array("orders").put(object("id", id, "customer", p.get("customer_id"), "seller", p.get("seller_id"),
                    "date", today(), "status", "0", "lines", lines));
            s.say("order " + id + " from " + p.get("customer_id") + " to " + p.get("seller_id") + ": "
                    + lines.length() + " lines");
            return object("success", 1, "m_order_id", id);
        });
        s.endpoints.put("fcm/sendNotification_addCart.php", p -> {
            if (first(s.array("orders"), "id", p.get("order_id")) == null) {
                return object("success", 0, "error_message", "unknown order");
            }
            s.array("notices").put(new JSONObject(p));
            s.say("notice from store " + p.get("store_id") + " about order " + p.get("order_id") + ": "
                    + p.get("title") + " / " + p.get("message"));
            return object("success", 1, "error_message", "");
        });
        s.endpoints.put("getYourOrderList.php", p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : newestFirst(where(s.array("orders"),
                    o -> o.optString("customer").equals(p.get("customer_id")) && is(p.get("seller_id"), o.optString("seller"))
                            && is(p.get("order_status"), o.optString("status")) && matches(o, p.get("search_text"), "id")))) {
                rows.add(order(s, order));
            }
            return paged("reserves", rows, p);
        });
        s.endpoints.put("getYourOrder.php", p -> {
            JSONObject order = ordered(s, p.get("order_id"), p.get("store_id"));
            return order == null ? object("success", 0)
                    : put(put(order(s, order), "invoice_id", invoiceOf(s, order)), "success", 1);
        });
        s.endpoints.put("getYourOrderDetailList.php", p -> {
            JSONObject order = first(s.array("orders"), "id", p.get("order_id"));
            if (order == null) {
                return object("success", 0);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject line : where(order.optJSONArray("lines"), l -> true)) {
                JSONObject row = line(s, order, line);
                if (matches(row, p.get("search_text"), "m_product_title", "m_explain")) {
                    rows.add(row);
                }
            }
            return put(paged("reserves", rows, p), "invoice_id", invoiceOf(s, order));
        });
        s.endpoints.put("getPdfOrderDetailList.php", p -> {
            JSONObject order = ordered(s, p.get("order_id"), p.get("my_store_id"));
            return order == null ? object("success", 0)
                    : object("success", 1, "invoice_id", invoiceOf(s, order), "reserves", lines(s, order));
        });
        s.endpoints.put("orderAgain.php", p -> {
            JSONObject order = first(s.array("orders"), "id", p.get("order_id"));
            return order == null ? object("success", 0) : object("success", 1, "reserves", lines(s, order));
        });
    }

    /** The order with this id if this buyer sent it, else null. */
    private static JSONObject ordered(ShopServer s, String id, String buyer) {
        JSONObject order = first(s.array("orders"), "id", id);
        return order != null && order.optString("customer").equals(buyer) ? order : null;
    }

    private static JSONObject order(ShopServer s, JSONObject order) {
        return object("m_row_id", order.optString("id"), "m_date", order.optString("date"),
                "m_status", order.optString("status"), "m_count", String.valueOf(order.optJSONArray("lines").length()),
                "m_seller_shop_id", order.optString("seller"), "m_seller_shop_name", s.section("store").optString("store_name"));
    }

    private static JSONArray lines(ShopServer s, JSONObject order) {
        JSONArray rows = new JSONArray();
        for (JSONObject line : where(order.optJSONArray("lines"), l -> true)) {
            rows.put(line(s, order, line));
        }
        return rows;
    }

    /** An order line with its product, its price row's price and properties, and the shop's answer. */
    private static JSONObject line(ShopServer s, JSONObject order, JSONObject line) {
        JSONObject pr = find(s, line.optString("product"), null);
        JSONObject price = price(pr, line.optString("price"));
        return object("m_row_id", line.optString("id"), "m_product_id", pr.optString("copy_id"),
                "m_product_title", pr.optString("title"), "m_product_image", media(firstOf(pr.optJSONArray("pics"))),
                "m_product_count", line.optString("count"), "m_explain", line.optString("explain"),
                "m_parent_id", order.optString("id"), "m_parent_reply", line.optString("reply"),
                "m_price", price == null ? pr.optString("price") : price.optString("price"), "m_unit", "تومان",
                "m_price_base_id", line.optString("price"), "m_qty_box", price == null ? "" : price.optString("box"),
                "m_qty_carton", price == null ? "" : price.optString("carton"), "property_items_selected", properties(price),
                "m_reseller_id", order.optString("seller"), "m_reseller_reply", s.section("store").optString("store_name"));
    }

    private static JSONObject price(JSONObject pr, String base) {
        return pr == null || base.isEmpty() ? null : first(pr.optJSONArray("prices"), "base", base);
    }

    private static String invoiceOf(ShopServer s, JSONObject order) {
        JSONObject invoice = first(s.array("invoices"), "order", order.optString("id"));
        return invoice == null ? "" : invoice.optString("id");
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items) {
        items.sort((a, b) -> ShopServer.parse(b.optString("id"), 0) - ShopServer.parse(a.optString("id"), 0));
        return items;
    }

    /** The buyer's invoices: the lines the shop answered as available, priced, with their totals. */
    private static void invoices(ShopServer s) {
        s.endpoints.put("getYourInvoiceList.php", p -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject invoice : newestFirst(where(s.array("invoices"), i -> {
                JSONObject order = first(s.array("orders"), "id", i.optString("order"));
                return order.optString("customer").equals(p.get("customer_id"))
                        && is(p.get("seller_id"), order.optString("seller")) && matches(i, p.get("search_text"), "id", "order");
            }))) {
                rows.add(invoice(s, invoice));
            }
            return paged("reserves", rows, p);
        });
        s.endpoints.put("getYourInvoice.php", p -> {
            JSONObject invoice = first(s.array("invoices"), "id", p.get("invoice_id"));
            return invoice == null || ordered(s, invoice.optString("order"), p.get("store_id")) == null
                    ? object("success", 0) : put(invoice(s, invoice), "success", 1);
        });
        s.endpoints.put("getYourInvoiceDetailList.php", p -> {
            JSONObject invoice = first(s.array("invoices"), "id", p.get("invoice_id"));
            if (invoice == null) {
                return object("success", 0);
            }
            List<JSONObject> rows = where(invoiceLines(s, invoice),
                    r -> matches(r, p.get("search_text"), "m_product_title", "m_invoice_explain"));
            return totals(invoice, invoiceLines(s, invoice), paged("reserves", rows, p));
        });
        s.endpoints.put("getPdfInvoiceDetailList.php", p -> {
            JSONObject invoice = first(s.array("invoices"), "id", p.get("invoice_id"));
            return invoice == null ? object("success", 0)
                    : totals(invoice, invoiceLines(s, invoice), object("success", 1, "reserves", invoiceLines(s, invoice)));
        });
    }

    private static JSONObject invoice(ShopServer s, JSONObject invoice) {
        return object("m_row_id", invoice.optString("id"), "m_invoice_date", invoice.optString("date"),
                "m_invoice_count", String.valueOf(invoiceLines(s, invoice).length()),
                "m_order_id", invoice.optString("order"));
    }

    private static JSONArray invoiceLines(ShopServer s, JSONObject invoice) {
        JSONObject order = first(s.array("orders"), "id", invoice.optString("order"));
        JSONArray rows = new JSONArray();
        for (JSONObject line : where(order.optJSONArray("lines"), l -> l.optString("reply").equals("1"))) {
            JSONObject l = line(s, order, line);
            long price = Long.parseLong(l.optString("m_price")), count = Long.parseLong(l.optString("m_product_count"));
            rows.put(object("m_row_id", l.optString("m_row_id"), "m_product_id", l.optString("m_product_id"),
                    "m_product_title", l.optString("m_product_title"), "m_product_image", l.optString("m_product_image"),
                    "m_product_price", String.valueOf(price), "m_product_qty", String.valueOf(count),
                    "m_product_total_amount", String.valueOf(price * count), "m_invoice_explain", l.optString("m_explain"),
                    "m_qty_box", l.optString("m_qty_box"), "m_qty_carton", l.optString("m_qty_carton"),
                    "property_items_selected", l.optJSONArray("property_items_selected")));
        }
        return rows;
    }

    /** Puts sub_total, discount and total_amount of all the invoice's lines into the answer. */
    private static JSONObject totals(JSONObject invoice, JSONArray lines, JSONObject answer) {
        long sum = 0;
        for (JSONObject line : where(lines, l -> true)) {
            sum += Long.parseLong(line.optString("m_product_total_amount"));
        }
        long discount = ShopServer.parse(invoice.optString("discount"), 0);
        put(answer, "sub_total", String.valueOf(sum));
        put(answer, "discount", String.valueOf(discount));
        return put(answer, "total_amount", String.valueOf(sum - discount));
    }

    /** The shop tab's profile, its social card and the app's support card. */
    private static void shop(ShopServer s) {
        s.endpoints.put("getStoreInfo.php", p -> {
            JSONObject store = s.section("store");
            if (!store.optString("store_id").equals(p.get("store_id"))) {
                return object("success", 0);
            }
            JSONArray images = new JSONArray();
            for (String file : strings(store.optJSONArray("images"))) {
                images.put(object("m_image", media(file)));
            }
            JSONArray locations = new JSONArray();
            for (JSONObject l : where(store.optJSONArray("locations"), l -> true)) {
                locations.put(object("m_location_id", l.optString("id"), "m_latitude", l.optString("lat"),
                        "m_longitude", l.optString("lng"), "m_location_place", l.optString("place")));
            }
            JSONObject answer = contacts(store);
            for (String key : new String[] {"address_factory", "person_name", "store_name"}) {
                put(answer, "m_" + key, store.optString(key));
            }
            put(answer, "m_about_shop", store.optString("about"));
            put(answer, "m_video", media(store.optString("video")));
            put(answer, "m_video_screenshot", media(store.optString("video_screenshot")));
            put(answer, "images", images);
            return put(answer, "locations", locations);
        });
        s.endpoints.put("getStoreSocialInfo.php", p -> {
            JSONObject store = s.section("store");
            return store.optString("store_id").equals(p.get("store_id")) ? contacts(store) : object("success", 0);
        });
        s.endpoints.put("getSupportInfo.php", p ->
                put(contacts(s.section("support")), "m_about_shop", s.section("support").optString("about")));
    }

    /** success and the contact fields a store or the support card has: phones, e-mail, website, address, instagram. */
    private static JSONObject contacts(JSONObject from) {
        JSONObject answer = object("success", 1);
        for (String key : new String[] {"phone", "phone2", "mobile", "whatsapp", "email", "website", "address", "instagram",
                "country_phone_code"}) {
            put(answer, "m_" + key, from.optString(key));
        }
        return answer;
    }

    // ---- shared conversions ----

    /** An answer with success 1, the total page count and one page of rows under the key. */
    static JSONObject paged(String key, List<JSONObject> rows, Map<String, String> p) {
        JSONObject answer = object("success", 1);
        return put(answer, key, ShopServer.page(rows, p, answer));
    }

    /** True when the filter was not sent (or empty) or equals the value. */
    static boolean is(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    static String media(String file) {
        return file == null || file.isEmpty() ? "" : MEDIA + file;
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    static String firstOf(JSONArray array) {
        return array == null ? "" : array.optString(0, "");
    }

    /** Today in the Persian (Solar Hijri) calendar, as the shop writes its dates (ASCII digits): 1405/09/24. */
    static String today() {
        LocalDate d = LocalDate.now();
        int gy = d.getYear();
        int gm = d.getMonthValue();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + d.getDayOfMonth() + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format(java.util.Locale.ROOT, "%d/%02d/%02d", jy, jm, jd);
    }
}
