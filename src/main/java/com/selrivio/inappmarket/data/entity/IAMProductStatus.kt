/*
 * Product status stored by id; valueOf gives null for an unknown id, which buildProduct's !!
 * rejects.
 */
package com.selrivio.inappmarket.data.entity

enum class IAMProductStatus(private val id: Int) {
    ACTIVE(1),
    IN_ACTIVE(2);

    fun id(): Int {
        return id
    }

    companion object {
        fun valueOf(id: Int): IAMProductStatus? {
            return values().firstOrNull { it.id == id }
        }
    }
}
