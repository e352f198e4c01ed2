// Stand-in for Firestore's Query: orderBy, startAfter and get, run over the in-memory store.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val orders: List<Pair<String, Direction>> = emptyList(),
    private val startAfter: List<Any?>? = null
) {

    enum class Direction {
        ASCENDING,
        DESCENDING
    }

    fun orderBy(field: String, direction: Direction): Query {
        return Query(firestore, path, orders + (field to direction), startAfter)
    }

    /**
     * Starts after the document whose ordered fields equal these values, in the order given.
     */
    fun startAfter(vararg fieldValues: Any): Query {
        return Query(firestore, path, orders, fieldValues.toList())
    }

    fun get(): Task<QuerySnapshot> {
        return get(Source.DEFAULT)
    }

    /**
     * As Firestore does: documents lacking an ordered field are left out; ties are broken by
     * document id.
     */
    fun get(source: Source): Task<QuerySnapshot> {
        val comparator = Comparator<DocumentSnapshot> { a, b ->
            for ((field, direction) in orders) {
                val c = compareFieldValues(a.data[field], b.data[field])
                if (c != 0) return@Comparator if (direction == Direction.ASCENDING) c else -c
            }
            a.id.compareTo(b.id)
        }
        var documents = firestore.read(path)
            .filter { document -> orders.all { document.data[it.first] != null } }
            .sortedWith(comparator)
        startAfter?.let { cursor ->
            documents = documents.filter { document ->
                var after = false
                // Cursor values beyond the ordered fields are ignored here, whereas Firestore
                // throws when startAfter is given more values than there are orderBy clauses.
                for ((index, order) in orders.withIndex().take(cursor.size)) {
                    val c = compareFieldValues(document.data[order.first], cursor[index])
                    if (c != 0) {
                        after = if (order.second == Direction.ASCENDING) c > 0 else c < 0
                        break
                    }
                }
                after
            }
        }
        return Tasks.forResult(QuerySnapshot(documents))
    }

    private fun compareFieldValues(a: Any?, b: Any?): Int {
        val x = BeanMapper.toValue(a)
        val y = BeanMapper.toValue(b)
        // Values of different types fall through to a text comparison here, whereas Firestore
        // orders by type first, placing numbers before strings.
        return when {
            x is Long && y is Long -> x.compareTo(y)
            x is Number && y is Number -> x.toDouble().compareTo(y.toDouble())
            else -> x.toString().compareTo(y.toString())
        }
    }
}
