/*
 * Stores the market's products in one SQLite table and reads them back as IAMProduct objects.
 * insertAll writes a whole list in a single transaction, replacing any row with the same product
 * id. Every list read goes through the private query, which orders rows by sorting order and then
 * by auto id and turns each row into a product with buildProduct. The enum fields are stored as
 * their ids and the booleans as 1 or 0, so buildProduct maps them back through each enum's
 * valueOf.
 */
package com.selrivio.inappmarket.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selrivio.inappmarket.data.IAMSDKDatabase
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.utils.IAMLoggingHelper

object IAMProductDao {

    /**
     * Column names shared by the CREATE statement, the writes in insertAll and the reads in
     * buildProduct, so a rename must touch all three.
     */
    private const val IAM_PRODUCT_AUTO_ID = "product_auto_id"
    private const val IAM_PRODUCT_ID = "product_id"
    private const val IAM_PRODUCT_TYPE = "product_type"
    private const val IAM_PRODUCT_CURRENCY = "currency"
    private const val IAM_PRODUCT_STATUS = "status"
    private const val IAM_PRODUCT_REWARD_TYPE = "reward_type"
    private const val IAM_PRODUCT_QUANTITY = "quantity"
    private const val IAM_PRODUCT_EXTRA_QUANTITY = "extra_quantity"
    private const val IAM_PRODUCT_IS_ONE_TIME_PRODUCT = "is_one_time_product"
    private const val IAM_PRODUCT_SORTING_ORDER = "sorting_order"
    private const val IAM_PRODUCT_PRICE = "price"
    private const val IAM_PRODUCT_FORMATTED_PRICE = "formatted_price"
    private const val IAM_PRODUCT_TITLE = "title"
    private const val IAM_PRODUCT_DESCRIPTION = "description"
    private const val IAM_PRODUCT_VALIDATED = "validated"
    private const val IAM_PRODUCT_LAST_MODIFICATION_TIME = "last_modification_time"

    const val TABLE_IAM_PRODUCT = "iam_product"
    /**
     * One row per product id; a product written again replaces its row.
     */
    const val CREATE_TABLE_IAM_PRODUCT = "CREATE TABLE " +
            TABLE_IAM_PRODUCT +
            "(" +
            IAM_PRODUCT_AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            IAM_PRODUCT_ID + " TEXT, " +
            IAM_PRODUCT_TYPE + " INTEGER, " +
            IAM_PRODUCT_CURRENCY + " INTEGER, " +
            IAM_PRODUCT_STATUS + " INTEGER, " +
            IAM_PRODUCT_REWARD_TYPE + " INTEGER, " +
            IAM_PRODUCT_QUANTITY + " INTEGER, " +
            IAM_PRODUCT_EXTRA_QUANTITY + " INTEGER, " +
            IAM_PRODUCT_IS_ONE_TIME_PRODUCT + " INTEGER, " +
            IAM_PRODUCT_SORTING_ORDER + " INTEGER, " +
            IAM_PRODUCT_PRICE + " BIGINT, " +
            IAM_PRODUCT_FORMATTED_PRICE + " TEXT, " +
            IAM_PRODUCT_TITLE + " TEXT, " +
            IAM_PRODUCT_DESCRIPTION + " TEXT, " +
            IAM_PRODUCT_VALIDATED + " INTEGER, " +
            IAM_PRODUCT_LAST_MODIFICATION_TIME + " BIGINT, " +
            "UNIQUE (" + IAM_PRODUCT_ID + ") ON CONFLICT REPLACE);"

    /**
     * The newest modification time among the stored products, 0 when there is none.
     */
    fun lastModificationTime(): Long {
        var result = 0L
        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.rawQuery(
            "SELECT MAX($IAM_PRODUCT_LAST_MODIFICATION_TIME) FROM $TABLE_IAM_PRODUCT", null
        )
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // MAX yields one row even for an empty table, so moveToFirst succeeds and the
                // value comes from that single row.
                result = cursor.getLong(0)
            }
        } catch (e: Exception) {
            // A read error is logged and the method still returns the 0 it started with.
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return result
    }

    /**
     * All products are written in one transaction, or none.
     */
    fun insertAll(products: List<IAMProduct>): Boolean {
        // Writes go through the shared helper, so this requires IAMSDKDatabase.open to have run.
        val db = IAMSDKDatabase.getInstance().writableDatabase!!
        db.beginTransaction()
        return try {
            for (product in products) {
                val cv = ContentValues()
                cv.put(IAM_PRODUCT_ID, product.productId)
                cv.put(IAM_PRODUCT_TYPE, product.productType.id())
                cv.put(IAM_PRODUCT_CURRENCY, product.currency.id())
                cv.put(IAM_PRODUCT_STATUS, product.status.id())
                cv.put(IAM_PRODUCT_REWARD_TYPE, product.rewardType.id())
                cv.put(IAM_PRODUCT_QUANTITY, product.quantity)
                cv.put(IAM_PRODUCT_EXTRA_QUANTITY, product.extraQuantity)
                cv.put(IAM_PRODUCT_IS_ONE_TIME_PRODUCT, if (product.isOneTimeProduct) 1 else 0)
                cv.put(IAM_PRODUCT_SORTING_ORDER, product.sortingOrder)
                cv.put(IAM_PRODUCT_PRICE, product.price)
                cv.put(IAM_PRODUCT_FORMATTED_PRICE, product.formattedPrice)
                cv.put(IAM_PRODUCT_TITLE, product.title)
                cv.put(IAM_PRODUCT_DESCRIPTION, product.description)
                cv.put(IAM_PRODUCT_VALIDATED, if (product.validated) 1 else 0)
                cv.put(IAM_PRODUCT_LAST_MODIFICATION_TIME, product.lastModificationTime)
                // The replace deletes the old row for that product id and inserts a new one, so
                // the product gets a new auto id and can move behind others with the same sorting
                // order.
                db.insertWithOnConflict(TABLE_IAM_PRODUCT, null, cv, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // Marked successful only after every product was written; an exception from any row
            // skips this line and the catch returns false.
            db.setTransactionSuccessful()
            true
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
            false
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran, otherwise it rolls
            // back every row written in this call.
            db.endTransaction()
        }
    }

    fun getAllProducts(): List<IAMProduct> {
        return query(null, null)
    }

    /**
     * One placeholder per id: for ["a", "b"] the selection is product_id IN (?,?) with the ids
     * bound in order, so no id text is put into the SQL.
     */
    fun getAllProducts(productIds: List<String>): List<IAMProduct> {
        return query(
            "$IAM_PRODUCT_ID IN (${productIds.joinToString(",") { "?" }})",
            productIds.toTypedArray()
        )
    }

    /**
     * Same result as getAllProducts with the id list.
     */
    fun getProductListByIds(productIds: List<String>): List<IAMProduct> {
        return getAllProducts(productIds)
    }

    fun getProductById(productId: String): IAMProduct? {
        // product_id is unique in the table, so at most one row can match.
        return query("$IAM_PRODUCT_ID = ?", arrayOf(productId)).firstOrNull()
    }

    fun getActiveProductIdsByCurrency(currency: IAMCurrency): List<String> {
        // The ids are bound as strings; the INTEGER column's affinity makes SQLite compare them as
        // numbers, so "1" matches status 1.
        return query(
            "$IAM_PRODUCT_STATUS = ? AND $IAM_PRODUCT_CURRENCY = ?",
            arrayOf(IAMProductStatus.ACTIVE.id().toString(), currency.id().toString())
        ).map { it.productId }
    }

    fun getValidatedActiveProducts(productType: IAMProductType): List<IAMProduct> {
        // Keeps only rows that are validated, ACTIVE and of the given type.
        return query(
            "$IAM_PRODUCT_VALIDATED = 1 AND $IAM_PRODUCT_STATUS = ? AND $IAM_PRODUCT_TYPE = ?",
            arrayOf(IAMProductStatus.ACTIVE.id().toString(), productType.id().toString())
        )
    }

    fun getValidatedProductsByProductType(productType: IAMProductType): List<IAMProduct> {
        // Unlike getValidatedActiveProducts, this does not filter on status, so inactive validated
        // products are included.
        return query(
            "$IAM_PRODUCT_VALIDATED = 1 AND $IAM_PRODUCT_TYPE = ?",
            arrayOf(productType.id().toString())
        )
    }

    fun getValidatedProductsByProductTypeAndCurrency(
        productType: IAMProductType,
        currency: IAMCurrency
    ): List<IAMProduct> {
        // Validated rows of the type and currency, of any status.
        return query(
            "$IAM_PRODUCT_VALIDATED = 1 AND $IAM_PRODUCT_TYPE = ? AND $IAM_PRODUCT_CURRENCY = ?",
            arrayOf(productType.id().toString(), currency.id().toString())
        )
    }

    fun getValidatedRewardProductByProductTypeAndCurrency(
        productType: IAMProductType,
        currency: IAMCurrency,
        rewardType: IAMRewardType
    ): List<IAMProduct> {
        // Adds the reward type filter to getValidatedProductsByProductTypeAndCurrency, again with
        // no status filter.
        return query(
            "$IAM_PRODUCT_VALIDATED = 1 AND $IAM_PRODUCT_TYPE = ? AND $IAM_PRODUCT_CURRENCY = ?" +
                    " AND $IAM_PRODUCT_REWARD_TYPE = ?",
            arrayOf(productType.id().toString(), currency.id().toString(), rewardType.id().toString())
        )
    }

    /**
     * Rows in sorting order; on a read error, the rows read so far.
     */
    private fun query(selection: String?, selectionArgs: Array<String>?): List<IAMProduct> {
        val productList = arrayListOf<IAMProduct>()
        val db = IAMSDKDatabase.getInstance().readableDatabase
        val cursor: Cursor? = db.query(
            TABLE_IAM_PRODUCT, null, selection, selectionArgs, null, null,
            "$IAM_PRODUCT_SORTING_ORDER, $IAM_PRODUCT_AUTO_ID"
        )
        try {
            while (cursor != null && cursor.moveToNext()) {
                productList.add(buildProduct(cursor))
            }
        } catch (e: Exception) {
            IAMLoggingHelper.logException(this::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }
        return productList
    }

    private fun buildProduct(cursor: Cursor): IAMProduct {
        return IAMProduct().apply {
            productId = cursor.getString(cursor.getColumnIndexOrThrow(IAM_PRODUCT_ID))
            // An unknown type id reads as UNKNOWN_PRODUCT instead of failing.
            productType = IAMProductType.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(IAM_PRODUCT_TYPE)))
            // An unknown currency, status or reward id gives null and the !! throws, which query
            // catches as a read error.
            currency = IAMCurrency.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(IAM_PRODUCT_CURRENCY)))!!
            status = IAMProductStatus.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(IAM_PRODUCT_STATUS)))!!
            rewardType = IAMRewardType.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(IAM_PRODUCT_REWARD_TYPE)))!!
            quantity = cursor.getLong(cursor.getColumnIndexOrThrow(IAM_PRODUCT_QUANTITY))
            extraQuantity = cursor.getLong(cursor.getColumnIndexOrThrow(IAM_PRODUCT_EXTRA_QUANTITY))
            // Booleans are stored as 1 or 0, so any value other than 1 reads as false.
            isOneTimeProduct = cursor.getInt(cursor.getColumnIndexOrThrow(IAM_PRODUCT_IS_ONE_TIME_PRODUCT)) == 1
            sortingOrder = cursor.getInt(cursor.getColumnIndexOrThrow(IAM_PRODUCT_SORTING_ORDER))
            price = cursor.getLong(cursor.getColumnIndexOrThrow(IAM_PRODUCT_PRICE))
            formattedPrice = cursor.getString(cursor.getColumnIndexOrThrow(IAM_PRODUCT_FORMATTED_PRICE))
            title = cursor.getString(cursor.getColumnIndexOrThrow(IAM_PRODUCT_TITLE))
            description = cursor.getString(cursor.getColumnIndexOrThrow(IAM_PRODUCT_DESCRIPTION))
            validated = cursor.getInt(cursor.getColumnIndexOrThrow(IAM_PRODUCT_VALIDATED)) == 1
            lastModificationTime = cursor.getLong(cursor.getColumnIndexOrThrow(IAM_PRODUCT_LAST_MODIFICATION_TIME))
        }
    }
}
