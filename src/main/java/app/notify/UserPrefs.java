/*
 * Reads and writes user settings in the private SharedPreferences file "user_info", each getter
 * paired with a setter on the same key. Scalars are stored under one key each. Three string lists
 * are flattened into a size key plus one key per index, and their getters rebuild a list by
 * reading that many indexed entries. Getters return fixed defaults when a key was never written.
 */
package app.notify;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class UserPrefs {
    private Context context;
    /**
     * Opened once per instance; every getter and setter goes through this handle.
     */
    private SharedPreferences prefs;

    public UserPrefs(Context c) {
        context = c;
        prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }


    /**
     * With no saved size the loop runs zero times and the list is empty; an index without an entry
     * reads as an empty string.
     */
    public ArrayList<String> getAnnouncementIds() {

        ArrayList<String> list = new ArrayList<>();
        list.clear();

        int size = prefs.getInt("announcement_id_list_size", 0);
        for (int i = 0; i < size; i++) {
            list.add(prefs.getString("announcement_id_list" + i, ""));
        }

        return list;
    }

    public ArrayList<String> getSecondList() {

        ArrayList<String> list = new ArrayList<>();
        list.clear();

        int size = prefs.getInt("list_size2", 0);
        for (int i = 0; i < size; i++) {
            list.add(prefs.getString("list2" + i, ""));
        }

        return list;
    }

    public String getCountryId() {
        return prefs.getString("user_country_id", "");
    }

    public String getCountryPhoneCode() {
        return prefs.getString("user_country_phone_code", "");
    }

    public ArrayList<String> getList() {

        ArrayList<String> list = new ArrayList<>();
        list.clear();

        int size = prefs.getInt("list_size", 0);
        for (int i = 0; i < size; i++) {
            list.add(prefs.getString("list" + i, ""));
        }

        return list;
    }

    public String getShenase() {
        return prefs.getString("user_shenase", "");
    }

    /**
     * The count is stored as a string and defaults to "0" rather than empty.
     */
    public String getBadgeCount() {
        return prefs.getString("user_badge_count", "0");
    }

    public String getStoreId() {
        return prefs.getString("user_store_id", "");
    }

    public String getStoreName() {
        return prefs.getString("user_store_name", "");
    }

    /**
     * Defaults to true, so a fresh install reports first time until setFirstTime(false) is stored.
     */
    public Boolean isFirstTime() {
        return prefs.getBoolean("user_first_time", true);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("is_login", false);
    }


    /**
     * Writes the size and every entry in one edit. Shrinking the list leaves old higher-index keys
     * behind, but readers stop at the stored size: saving 2 ids after 5 leaves entries 2 to 4
     * stored but unread.
     */
    public void setAnnouncementIds(ArrayList<String> Ids) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("announcement_id_list_size", Ids.size());
        for (int i = 0; i < Ids.size(); i++) {
            editor.remove("announcement_id_list" + i);
            editor.putString("announcement_id_list" + i, Ids.get(i));
        }
        // commit writes to disk synchronously, and its boolean result is ignored here.
        editor.commit();
    }

    public void setSecondList(ArrayList<String> list) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("list_size2", list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.remove("list2" + i);
            editor.putString("list2" + i, list.get(i));
        }
        editor.commit();
    }

    public void setCountryId(String country_id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_country_id", country_id);
        // apply updates memory at once and writes to disk in the background, so a following
        // getCountryId already sees the value.
        editor.apply();
    }

    public void setCountryPhoneCode(String country_phone_code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_country_phone_code", country_phone_code);
        editor.apply();
    }

    public void setList(ArrayList<String> list) {
        // Uses "list_size" and the "list" prefix, the same keys getList reads back.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("list_size", list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.remove("list" + i);
            editor.putString("list" + i, list.get(i));
        }
        editor.commit();
    }

    public void setFirstTime(Boolean firstTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_first_time", firstTime);
        editor.commit();
    }

    public void setLoggedIn(boolean logged) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_login", logged);
        editor.commit();
    }

    public void setShenase(String shenase) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_shenase", shenase);
        editor.commit();
    }

    public void setBadgeCount(String badgeCount) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_badge_count", badgeCount);
        editor.commit();
    }

    public void setStoreId(String storeId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_store_id", storeId);
        editor.commit();
    }

    public void setStoreName(String storeName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_store_name", storeName);
        editor.commit();
    }


}
