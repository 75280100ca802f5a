// A stand-in for the app's server: the JDK's HTTP server on loopback, answering the paths of
// general.Urls from records kept in memory. What only the server's staff enters (payments, message
// history, FAQ/about text, inbox, users, actions, status steps, deactivated farmers, seed farmers,
// staff chat lines) is read from the JSON data file given at start.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.solnoria.pauddapayappy.general.Urls
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class StubServer(dataFile: File?, private val basePath: String = "/api/") {
    data class Farmer(val id: Int, val imei: String, val fields: Map<String, String>)
    data class Farm(val id: Int, val farmerId: Int, val name: String, val size: String, val crop: String, val address: String)
    data class CropUpload(val farmerId: Int, val cropType: String, val image: String, val time: Long)
    data class Message(val id: Int, val senderId: Int, val receiverId: Int, val text: String, val time: Long)
    data class Reply(val rep: String, val pushId: String)

    private class Answer(val code: Int, val body: JsonObject)

    private val data: JsonObject = dataFile?.let { JsonParser.parseString(it.readText()).asJsonObject } ?: JsonObject()
    private val deactivated = data.getAsJsonArray("deactivated")?.map { it.asString }?.toSet() ?: emptySet()
    private val farmers = mutableListOf<Farmer>()
    private val farms = mutableListOf<Farm>()
    private val cropUploads = mutableListOf<CropUpload>()
    private val messages = mutableListOf<Message>()
    private val pushReplies = mutableListOf<Reply>()
    private val invitationReplies = mutableListOf<Reply>()
    private val logins = mutableListOf<String>()
    private val logouts = mutableListOf<String>()
    private val crashReports = mutableListOf<Int>()
    private val storedFiles = mutableListOf<String>()
    private var http: HttpServer? = null
    private var uploadDir: File? = null
    private var baseUrl = ""

    // Paths the app sends with a body (Ion then POSTs); every other path is a GET
    private val postPaths = setOf(Urls.FARMER_INFO_UPLOAD, Urls.ADD_FARM, Urls.GET_ACTION, Urls.CROP_IMAGE_UPLOAD,
        Urls.FARMER_CROP_UPLOAD, Urls.Upload_List, Urls.SEND_MESSAGE, Urls.FARMER_LOGIN, Urls.FARMER_LOGOUT,
        Urls.POST_PUSHID, Urls.POST_INVITATION)

    init {
        data.getAsJsonArray("farmers")?.forEach { seed ->
            register(seed.asJsonObject.entrySet().associate { it.key to it.value.asString })
        }
        data.getAsJsonArray("chat")?.forEach {
            val o = it.asJsonObject
            messages += Message(messages.size + 1, o["sender_id"].asInt, o["receiver_id"].asInt, o["text"].asString, System.currentTimeMillis())
        }
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the base URL to give general.Urls.BASE_URL. */
    fun start(port: Int = 0): String {
        uploadDir = Files.createTempDirectory("stub-server-uploads").toFile()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        server.createContext(basePath) { handle(it) }
        server.start()
        http = server
        baseUrl = "http://127.0.0.1:${server.address.port}$basePath"
        return baseUrl
    }

    fun stop() {
        http?.stop(0)
        uploadDir?.deleteRecursively()
    }

    // What tests read back to see that a job reached the server
    @Synchronized fun farmers() = farmers.toList()
    @Synchronized fun farms() = farms.toList()
    @Synchronized fun cropUploads() = cropUploads.toList()
    @Synchronized fun messages() = messages.toList()
    @Synchronized fun pushReplies() = pushReplies.toList()
    @Synchronized fun invitationReplies() = invitationReplies.toList()
    @Synchronized fun logins() = logins.toList()
    @Synchronized fun logouts() = logouts.toList()
    @Synchronized fun crashReports() = crashReports.toList()

    @Synchronized
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.removePrefix(basePath)
            if (path.startsWith(UPLOADS) && ex.requestMethod == "GET") return serveFile(ex, path.removePrefix(UPLOADS))
            val answer = when {
                ex.requestHeaders.getFirst("Key") != Urls.KEY -> Answer(403, status("403", "Key missing or wrong"))
                (path in postPaths) != (ex.requestMethod == "POST") -> Answer(405, status("405", "Method not allowed"))
                else -> Answer(200, route(path, ex))
            }
            send(ex, answer.code, answer.body.toString().toByteArray(), "application/json; charset=utf-8")
        } catch (e: Exception) {
            send(ex, 500, status("500", e.toString()).toString().toByteArray(), "application/json; charset=utf-8")
        }
    }

    private fun route(path: String, ex: HttpExchange): JsonObject {
        if (path == Urls.CROP_IMAGE_UPLOAD) return storeImage(ex)
        val p = if (ex.requestMethod == "POST") form(ex) else emptyMap()
        fun id(prefix: String) = path.removePrefix(prefix).toIntOrNull()
        return when {
            path == Urls.FARMER_INFO_UPLOAD -> register(p)
            path == Urls.ADD_FARM -> withFarmer(p["userid"]?.toIntOrNull()) {
                ok(JsonPrimitive(addFarm(it.id, p["farm_name"], p["farm_size"], p["crop"], p["farm_address"]).id))
            }
            path == Urls.GET_ACTION -> withFarmer(p["farmer_id"]?.toIntOrNull()) {
                staff("actions", "${it.id}")?.let { a -> ok(a) } ?: status("not_found", "No actions for this farmer")
            }
            path == Urls.FARMER_CROP_UPLOAD -> withFarmer(p["userid"]?.toIntOrNull()) {
                val type = p["croptype"].orEmpty()
                val image = p["image"].orEmpty()
                if (type.isEmpty() || image.isEmpty()) return@withFarmer status("failure", "croptype and image required")
                cropUploads += CropUpload(it.id, type, image, System.currentTimeMillis())
                ok(JsonPrimitive(cropUploads.size))
            }
            path == Urls.Upload_List -> withFarmer(p["farmer_id"]?.toIntOrNull()) { uploadList(it.id, p["timezone"]) }
            path == Urls.SEND_MESSAGE -> {
                val sender = p["sender_id"]?.toIntOrNull()
                val receiver = p["receiver_id"]?.toIntOrNull()
                val text = p["text"].orEmpty()
                if (sender == null || receiver == null || text.isBlank()) return status("failure", "sender_id, receiver_id and text required")
                messages += Message(messages.size + 1, sender, receiver, text, System.currentTimeMillis())
                ok(JsonPrimitive(messages.size))
            }
            path == Urls.FARMER_LOGIN -> session(p["imei"], logins)
            path == Urls.FARMER_LOGOUT -> session(p["imei"], logouts)
            path == Urls.POST_PUSHID -> reply(p, pushReplies)
            path == Urls.POST_INVITATION -> reply(p, invitationReplies)
            path.startsWith(Urls.MY_FARMS) -> withFarmer(id(Urls.MY_FARMS)) { f ->
                ok(rows(farms.filter { it.farmerId == f.id }) {
                    addProperty("user_farm_id", it.id); addProperty("farm_name", it.name); addProperty("farm_size", it.size)
                    addProperty("crop", it.crop); addProperty("status", farmStatus(steps(it.id)))
                })
            }
            path.startsWith(Urls.FARM_STATUS) -> withFarmer(id(Urls.FARM_STATUS)) { f ->
                ok(rows(farms.filter { it.farmerId == f.id }) {
                    addProperty("user_farm_id", it.id); addProperty("farm_name", it.name); add("status_info", steps(it.id))
                })
            }
            path.startsWith(Urls.GET_PAYMENT_HISTORY) -> withFarmer(id(Urls.GET_PAYMENT_HISTORY)) { ok(staff("payments", "${it.id}") ?: JsonArray()) }
            path.startsWith(Urls.GET_MESSAGE_HISTORY) -> withFarmer(id(Urls.GET_MESSAGE_HISTORY)) { ok(staff("messages", "${it.id}") ?: JsonArray()) }
            path.startsWith(Urls.GET_INBOX) -> withFarmer(id(Urls.GET_INBOX)) { ok(staff("inbox", "${it.id}") ?: JsonArray()) }
            path.startsWith(Urls.GET_USERS) -> withFarmer(id(Urls.GET_USERS)) { f ->
                ok(JsonArray().apply { data.getAsJsonArray("users")?.filter { it.asJsonObject["userid"]?.asString != "${f.id}" }?.forEach { add(it) } })
            }
            path.startsWith(Urls.GET_CHAT_HISTORY) -> withFarmer(id(Urls.GET_CHAT_HISTORY)) { f ->
                ok(rows(messages.filter { it.senderId == f.id || it.receiverId == f.id }) {
                    addProperty("id", it.id); addProperty("sender_id", it.senderId); addProperty("receiver_id", it.receiverId)
                    addProperty("textmessage", it.text); addProperty("created_on", format(it.time, null))
                })
            }
            path.startsWith(Urls.CRASH_REPORT) -> id(Urls.CRASH_REPORT)?.let { crashReports += it; ok(JsonPrimitive(crashReports.size)) }
                ?: status("failure", "Farmer id required")
            path.startsWith(Urls.GET_FAQ + "/") -> staff("faq", path.removePrefix(Urls.GET_FAQ + "/"))?.let { ok(it) }
                ?: status("not_found", "No FAQ for this language")
            path.startsWith(Urls.ABOUT_US + "/") -> staff("about", path.removePrefix(Urls.ABOUT_US + "/"))?.let {
                ok(JsonArray().apply { add(JsonObject().apply { add("text", it) }) })
            } ?: status("not_found", "No about text for this language")
            else -> status("404", "Unknown path $path")
        }
    }

    // FARMER_INFO_UPLOAD: finds the farmer by imei, or creates it with its first farm; answers its id
    private fun register(p: Map<String, String>): JsonObject {
        val imei = p["imei"].orEmpty()
        if (imei.isEmpty()) return status("failure", "imei required")
        if (imei in deactivated) return status("401", "Account deactivated")
        val farmer = farmers.find { it.imei == imei } ?: Farmer(farmers.size + 1, imei, p).also {
            farmers += it
            if (!p["farm_name"].isNullOrEmpty()) addFarm(it.id, p["farm_name"], p["farm_size"], p["farm_croptype"], p["farm_address"])
        }
        return ok(JsonPrimitive(farmer.id))
    }

    private fun addFarm(farmerId: Int, name: String?, size: String?, crop: String?, address: String?) =
        Farm(farms.size + 1, farmerId, name.orEmpty(), size.orEmpty(), crop.orEmpty(), address.orEmpty()).also { farms += it }

    private fun withFarmer(id: Int?, answer: (Farmer) -> JsonObject): JsonObject =
        farmers.find { it.id == id }?.let(answer) ?: status("not_found", "Unknown farmer")

    // FARMER_LOGIN / FARMER_LOGOUT: logged by imei; "401" for a deactivated farmer
    private fun session(imei: String?, log: MutableList<String>): JsonObject {
        if (imei.isNullOrEmpty()) return status("failure", "imei required")
        log += imei
        return when {
            imei in deactivated -> status("401", "Account deactivated")
            farmers.any { it.imei == imei } -> ok()
            else -> status("not_found", "Unknown farmer")
        }
    }

    private fun reply(p: Map<String, String>, log: MutableList<Reply>): JsonObject {
        val rep = p["rep"] ?: return status("failure", "rep required")
        val pushId = p["pushid"] ?: return status("failure", "pushid required")
        log += Reply(rep, pushId)
        return ok()
    }

    // Upload_List: the farmer's crop uploads grouped by crop type, newest first, times in the posted zone
    private fun uploadList(farmerId: Int, zone: String?): JsonObject {
        val groups = cropUploads.filter { it.farmerId == farmerId }.sortedByDescending { it.time }.groupBy { it.cropType }
        return ok(rows(groups.entries.toList()) { g ->
            addProperty("title", g.key)
            add("created_on", JsonArray().apply { g.value.forEach { add(JsonObject().apply { addProperty("created_on", format(it.time, zone)) }) } })
            add("image_path", JsonArray().apply { g.value.forEach { add(JsonObject().apply { addProperty("image_path", it.image) }) } })
        })
    }

    // A farm's status: the step in process, "Complete" when every step is done, else "Pending"
    private fun farmStatus(steps: JsonArray): String {
        val list = steps.map { it.asJsonObject }
        list.firstOrNull { it["prossess_step"]?.asString == "2" }?.let { return it["name"].asString }
        return if (list.isNotEmpty() && list.all { it["prossess_step"]?.asString == "1" }) "Complete" else "Pending"
    }

    private fun steps(farmId: Int) = (staff("status_steps", "$farmId") as? JsonArray)?.deepCopy() ?: JsonArray()

    private fun staff(section: String, key: String): JsonElement? = data.getAsJsonObject(section)?.get(key)

    // CROP_IMAGE_UPLOAD: multipart crop_image file plus imei; the file is kept and served under uploads/
    private fun storeImage(ex: HttpExchange): JsonObject {
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = type.substringAfter("boundary=", "").trim('"')
        if (!type.startsWith("multipart/form-data") || boundary.isEmpty()) return status("failure", "multipart body required")
        val fields = HashMap<String, String>()
        var image: ByteArray? = null
        val body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        for (part in body.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val headers = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("""\bname="([^"]*)"""").find(headers)?.groupValues?.get(1) ?: continue
            if (headers.contains("filename=")) { if (name == "crop_image") image = content.toByteArray(Charsets.ISO_8859_1) }
            else fields[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
        val imei = fields["imei"].orEmpty()
        if (image == null || image.isEmpty() || imei.isEmpty()) return status("failure", "crop_image and imei required")
        val fileName = "${imei.filter { it.isLetterOrDigit() }}_${storedFiles.size + 1}.jpg"
        File(uploadDir, fileName).writeBytes(image)
        storedFiles += fileName
        return ok().apply { addProperty("path", baseUrl + UPLOADS + fileName); addProperty("filename", fileName) }
    }

    private fun serveFile(ex: HttpExchange, name: String) {
        if (name !in storedFiles) return send(ex, 404, ByteArray(0), "text/plain")
        send(ex, 200, File(uploadDir, name).readBytes(), "image/jpeg")
    }

    private fun form(ex: HttpExchange): Map<String, String> =
        String(ex.requestBody.readBytes(), Charsets.UTF_8).split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun format(time: Long, zone: String?) = SimpleDateFormat("yyyy-MM-dd HH:mm").apply {
        timeZone = TimeZone.getTimeZone(zone ?: "UTC")
    }.format(Date(time))

    private fun ok(data: JsonElement? = null) = status("success", null).apply { data?.let { add("data", it) } }

    private fun status(status: String, message: String?) = JsonObject().apply {
        addProperty("status", status); message?.let { addProperty("message", it) }
    }

    private fun <T> rows(items: List<T>, row: JsonObject.(T) -> Unit) =
        JsonArray().apply { items.forEach { add(JsonObject().apply { row(it) }) } }

    companion object {
        private const val UPLOADS = "uploads/"
    }
}

