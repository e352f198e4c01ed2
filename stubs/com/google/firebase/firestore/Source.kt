// Stand-in for Firestore's Source: where a read is served from; the in-memory store serves all three.
package com.google.firebase.firestore

enum class Source {
    DEFAULT,
    SERVER,
    CACHE
}
