package com.daltadex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

/**
 * ShopServer: a small in-memory stand-in for the shop's REST server, used by the tests and the
 * start command because the real server can't be had.
 *
 * It answers what com.daltadex.app.ApiClient sends and reads, under /api/v1. Every reply is
 * {"status": bool, "message": str, "data": ...}, and failures come with a 4xx code. It also serves
 * the placeholder PNGs at /images/NAME. The catalog (categories, products, banners, coupons and
 * delivery fee rules) is read from stubs/catalog.json, and the images from stubs/, both relative
 * to the working directory (the project root when Maven runs the tests). Users, tokens, carts,
 * orders, reviews and notifications are kept only in memory. A null executor handles requests one
 * at a time.
 */
class ShopServer private constructor(port: Int, private val dir: File) {
    private class Fail(val code: Int, message: String) : Exception(message)

    private class User(val id: Int, var name: String, var email: String, var phone: String, var password: String) {
        var lang = "en"
        var address: JSONObject? = null
    }

    private class Review(
        val id: Int, val productId: Int, val rating: Int, val title: String, val comment: String,
        val userName: String, val createdAt: String
    )

    private class CartLine(val id: Int, val productId: Int, var quantity: Int, val priceAtAdd: Double)

    private class Order(val userId: Int, val json: JSONObject)

    private class Notice(
        val id: Int, val userId: Int, val type: String, val titleEn: String, val titleBn: String,
        val messageEn: String, val messageBn: String, val createdAt: String, val data: String?
    ) {
        var read = false
    }

    private val catalog = JSONObject(File(dir, "catalog.json").readText())
    private val products = catalog.getJSONArray("products").objects()
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, Int>()
    private val reviews = mutableListOf<Review>()
    private val carts = mutableMapOf<Int, MutableList<CartLine>>()
    private val orders = mutableListOf<Order>()
    private val notices = mutableListOf<Notice>()
    private val captchaNeeded = mutableSetOf<String>() // identities (lowercased email, or the identity typed) that must answer
    private var captchaAnswer: Int? = null             // the answer to the last question served
    private var lastId = 0                              // one id sequence for reviews, cart lines and notifications

    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { handle(it) }
        executor = null
    }

    val baseUrl: String = "http://127.0.0.1:${http.address.port}"

    fun stop() {
        http.stop(0)
    }

    companion object {
        private val PRODUCT_FIELDS = arrayOf(
            "id", "slug", "name_en", "name_bn", "unit", "unit_bn", "price", "sale_price", "thumbnail",
            "stock_qty", "stock_managed", "description_en", "description_bn"
        )
        private val ADDRESS_FIELDS = arrayOf(
            "recipient_name", "phone", "division", "district", "upazila", "area", "address_line", "postal_code"
        )
        private val ORDER_FIELDS = arrayOf(
            "id", "order_number", "order_status", "total_amount", "delivery_fee", "discount_amount", "created_at",
            "delivery_name", "delivery_phone", "delivery_address"
        )

        /** Binds 127.0.0.1 on [port] (0 picks a free one) and starts serving. */
        fun start(port: Int = 0): ShopServer = ShopServer(port, File("stubs")).also { it.http.start() }
    }

    // ---- HTTP plumbing ----

    @Synchronized
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (ex.requestMethod == "GET" && path.startsWith("/images/")) return serveImage(ex, path.removePrefix("/images/"))
            val (code, reply) = try {
                if (!path.startsWith("/api/v1/")) throw Fail(404, "Not found")
                val segments = path.removePrefix("/api/v1/").trim('/').split('/').map { decode(it) }
                val json = if (body.isBlank()) JSONObject() else runCatching { JSONObject(body) }.getOrElse { throw Fail(400, "Invalid JSON body") }
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
                val (message, data) = route(ex.requestMethod, segments, query(ex.requestURI.rawQuery), json, token)
                200 to reply(true, message, data)
            } catch (e: Fail) {
                e.code to reply(false, e.message.orEmpty(), null)
            } catch (e: Exception) {
                500 to reply(false, "Server error: ${e.message}", null)
            }
            send(ex, code, "application/json; charset=utf-8", reply.toString().toByteArray(Charsets.UTF_8))
        } finally {
            ex.close()
        }
    }

    private fun reply(status: Boolean, message: String, data: Any?) =
        JSONObject().put("status", status).put("message", message).put("data", data ?: JSONObject.NULL)

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun serveImage(ex: HttpExchange, name: String) {
        val file = File(dir, name)
        if (name.matches(Regex("[A-Za-z0-9_-]+\\.png")) && file.isFile) {
            send(ex, 200, "image/png", file.readBytes())
        } else {
            send(ex, 404, "application/json; charset=utf-8", reply(false, "Image not found", null).toString().toByteArray())
        }
    }

    private fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }

    // ---- Routing ----

    private fun route(m: String, s: List<String>, q: Map<String, String>, b: JSONObject, token: String?): Pair<String, Any?> {
        val me by lazy { token?.let { tokens[it] }?.let { id -> users.first { it.id == id } } ?: throw Fail(401, "Unauthenticated") }
        return when ("$m ${s.joinToString("/")}") {
            "POST auth/register" -> register(b)
            "POST auth/login" -> login(b)
            "POST auth/logout" -> { me; tokens.remove(token); "Logged out" to null }
            "GET captcha/question" -> newCaptcha()
            "GET user/profile" -> "OK" to userJson(me)
            "PUT user/profile" -> updateProfile(me, b)
            "GET user/notifications" -> notifications(me, q)
            "GET products" -> {
                val category = q["category"]?.toIntOrNull()
                if (category != null && catalog.getJSONArray("categories").objects().none { it.optInt("id") == category }) {
                    throw Fail(404, "Category not found")
                }
                "OK" to paginated(products.filter { category == null || it.optInt("category_id") == category }, q)
            }
            "GET search" -> {
                val text = q["q"].orEmpty().trim()
                "OK" to paginated(products.filter {
                    it.optString("name_en").contains(text, ignoreCase = true) || it.optString("name_bn").contains(text, ignoreCase = true)
                }, q)
            }
            "GET categories" -> "OK" to catalog.getJSONArray("categories")
            "GET banners" -> "OK" to catalog.getJSONArray("banners")
            "GET cart" -> "OK" to cartJson(me)
            "POST cart/add" -> addToCart(me, b)
            "PUT cart/update" -> updateCart(me, b)
            "DELETE cart/remove" -> {
                val line = cartLine(me, b.optInt("item_id"))
                cartOf(me).remove(line)
                "Item removed" to cartJson(me)
            }
            "GET delivery/fee" -> "OK" to JSONObject().put(
                "fee", deliveryFee(q["district"].orEmpty(), q["subtotal"]?.toDoubleOrNull() ?: 0.0)
            )
            "POST coupon/validate" -> {
                me
                "Coupon applied" to JSONObject().put("discount", discount(b.optString("code"), b.optDouble("subtotal", 0.0)))
            }
            "POST orders/place" -> placeOrder(me, b)
            "GET orders" -> {
                val mine = orders.filter { it.userId == me.id }.reversed()
                "OK" to JSONArray(mine.page(q, 20).map { JSONObject(it.json, ORDER_FIELDS) })
            }
            else -> when {
                m == "GET" && s.size == 2 && s[0] == "products" -> "OK" to productJson(productBySlug(s[1]), withReviews = true)
                m == "POST" && s.size == 3 && s[0] == "products" && s[2] == "reviews" -> addReview(me, productBySlug(s[1]), b)
                m == "GET" && s.size == 2 && s[0] == "orders" -> "OK" to (
                    orders.firstOrNull { it.userId == me.id && it.json.getString("order_number") == s[1] }?.json
                        ?: throw Fail(404, "Order not found"))
                else -> throw Fail(404, "Not found")
            }
        }
    }

    // ---- Accounts and captcha ----

    private fun newCaptcha(): Pair<String, Any?> {
        val a = Random.nextInt(1, 10)
        val b = Random.nextInt(1, 10)
        captchaAnswer = a + b
        return "OK" to JSONObject().put("question", "What is $a + $b?").put("type", "internal")
    }

    /** An identity that failed before must carry the answer to the last question served. */
    private fun checkCaptcha(key: String, b: JSONObject) {
        if (key !in captchaNeeded) return
        val given = b.optString("captcha").trim().toIntOrNull() ?: throw Fail(422, "Captcha answer required")
        if (given != captchaAnswer) throw Fail(422, "Wrong captcha answer")
    }

    /** Fails, and from now on asks [key] for the captcha; the message says so. */
    private fun failWithCaptcha(key: String, code: Int, message: String): Nothing {
        if (key.isEmpty()) throw Fail(code, message)
        captchaNeeded += key
        throw Fail(code, "$message. Please answer the captcha")
    }

    private fun problemWith(name: String, email: String, phone: String, password: String?, self: User?): String? {
        val others = users.filter { it !== self }
        return when {
            name.isEmpty() -> "Name is required"
            !email.matches(Regex("[^@\\s]+@[^@\\s]+")) -> "A valid email is required"
            password != null && password.length < 6 -> "Password must be at least 6 characters"
            others.any { it.email.equals(email, ignoreCase = true) } -> "Email already registered"
            phone.isNotEmpty() && others.any { it.phone == phone } -> "Phone already registered"
            else -> null
        }
    }

    private fun register(b: JSONObject): Pair<String, Any?> {
        val name = b.optString("name").trim()
        val email = b.optString("email").trim()
        val phone = b.optString("phone").trim()
        val password = b.optString("password")
        val key = email.lowercase()
        checkCaptcha(key, b)
        problemWith(name, email, phone, password, null)?.let { failWithCaptcha(key, 422, it) }
        captchaNeeded -= key
        val user = User(users.size + 1, name, email, phone, password)
        users += user
        notify(
            user, "welcome", "Welcome to DaltaDex", "ডালটাডেক্সে স্বাগতম",
            "Thanks for joining, $name!", "আমাদের সাথে যোগ দেওয়ার জন্য ধন্যবাদ, $name!", null
        )
        return "Account created" to session(user)
    }

    private fun login(b: JSONObject): Pair<String, Any?> {
        val identity = b.optString("identity").trim()
        val user = users.firstOrNull { it.email.equals(identity, ignoreCase = true) || (it.phone.isNotEmpty() && it.phone == identity) }
        val key = (user?.email ?: identity).lowercase()
        checkCaptcha(key, b)
        if (user == null || user.password != b.optString("password")) failWithCaptcha(key, 401, "Invalid credentials")
        captchaNeeded -= key
        return "Login successful" to session(user)
    }

    private fun session(user: User): JSONObject {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        return JSONObject().put("user", userJson(user)).put("token", token)
    }

    private fun userJson(u: User) = JSONObject()
        .put("id", u.id)
        .put("name", u.name)
        .put("email", u.email)
        .put("phone", u.phone.ifEmpty { JSONObject.NULL })
        .put("preferred_lang", u.lang)
        .put("email_verified", 0)
        .put("default_address", u.address ?: JSONObject.NULL)

    private fun updateProfile(u: User, b: JSONObject): Pair<String, Any?> {
        val name = b.optString("name", u.name).trim()
        val email = b.optString("email", u.email).trim()
        val phone = b.optString("phone", u.phone).trim()
        val password = if (b.has("password")) b.optString("password") else null
        problemWith(name, email, phone, password, u)?.let { throw Fail(422, it) }
        u.name = name
        u.email = email
        u.phone = phone
        u.lang = b.optString("preferred_lang").trim().ifEmpty { u.lang }
        if (b.has("default_address")) u.address = b.optJSONObject("default_address")?.let { JSONObject(it, ADDRESS_FIELDS) }
        if (password != null) u.password = password
        return "Profile updated" to userJson(u)
    }

    private fun notify(u: User, type: String, titleEn: String, titleBn: String, messageEn: String, messageBn: String, data: String?) {
        notices += Notice(++lastId, u.id, type, titleEn, titleBn, messageEn, messageBn, now(), data)
    }

    private fun notifications(u: User, q: Map<String, String>): Pair<String, Any?> {
        val mine = notices.filter { it.userId == u.id }
        var message = "OK"
        if (q["action"] == "mark_read") {
            if (q.containsKey("id")) {
                (mine.firstOrNull { it.id == q["id"]?.toIntOrNull() } ?: throw Fail(404, "Notification not found")).read = true
                message = "Notification marked as read"
            } else {
                mine.forEach { it.read = true }
                message = "All notifications marked as read"
            }
        }
        val list = mine.sortedByDescending { it.id }.map {
            JSONObject().put("id", it.id).put("type", it.type)
                .put("title_en", it.titleEn).put("title_bn", it.titleBn)
                .put("message_en", it.messageEn).put("message_bn", it.messageBn)
                .put("is_read", if (it.read) 1 else 0).put("created_at", it.createdAt)
                .put("data", it.data ?: JSONObject.NULL)
        }
        return message to JSONObject().put("notifications", JSONArray(list)).put("unread_count", mine.count { !it.read })
    }

    // ---- Products and reviews ----

    private fun productBySlug(slug: String) =
        products.firstOrNull { it.optString("slug") == slug } ?: throw Fail(404, "Product not found")

    private fun productById(id: Int) =
        products.firstOrNull { it.optInt("id") == id } ?: throw Fail(404, "Product not found")

    private fun reviewsOf(p: JSONObject) = reviews.filter { it.productId == p.getInt("id") }.sortedByDescending { it.id }

    private fun reviewJson(r: Review) = JSONObject()
        .put("id", r.id).put("rating", r.rating).put("title", r.title).put("comment", r.comment)
        .put("user_name", r.userName).put("created_at", r.createdAt)

    private fun productJson(p: JSONObject, withReviews: Boolean = false): JSONObject {
        val rs = reviewsOf(p)
        val json = JSONObject(p, PRODUCT_FIELDS)
            .put("average_rating", if (rs.isEmpty()) 0.0 else Math.round(rs.map { it.rating }.average() * 10) / 10.0)
            .put("review_count", rs.size)
        if (withReviews) json.put("reviews", JSONArray(rs.map(::reviewJson)))
        return json
    }

    private fun <T> List<T>.page(q: Map<String, String>, defaultPerPage: Int): List<T> {
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val per = (q["per_page"]?.toIntOrNull() ?: defaultPerPage).coerceIn(1, 100)
        return drop(minOf((page - 1).toLong() * per, size.toLong()).toInt()).take(per)
    }

    private fun paginated(list: List<JSONObject>, q: Map<String, String>) = JSONObject()
        .put("data", JSONArray(list.page(q, 20).map { productJson(it) }))
        .put("current_page", (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1))
        .put("per_page", (q["per_page"]?.toIntOrNull() ?: 20).coerceIn(1, 100))
        .put("total", list.size)

    private fun addReview(u: User, p: JSONObject, b: JSONObject): Pair<String, Any?> {
        val rating = b.optInt("rating")
        if (rating !in 1..5) throw Fail(422, "Rating must be between 1 and 5")
        reviews += Review(++lastId, p.getInt("id"), rating, b.optString("title").trim(), b.optString("comment").trim(), u.name, now())
        return "Review submitted" to JSONArray(reviewsOf(p).map(::reviewJson))
    }

    // ---- Cart ----

    private fun cartOf(u: User) = carts.getOrPut(u.id) { mutableListOf() }

    private fun cartLine(u: User, itemId: Int) =
        cartOf(u).firstOrNull { it.id == itemId } ?: throw Fail(404, "Cart item not found")

    private fun salePrice(p: JSONObject): Double? = if (p.isNull("sale_price")) null else p.getDouble("sale_price")

    /** What one unit of a cart line costs now: the sale price if any, else the price when added. */
    private fun unitPrice(line: CartLine) = salePrice(productById(line.productId)) ?: line.priceAtAdd

    private fun checkQuantity(p: JSONObject, quantity: Int) {
        if (quantity < 1) throw Fail(422, "Quantity must be at least 1")
        if (p.optInt("stock_managed") == 1 && quantity > p.optInt("stock_qty")) throw Fail(422, "Not enough stock")
    }

    private fun addToCart(u: User, b: JSONObject): Pair<String, Any?> {
        val p = productById(b.optInt("product_id"))
        val quantity = b.optInt("quantity", 1)
        if (quantity < 1) throw Fail(422, "Quantity must be at least 1")
        val line = cartOf(u).firstOrNull { it.productId == p.getInt("id") }
        checkQuantity(p, quantity + (line?.quantity ?: 0))
        if (line != null) line.quantity += quantity else cartOf(u) += CartLine(++lastId, p.getInt("id"), quantity, p.getDouble("price"))
        return "Added to cart" to cartJson(u)
    }

    private fun updateCart(u: User, b: JSONObject): Pair<String, Any?> {
        val line = cartLine(u, b.optInt("item_id"))
        val quantity = b.optInt("quantity")
        checkQuantity(productById(line.productId), quantity)
        line.quantity = quantity
        return "Cart updated" to cartJson(u)
    }

    private fun cartJson(u: User): JSONObject {
        val lines = cartOf(u)
        val items = lines.map { line ->
            JSONObject(productById(line.productId), arrayOf("name_en", "name_bn", "unit", "unit_bn", "thumbnail", "sale_price", "stock_qty"))
                .put("id", line.id).put("product_id", line.productId)
                .put("quantity", line.quantity).put("price_at_add", line.priceAtAdd)
        }
        return JSONObject()
            .put("items", JSONArray(items))
            .put("total", lines.sumOf { unitPrice(it) * it.quantity })
            .put("cart_count", lines.sumOf { it.quantity })
    }

    // ---- Delivery, coupons and orders ----

    private fun deliveryFee(district: String, subtotal: Double): Double {
        val rules = catalog.getJSONObject("delivery_fee")
        if (subtotal >= rules.getDouble("free_at_subtotal")) return 0.0
        val insideArray = rules.getJSONArray("inside_districts")
        val inside = (0 until insideArray.length()).any { insideArray.getString(it).equals(district.trim(), ignoreCase = true) }
        return rules.getDouble(if (inside) "inside_fee" else "outside_fee")
    }

    private fun discount(code: String, subtotal: Double): Double {
        val coupon = catalog.getJSONArray("coupons").objects().firstOrNull { it.getString("code").equals(code.trim(), ignoreCase = true) }
            ?: throw Fail(422, "Invalid coupon code")
        val minimum = coupon.optDouble("min_subtotal", 0.0)
        if (subtotal < minimum) throw Fail(422, "This coupon needs a subtotal of at least ${minimum.toLong()}")
        val value = coupon.getDouble("value")
        return if (coupon.getString("type") == "percent") round2(subtotal * value / 100) else minOf(value, subtotal)
    }

    private fun placeOrder(u: User, b: JSONObject): Pair<String, Any?> {
        val lines = cartOf(u)
        if (lines.isEmpty()) throw Fail(422, "Cart is empty")
        val field = { key: String -> b.optString(key).trim() }
        if (listOf("delivery_name", "delivery_phone", "delivery_district", "delivery_address").any { field(it).isEmpty() }) {
            throw Fail(422, "Delivery name, phone, district and address are required")
        }
        for (line in lines) {
            val p = productById(line.productId)
            if (p.optInt("stock_managed") == 1 && line.quantity > p.optInt("stock_qty")) {
                throw Fail(422, "Not enough stock for ${p.getString("name_en")}")
            }
        }
        val subtotal = lines.sumOf { unitPrice(it) * it.quantity }
        val fee = deliveryFee(field("delivery_district"), subtotal)
        val discount = if (field("coupon_code").isEmpty()) 0.0 else discount(field("coupon_code"), subtotal)
        val id = orders.size + 1
        val number = "DD-${100000 + id}"
        val now = now()
        val items = lines.map { line ->
            val p = productById(line.productId)
            if (p.optInt("stock_managed") == 1) p.put("stock_qty", p.optInt("stock_qty") - line.quantity)
            JSONObject()
                .put("product_name_en", p.getString("name_en")).put("product_name_bn", p.getString("name_bn"))
                .put("quantity", line.quantity).put("unit_price", unitPrice(line))
                .put("subtotal", unitPrice(line) * line.quantity).put("thumbnail", p.opt("thumbnail"))
        }
        val tracking = JSONObject().put("status", "pending").put("created_at", now)
            .put("note_en", "Order placed, awaiting confirmation")
            .put("note_bn", "অর্ডার গ্রহণ করা হয়েছে, নিশ্চিতকরণের অপেক্ষায়")
        orders += Order(
            u.id, JSONObject()
                .put("id", id).put("order_number", number).put("order_status", "pending")
                .put("total_amount", round2(subtotal + fee - discount)).put("delivery_fee", fee).put("discount_amount", discount)
                .put("created_at", now).put("delivery_name", field("delivery_name"))
                .put("delivery_phone", field("delivery_phone")).put("delivery_address", field("delivery_address"))
                .put("items", JSONArray(items)).put("tracking", JSONArray().put(tracking))
        )
        lines.clear()
        notify(
            u, "order", "Order placed", "অর্ডার সম্পন্ন হয়েছে",
            "Your order $number has been placed.", "আপনার অর্ডার $number গ্রহণ করা হয়েছে।",
            JSONObject().put("order_number", number).toString()
        )
        return "Order placed" to JSONObject().put("order_number", number)
    }

    // ---- Small helpers ----

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    private fun round2(x: Double) = Math.round(x * 100) / 100.0

    private fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
}
