/*
 * Opens the market's SQLite database through SQLiteOpenHelper and keeps one helper in a companion
 * field, which the DAOs reach through getInstance. On first creation, onCreate runs the five
 * CREATE TABLE statements held by the purchase, product and wallet DAOs.
 */
package com.selrivio.inappmarket.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMPurchaseDao
import com.selrivio.inappmarket.data.local.IAMUserWalletDao

/**
 * The market's SQLite database: purchases and their holdings, products, the wallet and its
 * pending entries. Opened by SelriVioIAMSDK.initSDK.
 */
class IAMSDKDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(IAMPurchaseDao.CREATE_TABLE_IAM_PURCHASE)
        db.execSQL(IAMPurchaseDao.CREATE_TABLE_ONE_TRANSACTION_RECURRING_PURCHASE_HOLDING)
        db.execSQL(IAMProductDao.CREATE_TABLE_IAM_PRODUCT)
        db.execSQL(IAMUserWalletDao.CREATE_TABLE_IAM_USER_WALLET)
        db.execSQL(IAMUserWalletDao.CREATE_TABLE_WALLET_PENDING_ENTRY)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the first schema
    }

    companion object {
        private const val DATABASE_NAME = "iam_sdk.db"
        private const val DATABASE_VERSION = 1

        /**
         * Reading this before open has run throws UninitializedPropertyAccessException, so every
         * DAO call must come after SelriVioIAMSDK.initSDK.
         */
        internal lateinit var instance: IAMSDKDatabase
            private set

        fun getInstance(): IAMSDKDatabase {
            return instance
        }

        internal fun open(context: Context) {
            // Each call replaces the held helper with a new one built on the application context.
            instance = IAMSDKDatabase(context.applicationContext)
        }
    }
}
