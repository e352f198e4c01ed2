package com.selrivio.inappmarket.utils

import java.security.InvalidKeyException

/**
 * Decryption of the encrypted default product list. Its key is not in the project, so nothing is
 * decrypted: the caller logs the failure and goes on without default products.
 */
object SecurityUtils {

    fun decrypt(encrypted: String): String {
        throw InvalidKeyException("No key for the encrypted default product list")
    }
}
