// Stand-in for Firebase Realtime Database (no server here): an in-memory JSON tree in the process, shared by every caller.
package com.google.firebase.database

import com.google.firebase.firestore.BeanMapper

class FirebaseDatabase private constructor() {

    private val root = HashMap<String, Any?>()
    private var lastPushTime = 0L
    private var pushCounter = 0

    fun getReference(path: String): DatabaseReference {
        return DatabaseReference(this, path.trim('/'))
    }

    /**
     * Writes the value at the path, as the database stores it (objects as maps of their
     * properties); null removes the node, and parents left empty go with it.
     */
    internal fun write(path: String, value: Any?) {
        val keys = path.split('/').filter { it.isNotEmpty() }
        synchronized(root) {
            if (keys.isEmpty()) {
                root.clear()
                @Suppress("UNCHECKED_CAST")
                (BeanMapper.toValue(value) as? Map<String, Any?>)?.let { root.putAll(it) }
                return
            }
            val parents = mutableListOf<HashMap<String, Any?>>(root)
            for (key in keys.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                val child = parents.last()[key] as? HashMap<String, Any?>
                    ?: HashMap<String, Any?>().also { parents.last()[key] = it }
                parents.add(child)
            }
            val mapped = BeanMapper.toValue(value)
            if (mapped == null) {
                parents.last().remove(keys.last())
                for (i in parents.size - 1 downTo 1) {
                    if (parents[i].isEmpty()) parents[i - 1].remove(keys[i - 1])
                }
            } else {
                parents.last()[keys.last()] = mapped
            }
        }
    }

    internal fun read(path: String): Any? {
        synchronized(root) {
            return path.split('/').filter { it.isNotEmpty() }
                .fold(root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }
                .let { BeanMapper.toValue(it) }
        }
    }

    /**
     * A new child key: later keys sort after earlier ones, as push ids do.
     */
    internal fun nextPushKey(): String {
        synchronized(root) {
            val now = System.currentTimeMillis()
            pushCounter = if (now == lastPushTime) pushCounter + 1 else 0
            lastPushTime = now
            return "-%013d%06d".format(now, pushCounter)
        }
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
