/*
 * Stub API server (stand-in for the app's real backend), on the JDK's HttpServer. Every reply is
 * computed from the request and server-data.json: categories, hot and latest lists filtered by tid
 * and paged, detail with one line per entry of "lines" and the video's episodes, watch history per
 * token, OAuth code -> token + user, and an update check comparing versionName with the file's.
 * Run alone: java -cp ... stubserver.StubServerKt [port]
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

object StubServer {
    private val gson = Gson()
    private val data: JsonObject = StubServer::class.java.getResourceAsStream("/server-data.json")!!
        .reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
    private val videos get() = data.getAsJsonArray("videos").map { it.asJsonObject }
    private val history = mutableMapOf<String, MutableList<Map<String, Any?>>>()
    /** When set, every API reply fails with HTTP 500 (to show the screens' error and retry). */
    @Volatile var failing = false
    private var server: HttpServer? = null

    fun start(port: Int): HttpServer = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex -> runCatching { handle(ex) }.onFailure { reply(ex, 500, mapOf("code" to 500)) } }
        start()
        server = this
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val raw = listOfNotNull(ex.requestURI.rawQuery, ex.requestBody.readBytes().decodeToString().takeIf { it.isNotEmpty() })
        return raw.flatMap { it.split("&") }.filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
    }

    private fun reply(ex: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun ok(data: Any?) = mapOf("code" to 0, "msg" to "ok", "data" to data)
    private fun error(code: Int, msg: String) = mapOf("code" to code, "msg" to msg)

    private fun paged(list: List<JsonObject>, p: Map<String, String>): Any {
        val page = p["page"]?.toIntOrNull() ?: 1
        val size = p["page_size"]?.toIntOrNull() ?: 20
        return ok(mapOf("list" to list.drop((page - 1) * size).take(size)))
    }

    private fun byTid(p: Map<String, String>) =
        p["tid"]?.toLongOrNull()?.let { tid -> videos.filter { it["tid"].asLong == tid } } ?: videos

    private fun handle(ex: HttpExchange) {
        val p = params(ex)
        val path = ex.requestURI.path.trimEnd('/')
        if (path.startsWith("/play/")) {
            val bytes = "stub video $path".toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
            return
        }
        if (failing) return reply(ex, 500, error(500, "server error"))
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val body: Any = when (path) {
            "/categories" -> ok(mapOf("list" to data["categories"]))
            "/hot" -> paged(byTid(p).sortedByDescending { it["hits"].asLong }, p)
            "/latest" -> paged(byTid(p).sortedByDescending { it["updatetime"].asString }, p)
            "/detail" -> detail(p["id"]?.toLongOrNull())
            "/history" -> when {
                token.isNullOrBlank() -> error(401, "未登录")
                ex.requestMethod == "POST" -> {
                    val list = history.getOrPut(token) { mutableListOf() }
                    val id = p["id"]?.toLongOrNull() ?: 0
                    list.removeAll { it["id"] == id }
                    list.add(0, mapOf("id" to id, "line_name" to p["line_name"], "episode_name" to p["episode_name"]))
                    ok(null)
                }
                else -> ok(mapOf("list" to history[token].orEmpty().take(p["page_size"]?.toIntOrNull() ?: 20)))
            }
            "/oauth/login" -> login(p["code"])
            "/update" -> update(p["version_name"].orEmpty())
            else -> return reply(ex, 404, error(404, "not found"))
        }
        reply(ex, 200, body)
    }

    private fun detail(id: Long?): Any {
        val video = videos.firstOrNull { it["id"].asLong == id } ?: return error(404, "影片不存在")
        val count = video["episodes"]?.asInt ?: 1
        val seasons = data.getAsJsonArray("lines").mapIndexed { line, name ->
            mapOf("name" to name.asString, "episodes" to (1..count).map { n ->
                mapOf("name" to "第${n}集", "url" to "play/$id/${line + 1}/$n.mp4")
            })
        }
        return ok(mapOf(
            "id" to id, "title" to video["name"].asString,
            "synopsis" to video["synopsis"]?.asString, "director" to video["director"]?.asString,
            "actors" to video["actors"]?.asString, "cast" to (video["cast"]?.asString ?: ""),
            "genre" to (video["type_name"]?.asString ?: ""), "seasons" to seasons,
        ))
    }

    private fun login(code: String?): Any {
        val user = data.getAsJsonArray("users").map { it.asJsonObject }.firstOrNull { it["code"].asString == code }
            ?: return error(1, "授权码无效")
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val claims = gson.toJson(mapOf("username" to user["username"].asString, "app_id" to user["app_id"].asLong))
        val token = listOf("""{"alg":"none"}""", claims, "sig-$code").joinToString(".") { b64.encodeToString(it.toByteArray()) }
        return ok(mapOf(
            "token" to token, "user_id" to user["user_id"]?.asString,
            "nickname" to user["nickname"]?.asString, "avatar" to user["avatar"]?.asString,
        ))
    }

    private fun versionParts(v: String) = v.split(".").map { it.toIntOrNull() ?: 0 }

    /** Whether version [a] is newer than [b], part by part. */
    private fun newer(a: String, b: String) = versionParts(a).zip(versionParts(b)).firstOrNull { it.first != it.second }
        ?.let { it.first > it.second } ?: (versionParts(a).size > versionParts(b).size)

    /** An update is forced when the sent version is below the file's min_version_name. */
    private fun update(sent: String): Any {
        val app = data.getAsJsonObject("app")
        val latest = app["version_name"].asString
        return mapOf("code" to 0, "data" to mapOf(
            "has_update" to newer(latest, sent), "is_force_update" to newer(app["min_version_name"].asString, sent),
            "latest_version_name" to latest, "download_url" to app["download_url"].asString,
            "update_lines" to app["change_lines"],
        ))
    }
}

fun main(args: Array<String>) {
    StubServer.start(args.firstOrNull()?.toInt() ?: 8765)
    println("stub server on 127.0.0.1:${args.firstOrNull() ?: 8765}")
}
