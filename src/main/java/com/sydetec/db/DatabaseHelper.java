/*
 * Keeps a local SQLite store for an ordering client: organizations with their login data, delivery
 * addresses, a product catalogue, a cart keyed by product, login sessions, and placed orders split
 * into a header row plus item rows. A single shared instance from getInstance builds every SQL
 * statement by joining the table, column and keyword constants, so the spacing inside those
 * constants decides whether the SQL is valid. Most writes upsert through insertWithOnConflict with
 * replace and fall back to an update by key when that returns -1, and batch writes run inside a
 * transaction. Reads copy cursor columns by position into model objects, so each projection's
 * column order must match the indexes passed to the cursor getters. Most methods open the database
 * through the helper and close it before returning.
 */
package com.sydetec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydetec.model.SydeTecAddress;
import com.sydetec.model.SydeTecOrder;
import com.sydetec.model.SydeTecOrderItem;
import com.sydetec.model.SydeTecProduct;
import com.sydetec.model.SydeTecSession;
import com.sydetec.model.SydeTecUom;
import com.sydetec.model.SydeTecUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends SQLiteOpenHelper so the framework calls onCreate when the database file is new and
 * onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // database name and version
    private static final String DATABASE_NAME = "SydeTec.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which drops and recreates every
     * table, so all locally stored rows are lost.
     */
    private static final int DATABASE_VERSION = 2;

    // define table names
    private static final String TABLE_ORG = "organization";
    private static final String TABLE_ADDRESS = "address";
    private static final String TABLE_PRODUCT = "product";
    private static final String TABLE_CART = "cart";
    private static final String TABLE_SESSION = "session";
    /**
     * A bare table named order would clash with the ORDER keyword in the unquoted SQL built here,
     * and ORDER_BY is concatenated into several queries.
     */
    private static final String TABLE_ORDER = "order_header";
    /**
     * Rows here are keyed by the pair of order_id and product_id, declared in onCreate, and they
     * link to order_header only by a matching order_id value.
     */
    private static final String TABLE_ORDER_ITEM = "order_item";

    // columns names
    private static final String COLUMN_ORG_ID = "org_id";
    private static final String COLUMN_ORG_NAME = "org_name";
    private static final String COLUMN_PRIMARY_CONTACT_PERSON = "primary_contact_person";
    private static final String COLUMN_PRIMARY_CONTACT_NO = "primary_contact_no";
    private static final String COLUMN_ORG_EMAIL = "org_email_id";
    private static final String COLUMN_PASSWORD = "password";
    /**
     * is_active is defined in both the organization and product tables, while cart has no such
     * column, so the product queries that join cart can leave it unqualified.
     */
    private static final String COLUMN_IS_ACTIVE = "is_active";

    private static final String COLUMN_ADDRESS_ID = "address_id";
    private static final String COLUMN_ADDRESS_LINE1 = "address_line1";
    private static final String COLUMN_ADDRESS_LINE2 = "address_line2";
    private static final String COLUMN_CITY = "city";
    private static final String COLUMN_PINCODE = "pincode";
    private static final String COLUMN_IS_DEFAULT_ADDRESS = "is_default_address";

    private static final String COLUMN_PRODUCT_ID = "product_id";
    private static final String COLUMN_PRODUCT_NAME = "product_name";
    private static final String COLUMN_PRODUCT_PRICE = "product_price";
    private static final String COLUMN_UOM_ID = "uom_id";
    private static final String COLUMN_UOM_DESC = "uom_desc";
    private static final String COLUMN_FRACTION_ALLOWED = "fraction_allowed";
    private static final String COLUMN_IMAGE_FILE_NAME = "image_file_name";

    private static final String COLUMN_QUANTITY = "quantity";
    /**
     * discount_amount is defined in cart, order_header and order_item, so any query that joins two
     * of these tables must qualify it with the table name, as getLastOrderDetails does.
     */
    private static final String COLUMN_DISCOUNT_AMOUNT = "discount_amount";
    private static final String COLUMN_TOTAL_AMOUNT = "total_amount";

    private static final String COLUMN_SESSION_ID = "session_id";
    /**
     * created_at and valid_till hold epoch milliseconds from Date.getTime, and insertSession
     * stores 0 when a date is null.
     */
    private static final String COLUMN_CREATED_AT = "created_at";
    private static final String COLUMN_VALID_TILL = "valid_till";

    private static final String COLUMN_ORDER_ID = "order_id";
    private static final String COLUMN_ORDER_DATE = "order_date";
    private static final String COLUMN_ORDER_STATUS = "order_status";
    private static final String COLUMN_ORDER_TOTAL = "order_total";

    //define constants for sql queries
    private static final String WHERE = " WHERE ";
    /**
     * Statements are built by plain concatenation with no separators added, so each keyword
     * constant carries its own spaces. Keywords that begin a clause have only a trailing space,
     * and joining keywords are padded on both sides. For example, CREATE + TABLE + IF + NOT +
     * EXISTS + TABLE_ORG gives "CREATE TABLE IF NOT EXISTS organization". Removing the trailing
     * space from NOT would produce NOTEXISTS, and the statement would fail.
     */
    private static final String MAX = " MAX ";
    private static final String IF = "IF ";
    private static final String NOT = "NOT ";
    private static final String EXISTS = "EXISTS ";
    private static final String DROP = "DROP ";
    private static final String CREATE = "CREATE ";
    private static final String SELECT = "SELECT ";
    private static final String TABLE = "TABLE ";
    private static final String OPENING_BRACES = "(";
    private static final String CLOSING_BRACES = ")";
    private static final String DELETE = " DELETE ";
    private static final String OFFSET = " OFFSET ";
    private static final String LIMIT = " LIMIT ";
    private static final String LEFT = " LEFT ";
    private static final String ON = " ON ";
    private static final String JOIN = " JOIN ";
    private static final String FROM = " FROM ";
    private static final String LOWER = " LOWER ";
    private static final String LIKE = " LIKE ";
    private static final String PRIMARY_KEY = " PRIMARY KEY ";
    private static final String ORDER_BY = " ORDER BY ";
    private static final String AND = " AND ";
    private static final String NULL = " NULL ";
    /**
     * Each placeholder is bound, in order, to the matching entry of the selection arguments array
     * passed with the query.
     */
    private static final String QUESTION = "?";
    private static final String DOT = ".";
    private static final String SPACE = " ";
    private static final String COMMA = ",";
    /**
     * Placed on both sides of a search term so LIKE matches the term anywhere inside the product
     * name.
     */
    private static final String WILDCARD_MODULO = "%";
    private static final String EQUALS = "=";
    /**
     * Used only in getSession to keep sessions whose valid_till is later than the current time.
     */
    private static final String GREATER_THAN = ">";

    //define constants for SQL data types
    private static final String TEXT = "TEXT";
    /**
     * Booleans have no storage class of their own, so they are written as INTEGER 1 or 0 and read
     * back by testing equality with 1.
     */
    private static final String INTEGER = "INTEGER";
    private static final String REAL = "REAL";

    /**
     * Holds the one shared helper, created on the first getInstance call and reused after that.
     */
    private static DatabaseHelper databaseHelperInstance;

    /**
     * This is singleton class so defining private constructor for this class
     */
    private DatabaseHelper(Context context) {
        // Passing null for the cursor factory gives the default SQLiteCursor for every query.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one helper. The
     * context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public synchronized static DatabaseHelper getInstance(Context appCtx) {
        if (databaseHelperInstance == null) {
            databaseHelperInstance = new DatabaseHelper(appCtx);
        }
        return databaseHelperInstance;
    }

    /**
     * Runs once for a new database file and again from onUpgrade after the drops. IF NOT EXISTS
     * makes each statement a no-op when its table is already present. The tables declare no
     * foreign keys, and rows relate only through matching org_id, product_id and order_id values.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // org_id is the primary key, but insertOrUpdateOrganization always supplies it from the
        // user object instead of letting SQLite assign it.
        String CREATE_ORG_TABLE = CREATE + TABLE + IF + NOT + EXISTS + TABLE_ORG+ OPENING_BRACES + COLUMN_ORG_ID + SPACE + INTEGER +PRIMARY_KEY+ COMMA
                + COLUMN_ORG_NAME + SPACE + TEXT + COMMA + COLUMN_ORG_EMAIL + SPACE + TEXT + COMMA + COLUMN_PRIMARY_CONTACT_PERSON + SPACE + TEXT + COMMA
                + COLUMN_PRIMARY_CONTACT_NO + SPACE + INTEGER + COMMA + COLUMN_IS_ACTIVE + SPACE + INTEGER +COMMA +COLUMN_PASSWORD + SPACE + TEXT + CLOSING_BRACES;

        // The is_default_address flag is kept per row, and nothing in the schema limits it to one
        // row per organization.
        String CREATE_ADDRESS_TABLE = CREATE + TABLE + IF + NOT + EXISTS + TABLE_ADDRESS+ OPENING_BRACES + COLUMN_ADDRESS_ID + SPACE + INTEGER +PRIMARY_KEY+ COMMA
                + COLUMN_ADDRESS_LINE1 + SPACE + TEXT + COMMA + COLUMN_ADDRESS_LINE2 + SPACE + TEXT + COMMA + COLUMN_CITY + SPACE + TEXT + COMMA
                + COLUMN_PINCODE + SPACE + TEXT + COMMA + COLUMN_IS_DEFAULT_ADDRESS + SPACE + INTEGER + COMMA+ COLUMN_ORG_ID + SPACE + INTEGER + CLOSING_BRACES;

        // The product row carries its default unit inline as uom_id, uom_desc and
        // fraction_allowed, so the product queries and insertOrUpdateProducts work without a
        // separate unit table.
        String CREATE_PRODUCT_TABLE = CREATE + TABLE + IF + NOT + EXISTS + TABLE_PRODUCT+ OPENING_BRACES + COLUMN_PRODUCT_ID + SPACE + INTEGER +PRIMARY_KEY+ COMMA
                + COLUMN_PRODUCT_NAME + SPACE + TEXT + COMMA + COLUMN_PRODUCT_PRICE + SPACE + REAL + COMMA + COLUMN_UOM_DESC + SPACE + TEXT + COMMA
                + COLUMN_UOM_ID + SPACE + INTEGER + COMMA + COLUMN_IS_ACTIVE + SPACE + INTEGER + COMMA + COLUMN_IMAGE_FILE_NAME + SPACE + TEXT + COMMA + COLUMN_FRACTION_ALLOWED + SPACE + INTEGER +  CLOSING_BRACES;

        // Using product_id as the key means a product appears at most once in the cart. quantity
        // is REAL so fractional amounts can be held.
        String CREATE_CART_TABLE = CREATE + TABLE + IF + NOT + EXISTS + TABLE_CART+ OPENING_BRACES + COLUMN_PRODUCT_ID + SPACE + INTEGER +PRIMARY_KEY+ COMMA
                + COLUMN_QUANTITY + SPACE + REAL + COMMA + COLUMN_DISCOUNT_AMOUNT + SPACE + REAL + COMMA + COLUMN_TOTAL_AMOUNT + SPACE + REAL +  CLOSING_BRACES;

        // session_id is a TEXT key. getSession looks sessions up by org_email_id instead, so
        // several sessions for one email can coexist.
        String CREATE_SESSION_TABLE = CREATE + TABLE + IF + NOT + EXISTS + TABLE_SESSION+ OPENING_BRACES + COLUMN_SESSION_ID + SPACE + TEXT +PRIMARY_KEY+ COMMA
                + COLUMN_CREATED_AT + SPACE + INTEGER + COMMA + COLUMN_VALID_TILL + SPACE + INTEGER + COMMA + COLUMN_ORG_ID + SPACE + INTEGER + COMMA + COLUMN_ORG_EMAIL + SPACE + TEXT +  CLOSING_BRACES;

        // The header copies the delivery address fields, so later edits to address rows, or their
        // deletion, leave stored orders unchanged. org_id receives the order's bill-to id.
        String CREATE_ORDER_HEADER_TABLE = CREATE + TABLE + IF + NOT + EXISTS + TABLE_ORDER+ OPENING_BRACES + COLUMN_ORDER_ID + SPACE + TEXT +PRIMARY_KEY+ COMMA
                + COLUMN_ORDER_DATE + SPACE + INTEGER + COMMA + COLUMN_ORDER_STATUS + SPACE + TEXT + COMMA + COLUMN_ORG_ID + SPACE + INTEGER + COMMA + COLUMN_DISCOUNT_AMOUNT + SPACE + REAL + COMMA + COLUMN_ORDER_TOTAL + SPACE + REAL + COMMA
                + COLUMN_ADDRESS_LINE1 + SPACE + TEXT + COMMA + COLUMN_ADDRESS_LINE2 + SPACE + TEXT + COMMA + COLUMN_CITY + SPACE + TEXT + COMMA + COLUMN_PINCODE + SPACE + TEXT +  CLOSING_BRACES;

        // The composite key means one row per product per order. Writing the same order and
        // product pair again under CONFLICT_REPLACE overwrites the earlier line.
        String CREATE_ORDER_LINE_TABLE = CREATE + TABLE + IF + NOT + EXISTS + TABLE_ORDER_ITEM + OPENING_BRACES + COLUMN_ORDER_ID + SPACE + TEXT +NOT +NULL + COMMA
                + COLUMN_PRODUCT_ID + SPACE + INTEGER +NOT +NULL + COMMA + COLUMN_UOM_ID + SPACE + INTEGER + COMMA + COLUMN_QUANTITY + SPACE + REAL + COMMA + COLUMN_PRODUCT_PRICE + SPACE + REAL + COMMA + COLUMN_DISCOUNT_AMOUNT + SPACE + REAL + COMMA + COLUMN_TOTAL_AMOUNT + SPACE + REAL + COMMA+PRIMARY_KEY+ OPENING_BRACES + COLUMN_ORDER_ID + COMMA + COLUMN_PRODUCT_ID + CLOSING_BRACES + CLOSING_BRACES;

        // No table depends on another at the schema level, so the order of these statements does
        // not matter.
        db.execSQL(CREATE_ORG_TABLE);
        db.execSQL(CREATE_ADDRESS_TABLE);
        db.execSQL(CREATE_PRODUCT_TABLE);
        db.execSQL(CREATE_CART_TABLE);
        db.execSQL(CREATE_SESSION_TABLE);
        db.execSQL(CREATE_ORDER_HEADER_TABLE);
        db.execSQL(CREATE_ORDER_LINE_TABLE);
    }

    /**
     * The old and new version numbers are ignored. Every table is dropped, including carts and
     * orders, and onCreate rebuilds them empty, so any upgrade wipes local data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP + TABLE + IF + EXISTS + TABLE_ORG);
        db.execSQL(DROP + TABLE + IF + EXISTS + TABLE_ADDRESS);
        db.execSQL(DROP + TABLE + IF + EXISTS + TABLE_PRODUCT);
        db.execSQL(DROP + TABLE + IF + EXISTS + TABLE_CART);
        db.execSQL(DROP + TABLE + IF + EXISTS + TABLE_SESSION);
        db.execSQL(DROP + TABLE + IF + EXISTS + TABLE_ORDER);
        db.execSQL(DROP + TABLE + IF + EXISTS + TABLE_ORDER_ITEM);
        onCreate(db);
    }

    public void insertOrUpdateOrganization(SydeTecUser mandiUser){

        // With CONFLICT_REPLACE, an existing row with the same org_id is deleted and the new
        // values are inserted as a fresh row. The call returns the row id, or -1 if the insert
        // failed.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ORG_ID, mandiUser.getOrgId());
        values.put(COLUMN_ORG_NAME, mandiUser.getOrgName());
        values.put(COLUMN_ORG_EMAIL, mandiUser.getOrgEmailId());
        values.put(COLUMN_PRIMARY_CONTACT_PERSON, mandiUser.getPrimaryContactPerson());
        values.put(COLUMN_PRIMARY_CONTACT_NO, mandiUser.getPrimaryContactNo());
        values.put(COLUMN_PASSWORD, mandiUser.getPassword());
        values.put(COLUMN_IS_ACTIVE, mandiUser.isActive() ? 1 : 0);
        int serialId = (int) database.insertWithOnConflict(TABLE_ORG, null, values,SQLiteDatabase.CONFLICT_REPLACE);
        // Only the failure case falls through to an update keyed by org_id with the same values.
        // When that row does not exist, the update changes nothing.
        if(serialId==-1){
            database.update(TABLE_ORG, values, COLUMN_ORG_ID + EQUALS + QUESTION, new String[] {String.valueOf(mandiUser.getOrgId())});
        }
        // Closing here means the next helper call reopens the database through getReadableDatabase
        // or getWritableDatabase.
        database.close(); // Closing database connection
    }

    public SydeTecUser getOrganization(String orgEmailId){
        SQLiteDatabase database = getReadableDatabase();
        // Created before the query, so when no row matches, the caller receives a SydeTecUser with
        // no fields set rather than null.
        SydeTecUser user = new SydeTecUser();
        // The email match uses SQLite's default case-sensitive comparison. If several rows share
        // an email, only the first row the query returns is copied.
        Cursor cursor = database.query(TABLE_ORG, new String[] { COLUMN_ORG_ID, COLUMN_ORG_NAME, COLUMN_ORG_EMAIL,
                        COLUMN_PRIMARY_CONTACT_PERSON, COLUMN_PRIMARY_CONTACT_NO,COLUMN_PASSWORD,COLUMN_IS_ACTIVE }, COLUMN_ORG_EMAIL + EQUALS
                        + QUESTION, new String[] { orgEmailId }, null, null, null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes 0 to 6 follow the order of the projection array above.
            user.setOrgId(cursor.getLong(0));
            user.setOrgName(cursor.getString(1));
            user.setOrgEmailId(cursor.getString(2));
            user.setPrimaryContactPerson(cursor.getString(3));
            user.setPrimaryContactNo(cursor.getLong(4));
            user.setPassword(cursor.getString(5));
            user.setActive(cursor.getInt(6)==1);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return user;
    }

    public void deleteAddress(String addressId){
        SQLiteDatabase database = getWritableDatabase();
        // The id is bound as text. When no row matches, nothing is deleted and no error is raised.
        database.delete(TABLE_ADDRESS, COLUMN_ADDRESS_ID + EQUALS + QUESTION, new String[]{addressId});
        database.close();
    }

    /**
     * Clears the default flag on every address of the organization. A new default has to be
     * written afterwards, for example through insertOrUpdateAddresses, before getDefaultAddress
     * finds one.
     */
    public void resetDefaultAddress(Long orgId){
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(COLUMN_IS_DEFAULT_ADDRESS, 0);
            database.update(TABLE_ADDRESS, values, COLUMN_ORG_ID + EQUALS + QUESTION, new String[] {String.valueOf(orgId)});
            // Marking success before endTransaction makes it commit. If the update throws, this
            // line is skipped and endTransaction rolls the change back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Upserts each address keyed by address_id inside one transaction. An empty list commits
     * nothing.
     */
    public void insertOrUpdateAddresses(final List<SydeTecAddress> addressList){
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try{
            for (int i=0;i<addressList.size();i++) {
                SydeTecAddress mandiAddress = addressList.get(i);
                ContentValues addressValue = new ContentValues();
                addressValue.put(COLUMN_ADDRESS_ID, mandiAddress.getAddressId());
                addressValue.put(COLUMN_ADDRESS_LINE1, mandiAddress.getAddressLine1());
                addressValue.put(COLUMN_ADDRESS_LINE2, mandiAddress.getAddressLine2());
                addressValue.put(COLUMN_CITY, mandiAddress.getCity());
                addressValue.put(COLUMN_PINCODE, mandiAddress.getPincode());
                addressValue.put(COLUMN_IS_DEFAULT_ADDRESS, mandiAddress.getIsDefaultAddress() ? 1 : 0);
                addressValue.put(COLUMN_ORG_ID, mandiAddress.getOrgId());
                int serialId = (int) database.insertWithOnConflict(TABLE_ADDRESS, null, addressValue,SQLiteDatabase.CONFLICT_REPLACE);
                if(serialId==-1){
                    database.update(TABLE_ADDRESS, addressValue, COLUMN_ADDRESS_ID + EQUALS + QUESTION, new String[] {String.valueOf(mandiAddress.getAddressId())});
                }
                // When another thread is waiting for the database, this commits the rows written
                // so far and starts a new transaction. Rows committed this way stay even if a
                // later row throws and the final endTransaction rolls back.
                database.yieldIfContendedSafely();
            }
            // Reached only if every row was written without an exception. Otherwise the finally
            // block ends the transaction without this mark, and the uncommitted rows are
            // discarded.
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
        database.close(); // Closing database connection
    }

    /**
     * Returns every address of one organization, in no declared order, or an empty list when it
     * has none.
     */
    public List<SydeTecAddress> getAddressList(long orgId){
        List<SydeTecAddress> mandiAddressList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // The concatenation yields "SELECT address_id,...,org_id  FROM address  WHERE org_id=?".
        // The doubled spaces come from SPACE next to padded keywords and do no harm.
        Cursor cursor = database.rawQuery(SELECT+ COLUMN_ADDRESS_ID + COMMA + COLUMN_ADDRESS_LINE1
                + COMMA + COLUMN_ADDRESS_LINE2 + COMMA + COLUMN_CITY + COMMA + COLUMN_PINCODE+ COMMA + COLUMN_IS_DEFAULT_ADDRESS+ COMMA+ COLUMN_ORG_ID+SPACE+
                FROM+ TABLE_ADDRESS +SPACE+ WHERE + COLUMN_ORG_ID + EQUALS+QUESTION,new String[]{String.valueOf(orgId)});
        // moveToFirst returns false for an empty result, which skips the loop. Otherwise, rows are
        // read until moveToNext steps past the last one.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SydeTecAddress mandiAddress = new SydeTecAddress();
                mandiAddress.setAddressId(cursor.getLong(0));
                mandiAddress.setAddressLine1(cursor.getString(1));
                mandiAddress.setAddressLine2(cursor.getString(2));
                mandiAddress.setCity(cursor.getString(3));
                mandiAddress.setPincode(cursor.getString(4));
                mandiAddress.setIsDefaultAddress(cursor.getInt(5)==1);
                mandiAddressList.add(mandiAddress);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return mandiAddressList;
    }

    /**
     * The lookup is not filtered by organization, so it returns the first flagged row across all
     * stored addresses, or null when none is flagged.
     */
    public SydeTecAddress getDefaultAddress(){
        SQLiteDatabase database = getReadableDatabase();
        SydeTecAddress mandiAddress = null;
        Cursor cursor = database.query(TABLE_ADDRESS, new String[] { COLUMN_ADDRESS_ID, COLUMN_ADDRESS_LINE1,
                        COLUMN_ADDRESS_LINE2, COLUMN_CITY, COLUMN_PINCODE,COLUMN_IS_DEFAULT_ADDRESS }, COLUMN_IS_DEFAULT_ADDRESS + EQUALS
                        + QUESTION, new String[] { "1" }, null, null, null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            mandiAddress = new SydeTecAddress();
            mandiAddress.setAddressId(cursor.getLong(0));
            mandiAddress.setAddressLine1(cursor.getString(1));
            mandiAddress.setAddressLine2(cursor.getString(2));
            mandiAddress.setCity(cursor.getString(3));
            mandiAddress.setPincode(cursor.getString(4));
            mandiAddress.setIsDefaultAddress(cursor.getInt(5)==1);
        }
        // return address
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return mandiAddress;
    }

    /**
     * Returns null when no address has that id, unlike getOrganization, which returns an empty
     * object.
     */
    public SydeTecAddress getAddressById(long addressId){
        SQLiteDatabase database = getReadableDatabase();
        SydeTecAddress mandiAddress = null;
        Cursor cursor = database.query(TABLE_ADDRESS, new String[] { COLUMN_ADDRESS_ID, COLUMN_ADDRESS_LINE1,
                        COLUMN_ADDRESS_LINE2, COLUMN_CITY, COLUMN_PINCODE,COLUMN_IS_DEFAULT_ADDRESS }, COLUMN_ADDRESS_ID + EQUALS
                        + QUESTION, new String[] {String.valueOf(addressId) }, null, null, null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            mandiAddress = new SydeTecAddress();
            mandiAddress.setAddressId(cursor.getLong(0));
            mandiAddress.setAddressLine1(cursor.getString(1));
            mandiAddress.setAddressLine2(cursor.getString(2));
            mandiAddress.setCity(cursor.getString(3));
            mandiAddress.setPincode(cursor.getString(4));
            mandiAddress.setIsDefaultAddress(cursor.getInt(5)==1);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        // return address
        return mandiAddress;
    }

    public void deleteAllAddresses(){
        SQLiteDatabase database = getWritableDatabase();
        // Removes the addresses of every organization, not just one.
        database.execSQL(DELETE+FROM+TABLE_ADDRESS);
        database.close();
    }

    /**
     * Upserts each product keyed by product_id in one transaction, flattening its default unit
     * into the product row. getDefaultUom must be non-null for every product in the list.
     */
    public void insertOrUpdateProducts(List<SydeTecProduct> mandiProductList){
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try{
            for (int i=0;i<mandiProductList.size();i++) {
                SydeTecProduct mandiProduct = mandiProductList.get(i);
                ContentValues productValue = new ContentValues();
                productValue.put(COLUMN_PRODUCT_ID, mandiProduct.getProductId());
                productValue.put(COLUMN_PRODUCT_NAME, mandiProduct.getProductName());
                productValue.put(COLUMN_UOM_ID, mandiProduct.getDefaultUom().getUomId());
                productValue.put(COLUMN_UOM_DESC, mandiProduct.getDefaultUom().getUomDesc());
                productValue.put(COLUMN_PRODUCT_PRICE, mandiProduct.getProductPrice());
                productValue.put(COLUMN_IS_ACTIVE, mandiProduct.getIsActive() ? 1 : 0);
                productValue.put(COLUMN_IMAGE_FILE_NAME, mandiProduct.getImageFileName());
                // fraction_allowed belongs to the unit but is stored on the product row, since the
                // product row is the only place the unit is kept.
                productValue.put(COLUMN_FRACTION_ALLOWED, mandiProduct.getDefaultUom().getFractionAllowed() ? 1 : 0);
                int serialId = (int) database.insertWithOnConflict(TABLE_PRODUCT, null, productValue,SQLiteDatabase.CONFLICT_REPLACE);
                if(serialId==-1){
                    database.update(TABLE_PRODUCT, productValue, COLUMN_PRODUCT_ID + EQUALS + QUESTION, new String[] {String.valueOf(mandiProduct.getProductId())});
                }
                // As in the address batch, a yield under contention commits the rows written so
                // far before the loop continues.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
        database.close(); // Closing database connection
    }

    /**
     * Returns the active products whose name contains the given text, in any letter case, sorted
     * by name. Each product is joined with its cart row, if any, to show the quantity already
     * ordered.
     */
    public List<SydeTecProduct> getFilteredProductListByProductName(String productName){
        List<SydeTecProduct> mandiProductList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // product_id is qualified because both product and cart have it. The other columns exist
        // in only one of the two tables. The LEFT JOIN keeps products that have no cart row.
        Cursor cursor = database.rawQuery(SELECT+TABLE_PRODUCT+DOT+COLUMN_PRODUCT_ID+COMMA+COLUMN_PRODUCT_NAME
                + COMMA + COLUMN_UOM_ID + COMMA + COLUMN_UOM_DESC + COMMA + COLUMN_PRODUCT_PRICE+ COMMA+ COLUMN_IS_ACTIVE+ COMMA+TABLE_CART+DOT+COLUMN_QUANTITY+ COMMA+COLUMN_FRACTION_ALLOWED+SPACE+COMMA+COLUMN_IMAGE_FILE_NAME+SPACE+
                FROM+ TABLE_PRODUCT + LEFT+JOIN+TABLE_CART+ON+TABLE_PRODUCT+DOT+COLUMN_PRODUCT_ID+EQUALS+TABLE_CART+DOT+COLUMN_PRODUCT_ID+
                WHERE + LOWER+OPENING_BRACES + COLUMN_PRODUCT_NAME + CLOSING_BRACES+ LIKE+ LOWER +OPENING_BRACES+ QUESTION+CLOSING_BRACES+ AND+COLUMN_IS_ACTIVE + EQUALS+QUESTION+
                ORDER_BY+COLUMN_PRODUCT_NAME,new String[]{WILDCARD_MODULO +productName+WILDCARD_MODULO,"1"});
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SydeTecProduct mandiProduct = new SydeTecProduct();
                mandiProduct.setDefaultUom(new SydeTecUom());
                mandiProduct.setProductId(cursor.getLong(0));
                mandiProduct.setProductName(cursor.getString(1));
                mandiProduct.getDefaultUom().setUomId(cursor.getLong(2));
                mandiProduct.getDefaultUom().setUomDesc(cursor.getString(3));
                mandiProduct.setProductPrice(cursor.getDouble(4));
                mandiProduct.setIsActive(cursor.getInt(5)==1);
                // Only a cart quantity that reads above zero marks the product as in the cart.
                // Products without a cart row have a null quantity and keep the model's defaults.
                if(cursor.getDouble(6)>0) {
                    mandiProduct.setOrderedQuantity(cursor.getDouble(6));
                    mandiProduct.setIsAddedToCart(true);
                }
                // Index 7 is fraction_allowed and index 8 is image_file_name, following the
                // projection order, which places cart quantity at index 6.
                mandiProduct.getDefaultUom().setFractionAllowed(cursor.getInt(7)==1);
                mandiProduct.setImageFileName(cursor.getString(8));
                mandiProductList.add(mandiProduct);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return mandiProductList;
    }

    /**
     * Returns one page of active products sorted by name, with cart quantities attached the same
     * way as the filtered search.
     */
    public List<SydeTecProduct> getProductList(int pageSize,int pageCount){
        List<SydeTecProduct> mandiProductList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery(SELECT+TABLE_PRODUCT+DOT+COLUMN_PRODUCT_ID+COMMA+COLUMN_PRODUCT_NAME
                + COMMA + COLUMN_UOM_ID + COMMA + COLUMN_UOM_DESC + COMMA + COLUMN_PRODUCT_PRICE+ COMMA+ COLUMN_IS_ACTIVE+ COMMA+TABLE_CART+DOT+COLUMN_QUANTITY+ COMMA+COLUMN_FRACTION_ALLOWED+SPACE+COMMA+COLUMN_IMAGE_FILE_NAME+SPACE+
                FROM+ TABLE_PRODUCT + LEFT+JOIN+TABLE_CART+ON+TABLE_PRODUCT+DOT+COLUMN_PRODUCT_ID+EQUALS+TABLE_CART+DOT+COLUMN_PRODUCT_ID+
                WHERE + COLUMN_IS_ACTIVE +EQUALS+QUESTION+ ORDER_BY+COLUMN_PRODUCT_NAME+LIMIT+pageSize+OFFSET+pageCount,new String[]{"1"});
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SydeTecProduct mandiProduct = new SydeTecProduct();
                mandiProduct.setDefaultUom(new SydeTecUom());
                mandiProduct.setProductId(cursor.getLong(0));
                mandiProduct.setProductName(cursor.getString(1));
                mandiProduct.getDefaultUom().setUomId(cursor.getLong(2));
                mandiProduct.getDefaultUom().setUomDesc(cursor.getString(3));
                mandiProduct.setProductPrice(cursor.getDouble(4));
                mandiProduct.setIsActive(cursor.getInt(5)==1);
                if(cursor.getDouble(6)>0) {
                    mandiProduct.setOrderedQuantity(cursor.getDouble(6));
                    mandiProduct.setIsAddedToCart(true);
                }
                mandiProduct.getDefaultUom().setFractionAllowed(cursor.getInt(7)==1);
                mandiProduct.setImageFileName(cursor.getString(8));
                mandiProductList.add(mandiProduct);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return mandiProductList;
    }

    public void deleteAllProducts(){
        SQLiteDatabase database = getWritableDatabase();
        // Cart rows are left in place. Because getAllItemsFromCart inner-joins product, those cart
        // rows stop being returned until their products are inserted again.
        database.execSQL(DELETE+FROM+TABLE_PRODUCT);
    }

    /**
     * Copies order items into the cart, for example to refill it from an earlier order. A null or
     * empty list returns at once without opening the database.
     */
    public void insertOrderItemsIntoCart(List<SydeTecOrderItem> mandiOrderItemList){
        if(mandiOrderItemList!=null && mandiOrderItemList.size()>0) {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                for (int i = 0; i < mandiOrderItemList.size(); i++) {
                    SydeTecOrderItem mandiOrderItem = mandiOrderItemList.get(i);
                    ContentValues cartValue = new ContentValues();
                    cartValue.put(COLUMN_PRODUCT_ID, mandiOrderItem.getProductId());
                    cartValue.put(COLUMN_QUANTITY, mandiOrderItem.getQuantity());
                    cartValue.put(COLUMN_DISCOUNT_AMOUNT, mandiOrderItem.getDiscountAmount());
                    cartValue.put(COLUMN_TOTAL_AMOUNT, mandiOrderItem.getTotalAmount());
                    // A plain insert does not replace. For a product already in the cart, the
                    // insert fails and returns -1 while the existing row stays. Within the list,
                    // the first item for a product wins.
                    database.insert(TABLE_CART, null, cartValue);
                    database.yieldIfContendedSafely();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        }
    }

    /**
     * Writes the product's current ordered quantity as its cart row, replacing any earlier row for
     * that product.
     */
    public void insertOrUpdateProductInCart(SydeTecProduct mandiProduct){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cartValue = new ContentValues();
        cartValue.put(COLUMN_PRODUCT_ID, mandiProduct.getProductId());
        cartValue.put(COLUMN_QUANTITY, mandiProduct.getOrderedQuantity());
        cartValue.put(COLUMN_DISCOUNT_AMOUNT, 0);
        // The line total is the quantity times the unit price, with the discount fixed at 0. For
        // example, 2.5 times 40.0 gives 100.0.
        cartValue.put(COLUMN_TOTAL_AMOUNT, mandiProduct.getOrderedQuantity()*mandiProduct.getProductPrice());
        int serialId = (int) database.insertWithOnConflict(TABLE_CART, null, cartValue,SQLiteDatabase.CONFLICT_REPLACE);
        if(serialId==-1){
            database.update(TABLE_CART, cartValue, COLUMN_PRODUCT_ID + EQUALS + QUESTION, new String[] {String.valueOf(mandiProduct.getProductId())});
        }
        database.close(); // Closing database connection
    }

    public void deleteProductFromCart(long productId){
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_CART, COLUMN_PRODUCT_ID + EQUALS + QUESTION, new String[]{String.valueOf(productId)});
        database.close();
    }

    /**
     * Returns the cart's contents as products, sorted by name. The quantity and total come from
     * the cart row as stored, not recomputed from the current price.
     */
    public List<SydeTecProduct> getAllItemsFromCart(){
        List<SydeTecProduct> mandiProductList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // The inner JOIN drops cart rows whose product is missing from the product table.
        // is_active is unqualified because only product has that column.
        Cursor cursor = database.rawQuery(SELECT+TABLE_CART+DOT+COLUMN_PRODUCT_ID+COMMA+TABLE_PRODUCT+DOT+COLUMN_PRODUCT_NAME
                + COMMA + TABLE_PRODUCT+DOT+COLUMN_UOM_ID + COMMA + TABLE_PRODUCT+DOT+COLUMN_UOM_DESC + COMMA + TABLE_PRODUCT+DOT+COLUMN_PRODUCT_PRICE+ COMMA+ TABLE_PRODUCT+DOT+COLUMN_FRACTION_ALLOWED+ COMMA+TABLE_CART+DOT+COLUMN_QUANTITY+ COMMA+TABLE_CART+DOT+COLUMN_TOTAL_AMOUNT+SPACE+ COMMA +TABLE_PRODUCT+DOT+COLUMN_IMAGE_FILE_NAME+SPACE+
                FROM+ TABLE_CART + JOIN+TABLE_PRODUCT+ON+TABLE_CART+DOT+COLUMN_PRODUCT_ID+EQUALS+TABLE_PRODUCT+DOT+COLUMN_PRODUCT_ID+SPACE+
                WHERE + COLUMN_IS_ACTIVE +EQUALS+QUESTION+ ORDER_BY+COLUMN_PRODUCT_NAME,new String[]{"1"});
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SydeTecProduct mandiProduct = new SydeTecProduct();
                mandiProduct.setDefaultUom(new SydeTecUom());
                mandiProduct.setProductId(cursor.getLong(0));
                mandiProduct.setProductName(cursor.getString(1));
                mandiProduct.getDefaultUom().setUomId(cursor.getLong(2));
                mandiProduct.getDefaultUom().setUomDesc(cursor.getString(3));
                mandiProduct.setProductPrice(cursor.getDouble(4));
                mandiProduct.getDefaultUom().setFractionAllowed(cursor.getInt(5)==1);
                mandiProduct.setOrderedQuantity(cursor.getDouble(6));
                mandiProduct.setTotalAmount(cursor.getDouble(7));
                mandiProduct.setImageFileName(cursor.getString(8));
                mandiProductList.add(mandiProduct);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return mandiProductList;
    }

    public void removeAllItemsFromCart(){
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL(DELETE+FROM+TABLE_CART);
        database.close(); // Closing database connection
    }

    /**
     * Deletes every session stored for that email, whatever its session id.
     */
    public void deleteSession(String orgEmailId){
        SQLiteDatabase database = getWritableDatabase();
        database.delete(TABLE_SESSION, COLUMN_ORG_EMAIL + EQUALS + QUESTION, new String[]{orgEmailId});
        database.close();
    }

    /**
     * session.getUser() must be non-null, because its email and org id are copied into the row.
     */
    public void insertSession(SydeTecSession session){
        SQLiteDatabase database = getWritableDatabase();
        ContentValues sessionValue = new ContentValues();
        sessionValue.put(COLUMN_SESSION_ID, session.getSessionId());
        sessionValue.put(COLUMN_ORG_EMAIL, session.getUser().getOrgEmailId());
        sessionValue.put(COLUMN_ORG_ID, session.getUser().getOrgId());
        sessionValue.put(COLUMN_CREATED_AT, session.getCreatedAt() != null ? session.getCreatedAt().getTime() : 0);
        // A null validTill is stored as 0. Since 0 is never later than the current time,
        // getSession never returns such a session.
        sessionValue.put(COLUMN_VALID_TILL, session.getValidTill() != null ? session.getValidTill().getTime() : 0);
        int serialId = (int) database.insertWithOnConflict(TABLE_SESSION, null, sessionValue,SQLiteDatabase.CONFLICT_REPLACE);
        if(serialId==-1){
            database.update(TABLE_SESSION, sessionValue, COLUMN_SESSION_ID + EQUALS + QUESTION, new String[] {String.valueOf(session.getSessionId())});
        }
        database.close(); // Closing database connection
    }

    /**
     * Returns the session of the given organization that is still valid at the current time, or null.
     */
    public SydeTecSession getSession(String orgEmailId){
        SQLiteDatabase database = getReadableDatabase();
        SydeTecSession mandiSession = null;
        Cursor cursor = database.query(TABLE_SESSION, new String[] { COLUMN_SESSION_ID, COLUMN_ORG_EMAIL,
                        COLUMN_ORG_ID, COLUMN_CREATED_AT, COLUMN_VALID_TILL }, COLUMN_ORG_EMAIL + EQUALS
                        + QUESTION+AND+COLUMN_VALID_TILL+GREATER_THAN+QUESTION, new String[] { orgEmailId,String.valueOf(new Date().getTime()) }, null, null, null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            // The returned user has only the email and org id filled in, because the session row
            // stores nothing else about the user.
            SydeTecUser mandiUser = new SydeTecUser();
            mandiSession = new SydeTecSession();
            mandiSession.setSessionId(cursor.getString(0));
            mandiUser.setOrgEmailId(cursor.getString(1));
            mandiUser.setOrgId(cursor.getLong(2));
            mandiSession.setCreatedAt(new Date(cursor.getLong(3)));
            mandiSession.setValidTill(new Date(cursor.getLong(4)));
            mandiSession.setUser(mandiUser);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return mandiSession;
    }

    /**
     * Stores an order header and its items together. An order with a null or empty item list
     * writes nothing, and the database is only opened and closed.
     */
    public void insertOrder(SydeTecOrder mandiOrder){
        SQLiteDatabase database = getWritableDatabase();
        List<SydeTecOrderItem> mandiOrderItems = mandiOrder.getItems();
        if(mandiOrderItems!=null&&mandiOrderItems.size()>0) {
            database.beginTransaction();
            try {
                ContentValues orderHeaderValues = new ContentValues();
                orderHeaderValues.put(COLUMN_ORDER_ID, mandiOrder.getOrderId());
                // A missing order date is stored as 0, which makes that order the oldest when
                // getLastOrderDetails picks the most recent date.
                orderHeaderValues.put(COLUMN_ORDER_DATE, mandiOrder.getOrderDate() != null ? mandiOrder.getOrderDate().getTime() : 0);
                orderHeaderValues.put(COLUMN_ORDER_STATUS, mandiOrder.getOrderStatus());
                orderHeaderValues.put(COLUMN_ORG_ID, mandiOrder.getBillToId());
                orderHeaderValues.put(COLUMN_DISCOUNT_AMOUNT,mandiOrder.getDiscountAmount());
                orderHeaderValues.put(COLUMN_ORDER_TOTAL,mandiOrder.getOrderTotal());
                orderHeaderValues.put(COLUMN_ADDRESS_LINE1, mandiOrder.getDeliverToAddressLine1());
                orderHeaderValues.put(COLUMN_ADDRESS_LINE2, mandiOrder.getDeliverToAddressLine2());
                orderHeaderValues.put(COLUMN_CITY, mandiOrder.getDeliverToCity());
                orderHeaderValues.put(COLUMN_PINCODE, mandiOrder.getDeliverToPincode());
                // Upserting by order_id means saving the same order again replaces its header row.
                int orderHeaderSerialId = (int) database.insertWithOnConflict(TABLE_ORDER, null, orderHeaderValues,SQLiteDatabase.CONFLICT_REPLACE);
                if(orderHeaderSerialId==-1){
                    database.update(TABLE_ORDER, orderHeaderValues, COLUMN_ORDER_ID + EQUALS + QUESTION, new String[] {String.valueOf(mandiOrder.getOrderId())});
                }
                // Each item row repeats the order id, so it links back to the header. The unit id
                // and unit price are copied per line, so later catalogue changes leave stored
                // orders unchanged.
                for (int i=0;i<mandiOrderItems.size();i++) {
                    SydeTecOrderItem mandiOrderItem = mandiOrderItems.get(i);
                    ContentValues orderValue = new ContentValues();
                    orderValue.put(COLUMN_ORDER_ID, mandiOrder.getOrderId());
                    orderValue.put(COLUMN_PRODUCT_ID, mandiOrderItem.getProductId());
                    orderValue.put(COLUMN_UOM_ID, mandiOrderItem.getUomId());
                    orderValue.put(COLUMN_QUANTITY, mandiOrderItem.getQuantity());
                    orderValue.put(COLUMN_PRODUCT_PRICE, mandiOrderItem.getItemPrice());
                    orderValue.put(COLUMN_DISCOUNT_AMOUNT, mandiOrderItem.getDiscountAmount());
                    orderValue.put(COLUMN_TOTAL_AMOUNT, mandiOrderItem.getTotalAmount());
                    int serialId = (int) database.insertWithOnConflict(TABLE_ORDER_ITEM, null, orderValue,SQLiteDatabase.CONFLICT_REPLACE);
                    if(serialId==-1){
                        database.update(TABLE_ORDER_ITEM, orderValue, COLUMN_ORDER_ID + EQUALS + QUESTION + AND+COLUMN_PRODUCT_ID+EQUALS+QUESTION, new String[] {String.valueOf(mandiOrder.getOrderId()),String.valueOf(mandiOrderItem.getProductId())});
                    }
                    // As in the other batches, a yield under contention commits the header and the
                    // items written so far before the loop continues.
                    database.yieldIfContendedSafely();
                }
                database.setTransactionSuccessful();
            }finally {
                database.endTransaction();
            }
        }
        database.close(); // Closing database connection
    }

    /**
     * Returns the most recent order of the organization together with all of its items, or null.
     */
    public SydeTecOrder getLastOrderDetails(long orgId){
        // The subquery finds the latest order_date for the organization. The outer query then
        // keeps that organization's orders on that date, joined with their items. The inner join
        // gives one row per item, with the header repeated on each. For example, an order with
        // three items returns three rows and becomes one order holding three items. An
        // organization with no orders gets a NULL maximum, which matches no row, so the result is
        // null.
        SQLiteDatabase database = getReadableDatabase();
        SydeTecOrder mandiOrder = null;
        // Only discount_amount and order_id, which exist in both tables, are qualified. The
        // remaining columns belong to just one table, so SQLite resolves them without a prefix.
        Cursor cursor = database.rawQuery(SELECT+TABLE_ORDER+DOT+COLUMN_ORDER_ID+COMMA
                + COLUMN_ORDER_DATE + COMMA + COLUMN_ORDER_STATUS + COMMA + COLUMN_ORG_ID+ COMMA+ TABLE_ORDER+DOT+COLUMN_DISCOUNT_AMOUNT+ COMMA+COLUMN_ORDER_TOTAL+ COMMA+ COLUMN_ADDRESS_LINE1 + COMMA +COLUMN_ADDRESS_LINE2+ COMMA + COLUMN_CITY + COMMA+ COLUMN_PINCODE+ COMMA
                + COLUMN_PRODUCT_ID+ COMMA+ COLUMN_UOM_ID+ COMMA+ COLUMN_QUANTITY+ COMMA+ COLUMN_PRODUCT_PRICE+ COMMA + TABLE_ORDER_ITEM+DOT+COLUMN_DISCOUNT_AMOUNT+ COMMA+ COLUMN_TOTAL_AMOUNT+
                FROM+ TABLE_ORDER + JOIN+TABLE_ORDER_ITEM+ON+TABLE_ORDER+DOT+COLUMN_ORDER_ID+EQUALS+TABLE_ORDER_ITEM+DOT+COLUMN_ORDER_ID+SPACE+
                WHERE+TABLE_ORDER+DOT+COLUMN_ORDER_DATE+ EQUALS +OPENING_BRACES+SELECT+MAX+OPENING_BRACES+COLUMN_ORDER_DATE+CLOSING_BRACES+FROM+TABLE_ORDER+WHERE+COLUMN_ORG_ID+EQUALS+QUESTION+CLOSING_BRACES+ AND+SPACE+COLUMN_ORG_ID +EQUALS+QUESTION,new String[]{String.valueOf(orgId),String.valueOf(orgId)});
        if (cursor != null && cursor.moveToFirst()) {
            // Header fields at indexes 0 to 9 are read once from the first row, since every row
            // repeats them.
            mandiOrder = new SydeTecOrder();
            mandiOrder.setOrderId(cursor.getString(0));
            mandiOrder.setOrderDate(new Date(cursor.getLong(1)));
            mandiOrder.setOrderStatus(cursor.getString(2));
            mandiOrder.setBillToId(cursor.getLong(3));
            mandiOrder.setDiscountAmount(cursor.getDouble(4));
            mandiOrder.setOrderTotal(cursor.getDouble(5));
            mandiOrder.setDeliverToAddressLine1(cursor.getString(6));
            mandiOrder.setDeliverToAddressLine2(cursor.getString(7));
            mandiOrder.setDeliverToCity(cursor.getString(8));
            mandiOrder.setDeliverToPincode(cursor.getString(9));
            List<SydeTecOrderItem> mandiOrderItems = new ArrayList<>();
            // The loop begins on the row already selected by moveToFirst, so the first row
            // supplies both the header and the first item. Indexes 10 to 15 hold the item fields.
            while (!cursor.isAfterLast()) {
                SydeTecOrderItem mandiOrderItem = new SydeTecOrderItem();
                mandiOrderItem.setProductId(cursor.getLong(10));
                mandiOrderItem.setUomId(cursor.getLong(11));
                mandiOrderItem.setQuantity(cursor.getDouble(12));
                mandiOrderItem.setItemPrice(cursor.getDouble(13));
                mandiOrderItem.setDiscountAmount(cursor.getDouble(14));
                mandiOrderItem.setTotalAmount(cursor.getDouble(15));
                mandiOrderItems.add(mandiOrderItem);
                cursor.moveToNext();
            }
            mandiOrder.setItems(mandiOrderItems);
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return mandiOrder;
    }
}
