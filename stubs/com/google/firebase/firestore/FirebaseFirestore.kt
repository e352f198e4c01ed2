// Stand-in for Cloud Firestore (no server here): an in-memory document store in the process, shared by every caller.
package com.google.firebase.firestore

class FirebaseFirestore private constructor() {

    /**
     * Collection path -> document id -> document data, in the mapped form of BeanMapper.
     */
    private val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String): CollectionReference {
        return CollectionReference(this, collectionPath)
    }

    internal fun write(collectionPath: String, documentId: String, data: Map<String, Any?>) {
        synchronized(collections) {
            collections.getOrPut(collectionPath) { LinkedHashMap() }[documentId] = data
        }
    }

    internal fun read(collectionPath: String): List<DocumentSnapshot> {
        synchronized(collections) {
            return collections[collectionPath].orEmpty().map { (id, data) -> DocumentSnapshot(id, data) }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
