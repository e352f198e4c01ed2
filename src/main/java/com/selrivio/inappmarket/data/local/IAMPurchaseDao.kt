/*
 * Stores and reads in-app purchases and their per-token holding records in two SQLite tables
 * through the shared IAMSDKDatabase singleton. Rows are turned into IAMPurchase and
 * IAMOneTransactionRecurringPurchaseHolding objects by the two private build functions at the end.
 * Both tables replace an existing row on a key conflict (purchase_token for purchases,
 * purchase_quantity_id for holdings), so writing the same key again overwrites it rather than
 * adding a duplicate. Every row carries an is_upsync_pending flag of 1 or 0: inserts copy it from
 * the model, several queries collect flagged rows or their tokens, and the mark methods clear it
 * on holdings or set it on purchases. Errors raised inside the try blocks are logged and returned
 * as false, null, -1, 0 or a partial list instead of being thrown.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMOneTransactionRecurringPurchaseHolding
import com.selrivio.inappmarket.data.entity.IAMPurchase
import com.selrivio.inappmarket.data.entity.IAMPurchaseState
import com.selrivio.inappmarket.utils.IAMLoggingHelper

object IAMPurchaseDao {

    /**
     * Column names of the purchase table. The public ones can be used from outside this object;
     * the private ones appear only in the SQL built here.
     */
    private const val IAM_PURCHASE_PURCHASE_AUTO_ID = "purchase_auto_id"
    private const val IAM_PURCHASE_ORDER_ID = "order_id"
    private const val IAM_PURCHASE_PRODUCT_ID = "product_id"
    private const val IAM_PURCHASE_PURCHASE_TOKEN = "purchase_token"
    private const val IAM_PURCHASE_QUANTITY = "quantity"
    const val IAM_PURCHASE_TCOUNT = "tcount"
    const val IAM_PURCHASE_LAST_APPLIED_HOLDING_ID = "last_applied_holding_id"
    private const val IAM_PURCHASE_PURCHASE_STATE = "purchase_state"
    private const val IAM_PURCHASE_PURCHASE_TIME = "purchase_time"
    const val IAM_PURCHASE_LAST_MODIFICATION_TIME = "last_modification_time"
    const val IAM_PURCHASE_SDK_VERSION = "sdk_version"
    const val IAM_PURCHASE_APP_VERSION = "app_version"
    private const val IAM_PURCHASE_IS_UPSYNC_PENDING = "is_upsync_pending"

    const val TABLE_IAM_PURCHASE = "iam_product_purchase"
    /**
     * DDL for the purchase table. The table-level UNIQUE on purchase_token with ON CONFLICT
     * REPLACE makes SQLite delete any existing row with the same token before any INSERT, not only
     * the one in insertPurchase. The surviving row therefore gets a new purchase_auto_id. Because
     * SQLite treats NULLs as distinct, rows with a NULL token never replace each other.
     */
    const val CREATE_TABLE_IAM_PURCHASE = "CREATE TABLE " +
            TABLE_IAM_PURCHASE +
            "(" +
            IAM_PURCHASE_PURCHASE_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            IAM_PURCHASE_ORDER_ID + " TEXT, " +
            IAM_PURCHASE_PRODUCT_ID + " TEXT, " +
            IAM_PURCHASE_PURCHASE_TOKEN + " TEXT, " +
            IAM_PURCHASE_QUANTITY + " INTEGER, " +
            IAM_PURCHASE_PURCHASE_STATE + " INTEGER, " +
            IAM_PURCHASE_PURCHASE_TIME + " BIGINT, " +
            IAM_PURCHASE_LAST_MODIFICATION_TIME + " BIGINT, " +
            IAM_PURCHASE_LAST_APPLIED_HOLDING_ID + " INTEGER, " +
            IAM_PURCHASE_IS_UPSYNC_PENDING + " INTEGER, " +
            IAM_PURCHASE_TCOUNT + " INTEGER, " +
            IAM_PURCHASE_SDK_VERSION + " INTEGER, " +
            IAM_PURCHASE_APP_VERSION + " INTEGER, " +
            "UNIQUE (" + IAM_PURCHASE_PURCHASE_TOKEN + ") ON CONFLICT REPLACE);"

    /**
     * Column names of the holding table. Some share their text with purchase-table columns
     * (purchase_token, quantity, tcount, is_upsync_pending), but they always appear in SQL that
     * names this table.
     */
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_AUTO_ID = "purchase_quantity_auto_id"
    const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID = "holding_id"
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_UID = "purchase_quantity_id"
    const val ONE_TRANSACTION_RECURRING_PURCHASE_USER_ID = "user_id"
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN = "purchase_token"
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_QUANTITY = "quantity"
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_TCOUNT = "tcount"
    private const val ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING = "is_upsync_pending"

    const val TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING = "one_tran_recurring_purchase_holding"
    /**
     * DDL for the holding table. Only purchase_quantity_id is unique and replaces on conflict. The
     * schema does not constrain holding_id; its per-token growth is kept by
     * insertOneTransactionRecurringPurchaseHolding.
     */
    const val CREATE_TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING = "CREATE TABLE " +
            TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING +
            "(" +
            ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID + " INTEGER," +
            ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_UID + " TEXT, " +
            ONE_TRANSACTION_RECURRING_PURCHASE_USER_ID + " TEXT, " +
            ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN + " TEXT, " +
            ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_QUANTITY + " INTEGER, " +
            ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_TCOUNT + " INTEGER, " +
            ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING + " INTEGER, " +
            "UNIQUE (" + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_UID + ") ON CONFLICT REPLACE" +
            ");"

    /**
     * Returns the first purchase row whose product_id equals productId and whose purchase_state is
     * one of purchaseStates. Returns null when no row matches or when reading fails.
     */
    fun getActivePurchaseByOrderId(
        productId: String
        , purchaseStates: List<Int>
    ): IAMPurchase? {
        var result: IAMPurchase? = null
        // The state ids are joined unquoted into the SQL, so [1, 3] becomes IN (1,3). An empty
        // list gives IN (), which SQLite accepts and which matches no row. Only productId is bound
        // as a parameter.
        val selectQuery = "SELECT * FROM $TABLE_IAM_PURCHASE WHERE " +
                "$IAM_PURCHASE_PRODUCT_ID = ? AND " +
                "$IAM_PURCHASE_PURCHASE_STATE IN (${android.text.TextUtils.join(",", purchaseStates)})"
        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, arrayOf(productId))
        try {
            // There is no ORDER BY. When several rows match, SQLite decides which one comes first.
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    result = buildPurchase(cursor)
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            // The cursor is closed on every path. rawQuery itself runs before the try, so an error
            // from the query propagates to the caller instead of being logged.
            cursor?.close()
        }

        return result
    }

    /**
     * Writes every purchase in one transaction. If the caller passes db, the caller owns that
     * transaction: this method neither begins, commits nor ends it, and only uses the connection.
     */
    fun insertAllPurchases(
        purchaseList: List<IAMPurchase>,
        db: SQLiteDatabase? = null
    ): Boolean {
        // Records whether this call opened the transaction, so that only this call marks it
        // successful and ends it in finally.
        val isTransactionStartByMe = db == null
        // writableDatabase is asserted non-null outside the try. A null or failing open throws to
        // the caller before any transaction starts.
        val database = db ?: IAMSDKDatabase.getInstance().writableDatabase!!.apply {
            beginTransaction()
        }
        return try {
            // insertPurchase catches its own exceptions and returns false. Its result is not
            // checked here, so the outer catch only sees exceptions raised outside it.
            for (item in purchaseList) {
                insertPurchase(item, database)
            }
            if (isTransactionStartByMe) {
                database.setTransactionSuccessful()
            }
            true
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            false
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran. After an exception it
            // rolls back every insert made in this call.
            if (isTransactionStartByMe) {
                database.endTransaction()
            }
        }
    }

    /**
     * Inserts or replaces one purchase row keyed by purchase_token, on the given connection or the
     * shared writable one. Returns false only when an exception is thrown while building or
     * inserting the row.
     */
    fun insertPurchase(
        purchase: IAMPurchase,
        db: SQLiteDatabase? = null
    ): Boolean {
        val dbr = db ?: IAMSDKDatabase.getInstance().writableDatabase!!
        try {
            val cv = ContentValues()
            cv.put(IAM_PURCHASE_ORDER_ID, purchase.orderId)
            cv.put(IAM_PURCHASE_PRODUCT_ID, purchase.productId)
            cv.put(IAM_PURCHASE_PURCHASE_TOKEN, purchase.purchaseToken)
            cv.put(IAM_PURCHASE_QUANTITY, purchase.quantity)
            cv.put(IAM_PURCHASE_TCOUNT, purchase.tCount)
            // The state is stored as its numeric id(). buildPurchase maps it back with
            // IAMPurchaseState.valueOf.
            cv.put(IAM_PURCHASE_PURCHASE_STATE, purchase.purchaseState.id())
            cv.put(IAM_PURCHASE_LAST_APPLIED_HOLDING_ID, purchase.lastAppliedHoldingId)
            cv.put(IAM_PURCHASE_PURCHASE_TIME, purchase.purchaseTime)
            cv.put(IAM_PURCHASE_LAST_MODIFICATION_TIME, purchase.lastModificationTime)
            cv.put(IAM_PURCHASE_SDK_VERSION, purchase.sdkVersion)
            cv.put(IAM_PURCHASE_APP_VERSION, purchase.appVersion)
            // Booleans are stored as 1 or 0. Readers treat only the value 1 as pending.
            cv.put(IAM_PURCHASE_IS_UPSYNC_PENDING, if (purchase.upSyncPending) 1 else 0)
            // With CONFLICT_REPLACE, a row that already holds the same purchase_token is deleted
            // and this row takes its place, so re-inserting a purchase updates it.
            dbr.insertWithOnConflict(
                TABLE_IAM_PURCHASE, null, cv
                , SQLiteDatabase.CONFLICT_REPLACE
            )
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            return false
        }
        return true
    }

    /**
     * Clears the pending flag on holdings whose purchase_quantity_id is in holdingUIds. The caller
     * must pass the connection, so the update runs inside whatever transaction the caller holds.
     */
    fun markUpSyncDoneOnPurchaseHoldings(
        holdingUIds: List<String>, db: SQLiteDatabase
    ): Boolean {
        try {
            // Each uid is quoted and escaped by DatabaseUtils.sqlEscapeString. For example, ["a",
            // "b'c"] becomes IN ('a','b''c'). An empty list gives IN (), which updates nothing.
            val updateQuery = "UPDATE " + TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING + " SET " +
                    ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING + " = " + 0 +
                    " WHERE " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_UID +
                    "  IN  " + "(" + android.text.TextUtils.join(",", holdingUIds.map { DatabaseUtils.sqlEscapeString(it) }) + ")"
            db.execSQL(updateQuery)
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            return false
        }
        return true
    }

    /**
     * Clears the pending flag on every holding of this user and token whose holding_id is at most
     * holdingId. For example, with stored ids 3, 4 and 5 and holdingId 4, ids 3 and 4 are cleared
     * and 5 stays pending.
     */
    fun markUpSyncDoneOnOlderPurchaseHoldings(
        holdingId: Int,
        purchaseToken: String,
        userId: String
    ): Boolean {
        try {
            // holdingId is an Int, so it is concatenated as digits. userId and purchaseToken are
            // bound through the ? placeholders, in that order.
            val updateQuery = "UPDATE " + TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING + " SET " +
                    ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING + " = " + 0 +
                    " WHERE " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID + " <= " + holdingId +
                    " AND " + ONE_TRANSACTION_RECURRING_PURCHASE_USER_ID + " = ?" +
                    " AND " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN + " = ?"
            val db = IAMSDKDatabase.getInstance().writableDatabase!!
            db.execSQL(updateQuery, arrayOf<Any>(userId, purchaseToken))
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            return false
        }
        return true
    }

    /**
     * Returns the largest holding_id stored for purchaseToken. Returns 0 when the token has no
     * holdings or when the read fails. insertOneTransactionRecurringPurchaseHolding depends on
     * that 0 as its starting point.
     */
    fun maxHoldingId(purchaseToken: String): Int {
        var result = 0
        // ORDER BY holding_id DESC with LIMIT 0,1 (offset 0, count 1) yields just the highest id.
        // For ids 2, 7 and 5 it returns 7.
        val selectQuery = "SELECT " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID +
                " FROM " + TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING +
                " WHERE " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN + " = ?" +
                " ORDER BY " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID +
                " DESC LIMIT 0,1"

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, arrayOf(purchaseToken))
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID))
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return result
    }

    @Synchronized
    fun insertOneTransactionRecurringPurchaseHolding(
        holding: IAMOneTransactionRecurringPurchaseHolding,
        db: SQLiteDatabase? = null
    ): Boolean {
        val dbr = db ?: IAMSDKDatabase.getInstance().writableDatabase!!
        try {
            val cv = ContentValues()

            // Holding ids must keep growing per purchase token
            var holdingId = maxHoldingId(holding.purchaseToken)
            // An incoming id that does not exceed the stored maximum is replaced by maximum plus
            // one. Examples: stored maximum 5 with incoming 3 stores 6; incoming 7 stores 7
            // unchanged; no holdings (maximum 0) with incoming 0 stores 1. The model object itself
            // is not changed.
            if (holding.holdingId <= holdingId) {
                holdingId++
                cv.put(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID, holdingId)
            } else {
                cv.put(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID, holding.holdingId)
            }

            // purchase_quantity_id is the unique key. A holding with a uid already in the table
            // replaces that row, including its holding_id.
            cv.put(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_UID, holding.holdingUid)
            cv.put(ONE_TRANSACTION_RECURRING_PURCHASE_USER_ID, holding.userId)
            cv.put(
                ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN,
                holding.purchaseToken
            )
            cv.put(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_QUANTITY, holding.quantity)
            cv.put(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_TCOUNT, holding.tCount)
            cv.put(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING, if (holding.upSyncPending) 1 else 0)

            dbr.insertWithOnConflict(
                TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING, null, cv
                , SQLiteDatabase.CONFLICT_REPLACE
            )
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            return false
        }
        return true
    }

    /**
     * Returns the first purchase for productId whose state is among
     * IAMPurchaseState.purchasedStates(). Returns null if there is none or the read fails.
     */
    fun getOneTimePurchaseByProductId(productId: String): IAMPurchase? {
        var result: IAMPurchase? = null
        // Here the state values are joined inside single quotes. For example, states 1 and 2
        // become IN ('1','2'), compared against the INTEGER purchase_state column.
        val selectQuery = "SELECT * FROM $TABLE_IAM_PURCHASE WHERE " +
                "$IAM_PURCHASE_PRODUCT_ID = ? AND " +
                "$IAM_PURCHASE_PURCHASE_STATE IN ('${android.text.TextUtils.join("','", IAMPurchaseState.purchasedStates())}')"
        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, arrayOf(productId))
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    result = buildPurchase(cursor)
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return result
    }

    /**
     * Looks up a purchase by its token. Because purchase_token is unique, at most one row can
     * match. Returns null when none does or when reading fails.
     */
    fun getPurchaseByPurchaseToken(purchaseToken: String): IAMPurchase? {
        var result: IAMPurchase? = null
        val selectQuery = "SELECT * FROM " +
                TABLE_IAM_PURCHASE + " WHERE " +
                IAM_PURCHASE_PURCHASE_TOKEN + " = ?"
        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, arrayOf(purchaseToken))
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    result = buildPurchase(cursor)
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return result
    }

    /**
     * Reads every purchase row in table order. If one row fails to build, the loop stops and the
     * rows collected so far are returned.
     */
    fun getAllPurchases(): List<IAMPurchase> {
        val selectQuery = "SELECT * FROM " + TABLE_IAM_PURCHASE
        val purchaseList = arrayListOf<IAMPurchase>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildPurchase(cursor))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchase::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return purchaseList
    }

    /**
     * Returns the purchases whose token is in purchaseTokens. Each token is escaped with
     * sqlEscapeString before being joined into the IN list. An empty list yields no rows.
     */
    fun getPurchaseListByPurchaseToken(purchaseTokens: List<String>): List<IAMPurchase> {
        val selectQuery = "SELECT * FROM " + TABLE_IAM_PURCHASE +
                " WHERE " + IAM_PURCHASE_PURCHASE_TOKEN + " IN  " +
                "(" + android.text.TextUtils.join(",", purchaseTokens.map { DatabaseUtils.sqlEscapeString(it) }) + ")"
        val purchaseList = arrayListOf<IAMPurchase>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildPurchase(cursor))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return purchaseList
    }

    /**
     * Returns all purchases in one state. The state's numeric id is concatenated directly into the
     * WHERE clause.
     */
    fun getPurchaseListOfState(purchaseState: IAMPurchaseState): List<IAMPurchase> {
        val selectQuery = "SELECT * FROM " + TABLE_IAM_PURCHASE +
                " WHERE " + IAM_PURCHASE_PURCHASE_STATE + " = " + purchaseState.id()
        val purchaseList = arrayListOf<IAMPurchase>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildPurchase(cursor))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchase::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return purchaseList
    }

    /**
     * Returns the purchases for any of productIds whose state is one of the purchased states.
     * Product ids are escaped with sqlEscapeString; the state ids are wrapped in single quotes as
     * in getOneTimePurchaseByProductId.
     */
    fun getPurchaseListByProductIds(productIds: List<String>): List<IAMPurchase> {
        val selectQuery = "SELECT * FROM " + TABLE_IAM_PURCHASE +
                " WHERE " + IAM_PURCHASE_PRODUCT_ID + " IN  " +
                "(" + android.text.TextUtils.join(",", productIds.map { DatabaseUtils.sqlEscapeString(it) }) + ")" +
                " AND " + IAM_PURCHASE_PURCHASE_STATE + " IN ('" +
                android.text.TextUtils.join(
                    "','",
                    IAMPurchaseState.purchasedStates()
                ) + "')"
        val purchaseList = arrayListOf<IAMPurchase>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildPurchase(cursor))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return purchaseList
    }

    /**
     * Collects the order_id of every purchase row, one entry per row, with no de-duplication.
     */
    fun getAllOrderIds(): List<String> {
        val selectQuery = "SELECT " + IAM_PURCHASE_ORDER_ID + " FROM " + TABLE_IAM_PURCHASE
        val purchaseOrderIdList = arrayListOf<String>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseOrderIdList.add(cursor.getString(cursor.getColumnIndex(
                            IAM_PURCHASE_ORDER_ID)))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return purchaseOrderIdList
    }

    /**
     * Builds the upsync work list: first the tokens of pending purchases, then one token per
     * pending holding row.
     */
    fun getUpSyncPendingPurchaseTokenList(): List<String> {
        val selectQuery = "SELECT " + IAM_PURCHASE_PURCHASE_TOKEN +
                " FROM " + TABLE_IAM_PURCHASE +
                " WHERE " + IAM_PURCHASE_IS_UPSYNC_PENDING + " = " + "1"
        val purchaseTokenList = arrayListOf<String>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseTokenList.add(cursor.getString(cursor.getColumnIndex(
                            IAM_PURCHASE_PURCHASE_TOKEN)))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        // One Transaction Recurring Purchase holding
        purchaseTokenList.addAll(getUpSyncPendingPurchaseHoldingTokenList())

        return purchaseTokenList
    }

    /**
     * Marks every purchase whose flag is 0 as pending, forcing all of them into the next upsync.
     * Rows whose flag is NULL are not matched by = 0 and stay as they are.
     */
    fun markForceUpSyncRequiredOnPurchase() {
        try {
            val updateQuery = "UPDATE " + TABLE_IAM_PURCHASE + " SET " +
                    IAM_PURCHASE_IS_UPSYNC_PENDING + " = " + "1" +
                    " WHERE " + IAM_PURCHASE_IS_UPSYNC_PENDING + " = " + "0"
            val db = IAMSDKDatabase.getInstance().writableDatabase!!
            db.execSQL(updateQuery)
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        }
    }

    /**
     * Returns the token of each pending holding row. The list can repeat a token when it has
     * several pending holdings.
     */
    private fun getUpSyncPendingPurchaseHoldingTokenList(): List<String> {
        val selectQuery = "SELECT " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN +
                " FROM " + TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING +
                " WHERE " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING + " = " + 1
        val purchaseTokenList = arrayListOf<String>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseTokenList.add(
                            cursor.getString(
                                cursor.getColumnIndex(
                                    ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN
                                )
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return purchaseTokenList
    }

    /**
     * Reports whether any holding row is pending by checking whether the query returns any row. A
     * read error is logged and reported as false.
     */
    private fun isOneTransactionRecurringPurchaseHoldingUpSyncRequired() : Boolean {
        val selectQuery = "SELECT " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN +
                " FROM " + TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING +
                " WHERE " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING +
                " = " + "1"

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                return true
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
            return false
        } finally {
            cursor?.close()
        }

        return false
    }

    /**
     * Returns true as soon as any purchase row is pending; otherwise it checks the holding table.
     * If the purchase query throws inside the try, the error is logged and the holding check still
     * decides the result.
     */
    fun isPurchaseUpSyncRequired(): Boolean {
        val selectQuery = "SELECT " + IAM_PURCHASE_PURCHASE_TOKEN +
                " FROM " + TABLE_IAM_PURCHASE +
                " WHERE " + IAM_PURCHASE_IS_UPSYNC_PENDING +
                " = " + "1"

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                return true
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return isOneTransactionRecurringPurchaseHoldingUpSyncRequired()
    }

    /**
     * Returns every purchase whose state id equals ACKNOWLEDGE_IN_PROCESS. The id is concatenated
     * into the SQL.
     */
    fun getAcknowledgePendingPurchases(): List<IAMPurchase> {
        val selectQuery = "SELECT * FROM " + TABLE_IAM_PURCHASE +
                " WHERE " + IAM_PURCHASE_PURCHASE_STATE +
                " =  " + IAMPurchaseState.ACKNOWLEDGE_IN_PROCESS.id()
        val purchaseList = arrayListOf<IAMPurchase>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildPurchase(cursor))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return purchaseList
    }

    /**
     * Returns every purchase whose state id equals CONSUME_IN_PROCESS, built the same way as the
     * acknowledge query.
     */
    fun getConsumePendingPurchases(): List<IAMPurchase> {
        val selectQuery = "SELECT * FROM " + TABLE_IAM_PURCHASE +
                " WHERE " + IAM_PURCHASE_PURCHASE_STATE +
                " =  " + IAMPurchaseState.CONSUME_IN_PROCESS.id()
        val purchaseList = arrayListOf<IAMPurchase>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        purchaseList.add(buildPurchase(cursor))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return purchaseList
    }

    /**
     * Returns the newest last_modification_time among all purchases, or -1 when the table is empty
     * or the read fails. In SQLite's DESC order, NULL values sort after all numbers, so they are
     * chosen only if every row is NULL.
     */
    fun lastModificationTimeForDownSync(): Long {
        val selectQuery = "SELECT " + IAM_PURCHASE_LAST_MODIFICATION_TIME + " FROM " +
                TABLE_IAM_PURCHASE +
                " ORDER BY " + IAM_PURCHASE_LAST_MODIFICATION_TIME + " DESC LIMIT 0,1"
        var result: Long = -1L

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    result =
                        cursor.getLong(cursor.getColumnIndex(IAM_PURCHASE_LAST_MODIFICATION_TIME))
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(IAMPurchaseDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return result
    }

    /**
     * Returns every pending holding across all tokens and users.
     */
    fun getUpSyncPendingPurchaseHoldingList(): List<IAMOneTransactionRecurringPurchaseHolding> {
        val selectQuery = "SELECT * FROM " +
                TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING +
                " WHERE " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING +
                " = " + "1"

        val holdingList = arrayListOf<IAMOneTransactionRecurringPurchaseHolding>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        holdingList.add(
                            buildOneTransactionRecurringPurchaseHolding(cursor)
                        )
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return holdingList
    }

    /**
     * Returns the pending holdings of a single token, bound as a parameter.
     */
    fun getUpSyncPendingPurchaseHoldingList(
        purchaseToken: String
    ): List<IAMOneTransactionRecurringPurchaseHolding> {
        val selectQuery = "SELECT * FROM " + TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING +
                " WHERE " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN +
                " = ? AND " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING + " = " + "1"

        val holdingList = arrayListOf<IAMOneTransactionRecurringPurchaseHolding>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, arrayOf(purchaseToken))
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        holdingList.add(
                            buildOneTransactionRecurringPurchaseHolding(cursor)
                        )
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return holdingList
    }

    /**
     * Returns the pending holdings whose token is in purchaseTokens. The tokens are escaped with
     * sqlEscapeString. An empty list yields IN () and no rows.
     */
    fun getUpSyncPendingPurchaseHoldingList(
        purchaseTokens: List<String>
    ): List<IAMOneTransactionRecurringPurchaseHolding> {
        val selectQuery = "SELECT * FROM " + TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING +
                " WHERE " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN +
                " IN (" + android.text.TextUtils.join(",", purchaseTokens.map { DatabaseUtils.sqlEscapeString(it) }) +
                ") AND " + ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING + " = " + "1"

        val holdingList = arrayListOf<IAMOneTransactionRecurringPurchaseHolding>()

        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(selectQuery, null)
        try {
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        holdingList.add(
                            buildOneTransactionRecurringPurchaseHolding(cursor)
                        )
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        return holdingList
    }

    /**
     * Maps the current cursor row to an IAMPurchase. It looks columns up by name, so the query
     * must select all of them, as the SELECT * queries do.
     */
    private fun buildPurchase(cursor: Cursor): IAMPurchase {
        val orderId: String? = cursor.getString(cursor.getColumnIndex(IAM_PURCHASE_ORDER_ID))
        // productId and purchaseToken are declared non-null. A NULL in either column makes this
        // assignment throw, and the calling query's catch then ends its loop.
        val productId: String = cursor.getString(cursor.getColumnIndex(IAM_PURCHASE_PRODUCT_ID))
        val purchaseToken: String = cursor.getString(cursor.getColumnIndex(IAM_PURCHASE_PURCHASE_TOKEN))
        val quantity: Long = cursor.getLong(cursor.getColumnIndex(IAM_PURCHASE_QUANTITY))
        val tCount: Int = cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_TCOUNT))
        val lastAppliedHoldingId: Int = cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_LAST_APPLIED_HOLDING_ID))
        // The !! throws if IAMPurchaseState.valueOf returns null for a stored state id. Like the
        // NULL case above, this aborts the caller's loop with a logged exception.
        val purchaseState = IAMPurchaseState.valueOf(cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_PURCHASE_STATE)))!!
        val purchaseTime: Long = cursor.getLong(cursor.getColumnIndex(IAM_PURCHASE_PURCHASE_TIME))
        val lastModificationTime: Long = cursor.getLong(cursor.getColumnIndex(IAM_PURCHASE_LAST_MODIFICATION_TIME))
        val sdkVersion: Int = cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_SDK_VERSION))
        val appVersion: Int = cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_APP_VERSION))

        val purchase = IAMPurchase(
            orderId
            , productId
            , purchaseToken
            , quantity
            , tCount
            , lastAppliedHoldingId
            , purchaseState
            , purchaseTime
            , lastModificationTime
            , sdkVersion
            , appVersion
        )

        // upSyncPending is not a constructor argument, so it is set after construction. Only the
        // stored value 1 counts as pending.
        purchase.upSyncPending = cursor.getInt(cursor.getColumnIndex(IAM_PURCHASE_IS_UPSYNC_PENDING)) == 1

        return purchase
    }

    /**
     * Maps the current cursor row to a holding. It reads the stored holding_id, which may differ
     * from the one originally passed to the insert method. userId may be NULL; holdingUid and
     * purchaseToken must not be.
     */
    private fun buildOneTransactionRecurringPurchaseHolding(
        cursor: Cursor
    ): IAMOneTransactionRecurringPurchaseHolding {
        val holdingId: Int = cursor.getInt(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_ID))
        val holdingUid: String = cursor.getString(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_UID))
        val userId: String? = cursor.getString(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_USER_ID))
        val purchaseToken: String = cursor.getString(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_PURCHASE_TOKEN))
        val quantity: Long = cursor.getLong(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_QUANTITY))
        val tCount: Int = cursor.getInt(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_TCOUNT))
        val upSyncPending: Boolean = cursor.getInt(cursor.getColumnIndex(ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING_IS_UPSYNC_PENDING)) == 1

        return IAMOneTransactionRecurringPurchaseHolding(
            holdingId, holdingUid, userId
            , purchaseToken, quantity, tCount
            , upSyncPending
        )
    }
}
