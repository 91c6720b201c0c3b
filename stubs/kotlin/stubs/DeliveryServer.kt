// Stand-in for the delivery server and the push service (not to be had here): logins checked against a users file
// (phone, password, id, name, email, image), codes printed as the SMS and accepted once, messages and pushes kept.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.*
import java.util.concurrent.*
import kotlin.random.Random

/**
 * Answers all requests from one handler on "/": it decodes the URL-encoded form body, looks up the
 * user by the phone field, picks the status and JSON text by path (unknown paths give 404), and
 * writes them back as application/json.
 */
object DeliveryServer {
    /** Codes given out, with the phone each went to. */
    val codes = ConcurrentHashMap<String, String>()
    val messages = CopyOnWriteArrayList<Map<String, String>>()
    val pushes = CopyOnWriteArrayList<Pair<String, String>>()

    @JvmStatic
    fun main(args: Array<String>) {
        start(8099, File("stubs/users.tsv"))
    }

    fun start(port: Int, usersFile: File): HttpServer {
        val users = usersFile.readLines().map { it.split("\t") }.filter { it.size == 6 }.associateBy { it[0] }
        val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val form = body.split("&").filter { "=" in it }.associate { field -> field.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } }
            val user = users[form["phone"]]
            val (status, json) = when (exchange.requestURI.path) {
                "/login" -> 200 to if (user == null || user[1] != form["password"]) answer(false, "Wrong phone or password") else
                    """{"status":true,"message":"Welcome","user":{"id":${user[2]},"name":${quote(user[3])},"email":${quote(user[4])},"image":${quote(user[5])}}}"""
                "/send_code" -> 200 to if (user == null) answer(false, "Unknown phone") else {
                    val code = "%04d".format(Random.nextInt(10000)).also { codes[it] = user[0] }
                    println("SMS to ${user[0]}: your code is $code")
                    answer(true, "Code sent")
                }
                "/verify_code" -> 200 to if (codes.remove(form["code"] ?: "") == null) answer(false, "Wrong code") else answer(true, "Phone verified")
                "/contact_us" -> 200 to answer(messages.add(form), "Message received")
                "/fcm/send" -> Regex("\"to\"\\s*:\\s*\"([^\"]*)\"").find(body)?.groupValues?.get(1)
                    ?.let { to -> pushes.add(to to body).let { 200 to """{"success":1}""" } } ?: (400 to """{"failure":1,"error":"MissingRegistration"}""")
                else -> 404 to answer(false, "Not found")
            }
            val bytes = json.toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        println("Delivery server stand-in on http://localhost:$port/")
        return server
    }

    private fun answer(status: Boolean, message: String) = """{"status":$status,"message":${quote(message)}}"""

    private fun quote(text: String) = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}
