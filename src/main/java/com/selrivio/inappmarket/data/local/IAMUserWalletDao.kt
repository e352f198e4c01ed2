/*
 * Stores the user's wallet rows and the pending quantity entries in two SQLite tables. A wallet's
 * quantities map is kept as one JSON text column through Gson, and reads rebuild an IAMUserWallet
 * with buildWallet. Pending entries get ever-growing ids in insertWalletPendingEntry and carry an
 * up-sync flag that the mark methods clear, either by uid inside a caller's transaction or for
 * every entry up to an applied id. isUserWalletUpSyncRequired combines the wallet flag and the
 * entries' flags to tell the sync whether anything waits for upload.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMUserWallet
import com.selrivio.inappmarket.data.entity.IAMUserWalletPendingEntry
import com.selrivio.inappmarket.data.entity.IAMUserWalletStatus
import com.selrivio.inappmarket.utils.IAMLoggingHelper

/**
 * The wallet and its pending entries. An entry is a quantity change not yet applied to the
 * server's wallet; the wallet a user sees is the stored quantities plus the pending entries.
 */
object IAMUserWalletDao {

    /**
     * Wallet column names, shared by the CREATE statement, insertOrUpdateWallet and buildWallet.
     */
    private const val WALLET_AUTO_ID = "wallet_auto_id"
    private const val WALLET_ID = "wallet_id"
    private const val WALLET_USER_ID = "user_id"
    private const val WALLET_PRODUCT_QUANTITIES = "product_quantities"
    private const val WALLET_STATUS = "wallet_status"
    private const val WALLET_IS_UPSYNC_PENDING = "is_upsync_pending"
    private const val WALLET_LAST_APPLIED_ENTRY_ID = "last_applied_entry_id"
    private const val WALLET_CREATION_TIME = "creation_time"
    private const val WALLET_LAST_MODIFICATION_TIME = "last_modification_time"
    private const val WALLET_SDK_VERSION = "sdk_version"
    private const val WALLET_APP_VERSION = "app_version"

    const val TABLE_IAM_USER_WALLET = "iam_user_wallet"
    /**
     * One row per wallet id. The quantities are JSON, keyed by product type id.
     */
    const val CREATE_TABLE_IAM_USER_WALLET = "CREATE TABLE " +
            TABLE_IAM_USER_WALLET +
            "(" +
            WALLET_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            WALLET_ID + " TEXT, " +
            WALLET_USER_ID + " TEXT, " +
            WALLET_PRODUCT_QUANTITIES + " TEXT, " +
            WALLET_STATUS + " INTEGER, " +
            WALLET_IS_UPSYNC_PENDING + " INTEGER, " +
            WALLET_LAST_APPLIED_ENTRY_ID + " INTEGER, " +
            WALLET_CREATION_TIME + " BIGINT, " +
            WALLET_LAST_MODIFICATION_TIME + " BIGINT, " +
            WALLET_SDK_VERSION + " INTEGER, " +
            WALLET_APP_VERSION + " INTEGER, " +
            "UNIQUE (" + WALLET_ID + ") ON CONFLICT REPLACE);"

    /**
     * Pending entry column names; user_id has the same column name as in the wallet table but
     * lives in a separate table.
     */
    private const val ENTRY_AUTO_ID = "entry_auto_id"
    private const val ENTRY_ID = "entry_id"
    private const val ENTRY_UID = "entry_uid"
    private const val ENTRY_USER_ID = "user_id"
    private const val ENTRY_QUANTITY = "quantity"
    private const val ENTRY_PRODUCT_TYPE = "product_type"
    private const val ENTRY_IS_UPSYNC_PENDING = "is_upsync_pending"

    const val TABLE_WALLET_PENDING_ENTRY = "iam_user_wallet_pending_entry"
    /**
     * One row per entry uid. entry_id only keeps increasing, through insertWalletPendingEntry.
     */
    const val CREATE_TABLE_WALLET_PENDING_ENTRY = "CREATE TABLE " +
            TABLE_WALLET_PENDING_ENTRY +
            "(" +
            ENTRY_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ENTRY_ID + " INTEGER, " +
            ENTRY_UID + " TEXT, " +
            ENTRY_USER_ID + " TEXT, " +
            ENTRY_QUANTITY + " INTEGER, " +
            ENTRY_PRODUCT_TYPE + " INTEGER, " +
            ENTRY_IS_UPSYNC_PENDING + " INTEGER, " +
            "UNIQUE (" + ENTRY_UID + ") ON CONFLICT REPLACE);"

    /**
     * The TypeToken keeps the HashMap's String and Long type arguments, which a plain class
     * reference would lose, so Gson reads values as Long.
     */
    private val quantitiesType = object : TypeToken<HashMap<String, Long>>() {}.type

    /**
     * The first active wallet, or null when there is none.
     */
    fun getActiveUserWallet(): IAMUserWallet? {
        var result: IAMUserWallet? = null
        val db = IAMSDKDatabase.getInstance().readableDatabase
        // Ordered by auto id with limit 1, so when several wallets are active the one inserted
        // earliest is returned.
        val cursor: Cursor? = db.query(
            TABLE_IAM_USER_WALLET, null, "$WALLET_STATUS = ?",
            arrayOf(IAMUserWalletStatus.ACTIVE.id().toString()), null, null, WALLET_AUTO_ID, "1"
        )
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = buildWallet(cursor)
            }
        } catch (e: Exception) {
            // A read error is logged and null is returned, the same result as having no active
            // wallet.
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return result
    }

    fun getActiveUserWalletCount(): Int {
        // Counts active wallets directly, without building any wallet.
        return DatabaseUtils.queryNumEntries(
            IAMSDKDatabase.getInstance().readableDatabase, TABLE_IAM_USER_WALLET,
            "$WALLET_STATUS = ?", arrayOf(IAMUserWalletStatus.ACTIVE.id().toString())
        ).toInt()
    }

    /**
     * All wallets are written in one transaction, or none.
     */
    fun insertAll(wallets: List<IAMUserWallet>): Boolean {
        val db = IAMSDKDatabase.getInstance().writableDatabase!!
        db.beginTransaction()
        return try {
            // all stops at the first wallet that fails, so later wallets in the list are not
            // written.
            val success = wallets.all { insertOrUpdateWallet(it, db) }
            // Only a complete run marks the transaction successful; otherwise endTransaction rolls
            // back the wallets already written.
            if (success) {
                db.setTransactionSuccessful()
            }
            success
        } finally {
            db.endTransaction()
        }
    }

    /**
     * With a db, the write joins the caller's transaction.
     */
    fun insertOrUpdateWallet(wallet: IAMUserWallet, db: SQLiteDatabase? = null): Boolean {
        // Without a db the write runs on its own on the shared writable database.
        val dbr = db ?: IAMSDKDatabase.getInstance().writableDatabase!!
        try {
            val cv = ContentValues()
            cv.put(WALLET_ID, wallet.walletId)
            cv.put(WALLET_USER_ID, wallet.userId)
            // The map is written as JSON keyed by product type id, for example a GEMS quantity of
            // 50 becomes {"1":50}.
            cv.put(WALLET_PRODUCT_QUANTITIES, Gson().toJson(wallet.productQuantities, quantitiesType))
            cv.put(WALLET_STATUS, wallet.getWalletStatus())
            cv.put(WALLET_IS_UPSYNC_PENDING, if (wallet.upSyncPending) 1 else 0)
            cv.put(WALLET_LAST_APPLIED_ENTRY_ID, wallet.lastAppliedEntryId)
            cv.put(WALLET_CREATION_TIME, wallet.creationTime)
            cv.put(WALLET_LAST_MODIFICATION_TIME, wallet.lastModificationTime)
            cv.put(WALLET_SDK_VERSION, wallet.sdkVersion)
            cv.put(WALLET_APP_VERSION, wallet.appVersion)
            // insertWithOnConflict returns -1 on failure; a row with the same wallet id is
            // replaced.
            return dbr.insertWithOnConflict(
                TABLE_IAM_USER_WALLET, null, cv, SQLiteDatabase.CONFLICT_REPLACE
            ) != -1L
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            return false
        }
    }

    /**
     * Entry ids keep growing: an id at or below the stored maximum is written as maximum plus one,
     * a higher id is kept. An entry with a known uid replaces its row.
     */
    @Synchronized
    fun insertWalletPendingEntry(entry: IAMUserWalletPendingEntry, db: SQLiteDatabase?): Boolean {
        val dbr = db ?: IAMSDKDatabase.getInstance().writableDatabase!!
        try {
            // The maximum is read before the write; @Synchronized keeps two callers in this
            // process from reading the same maximum.
            val maxEntryId = maxEntryId()
            val cv = ContentValues()
            // With a stored maximum of 7, an entry id of 3 is written as 8 and an id of 10 stays
            // 10; an entry replacing its own uid with id 7 also becomes 8.
            cv.put(ENTRY_ID, if (entry.entryId <= maxEntryId) maxEntryId + 1 else entry.entryId)
            cv.put(ENTRY_UID, entry.entryUid)
            cv.put(ENTRY_USER_ID, entry.userId)
            cv.put(ENTRY_QUANTITY, entry.quantity)
            cv.put(ENTRY_PRODUCT_TYPE, entry.productType.id())
            cv.put(ENTRY_IS_UPSYNC_PENDING, if (entry.upSyncPending) 1 else 0)
            return dbr.insertWithOnConflict(
                TABLE_WALLET_PENDING_ENTRY, null, cv, SQLiteDatabase.CONFLICT_REPLACE
            ) != -1L
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            return false
        }
    }

    /**
     * The highest entry id stored, 0 when there is none.
     */
    fun maxEntryId(): Int {
        // IFNULL turns the NULL that MAX gives on an empty table into 0.
        return DatabaseUtils.longForQuery(
            IAMSDKDatabase.getInstance().readableDatabase,
            "SELECT IFNULL(MAX($ENTRY_ID), 0) FROM $TABLE_WALLET_PENDING_ENTRY", null
        ).toInt()
    }

    /**
     * The active wallet or any entry waits for up-sync.
     */
    fun isUserWalletUpSyncRequired(): Boolean {
        // The wallet flag is checked first, so the entry count runs only when the wallet itself
        // needs no upload.
        if (getActiveUserWallet()?.upSyncPending == true) {
            return true
        }
        // Counts pending entries of every user, not only the active wallet's user.
        return DatabaseUtils.queryNumEntries(
            IAMSDKDatabase.getInstance().readableDatabase, TABLE_WALLET_PENDING_ENTRY,
            "$ENTRY_IS_UPSYNC_PENDING = 1"
        ) > 0
    }

    fun getUpSyncPendingWalletPendingEntries(): List<IAMUserWalletPendingEntry> {
        val entryList = arrayListOf<IAMUserWalletPendingEntry>()
        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.query(
            TABLE_WALLET_PENDING_ENTRY, null, "$ENTRY_IS_UPSYNC_PENDING = 1", null,
            null, null, ENTRY_ID
        )
        try {
            while (cursor != null && cursor.moveToNext()) {
                entryList.add(
                    IAMUserWalletPendingEntry(
                        cursor.getInt(cursor.getColumnIndexOrThrow(ENTRY_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(ENTRY_UID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(ENTRY_USER_ID)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(ENTRY_QUANTITY)),
                        IAMProductType.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(ENTRY_PRODUCT_TYPE))),
                        true
                    )
                )
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return entryList
    }

    /**
     * Runs on the caller's database, inside its transaction.
     */
    fun markUpSyncDoneOnWalletPendingEntries(entryUids: List<String>, db: SQLiteDatabase): Boolean {
        try {
            // One placeholder per uid; the flag is cleared only on the listed entries, and the
            // change commits or rolls back with the caller's transaction.
            db.execSQL(
                "UPDATE $TABLE_WALLET_PENDING_ENTRY SET $ENTRY_IS_UPSYNC_PENDING = 0" +
                        " WHERE $ENTRY_UID IN (${entryUids.joinToString(",") { "?" }})",
                entryUids.toTypedArray()
            )
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            return false
        }
        return true
    }

    /**
     * Entries up to the server's applied entry id are already counted in the server's wallet.
     */
    fun markUpSyncDoneOnOlderWalletPendingEntries(entryId: Int, userId: String): Boolean {
        try {
            // With an applied id of 5, the user's entries 1 to 5 lose the flag and entry 6 keeps
            // it.
            IAMSDKDatabase.getInstance().writableDatabase!!.execSQL(
                "UPDATE $TABLE_WALLET_PENDING_ENTRY SET $ENTRY_IS_UPSYNC_PENDING = 0" +
                        " WHERE $ENTRY_ID <= ? AND $ENTRY_USER_ID = ?",
                arrayOf<Any>(entryId, userId)
            )
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            return false
        }
        return true
    }

    private fun buildWallet(cursor: Cursor): IAMUserWallet {
        val quantities: HashMap<String, Long> = Gson().fromJson(
            cursor.getString(cursor.getColumnIndexOrThrow(WALLET_PRODUCT_QUANTITIES)), quantitiesType
        ) ?: HashMap()
        val wallet = IAMUserWallet(
            cursor.getString(cursor.getColumnIndexOrThrow(WALLET_ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(WALLET_USER_ID)),
            quantities,
            IAMUserWalletStatus.ACTIVE,
            cursor.getInt(cursor.getColumnIndexOrThrow(WALLET_IS_UPSYNC_PENDING)) == 1,
            cursor.getInt(cursor.getColumnIndexOrThrow(WALLET_LAST_APPLIED_ENTRY_ID)),
            cursor.getLong(cursor.getColumnIndexOrThrow(WALLET_CREATION_TIME)),
            cursor.getLong(cursor.getColumnIndexOrThrow(WALLET_LAST_MODIFICATION_TIME)),
            cursor.getInt(cursor.getColumnIndexOrThrow(WALLET_SDK_VERSION)),
            cursor.getInt(cursor.getColumnIndexOrThrow(WALLET_APP_VERSION))
        )
        // The constructor's ACTIVE is replaced by the status id stored in the row.
        wallet.setWalletStatus(cursor.getInt(cursor.getColumnIndexOrThrow(WALLET_STATUS)))
        return wallet
    }
}
