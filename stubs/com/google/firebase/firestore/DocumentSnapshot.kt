// Stand-in for Firestore's DocumentSnapshot: one document's data, mapped back to an object on request.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    internal val id: String,
    internal val data: Map<String, Any?>
) {

    fun <T> toObject(valueType: Class<T>): T? {
        return BeanMapper.toObject(data, valueType)
    }
}
