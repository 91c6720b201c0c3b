// Stand-in for Firebase's Query, DatabaseReference, DataSnapshot, their listeners and errors (not served here):
// paths of the in-memory database of FirebaseDatabase.kt. Children are always kept in key order.
package com.google.firebase.database

import com.google.gson.*

open class Query internal constructor(internal val database: FirebaseDatabase, internal val path: String) {
    val ref
        get() = DatabaseReference(database, path)

    fun orderByKey() = Query(database, path)

    /** Everything is local already. */
    fun keepSynced(keepSynced: Boolean) {}

    fun addValueEventListener(listener: ValueEventListener) = listener.also { database.listen(ref, it, false) }

    fun addChildEventListener(listener: ChildEventListener) = listener.also { database.listen(ref, it, true) }

    fun removeEventListener(listener: ValueEventListener) {
        database.stopListening(path, listener, false)
    }

    fun removeEventListener(listener: ChildEventListener) {
        database.stopListening(path, listener, true)
    }
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: String) : Query(database, path) {
    val key
        get() = FirebaseDatabase.keys(path).lastOrNull()

    fun child(childPath: String) = DatabaseReference(database, FirebaseDatabase.keys("$path/$childPath").joinToString("/"))

    fun push() = child(database.pushKey())

    fun setValue(value: Any?) = database.write(path, value)
}

class DataSnapshot internal constructor(val ref: DatabaseReference, private val json: JsonElement?) {
    val key
        get() = ref.key

    val value: Any?
        get() = getValue(Any::class.java)

    fun <T> getValue(type: Class<T>): T? = FirebaseDatabase.GSON.fromJson(json, type)

    fun child(path: String) = DataSnapshot(ref.child(path), FirebaseDatabase.keys(path).fold(json) { node, key -> (node as? JsonObject)?.get(key) })
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)

    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?)

    fun onChildRemoved(snapshot: DataSnapshot)

    fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?)

    fun onCancelled(error: DatabaseError)
}

/** The in-memory database gives none. */
class DatabaseError internal constructor(private val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
