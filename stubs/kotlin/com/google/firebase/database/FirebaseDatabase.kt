// Stand-in for Firebase's realtime database (not served here): an in-memory JSON tree with its references, snapshots
// and listeners, which hear each change at once, on the writing thread; children come in key order.
package com.google.firebase.database

import com.google.gson.*
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseDatabase private constructor() {
    private val root = JsonObject()
    private val listening = CopyOnWriteArrayList<Listening>()
    private var lastPushTime = 0L

    val reference
        get() = DatabaseReference(this, "")

    fun getReference(path: String) = reference.child(path)

    /** Sorts after every key pushed before it. */
    @Synchronized
    internal fun pushKey(): String {
        // Gives "-" and sixteen digits, while Firebase push keys are twenty characters mixing the
        // time with random characters.
        lastPushTime = maxOf(System.currentTimeMillis() * 1000, lastPushTime + 1)
        return "-%016d".format(lastPushTime)
    }

    @Synchronized
    internal fun read(path: String) = at(root, path)?.deepCopy()

    @Synchronized
    internal fun write(path: String, value: Any?) {
        val keys = keys(path)
        val parent = keys.dropLast(1).fold(root) { node, key -> node.getAsJsonObject(key) ?: JsonObject().also { node.add(key, it) } }
        // A removed last child leaves its parent here as an empty object, while Firebase drops a
        // node that has no children, so reading it gives null.
        if (value == null) parent.remove(keys.last()) else parent.add(keys.last(), GSON.toJsonTree(value))
        listening.forEach { it.update() }
    }

    /** [children]: a child listener, else a value listener (one object may be both). */
    internal fun listen(ref: DatabaseReference, listener: Any, children: Boolean) =
        Listening(ref, listener, children).also { listening.add(it) }.update()

    internal fun stopListening(path: String, listener: Any, children: Boolean) {
        listening.removeIf { it.listener === listener && it.children == children && it.ref.path == path }
    }

    /** One listener at one path, with the value it last heard. */
    private inner class Listening(val ref: DatabaseReference, val listener: Any, val children: Boolean) {
        var heard = false
        var last: JsonElement? = null

        fun update() {
            val before = last
            last = read(ref.path)
            if (heard && before == last) return
            heard = true
            if (!children) return (listener as ValueEventListener).onDataChange(DataSnapshot(ref, last))
            val childListener = listener as ChildEventListener
            val old = (before as? JsonObject)?.asMap() ?: emptyMap()
            val now = (last as? JsonObject)?.asMap()?.toSortedMap() ?: emptyMap()
            var previous: String? = null
            for ((key, value) in now) {
                if (key !in old) childListener.onChildAdded(DataSnapshot(ref.child(key), value), previous)
                else if (old[key] != value) childListener.onChildChanged(DataSnapshot(ref.child(key), value), previous)
                previous = key
            }
            old.filterKeys { it !in now }.forEach { (key, value) -> childListener.onChildRemoved(DataSnapshot(ref.child(key), value)) }
        }
    }

    companion object {
        internal val GSON = Gson()
        private val INSTANCE = FirebaseDatabase()

        fun getInstance() = INSTANCE

        internal fun keys(path: String) = path.split("/").filter { it.isNotEmpty() }

        /** What stands at [path] below [json], or null. */
        internal fun at(json: JsonElement?, path: String) = keys(path).fold(json) { node, key -> (node as? JsonObject)?.get(key) }
    }
}

open class Query internal constructor(internal val database: FirebaseDatabase, internal val path: String) {
    val ref
        get() = DatabaseReference(database, path)

    fun orderByKey() = Query(database, path)

    /**
     * Does nothing here, while Firebase keeps the data at this path cached and synced.
     */
    fun keepSynced(keepSynced: Boolean) {}

    fun addValueEventListener(listener: ValueEventListener) = listener.also { database.listen(ref, it, false) }

    fun addChildEventListener(listener: ChildEventListener) = listener.also { database.listen(ref, it, true) }

    fun removeEventListener(listener: ValueEventListener) = database.stopListening(path, listener, false)

    fun removeEventListener(listener: ChildEventListener) = database.stopListening(path, listener, true)
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: String) : Query(database, path) {
    val key
        get() = FirebaseDatabase.keys(path).lastOrNull()

    fun child(childPath: String) = DatabaseReference(database, FirebaseDatabase.keys("$path/$childPath").joinToString("/"))

    fun push() = child(database.pushKey())

    /**
     * Returns nothing, while Firebase returns a Task that completes when the write is done.
     */
    fun setValue(value: Any?) = database.write(path, value)
}

class DataSnapshot internal constructor(val ref: DatabaseReference, private val json: JsonElement?) {
    val key
        get() = ref.key

    /**
     * Gson turns every number into a Double and every object into its own map here, while Firebase
     * gives whole numbers as Long.
     */
    val value: Any?
        get() = getValue(Any::class.java)

    fun <T> getValue(type: Class<T>): T? = FirebaseDatabase.GSON.fromJson(json, type)

    fun child(path: String) = DataSnapshot(ref.child(path), FirebaseDatabase.at(json, path))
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

class DatabaseError internal constructor(private val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
