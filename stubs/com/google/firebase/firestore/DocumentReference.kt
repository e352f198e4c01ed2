// Stand-in for Firestore's DocumentReference: set writes the object's mapped fields to the in-memory store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val collectionPath: String,
    private val documentId: String
) {

    fun collection(collectionPath: String): CollectionReference {
        return CollectionReference(firestore, "${this.collectionPath}/$documentId/$collectionPath")
    }

    /**
     * Replaces the document with the object's fields, as they are now.
     */
    fun set(data: Any): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        firestore.write(collectionPath, documentId, BeanMapper.toValue(data) as Map<String, Any?>)
        return Tasks.forResult(null)
    }
}
