// Stand-in for Firestore's CollectionReference: a Query over one collection of the in-memory store.
package com.google.firebase.firestore

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) :
    Query(firestore, path) {

    fun document(documentPath: String): DocumentReference {
        return DocumentReference(firestore, path, documentPath)
    }
}
