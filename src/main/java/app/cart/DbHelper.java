/*
 * Defines the schema of a local SQLite database with four tables: shopping cart rows, property
 * rows attached to cart rows, recent search titles and bookmarked products. LocalStore builds its
 * queries from these public name constants, so renaming one changes the schema and every query
 * together. SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when
 * DB_VERSION exceeds the stored version. The upgrade drops and rebuilds three of the tables and
 * records both version numbers in static fields.
 */
package app.cart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open of an existing database run onUpgrade.
     */
    private static final int DB_VERSION = 5;
    private static final String DB_NAME = "SAMPLE.DB";
    public static final String TABLE_SHOPPING_CART = "SHOPPINGCART";
    public static final String TABLE_BOOKMARK_PRODUCT = "BOOKMARKPRODUCT";
    public static final String TABLE_SHOPPING_CART_PROPERTY = "SHOPPINGCARTPROPERTY";
    public static final String TABLE_RECENT_SEARCH = "RECENTSEARCH";


    /* TABLE_SHOPPING_CART TABLE COLUMNS */
    public static final String ID = "_id";
    public static final String CART_PRODUCT_ID = "productId";
    public static final String CART_PRODUCT_TITLE = "productTitle";
    public static final String CART_PRODUCT_IMAGE = "productImage";
    /**
     * Declared TEXT like every other non-key column, so a count of 3 is stored and read back as
     * the string "3".
     */
    public static final String CART_COUNT = "cartCount";
    public static final String CART_EXPLAIN = "cartExplain";
    public static final String CART_SELLER_ID = "sellerId";
    public static final String CART_SELLER_NAME = "sellerName";
    public static final String CART_BUYER_ID = "buyerId";
    public static final String CART_PRICE_ID = "priceId";


    /* TABLE_SHOPPING_CART_PROPERTY TABLE COLUMNS */
    public static final String ID2 = "_id";
    public static final String CART_ID = "cart_id";//_id of the owning SHOPPINGCART row
    public static final String PROPERTY_ID = "property_id";
    public static final String PROPERTY_TITLE = "property_title";
    public static final String PROPERTY_VALUE_ID = "property_value_id";
    public static final String PROPERTY_VALUE = "property_value";


    /* TABLE_RECENT_SEARCH TABLE COLUMNS */
    public static final String ID3 = "_id";
    public static final String RS_TITLE = "title";

    /* TABLE_BOOKMARK_PRODUCT TABLE COLUMNS */
    public static final String B_ID = "_id";
    public static final String B_PRODUCT_ID = "product_id";
    public static final String B_PRODUCT_COPY_ID = "product_copy_id";
    public static final String B_PRODUCT_TITLE = "product_title";
    public static final String B_PRODUCT_EXPLAIN = "product_explain";
    /**
     * insertBookmarkProduct writes all eight slots every time, so unused slots hold whatever the
     * caller passed, including null.
     */
    public static final String B_PRODUCT_PIC_URL1 = "product_pic_url1";
    public static final String B_PRODUCT_PIC_URL2 = "product_pic_url2";
    public static final String B_PRODUCT_PIC_URL3 = "product_pic_url3";
    public static final String B_PRODUCT_PIC_URL4 = "product_pic_url4";
    public static final String B_PRODUCT_PIC_URL5 = "product_pic_url5";
    public static final String B_PRODUCT_PIC_URL6 = "product_pic_url6";
    public static final String B_PRODUCT_PIC_URL7 = "product_pic_url7";
    public static final String B_PRODUCT_PIC_URL8 = "product_pic_url8";
    public static final String B_PRODUCT_HAS_VIDEO = "product_has_video";
    public static final String B_PRODUCT_VIDEO_URL = "product_video_url";
    public static final String B_PRODUCT_VIDEO_SCREENSHOT = "product_video_screenshot";
    public static final String B_PRODUCT_MENU_SUB_ID = "product_menu_sub_id";
    public static final String B_PRODUCT_MENU_SUB_TITLE = "product_menu_sub_title";
    public static final String B_PRODUCT_JOB_SUB_ID = "product_job_sub_id";
    public static final String B_PRODUCT_JOB_MIDDLE_ID = "product_job_middle_id";


    /**
     * Set only at the end of onUpgrade, so both stay 0 in a process where no upgrade has run;
     * being static, they are shared by every DbHelper instance.
     */
    public static int oldVersion;
    public static int newVersion;

    /**
     * A null CursorFactory selects the default cursors; the file is opened later, on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DbHelper(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id values from being reused after deletes. IF NOT EXISTS lets
        // onUpgrade call this method repeatedly, with each call creating only the tables that are
        // missing.
        String CREATE_TABLE_CART = "CREATE TABLE IF NOT EXISTS " + TABLE_SHOPPING_CART + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CART_PRODUCT_ID + " TEXT "
                + ", " + CART_PRODUCT_TITLE + " TEXT "
                + ", " + CART_PRODUCT_IMAGE + " TEXT "
                + ", " + CART_COUNT + " TEXT "
                + ", " + CART_EXPLAIN + " TEXT "
                + ", " + CART_SELLER_ID + " TEXT "
                + ", " + CART_SELLER_NAME + " TEXT "
                + ", " + CART_BUYER_ID + " TEXT "
                + ", " + CART_PRICE_ID + " TEXT "
                + ");";
        db.execSQL(CREATE_TABLE_CART);

        // No foreign key ties this table to SHOPPINGCART; the link is the cart_id text value, and
        // LocalStore.deleteCartItem removes the matching rows itself.
        String CREATE_TABLE_CART_PROPERTY = "CREATE TABLE IF NOT EXISTS " + TABLE_SHOPPING_CART_PROPERTY + "(" + ID2 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CART_ID + " TEXT "
                + ", " + PROPERTY_ID + " TEXT "
                + ", " + PROPERTY_TITLE + " TEXT "
                + ", " + PROPERTY_VALUE_ID + " TEXT "
                + ", " + PROPERTY_VALUE + " TEXT "
                + ");";
        db.execSQL(CREATE_TABLE_CART_PROPERTY);

        String CREATE_TABLE_RECENT_SEARCH = "CREATE TABLE IF NOT EXISTS " + TABLE_RECENT_SEARCH + "(" + ID3 + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RS_TITLE + " TEXT "
                + ");";
        db.execSQL(CREATE_TABLE_RECENT_SEARCH);

        // onUpgrade never drops this table, so during an upgrade this statement is skipped and
        // existing bookmark rows are kept.
        String CREATE_TABLE_BOOKMARK_PRODUCT = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARK_PRODUCT + "(" + B_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + B_PRODUCT_ID + " TEXT "
                + ", " + B_PRODUCT_COPY_ID + " TEXT "
                + ", " + B_PRODUCT_TITLE + " TEXT "
                + ", " + B_PRODUCT_EXPLAIN + " TEXT "
                + ", " + B_PRODUCT_PIC_URL1 + " TEXT "
                + ", " + B_PRODUCT_PIC_URL2 + " TEXT "
                + ", " + B_PRODUCT_PIC_URL3 + " TEXT "
                + ", " + B_PRODUCT_PIC_URL4 + " TEXT "
                + ", " + B_PRODUCT_PIC_URL5 + " TEXT "
                + ", " + B_PRODUCT_PIC_URL6 + " TEXT "
                + ", " + B_PRODUCT_PIC_URL7 + " TEXT "
                + ", " + B_PRODUCT_PIC_URL8 + " TEXT "
                + ", " + B_PRODUCT_HAS_VIDEO + " TEXT "
                + ", " + B_PRODUCT_VIDEO_URL + " TEXT "
                + ", " + B_PRODUCT_VIDEO_SCREENSHOT + " TEXT "
                + ", " + B_PRODUCT_MENU_SUB_ID + " TEXT "
                + ", " + B_PRODUCT_MENU_SUB_TITLE + " TEXT "
                + ", " + B_PRODUCT_JOB_SUB_ID + " TEXT "
                + ", " + B_PRODUCT_JOB_MIDDLE_ID + " TEXT "
                + ");";
        db.execSQL(CREATE_TABLE_BOOKMARK_PRODUCT);

    }
    /**
     * Drops the cart, cart property and recent search tables with all their rows and relies on
     * onCreate to rebuild them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
        if (newVersion > oldVersion) {
            // Tracing version 4 to 5: this drop and onCreate recreate only SHOPPINGCART, since the
            // other three tables still exist. The next two pairs rebuild the property table and
            // then the recent search table the same way.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPPING_CART);
            onCreate(db);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOPPING_CART_PROPERTY);
            onCreate(db);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_SEARCH);
            onCreate(db);
        }

        DbHelper.oldVersion = oldVersion;
        DbHelper.newVersion = newVersion;
    }
}
