/*
 * ApiClient is a singleton wrapper over the shop's JSON REST API. Each public suspend function
 * builds a path and an optional JSON body, sends them through request on the IO dispatcher, and
 * maps the reply into app model types inside an ApiResult of status, message and data. request
 * turns I/O failures while sending or reading, and replies that are not JSON, into a JSON object
 * with status false, so those cases reach callers as failed results rather than exceptions.
 * Lenient helpers such as optDoubleAny, optNullable, mapObjects and dataArray fill defaults for
 * missing or oddly typed fields. Relative image paths are made absolute against the same host the
 * API uses.
 */
package com.daltadex.app

import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    // The shop host; the JVM system property daltadex.baseUrl points the app at another server.
    private val BASE_URL = System.getProperty("daltadex.baseUrl", "https://shop.example")
    /**
     * Every request path is appended to this, so "/cart" becomes BASE_URL followed by
     * "/api/v1/cart".
     */
    private val API_URL = "$BASE_URL/api/v1"

    suspend fun login(identity: String, password: String, captchaAnswer: String? = null): ApiResult<Pair<User, String>?> {
        val body = jsonObject("identity" to identity, "password" to password)
        if (!captchaAnswer.isNullOrBlank()) {
            // The answer is sent as an integer. Non-numeric text gives null from toIntOrNull, and
            // org.json's put with a null value removes the key, so no captcha field is sent at
            // all.
            body.put("captcha", captchaAnswer.toIntOrNull())
        }
        // authResult gives a non-null user and token pair only when the reply holds both a user
        // object and a non-blank token.
        return authResult(request("POST", "/auth/login", body = body))
    }

    suspend fun register(name: String, email: String, phone: String, password: String, captchaAnswer: String? = null): ApiResult<Pair<User, String>?> {
        // Same flow as login: the optional captcha is handled identically and the reply goes
        // through authResult.
        val body = jsonObject("name" to name, "email" to email, "phone" to phone, "password" to password)
        if (!captchaAnswer.isNullOrBlank()) {
            body.put("captcha", captchaAnswer.toIntOrNull())
        }
        return authResult(request("POST", "/auth/register", body = body))
    }

    suspend fun logout(token: String): ApiResult<Unit> = unitResult(request("POST", "/auth/logout", token = token))

    suspend fun profile(token: String): ApiResult<User?> {
        val json = request("GET", "/user/profile", token = token)
        // A reply with status true but no data object still yields a null user.
        return ApiResult(json.optBoolean("status"), json.optString("message"), json.optJSONObject("data")?.toUser())
    }

    suspend fun updateProfile(
        token: String,
        name: String,
        email: String,
        phone: String,
        lang: String,
        password: String?,
        address: Address
    ): ApiResult<User?> {
        val body = JSONObject()
            .put("name", name)
            .put("email", email)
            .put("phone", phone)
            .put("preferred_lang", lang)
            .put("default_address", address.toJson())
        // A null or blank password is left out of the body, so the request carries no password
        // field.
        if (!password.isNullOrBlank()) body.put("password", password)
        val json = request("PUT", "/user/profile", token = token, body = body)
        return ApiResult(json.optBoolean("status"), json.optString("message"), json.optJSONObject("data")?.toUser())
    }

    suspend fun products(page: Int = 1, categoryId: Int? = null, query: String? = null): ApiResult<List<Product>> {
        // A non-blank query takes precedence over a category. For query "rice" with categoryId 3,
        // the search path is used and the category is dropped. Page size is fixed at 100.
        val endpoint = when {
            !query.isNullOrBlank() -> "/search?page=$page&per_page=100&q=${enc(query)}"
            categoryId != null -> "/products?page=$page&per_page=100&category=$categoryId"
            else -> "/products?page=$page&per_page=100"
        }
        val json = request("GET", endpoint)
        // dataArray accepts either a bare array or a paginated object wrapping one, so both reply
        // shapes give a list.
        return ApiResult(json.optBoolean("status"), json.optString("message"), dataArray(json).mapObjects { it.toProduct() })
    }

    suspend fun product(slug: String): ApiResult<Product?> {
        val json = request("GET", "/products/${enc(slug)}")
        return ApiResult(json.optBoolean("status"), json.optString("message"), json.optJSONObject("data")?.toProduct())
    }

    suspend fun categories(): ApiResult<List<Category>> {
        val json = request("GET", "/categories")
        return ApiResult(json.optBoolean("status"), json.optString("message"), dataArray(json).mapObjects { it.toCategory() })
    }

    suspend fun banners(): ApiResult<List<Banner>> {
        val json = request("GET", "/banners")
        return ApiResult(json.optBoolean("status"), json.optString("message"), dataArray(json).mapObjects { it.toBanner() })
    }

    suspend fun cart(token: String): ApiResult<CartSummary> = cartResult(request("GET", "/cart", token = token))

    suspend fun addCart(token: String, productId: Int, quantity: Int): ApiResult<CartSummary> {
        val body = jsonObject("product_id" to productId, "quantity" to quantity)
        return cartResult(request("POST", "/cart/add", token = token, body = body))
    }

    suspend fun updateCart(token: String, itemId: Int, quantity: Int): ApiResult<CartSummary> {
        val body = jsonObject("item_id" to itemId, "quantity" to quantity)
        return cartResult(request("PUT", "/cart/update", token = token, body = body))
    }

    suspend fun removeCart(token: String, itemId: Int): ApiResult<CartSummary> {
        val body = jsonObject("item_id" to itemId)
        return cartResult(request("DELETE", "/cart/remove", token = token, body = body))
    }

    suspend fun deliveryFee(district: String, subtotal: Double): ApiResult<Double> {
        val json = request("GET", "/delivery/fee?district=${enc(district)}&subtotal=$subtotal")
        // 60.0 applies only when the data object is missing. If data is present but has no "fee",
        // optDoubleAny yields 0.0 instead.
        return ApiResult(json.optBoolean("status"), json.optString("message"), json.optJSONObject("data")?.optDoubleAny("fee") ?: 60.0)
    }

    suspend fun validateCoupon(token: String, code: String, subtotal: Double): ApiResult<Double> {
        val body = jsonObject("code" to code, "subtotal" to subtotal)
        val json = request("POST", "/coupon/validate", token = token, body = body)
        // A missing data object gives a 0.0 discount, while the server's message explains any
        // rejection.
        return ApiResult(json.optBoolean("status"), json.optString("message"), json.optJSONObject("data")?.optDoubleAny("discount") ?: 0.0)
    }

    suspend fun placeOrder(token: String, form: CheckoutForm, lang: String): ApiResult<String?> {
        val body = JSONObject()
            .put("delivery_name", form.name)
            .put("delivery_phone", form.phone)
            .put("delivery_division", form.division)
            .put("delivery_district", form.district)
            .put("delivery_upazila", form.upazila)
            .put("delivery_area", form.area)
            .put("delivery_address", form.address)
            .put("customer_note", form.note)
            .put("lang", lang)
        // A blank coupon is left out entirely rather than sent as an empty coupon_code.
        if (form.coupon.isNotBlank()) body.put("coupon_code", form.coupon)
        val json = request("POST", "/orders/place", token = token, body = body)
        // The result is null only when data is absent. If data exists without order_number,
        // optString gives an empty string.
        return ApiResult(json.optBoolean("status"), json.optString("message"), json.optJSONObject("data")?.optString("order_number"))
    }

    suspend fun orders(token: String, page: Int = 1): ApiResult<List<Order>> {
        val json = request("GET", "/orders?page=$page", token = token)
        return ApiResult(json.optBoolean("status"), json.optString("message"), dataArray(json).mapObjects { it.toOrder() })
    }

    suspend fun order(token: String, orderNumber: String): ApiResult<Order?> {
        val json = request("GET", "/orders/${enc(orderNumber)}", token = token)
        return ApiResult(json.optBoolean("status"), json.optString("message"), json.optJSONObject("data")?.toOrderDetail())
    }

    suspend fun submitReview(
        token: String,
        slug: String,
        rating: Int,
        title: String,
        comment: String
    ): ApiResult<List<Review>> {
        val body = jsonObject("rating" to rating, "title" to title, "comment" to comment)
        val json = request("POST", "/products/${enc(slug)}/reviews", token = token, body = body)
        return ApiResult(json.optBoolean("status"), json.optString("message"), dataArray(json).mapObjects { it.toReview() })
    }

    suspend fun captchaQuestion(): ApiResult<CaptchaQuestion?> {
        val json = request("GET", "/captcha/question")
        val data = json.optJSONObject("data")
        return ApiResult(
            json.optBoolean("status"),
            json.optString("message"),
            CaptchaQuestion(
                question = data?.optString("question") ?: "",
                type = data?.optString("type", null) ?: json.optString("type", "internal"),
            )
        )
    }

    suspend fun notifications(token: String): ApiResult<Pair<List<Notification>, Int>> {
        val json = request("GET", "/user/notifications", token = token)
        val data = json.optJSONObject("data") ?: JSONObject()
        val items = (data.optJSONArray("notifications") ?: JSONArray()).mapObjects { it.toNotification() }
        // Notifications and the unread count default to an empty list and 0 when the server omits
        // them.
        val unread = data.optInt("unread_count", 0)
        return ApiResult(json.optBoolean("status"), json.optString("message"), items to unread)
    }

    suspend fun markNotificationsRead(token: String, id: Int? = null): ApiResult<Unit> {
        // With no id, the mark_read request is sent without an id parameter. Both forms use GET.
        val endpoint = if (id != null) {
            "/user/notifications?action=mark_read&id=$id"
        } else {
            "/user/notifications?action=mark_read"
        }
        return unitResult(request("GET", endpoint, token = token))
    }

    /**
     * Any pair whose value is null is dropped, because org.json's put removes a key when given
     * null.
     */
    private fun jsonObject(vararg pairs: Pair<String, Any?>): JSONObject =
        JSONObject().apply { pairs.forEach { put(it.first, it.second) } }

    /**
     * This is the single transport for every endpoint. It runs on Dispatchers.IO, attaches JSON
     * headers and an optional bearer token, writes the body if given, and always parses the reply
     * text into a JSONObject, replacing failures with a status false object.
     */
    private suspend fun request(
        method: String,
        path: String,
        token: String? = null,
        body: JSONObject? = null
    ): JSONObject = withContext(Dispatchers.IO) {
        val connection = (URL(API_URL + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Timeouts are in milliseconds: 15 s to connect and 20 s for each read, after which an
            // IOException is caught below.
            connectTimeout = 15000
            readTimeout = 20000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // A null or blank token sends no Authorization header, which lets public endpoints
            // share this path.
            token?.takeIf { it.isNotBlank() }?.let { setRequestProperty("Authorization", "Bearer $it") }
            // doOutput must be set before outputStream is requested, and only when there is a body
            // to write.
            if (body != null) doOutput = true
        }
        // An I/O failure (offline, unknown host, timeout) yields an empty string and the "Network
        // error" message below.
        val raw = try {
            if (body != null) {
                // The body is written before responseCode is read, because reading the code
                // completes the request.
                OutputStreamWriter(connection.outputStream).use { it.write(body.toString()) }
            }
            // Non-2xx replies are read from errorStream so the server's JSON error body still reaches
            // the caller. errorStream may be null, which yields an empty string as well.
            val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
            // A missing stream gives an empty string, which is then reported as "Network error".
            stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        } catch (e: IOException) {
            ""
        }
        // A body that is not JSON becomes a failed result carrying the raw text.
        runCatching { JSONObject(raw) }.getOrElse {
            // For example, an HTML 502 page becomes a failed result whose message is that HTML
            // text, while empty text becomes "Network error".
            JSONObject().put("status", false).put("message", raw.ifBlank { "Network error" })
        }
    }

    /**
     * An entry that is not an object maps to an empty JSONObject, so the list keeps the array's
     * length and the item gets its mapper's defaults.
     */
    private fun <T> JSONArray.mapObjects(block: (JSONObject) -> T): List<T> {
        return buildList {
            for (i in 0 until length()) {
                add(block(optJSONObject(i) ?: JSONObject()))
            }
        }
    }

    private fun authResult(json: JSONObject): ApiResult<Pair<User, String>?> {
        val data = json.optJSONObject("data")
        val user = data?.optJSONObject("user")?.toUser()
        // optString gives an empty string when "token" is missing, which the blank check below
        // treats as no session.
        val token = data?.optString("token").orEmpty()
        return ApiResult(
            json.optBoolean("status"),
            json.optString("message"),
            if (user != null && token.isNotBlank()) user to token else null
        )
    }

    private fun unitResult(json: JSONObject) =
        ApiResult(json.optBoolean("status"), json.optString("message"), Unit)

    private fun cartResult(json: JSONObject): ApiResult<CartSummary> {
        val data = json.optJSONObject("data") ?: JSONObject()
        val items = (data.optJSONArray("items") ?: JSONArray()).mapObjects { it.toCartItem() }
        return ApiResult(
            json.optBoolean("status"),
            json.optString("message"),
            CartSummary(items, data.optDoubleAny("total"), data.optInt("cart_count", items.sumOf { it.quantity }))
        )
    }

    /**
     * This handles both {"data":[...]} and a paginated {"data":{"data":[...]}}. Any other shape
     * yields an empty array.
     */
    private fun dataArray(json: JSONObject): JSONArray {
        val data = json.opt("data")
        return when (data) {
            is JSONArray -> data
            is JSONObject -> data.optJSONArray("data") ?: JSONArray()
            else -> JSONArray()
        }
    }

    /**
     * email_verified counts as true only for the value 1. preferred_lang defaults to "en" when
     * absent.
     */
    private fun JSONObject.toUser() = User(
        id = optInt("id"),
        name = optString("name"),
        email = optString("email"),
        phone = optNullable("phone"),
        preferredLang = optString("preferred_lang", "en"),
        emailVerified = optInt("email_verified", 0) == 1,
        defaultAddress = optJSONObject("default_address")?.toAddress()
    )

    /**
     * division defaults to "Dhaka" when the key is absent, and every other field defaults to an
     * empty string.
     */
    private fun JSONObject.toAddress() = Address(
        recipientName = optString("recipient_name"),
        phone = optString("phone"),
        division = optString("division", "Dhaka"),
        district = optString("district"),
        upazila = optString("upazila"),
        area = optString("area"),
        addressLine = optString("address_line"),
        postalCode = optString("postal_code")
    )

    /**
     * This writes the same keys toAddress reads, so an address read from the profile can be sent
     * back unchanged.
     */
    private fun Address.toJson() = JSONObject()
        .put("recipient_name", recipientName)
        .put("phone", phone)
        .put("division", division)
        .put("district", district)
        .put("upazila", upazila)
        .put("area", area)
        .put("address_line", addressLine)
        .put("postal_code", postalCode)

    /**
     * stock_managed defaults to 1, and so to true, when absent. sale_price stays null when missing
     * or JSON null, unlike price, which falls to 0.0.
     */
    private fun JSONObject.toProduct() = Product(
        id = optInt("id"),
        slug = optString("slug"),
        nameEn = optString("name_en"),
        nameBn = optString("name_bn"),
        unit = optString("unit"),
        unitBn = optString("unit_bn"),
        price = optDoubleAny("price"),
        salePrice = optNullableDouble("sale_price"),
        thumbnail = absoluteUrl(optNullable("thumbnail")),
        stockQty = optInt("stock_qty"),
        stockManaged = optInt("stock_managed", 1) == 1,
        descriptionEn = optNullable("description_en"),
        descriptionBn = optNullable("description_bn"),
        averageRating = optDoubleAny("average_rating"),
        reviewCount = optInt("review_count"),
        reviews = (optJSONArray("reviews") ?: JSONArray()).mapObjects { it.toReview() }
    )

    private fun JSONObject.toCategory() = Category(
        id = optInt("id"),
        nameEn = optString("name_en"),
        nameBn = optString("name_bn"),
        slug = optString("slug"),
        image = absoluteUrl(optNullable("image")),
        icon = optNullable("icon")
    )

    private fun JSONObject.toBanner() = Banner(
        id = optInt("id"),
        titleEn = optString("title_en"),
        titleBn = optString("title_bn"),
        image = absoluteUrl(optNullable("image") ?: optNullable("image_mobile") ?: optNullable("image_desktop")),
        linkUrl = optNullable("link_url")
    )

    private fun JSONObject.toReview() = Review(
        id = optInt("id"),
        rating = optInt("rating"),
        title = optNullable("title"),
        comment = optNullable("comment"),
        userName = optString("user_name", "Customer"),
        createdAt = optString("created_at")
    )

    private fun JSONObject.toCartItem() = CartItem(
        id = optInt("id"),
        productId = optInt("product_id"),
        nameEn = optString("name_en"),
        nameBn = optString("name_bn"),
        unit = optString("unit"),
        unitBn = optString("unit_bn"),
        thumbnail = absoluteUrl(optNullable("thumbnail")),
        quantity = optInt("quantity"),
        priceAtAdd = optDoubleAny("price_at_add"),
        salePrice = optNullableDouble("sale_price"),
        stockQty = optInt("stock_qty")
    )

    private fun JSONObject.toOrder() = Order(
        id = optInt("id"),
        orderNumber = optString("order_number"),
        status = optString("order_status", optString("status", "pending")),
        total = optDoubleAny("total_amount"),
        deliveryFee = optDoubleAny("delivery_fee"),
        discount = optDoubleAny("discount_amount"),
        createdAt = optString("created_at"),
        deliveryName = optNullable("delivery_name"),
        deliveryPhone = optNullable("delivery_phone"),
        deliveryAddress = optNullable("delivery_address")
    )

    /**
     * This extends toOrder with line items and tracking events through copy, so the list and
     * detail views share the same base field parsing.
     */
    private fun JSONObject.toOrderDetail(): Order {
        val base = toOrder()
        val items = (optJSONArray("items") ?: JSONArray()).mapObjects {
            OrderItem(
                nameEn = it.optString("product_name_en"),
                nameBn = it.optString("product_name_bn"),
                quantity = it.optInt("quantity"),
                unitPrice = it.optDoubleAny("unit_price"),
                subtotal = it.optDoubleAny("subtotal"),
                thumbnail = absoluteUrl(it.optNullable("thumbnail"))
            )
        }
        val tracking = (optJSONArray("tracking") ?: JSONArray()).mapObjects {
            TrackingEvent(
                status = it.optString("status"),
                noteEn = it.optNullable("note_en"),
                noteBn = it.optNullable("note_bn"),
                createdAt = it.optString("created_at")
            )
        }
        return base.copy(items = items, tracking = tracking)
    }

    /**
     * This accepts numbers or numeric strings. For example, 12 gives 12.0, "12.50" gives 12.5, and
     * "abc", a missing key or JSON null all give 0.0.
     */
    private fun JSONObject.optDoubleAny(key: String): Double {
        val value = opt(key)
        return when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
    }

    private fun JSONObject.optNullableDouble(key: String): Double? =
        if (isNull(key)) null else optDoubleAny(key)

    private fun JSONObject.optNullable(key: String): String? =
        if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

    private fun absoluteUrl(path: String?): String? {
        // Whitespace and leading slashes are stripped first, so "/uploads/a.jpg" becomes BASE_URL
        // followed by "/uploads/a.jpg". A null path stays null.
        val clean = path?.trim()?.trimStart('/') ?: return null
        return if (clean.startsWith("http://") || clean.startsWith("https://")) clean else "$BASE_URL/$clean"
    }

    private fun JSONObject.toNotification() = Notification(
        id         = optInt("id"),
        type       = optString("type"),
        titleEn    = optString("title_en"),
        titleBn    = optNullable("title_bn"),
        messageEn  = optString("message_en"),
        messageBn  = optNullable("message_bn"),
        isRead     = optInt("is_read") == 1,
        createdAt  = optString("created_at"),
        data       = optNullable("data")
    )

    /**
     * URLEncoder applies form encoding, so a space becomes "+" and "&" becomes "%26". This keeps
     * query values and path segments from splitting the URL.
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")
}
