// Stand-in for the delivery server and the push service (neither can be had here). Logins are checked against a
// users file (phone, password, id, name, email, image: tab-separated); a code sent to a known phone is printed,
// standing in for the SMS, and accepted once; contact messages and pushes are kept. README tells how to run it.
package stubs

import com.sun.net.httpserver.*
import java.io.File
import java.net.*
import java.util.concurrent.*
import kotlin.random.Random

object DeliveryServer {
    /** Codes given out, with the phone each went to. */
    val codes = ConcurrentHashMap<String, String>()
    val messages = CopyOnWriteArrayList<Map<String, String>>()
    /** Each push's target ("to") and body. */
    val pushes = CopyOnWriteArrayList<Pair<String, String>>()

    @JvmStatic
    fun main(args: Array<String>) {
        start(args.getOrNull(0)?.toInt() ?: 8099, File(args.getOrNull(1) ?: "stubs/users.tsv"))
    }

    fun start(port: Int, usersFile: File): HttpServer {
        val users = usersFile.readLines().map { it.split("\t") }.associateBy { it[0] }
        val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.answer("/login") { form ->
            val user = users[form["phone"]]?.takeIf { it.getOrNull(1) == form["password"] && it.size == 6 }
                ?: return@answer answer(false, "Wrong phone or password")
            """{"status":true,"message":"Welcome","user":{"id":${user[2]},"name":${quote(user[3])},"email":${quote(user[4])},"image":${quote(user[5])}}}"""
        }
        server.answer("/send_code") { form ->
            val phone = form["phone"]?.takeIf { it in users } ?: return@answer answer(false, "Unknown phone")
            val code = "%04d".format(Random.nextInt(10000))
            codes[code] = phone
            println("SMS to $phone: your code is $code")
            answer(true, "Code sent")
        }
        server.answer("/verify_code") { form -> if (codes.remove(form["code"] ?: "") == null) answer(false, "Wrong code") else answer(true, "Phone verified") }
        server.answer("/contact_us") { form -> messages.add(form).let { answer(true, "Message received") } }
        server.createContext("/fcm/send") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val to = Regex("\"to\"\\s*:\\s*\"([^\"]*)\"").find(body)?.groupValues?.get(1)
            if (to == null) exchange.send(400, """{"failure":1,"error":"MissingRegistration"}""")
            else pushes.add(to to body).also { exchange.send(200, """{"success":1}""") }
        }
        server.start()
        println("Delivery server stand-in on http://localhost:$port/")
        return server
    }

    /** Answers the form posted to [path] with the JSON that [reply] makes of it. */
    private fun HttpServer.answer(path: String, reply: (Map<String, String>) -> String) = createContext(path) { exchange ->
        val form = exchange.requestBody.readBytes().decodeToString().split("&").filter { "=" in it }
            .associate { field -> field.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } }
        exchange.send(200, reply(form))
    }

    private fun answer(status: Boolean, message: String) = """{"status":$status,"message":${quote(message)}}"""

    private fun quote(text: String) = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    private fun HttpExchange.send(status: Int, json: String) {
        val bytes = json.toByteArray()
        responseHeaders.set("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
