// Stand-in for Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: String
) {

    /**
     * The last part of the path, null at the root.
     */
    val key: String?
        get() = path.substringAfterLast('/').ifEmpty { null }

    fun child(pathString: String): DatabaseReference {
        return DatabaseReference(database, "$path/${pathString.trim('/')}".trim('/'))
    }

    fun push(): DatabaseReference {
        return child(database.nextPushKey())
    }

    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun get(): Task<DataSnapshot> {
        return Tasks.forResult(DataSnapshot(key, database.read(path)))
    }
}
