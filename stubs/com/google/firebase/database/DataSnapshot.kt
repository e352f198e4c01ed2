// Stand-in for Realtime Database's DataSnapshot: the value read at a path (maps for nodes with children).
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    fun exists(): Boolean = value != null
}
