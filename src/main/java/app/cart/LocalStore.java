/*
 * Wraps the cart database in methods that insert, read, update and delete cart rows, their
 * property rows, recent search titles and bookmarked products. open must run first: it builds the
 * DbHelper and sets db, which every other method uses, and close releases the helper. Guarded
 * deletes call isTableEmpty first, which also reassigns db. Query methods hand back live Cursors
 * that the caller must close. A cart row's _id, read through getLastInsertId, is the key that ties
 * its property rows to it.
 */
package app.cart;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class LocalStore {

    private SQLiteDatabase db;

    private DbHelper helper;

    private Context context;

    public LocalStore(Context context){
        this.context=context;
    }

    public void close() {
        helper.close();
    }

    /**
     * The emptiness check only skips a delete that would remove nothing; null where arguments make
     * delete remove every row.
     */
    public void clearRecentSearches (){
        if(!isTableEmpty(DbHelper.TABLE_RECENT_SEARCH)){
            db.delete(DbHelper.TABLE_RECENT_SEARCH,null,null);
        }
    }

    public void clearShoppingCart (){
        if(!isTableEmpty(DbHelper.TABLE_SHOPPING_CART)){
            db.delete(DbHelper.TABLE_SHOPPING_CART,null,null);
        }
    }

    public void deleteBookmarkProduct (String _id){
        if(!isTableEmpty(DbHelper.TABLE_BOOKMARK_PRODUCT)){
            db.delete(DbHelper.TABLE_BOOKMARK_PRODUCT,DbHelper.B_ID + "=?", new String[]{_id});
        }
    }

    /**
     * Removes the cart row, then every property row whose cart_id equals the same _id string; if
     * the cart table is already empty, neither delete runs.
     */
    public void deleteCartItem(String _id) {

        if(!isTableEmpty(DbHelper.TABLE_SHOPPING_CART)){
            db.delete(DbHelper.TABLE_SHOPPING_CART,DbHelper.ID + "=?", new String[]{_id});
            deleteCartProperties(_id);
        }
    }

    public void deleteCartProperties(String cartId) {
        if(!isTableEmpty(DbHelper.TABLE_SHOPPING_CART_PROPERTY)){
            db.delete(DbHelper.TABLE_SHOPPING_CART_PROPERTY,DbHelper.CART_ID+ "=?", new String[]{cartId});
        }
    }

    /**
     * Deletes every row whose title equals the argument, so duplicate entries of one search all go
     * at once.
     */
    public void deleteRecentSearch(String title) {
        if(!isTableEmpty(DbHelper.TABLE_RECENT_SEARCH)){
            String q="DELETE FROM "+DbHelper.TABLE_RECENT_SEARCH+" WHERE "+DbHelper.RS_TITLE+ "= ?";
            db.execSQL(q, new Object[]{String.valueOf(title)});
        }
    }

    /**
     * Returns all bookmarks already moved to the first row, unlike the filtered queries below,
     * which start before the first row; on an empty table the cursor simply has no rows.
     */
    public Cursor getBookmarkProducts() {
        String q = "select * from "+DbHelper.TABLE_BOOKMARK_PRODUCT;
        Cursor cursor = db.rawQuery(q, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getRecentSearches() {
        String q = "select * from "+DbHelper.TABLE_RECENT_SEARCH;
        Cursor cursor = db.rawQuery(q, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getCartItemsByBuyer(String buyerId) {
        String q = "select * from "+DbHelper.TABLE_SHOPPING_CART+ " where "+ DbHelper.CART_BUYER_ID+" = ?";
        // String.valueOf turns a null id into the text "null", since null bind values are rejected
        return db.rawQuery(q, new String[]{String.valueOf(buyerId)});
    }

    @SuppressLint("Range")
    public String getLastInsertId() {
        // last_insert_rowid() is per connection and covers inserts into any table, so it gives the
        // latest insert on db even if that was a property or bookmark row; selecting it from
        // SHOPPINGCART yields one identical row per cart row.
        String q = "select last_insert_rowid() as last_id from "+DbHelper.TABLE_SHOPPING_CART;
        Cursor cursor = db.rawQuery(q, null);
        String last_id="";
        // With no cart rows there is no result row and the method returns an empty string; right
        // after insertCartItem creates row 7 it returns "7".
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            last_id= cursor.getString(cursor.getColumnIndex("last_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return last_id;
    }

    public Cursor getBookmarkProduct(String productId,String productCopyId){
        String q = "select * from "+DbHelper.TABLE_BOOKMARK_PRODUCT + " where "+ DbHelper.B_PRODUCT_ID+" = ?"+ " and "+DbHelper.B_PRODUCT_COPY_ID+" = ?";
        return db.rawQuery(q, new String[]{String.valueOf(productId), String.valueOf(productCopyId)});
    }

    /**
     * The term is wrapped as %term% and matched against title or explanation, so "cup" finds
     * "Teacup"; SQLite LIKE ignores ASCII case, and % or _ inside the term act as wildcards.
     */
    public Cursor searchBookmarkProducts(String q){
        String search = "select * from "+DbHelper.TABLE_BOOKMARK_PRODUCT+" where "+ DbHelper.B_PRODUCT_TITLE+" like ?"+ " or "+DbHelper.B_PRODUCT_EXPLAIN+" like ?";
        return db.rawQuery(search, new String[]{"%"+q+"%", "%"+q+"%"});
    }

    public Cursor getCartItem(String productId,String buyerId){
        String q = "select * from "+DbHelper.TABLE_SHOPPING_CART + " where "+ DbHelper.CART_PRODUCT_ID+" = ?"+ " and "+DbHelper.CART_BUYER_ID+" = ?";
        return db.rawQuery(q, new String[]{String.valueOf(productId), String.valueOf(buyerId)});
    }

    public Cursor getCartProperties(String cartId){
        String q = "select * from "+DbHelper.TABLE_SHOPPING_CART_PROPERTY+" where "+ DbHelper.CART_ID+" = ?";
        return db.rawQuery(q, new String[]{String.valueOf(cartId)});
    }

    public Cursor getCartItemByPrice(String productId,String buyerId,String priceId){
        String q;
        String[] args;

        // priceId must not be null because equals is called on it; an empty priceId drops the
        // price condition and matches on product and buyer alone, the same as getCartItem.
        if(priceId.equals("")){
            q="select * from "+DbHelper.TABLE_SHOPPING_CART + " where "+ DbHelper.CART_PRODUCT_ID+" = ?"+ " and "+DbHelper.CART_BUYER_ID+" = ?";
            args=new String[]{String.valueOf(productId), String.valueOf(buyerId)};
        }else{
            q="select * from "+DbHelper.TABLE_SHOPPING_CART + " where "+ DbHelper.CART_PRICE_ID+" = ?"+ " and "+DbHelper.CART_PRODUCT_ID+" = ?"+ " and "+DbHelper.CART_BUYER_ID+" = ?";
            args=new String[]{priceId, String.valueOf(productId), String.valueOf(buyerId)};
        }

        return db.rawQuery(q, args);
    }

    /**
     * All nineteen values go in as given, with productThumbnail landing in the video screenshot
     * column; the new row id returned by insert is not passed back.
     */
    public void insertBookmarkProduct( String productId,String productCopyId,String productTitle,String productExplain,String productPicUrl1,String productPicUrl2,String productPicUrl3,String productPicUrl4,String productPicUrl5,String productPicUrl6,String productPicUrl7,String productPicUrl8,String productHasVideo,String productVideoUrl,String productThumbnail,String productMenuSubId,String productMenuSubTitle,String productJobSubId,String productJobMiddleId) {

        ContentValues cv=new ContentValues();
        cv.put(DbHelper.B_PRODUCT_ID, productId);
        cv.put(DbHelper.B_PRODUCT_COPY_ID, productCopyId);
        cv.put(DbHelper.B_PRODUCT_TITLE, productTitle);
        cv.put(DbHelper.B_PRODUCT_EXPLAIN, productExplain);
        cv.put(DbHelper.B_PRODUCT_PIC_URL1, productPicUrl1);
        cv.put(DbHelper.B_PRODUCT_PIC_URL2, productPicUrl2);
        cv.put(DbHelper.B_PRODUCT_PIC_URL3, productPicUrl3);
        cv.put(DbHelper.B_PRODUCT_PIC_URL4, productPicUrl4);
        cv.put(DbHelper.B_PRODUCT_PIC_URL5, productPicUrl5);
        cv.put(DbHelper.B_PRODUCT_PIC_URL6, productPicUrl6);
        cv.put(DbHelper.B_PRODUCT_PIC_URL7, productPicUrl7);
        cv.put(DbHelper.B_PRODUCT_PIC_URL8, productPicUrl8);
        cv.put(DbHelper.B_PRODUCT_HAS_VIDEO, productHasVideo);
        cv.put(DbHelper.B_PRODUCT_VIDEO_URL, productVideoUrl);
        cv.put(DbHelper.B_PRODUCT_VIDEO_SCREENSHOT, productThumbnail);
        cv.put(DbHelper.B_PRODUCT_MENU_SUB_ID, productMenuSubId);
        cv.put(DbHelper.B_PRODUCT_MENU_SUB_TITLE, productMenuSubTitle);
        cv.put(DbHelper.B_PRODUCT_JOB_SUB_ID, productJobSubId);
        cv.put(DbHelper.B_PRODUCT_JOB_MIDDLE_ID, productJobMiddleId);

        db.insert(DbHelper.TABLE_BOOKMARK_PRODUCT, null, cv);
    }

    /**
     * Pass the _id of a SHOPPINGCART row as cartId so that getCartProperties and
     * deleteCartProperties find these rows later.
     */
    public void insertCartProperty(String cartId, String propertyId, String propertyTitle, String propertyValueId, String propertyValue) {
        ContentValues cv=new ContentValues();
        cv.put(DbHelper.CART_ID, cartId);
        cv.put(DbHelper.PROPERTY_ID, propertyId);
        cv.put(DbHelper.PROPERTY_TITLE, propertyTitle);
        cv.put(DbHelper.PROPERTY_VALUE_ID, propertyValueId);
        cv.put(DbHelper.PROPERTY_VALUE, propertyValue);
        db.insert(DbHelper.TABLE_SHOPPING_CART_PROPERTY, null, cv);
    }

    public void insertRecentSearch(String title) {
        ContentValues cv=new ContentValues();
        cv.put(DbHelper.RS_TITLE, title);
        db.insert(DbHelper.TABLE_RECENT_SEARCH, null, cv);
    }


    public void insertCartItem(String productId, String productTitle, String productImage, String cartCount, String cartExplain, String sellerId, String sellerName, String buyerId, String priceId) {
            ContentValues cv=new ContentValues();
            cv.put(DbHelper.CART_PRODUCT_ID, productId);

            cv.put(DbHelper.CART_PRODUCT_TITLE, productTitle);
            cv.put(DbHelper.CART_PRODUCT_IMAGE, productImage);
            cv.put(DbHelper.CART_COUNT, cartCount);
            cv.put(DbHelper.CART_EXPLAIN, cartExplain);
            cv.put(DbHelper.CART_SELLER_ID, sellerId);

            cv.put(DbHelper.CART_SELLER_NAME, sellerName);
            cv.put(DbHelper.CART_BUYER_ID, buyerId);
            cv.put(DbHelper.CART_PRICE_ID, priceId);

            db.insert(DbHelper.TABLE_SHOPPING_CART, null, cv);

    }

    /**
     * Counts rows with queryNumEntries, a SELECT COUNT(*), and reassigns the shared db field to
     * the helper's readable database, so open must have run.
     */
    public boolean isTableEmpty(String tableName) {
        db = helper.getReadableDatabase();
        int count = (int) DatabaseUtils.queryNumEntries(db, tableName);
        return count == 0;
    }

    /**
     * Creates a fresh DbHelper on each call; getWritableDatabase runs onCreate or onUpgrade if
     * needed and throws if the file cannot be opened. Returning this lets calls chain.
     */
    public LocalStore open() throws SQLException {
        helper = new DbHelper(context);
        db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Changes only the count and explanation of the row with this _id and returns the number of
     * rows changed, which is 0 when no row has that id.
     */
    public int updateCartItem(String _id,String cartCount,String cartExplain) {

        ContentValues cv=new ContentValues();
        cv.put(DbHelper.CART_COUNT, cartCount);
        cv.put(DbHelper.CART_EXPLAIN, cartExplain);

        return db.update(DbHelper.TABLE_SHOPPING_CART, cv, DbHelper.ID + "=?", new String[]{_id});

    }

}
