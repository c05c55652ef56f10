/*
 * Keeps subscription accounts in one SQLite table, Accounts, in gdv.db, behind a shared instance
 * that init must set before getInstance returns anything but null. getAccounts and getAccountByUid
 * build one Account per row, turning 0/1 integers into booleans and millisecond longs into Dates,
 * with 0 read back as null. insertOrUpdateSingleAccount writes the same mapping in reverse and
 * matches existing rows by uid. Every query, insert, update and SQL statement on a non-null handle
 * goes through New Relic's SQLiteInstrumentation wrappers. Any schema version change drops the
 * table and recreates it empty.
 */
package com.landeto.gdm.telephony.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.account.Account;
import app.contacts2.PhoneUtils;
import com.landeto.gdm.telephony.entity.SubscriptionMetaInfo;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import log.Logger2;
import log.Logs;

@Instrumented
public class AppDBHelper extends SQLiteOpenHelper {
	/**
	 * Column names of the Accounts table; the same constants build the CREATE statement, the WHERE
	 * clauses and the ContentValues keys, so a rename changes all three together and also changes
	 * the stored schema.
	 */
	protected static final String COLUMN_ACCOUNT_PHONE        = "accountphone";
	protected static final String COLUMN_ACCOUNT_STATE        = "accstate";
    protected static final String COLUMN_ACCOUNT_UID          = "uid";
    protected static final String COLUMN_PRODUCT_NAME         = "productname";
    protected static final String COLUMN_IS_TOLL_FREE         = "istollfree";
	protected static final String COLUMN_IS_IN_APP_PURCHASE   = "isInAppPurchase";
	protected static final String COLUMN_IS_CANCELLED         = "isCancelled";
	protected static final String COLUMN_IS_ON_HOLD           = "onHold";
	protected static final String COLUMN_IN_FREE_TRIAL        = "inFreeTrial";
	protected static final String COLUMN_SUB_TERM             = "subscriptionTerm";
	protected static final String COLUMN_SUB_DISP_PRICE       = "subscriptionDisplayPrice";
	protected static final String COLUMN_FREE_TRIAL_EXPIRE    = "subscriptionFreeTrialExpireDate";
	protected static final String COLUMN_SUB_NEXT_PMT_DATE    = "subscriptionNextPaymentDate";
	protected static final String COLUMN_SUB_FIRST_PMT_DATE   = "subscriptionFirstPaymentDate";
	protected static final String COLUMN_SUB_FREE_TRIAL_START_DATE = "subscriptionFreeTrialStartDate";
	protected static final String COLUMN_SUB_STORE            = "subscriptionStore";

	Logger2 logger = Logs.getLogger(AppDBHelper.class);

	private static final String COLUMN_PK = "_id";
	    private static final String TABLE_ACCOUNTS = "Accounts";
    /**
     * Flags are stored as 0/1 integers and dates as milliseconds since the epoch. The accountphone
     * column has INTEGER affinity, so a purely numeric phone string written there is stored as an
     * integer and read back through getString as its decimal text.
     */
    private static final String
            CREATE_ACCOUNT_TABLE =
            "create table " +
                    TABLE_ACCOUNTS +
                    " (" +
                    COLUMN_PK                        + " integer primary key autoincrement, " +
                    COLUMN_ACCOUNT_PHONE             + " integer, " +
                    COLUMN_ACCOUNT_STATE             + " integer not null, " +
                    COLUMN_ACCOUNT_UID               + " text not null," +
                    COLUMN_PRODUCT_NAME              + " text," +
                    COLUMN_IS_TOLL_FREE              + " integer not null," +
		            COLUMN_IS_IN_APP_PURCHASE        + " integer not null," +
		            COLUMN_IS_CANCELLED              + " integer not null," +
		            COLUMN_IS_ON_HOLD                + " integer not null," +
		            COLUMN_IN_FREE_TRIAL             + " integer not null," +
		            COLUMN_SUB_TERM                  + " text," +
		            COLUMN_SUB_DISP_PRICE            + " real," +
		            COLUMN_FREE_TRIAL_EXPIRE         + " integer," +
		            COLUMN_SUB_NEXT_PMT_DATE         + " integer," +
		            COLUMN_SUB_FIRST_PMT_DATE        + " integer," +
		            COLUMN_SUB_FREE_TRIAL_START_DATE + " integer," +
		            COLUMN_SUB_STORE                 + " text" +
                    ");";

	// database version needs to be bumped by one whenever modifying anything in the database
	private static final int DB_VERSION = 11;

	private static final String DB_NAME = "gdv.db";
	/**
	 * Null until one of the init overloads runs; each later init call replaces it for every caller
	 * of getInstance.
	 */
	private static AppDBHelper instance;

	/**
	 * Only reachable through init(Context); SQLiteOpenHelper opens the file lazily, so onCreate or
	 * onUpgrade runs on the first getReadableDatabase or getWritableDatabase call, not here.
	 */
	private AppDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static AppDBHelper getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new AppDBHelper(context);
	}

    /**
     * Installs an already built helper as the shared instance, replacing any earlier one.
     */
    public static void init(AppDBHelper instance) { AppDBHelper.instance = instance; }

    /**
     * Overloads that take a db use the caller's open handle instead of opening one. Active here
     * means isCancelled is 0, whatever the accstate column holds.
     */
    protected List<Account> getActiveAccounts(SQLiteDatabase db) {
        return getAccounts(db, false, false);
    }

    /**
     * Numbers come from provisioned accounts in query order; the list is empty when no row
     * matches.
     */
    public List<String> getAccountPhoneNumbers() {
        List<String> result = new ArrayList<>();
        for(Account account : getProvisionedAccounts()) {
			result.add(account.getPhoneNumber());
        }
        return result;
    }

	public List<Account> getActiveAccounts() {
        return getAccounts(getReadableDatabase(), false, false);
    }

    protected List<Account> getAllAccounts(SQLiteDatabase db) {
        return getAccounts(db, false, true);
    }

	/**
	 * Every row, cancelled ones and ones without a phone number included.
	 */
	public List<Account> getAllAccounts() {
        return getAccounts(getReadableDatabase(), false, true);
    }

    /**
     * Provisioned means a non-null phone column and not cancelled.
     */
    public List<Account> getProvisionedAccounts() {
        return getAccounts(getReadableDatabase(), true, false);
    }

    public List<Account> getProvisionedAccounts(SQLiteDatabase db) {
        return getAccounts(db, true, false);
    }

	/**
	 * A null string makes valueOf throw NullPointerException and an unknown name throws
	 * IllegalArgumentException; both are logged and yield null, so a row never fails to load
	 * because of its store value.
	 */
	private SubscriptionMetaInfo.SubscriptionStore extractInAppPurchaseStore(String subStoreStr) {
		SubscriptionMetaInfo.SubscriptionStore subStore = null;
		try {
			subStore = SubscriptionMetaInfo.SubscriptionStore.valueOf(subStoreStr);
		} catch (Exception e) {
			logger.warn("getAccounts exception processing subStoreStr: '"+subStoreStr+"' "+e);
		}
		return subStore;
	}

    /**
     * The WHERE clause is added only when cancelled rows are excluded, so provisionedOnly has no
     * effect when includeCancelled is true. Example: provisionedOnly true and includeCancelled
     * false give "SELECT * FROM Accounts WHERE accountphone IS NOT NULL AND isCancelled = 0".
     */
    private List<Account> getAccounts(SQLiteDatabase db, Boolean provisionedOnly, boolean includeCancelled) {
        final String selectAll = "SELECT * FROM " + TABLE_ACCOUNTS;
        String selectQuery = selectAll;

        List<Account> accounts = new ArrayList<Account>();

	    if(!includeCancelled) {
		    selectQuery += " WHERE ";
		    if (provisionedOnly) {
			    selectQuery += COLUMN_ACCOUNT_PHONE + " IS NOT NULL AND ";
		    }
		    selectQuery += COLUMN_IS_CANCELLED + " = 0";
	    }

		// The parameter is typed SQLiteDatabase, so for any non-null db the instanceof test holds
		// and the query runs through SQLiteInstrumentation.rawQuery; the plain call is taken only
		// for a null handle.
		final Cursor cursor = (!(db instanceof SQLiteDatabase)) ? db.rawQuery(selectQuery, null) : SQLiteInstrumentation.rawQuery(db, selectQuery, null);
        // An empty table or no matching row returns an empty list. Column indexes are looked up
        // once and reused for every row.
        if (cursor != null && cursor.getCount()>0) {
            int phoneColIdx               = cursor.getColumnIndex(COLUMN_ACCOUNT_PHONE);
			int stateColIdx               = cursor.getColumnIndex(COLUMN_ACCOUNT_STATE);
            int uidColIdx                 = cursor.getColumnIndex(COLUMN_ACCOUNT_UID);
            int prodNmColIdx              = cursor.getColumnIndex(COLUMN_PRODUCT_NAME);
            int isTollFreeColIdx          = cursor.getColumnIndex(COLUMN_IS_TOLL_FREE);
	        int isInAppPurchaseColIdx     = cursor.getColumnIndex(COLUMN_IS_IN_APP_PURCHASE);
	        int isCancelledColIdx         = cursor.getColumnIndex(COLUMN_IS_CANCELLED);
	        int isOnHoldColIdx            = cursor.getColumnIndex(COLUMN_IS_ON_HOLD);
	        int isInFreeTrialColIdx       = cursor.getColumnIndex(COLUMN_IN_FREE_TRIAL);
	        int subTermColIdx             = cursor.getColumnIndex(COLUMN_SUB_TERM);
	        int subDisplayPriceColIdx     = cursor.getColumnIndex(COLUMN_SUB_DISP_PRICE);
	        int freeTrialExpireDateColIdx = cursor.getColumnIndex(COLUMN_FREE_TRIAL_EXPIRE);
	        int nextPmtDateColIdx         = cursor.getColumnIndex(COLUMN_SUB_NEXT_PMT_DATE);
	        int firstPmtDateColIdx        = cursor.getColumnIndex(COLUMN_SUB_FIRST_PMT_DATE);
	        int freeTrialStartDateColIdx  = cursor.getColumnIndex(COLUMN_SUB_FREE_TRIAL_START_DATE);
	        int subStoreColIdx            = cursor.getColumnIndex(COLUMN_SUB_STORE);

		    cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The stored phone passes through PhoneUtils.extractUsNumber here, just as it does
                // on write.
                String phoneNumber = PhoneUtils.extractUsNumber(cursor.getString(phoneColIdx));
	            // Only a state of exactly 1 counts as active; any other stored value reads as
	            // inactive.
	            boolean isActive   = cursor.getLong(stateColIdx)  == 1;
                String uid         = cursor.getString(uidColIdx);
                String productName = cursor.getString(prodNmColIdx);
                boolean tollFree = cursor.getInt(isTollFreeColIdx) == 1;
                boolean isInAppPurchase = cursor.getInt(isInAppPurchaseColIdx) == 1;
                boolean isCancelled = cursor.getInt(isCancelledColIdx) == 1;
                boolean isOnHold = cursor.getInt(isOnHoldColIdx) == 1;
                boolean isInFreeTrial = cursor.getInt(isInFreeTrialColIdx) == 1;
                String subTerm = cursor.getString(subTermColIdx);
                double displayPrice = cursor.getDouble(subDisplayPriceColIdx);
		        // 0 is the stored marker for no date, so a column holding 0 or NULL becomes a null
		        // Date. For example, 1700000000000 becomes new Date(1700000000000), while a Date
		        // at exactly epoch 0 also reads back as null.
		        Date   freeTrialExpireDate = cursor.getLong(freeTrialExpireDateColIdx) == 0 ? null : new Date(cursor.getLong(freeTrialExpireDateColIdx));
				Date   nextPmtDate = cursor.getLong(nextPmtDateColIdx) == 0 ? null : new Date(cursor.getLong(nextPmtDateColIdx));
				Date   firstPmtDate = cursor.getLong(firstPmtDateColIdx) == 0 ? null : new Date(cursor.getLong(firstPmtDateColIdx));
		        Date   freeTrialStartDate = cursor.getLong(freeTrialStartDateColIdx) == 0 ? null : new Date(cursor.getLong(freeTrialStartDateColIdx));
		        SubscriptionMetaInfo.SubscriptionStore subStore = extractInAppPurchaseStore(cursor.getString(subStoreColIdx));

		        // The last six arguments have no column, so every Account loaded here gets false,
		        // "", "", false, false, false for them, whatever they held before it was saved.
		        Account account = new Account(
		                uid,
		                phoneNumber,
				        productName,
				        tollFree,
				        isActive==true,
		                isInAppPurchase,
		                isCancelled,
		                isOnHold,
		                isInFreeTrial,
		                subTerm,
				        displayPrice,
		                freeTrialExpireDate,
		                nextPmtDate,
		                firstPmtDate,
		                freeTrialStartDate,
		                subStore,
		                // these are not saved in db:
		                false, "", "", false, false, false
                );
                accounts.add(account);
                cursor.moveToNext();
            }
        }
		if(cursor != null) {
			cursor.close();
		}
        return accounts;
    }

    /**
     * Upsert keyed by uid: one SELECT decides between insert and update, so the row's _id is never
     * chosen by the caller. Null dates are written as 0 so that the reader's 0-to-null rule
     * restores them.
     */
    private void insertOrUpdateSingleAccount(Account account, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACCOUNT_PHONE,   PhoneUtils.extractUsNumber(account.getPhoneNumber()));
        values.put(COLUMN_ACCOUNT_UID,     account.getUid());
		values.put(COLUMN_ACCOUNT_STATE,   (account.getState() ? 1 : 0));
        values.put(COLUMN_PRODUCT_NAME,    account.getProductName());
        values.put(COLUMN_IS_TOLL_FREE,    (account.isTollFree() ? 1 : 0));
        values.put(COLUMN_IS_IN_APP_PURCHASE, (account.isInAppPurchase ? 1 : 0));
        values.put(COLUMN_IS_CANCELLED, (account.isCancelled ? 1 : 0));
        values.put(COLUMN_IS_ON_HOLD, (account.getOnHold() ? 1 : 0));
        values.put(COLUMN_IN_FREE_TRIAL, (account.getInFreeTrial() ? 1 : 0));
        values.put(COLUMN_SUB_TERM, account.getSubscriptionTerm());
        values.put(COLUMN_SUB_DISP_PRICE, account.getSubscriptionDisplayPrice());
        values.put(COLUMN_FREE_TRIAL_EXPIRE, account.getSubscriptionFreeTrialExpireDate() == null ? 0 : account.getSubscriptionFreeTrialExpireDate().getTime() );
        values.put(COLUMN_SUB_NEXT_PMT_DATE, account.getSubscriptionNextPaymentDate() == null ? 0 : account.getSubscriptionNextPaymentDate().getTime() );
        values.put(COLUMN_SUB_FIRST_PMT_DATE, account.getSubscriptionFirstPaymentDate() == null ? 0 : account.getSubscriptionFirstPaymentDate().getTime() );
        values.put(COLUMN_SUB_FREE_TRIAL_START_DATE, account.getSubscriptionFreeTrialStartDate() == null ? 0 : account.getSubscriptionFreeTrialStartDate().getTime() );
	    // The store is put only when present. A new row then gets NULL, while an update leaves the
	    // existing store value in place because ContentValues has no key for it.
	    if (account.getSubscriptionStore() != null)
        	values.put(COLUMN_SUB_STORE, account.getSubscriptionStore().name());

	    final String accountsForUid = "SELECT * from " + TABLE_ACCOUNTS + " WHERE uid=?";
	    // String.valueOf turns a null uid into the text "null", which is what gets matched.
	    final String[] uidArgs = new String[]{String.valueOf(account.getUid())};
	    final Cursor cursor = (!(db instanceof SQLiteDatabase)) ? db.rawQuery(accountsForUid, uidArgs) : SQLiteInstrumentation.rawQuery(db, accountsForUid, uidArgs);
	    // With no row for this uid, a new one is inserted and autoincrement assigns _id.
	    if (cursor == null || cursor.getCount() == 0) {
		    // record doesn't exist, insert
		    if (!(db instanceof SQLiteDatabase)) {
			    db.insert(TABLE_ACCOUNTS, null, values);
		    } else {
			    SQLiteInstrumentation.insert(db, TABLE_ACCOUNTS, null, values);
		    }
	    } else { // there should only be one
		    // Only the first matching row is updated; any further rows with the same uid are left
		    // as they are.
		    cursor.moveToFirst();
		    int recordIdx = cursor.getColumnIndex(COLUMN_PK);
		    int _id = cursor.getInt(recordIdx);
		    if (!(db instanceof SQLiteDatabase)) {
			    // The _id read from the cursor is an int, so concatenating it into the WHERE
			    // clause yields a plain numeric condition such as "_id=5".
			    db.update(TABLE_ACCOUNTS, values, COLUMN_PK + "=" + _id, null);
		    } else {
			    SQLiteInstrumentation.update(db, TABLE_ACCOUNTS, values, COLUMN_PK + "=" + _id, null);
		    }
	    }
		if(cursor != null) {
			cursor.close();
		}
    }

    /**
     * Accounts are written one at a time with no enclosing transaction, so if one fails, the
     * accounts before it stay written. Each account costs one SELECT plus one insert or update.
     */
    public void insertOrUpdateAccounts(List<Account> accounts) {
	    SQLiteDatabase db = getWritableDatabase();
        for (Account account : accounts) {
            logger.verbose("Inserting account:"+account);
            insertOrUpdateSingleAccount(account,db);
        }
    }

    /**
     * Opens a readable database and delegates to the overload that takes a db.
     */
    public Account getAccountByUid(String uid) {
        SQLiteDatabase db = getReadableDatabase();
        return getAccountByUid(db, uid);
    }

    public Account getAccountByUid(SQLiteDatabase db, String databaseUid) {
        // The uid is bound as a ? parameter rather than concatenated into the SQL; a null uid is
        // bound as the text "null".
        final String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_ACCOUNTS, COLUMN_ACCOUNT_UID);
        final String[] uidArgs = new String[]{String.valueOf(databaseUid)};
        final Cursor cursor = (!(db instanceof SQLiteDatabase)) ? db.rawQuery(selectQuery, uidArgs) : SQLiteInstrumentation.rawQuery(db, selectQuery, uidArgs);
        // Try-with-resources closes the cursor on both returns and on exceptions; a null cursor is
        // skipped at close.
        try (Cursor ignored = cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				int phoneColIdx               = cursor.getColumnIndex(COLUMN_ACCOUNT_PHONE);
				int stateColIdx               = cursor.getColumnIndex(COLUMN_ACCOUNT_STATE);
				int uidColIdx                 = cursor.getColumnIndex(COLUMN_ACCOUNT_UID);
				int prodNmColIdx              = cursor.getColumnIndex(COLUMN_PRODUCT_NAME);
				int isTollFreeColIdx          = cursor.getColumnIndex(COLUMN_IS_TOLL_FREE);
				int isInAppPurchaseColIdx     = cursor.getColumnIndex(COLUMN_IS_IN_APP_PURCHASE);
				int isCancelledColIdx         = cursor.getColumnIndex(COLUMN_IS_CANCELLED);
				int isOnHoldColIdx            = cursor.getColumnIndex(COLUMN_IS_ON_HOLD);
				int isInFreeTrialColIdx       = cursor.getColumnIndex(COLUMN_IN_FREE_TRIAL);
				int subTermColIdx             = cursor.getColumnIndex(COLUMN_SUB_TERM);
				int subDisplayPriceColIdx     = cursor.getColumnIndex(COLUMN_SUB_DISP_PRICE);
				int freeTrialExpireDateColIdx = cursor.getColumnIndex(COLUMN_FREE_TRIAL_EXPIRE);
				int nextPmtDateColIdx         = cursor.getColumnIndex(COLUMN_SUB_NEXT_PMT_DATE);
				int firstPmtDateColIdx        = cursor.getColumnIndex(COLUMN_SUB_FIRST_PMT_DATE);
				int freeTrialStartDateColIdx  = cursor.getColumnIndex(COLUMN_SUB_FREE_TRIAL_START_DATE);
				int subStoreColIdx            = cursor.getColumnIndex(COLUMN_SUB_STORE);

				// Only the first row is read even if several share the uid; the mapping matches
				// getAccounts, including 0 dates becoming null and the six fixed trailing values.
				cursor.moveToFirst();
				String phoneNumber = PhoneUtils.extractUsNumber(cursor.getString(phoneColIdx));
				boolean isActive = cursor.getLong(stateColIdx) == 1;
				String uid = cursor.getString(uidColIdx);
				String productName = cursor.getString(prodNmColIdx);
				boolean tollFree = cursor.getInt(isTollFreeColIdx) == 1;
				boolean isInAppPurchase = cursor.getInt(isInAppPurchaseColIdx) == 1;
				boolean isCancelled = cursor.getInt(isCancelledColIdx) == 1;
				boolean isOnHold = cursor.getInt(isOnHoldColIdx) == 1;
				boolean isInFreeTrial = cursor.getInt(isInFreeTrialColIdx) == 1;
				String subTerm = cursor.getString(subTermColIdx);
				double displayPrice = cursor.getDouble(subDisplayPriceColIdx);
				Date freeTrialExpireDate = cursor.getLong(freeTrialExpireDateColIdx) == 0 ? null : new Date(cursor.getLong(freeTrialExpireDateColIdx));
				Date nextPmtDate = cursor.getLong(nextPmtDateColIdx) == 0 ? null : new Date(cursor.getLong(nextPmtDateColIdx));
				Date firstPmtDate = cursor.getLong(firstPmtDateColIdx) == 0 ? null : new Date(cursor.getLong(firstPmtDateColIdx));
				Date freeTrialStartDate = cursor.getLong(freeTrialStartDateColIdx) == 0 ? null : new Date(cursor.getLong(freeTrialStartDateColIdx));
				SubscriptionMetaInfo.SubscriptionStore subStore = extractInAppPurchaseStore(cursor.getString(subStoreColIdx));

				Account account = new Account(
						uid,
						phoneNumber,
						productName,
						tollFree,
						isActive == true,
						isInAppPurchase,
						isCancelled,
						isOnHold,
						isInFreeTrial,
						subTerm,
						displayPrice,
						freeTrialExpireDate,
						nextPmtDate,
						firstPmtDate,
						freeTrialStartDate,
						subStore,
						// these are not saved in db:
						false, "", "", false, false, false
				);
				return account;
			}
            // Reached when the cursor is null or has no rows, so callers get null for an unknown
            // uid.
            return null;
        }
    }

    /**
     * Removes every row but keeps the table. The autoincrement counter is stored separately and is
     * not reset, so later inserts continue from the previous highest _id.
     */
    public void deleteAllAccounts() {
        SQLiteDatabase db = getWritableDatabase();
        final String sql = "DELETE FROM " + TABLE_ACCOUNTS;
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql);
		} else {
			SQLiteInstrumentation.execSQL(db, sql);
		}
    }

    public void deleteAccountByUid(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        // Rows whose uid equals the bound value are deleted; a uid with no row deletes nothing and
        // raises no error.
        final String sql = "DELETE FROM " + TABLE_ACCOUNTS + " WHERE uid= ?";
        final Object[] uidArgs = new Object[]{String.valueOf(uid)};
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(sql, uidArgs);
		} else {
			SQLiteInstrumentation.execSQL(db, sql, uidArgs);
		}
    }

	/**
	 * SQLiteOpenHelper calls this when gdv.db does not yet exist, creating only the Accounts
	 * table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		logger.info("-->onCreate "+DB_NAME+" v"+DB_VERSION);
		if (!(db instanceof SQLiteDatabase)) {
			db.execSQL(CREATE_ACCOUNT_TABLE);
		} else {
			SQLiteInstrumentation.execSQL(db, CREATE_ACCOUNT_TABLE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		logger.info("-->onUpdate "+DB_NAME+" v"+oldVersion+" --> v"+newVersion);
		// No migration is done: any version change drops Accounts and recreates it empty, so all
		// stored accounts are lost until they are inserted again.
		if (oldVersion != newVersion) {
			String dropAccountTable = "drop table if exists " + TABLE_ACCOUNTS + ";";
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(dropAccountTable);
			} else {
				SQLiteInstrumentation.execSQL(db, dropAccountTable);
			}
			onCreate(db);
		}
	}
}
