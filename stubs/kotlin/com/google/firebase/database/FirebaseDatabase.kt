// Stand-in for Firebase's realtime database (not served here): one in-memory tree for the process, kept as
// maps in key order, strings, numbers and booleans. Listeners hear each change at once, on the writing thread.
package com.google.firebase.database

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseDatabase private constructor() {
    private val root = TreeMap<String, Any>()
    private val listening = CopyOnWriteArrayList<Listening>()
    private var lastPushTime = 0L

    val reference: DatabaseReference
        get() = DatabaseReference(this, "")

    fun getReference(path: String) = reference.child(path)

    /** A key that sorts after every key pushed before it. */
    @Synchronized
    internal fun pushKey(): String {
        lastPushTime = maxOf(System.currentTimeMillis() * 1000, lastPushTime + 1)
        return "-%016d".format(lastPushTime)
    }

    /** A copy of what stands at [path], or null. */
    @Synchronized
    internal fun read(path: String): Any? = plain(GSON.toJsonTree(keys(path).fold<String, Any?>(root) { node, key -> (node as? Map<*, *>)?.get(key) }))

    @Synchronized
    internal fun write(path: String, value: Any?) {
        val keys = keys(path)
        @Suppress("UNCHECKED_CAST")
        val parent = keys.dropLast(1).fold(root as MutableMap<String, Any>) { node, key ->
            node[key] as? MutableMap<String, Any> ?: TreeMap<String, Any>().also { node[key] = it }
        }
        val plain = plain(GSON.toJsonTree(value))
        if (plain == null) parent.remove(keys.last()) else parent[keys.last()] = plain
        listening.forEach { it.update() }
    }

    /** Registers a value listener, or a child listener where [children] is true (one object may be both). */
    internal fun listen(ref: DatabaseReference, listener: Any, children: Boolean) =
        Listening(ref, listener, children).also { listening.add(it) }.update()

    internal fun stopListening(path: String, listener: Any, children: Boolean) =
        listening.removeIf { it.listener === listener && it.children == children && it.ref.path == path }

    /** One listener at one path, with the value it last heard. */
    private inner class Listening(val ref: DatabaseReference, val listener: Any, val children: Boolean) {
        var heard = false
        var last: Any? = null

        fun update() {
            val before = last
            val now = read(ref.path)
            if (heard && before == now) return
            heard = true
            last = now
            if (!children) return (listener as ValueEventListener).onDataChange(DataSnapshot(ref, now))
            val childListener = listener as ChildEventListener
            val old = before as? Map<*, *> ?: emptyMap<String, Any>()
            val current = now as? Map<*, *> ?: emptyMap<String, Any>()
            var previous: String? = null
            for ((key, value) in current) {
                val child = DataSnapshot(ref.child(key as String), value)
                if (key !in old) childListener.onChildAdded(child, previous)
                else if (old[key] != value) childListener.onChildChanged(child, previous)
                previous = key
            }
            old.filterKeys { it !in current }.forEach { (key, value) -> childListener.onChildRemoved(DataSnapshot(ref.child(key as String), value)) }
        }
    }

    companion object {
        internal val GSON = Gson()
        private val INSTANCE = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = INSTANCE

        internal fun keys(path: String) = path.split("/").filter { it.isNotEmpty() }

        /** The database's own form of a value: maps without nulls, strings, booleans, whole numbers as Long. */
        private fun plain(element: JsonElement): Any? = when {
            element.isJsonObject -> element.asJsonObject.entrySet().mapNotNull { (key, value) -> plain(value)?.let { key to it } }
                .toMap(TreeMap()).ifEmpty { null }
            !element.isJsonPrimitive -> null
            element.asJsonPrimitive.isNumber -> element.asDouble.let { if (it == Math.rint(it)) element.asLong else it }
            element.asJsonPrimitive.isBoolean -> element.asBoolean
            else -> element.asString
        }
    }
}
