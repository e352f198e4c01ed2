/*
 * Enumerates the sides, each naming its opponent and carrying an int id and string key; the
 * companion maps ids back to entries.
 */
package com.selrivio.tigerandgoats.model

enum class PlayerType(private val id: Int, private val key: String) {
    /**
     * NONE is its own opponent, so calling opponent() on NONE never yields TIGER or GOAT.
     */
    NONE(-1, "None") {
        override fun opponent(): PlayerType {
            return this
        }
    },
    TIGER(1, "Tiger") {
        override fun opponent(): PlayerType {
            return GOAT
        }
    },
    GOAT(2, "Goat") {
        override fun opponent(): PlayerType {
            return TIGER
        }
    };

    abstract fun opponent(): PlayerType

    fun id(): Int {
        return id
    }

    fun key(): String {
        return key
    }

    companion object {
        private val types: HashMap<Int, PlayerType> = HashMap()

        /**
         * Returns null for any id other than -1, 1 or 2; callers such as GameVariant.playerType
         * supply their own fallback.
         */
        fun valueOf(value: Int): PlayerType? {
            return types[value]
        }

        init {
            for (value in values()) {
                types[value.id] = value
            }
        }
    }
}
