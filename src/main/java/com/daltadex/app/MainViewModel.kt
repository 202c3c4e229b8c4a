/*
 * Keeps the app's whole screen state in one immutable AppState exposed as a StateFlow, and changes
 * it only through copies made inside _state.update. Most actions launch a coroutine in
 * viewModelScope, call ApiClient, and fold the result into the state; SessionStore persists the
 * token and language across launches. Most signed-in loaders read the token from the current state
 * and quietly do nothing when it is null, so the token must be in state before they run. The
 * methods that launch return the Job, and loads started together run independently, so their
 * updates may land in any order.
 */
package com.daltadex.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val store = SessionStore(application)
    private val _state = MutableStateFlow(AppState())
    val state: StateFlow<AppState> = _state

    init {
        viewModelScope.launch {
            // first() reads only the value stored now, so startup runs once instead of following
            // later changes to the store.
            val token = store.token.first()
            val language = store.language.first()
            _state.update { it.copy(token = token, language = language) }
            // The loaders run after the update above because they read the token from
            // _state.value, not from the store.
            loadHome()
            if (!token.isNullOrBlank()) {
                loadProfile()
                loadCart()
                loadOrders()
                loadNotifications()
            }
        }
    }

    /**
     * Also clears placedOrderNumber, so dismissing the message ends the order confirmation too.
     */
    fun clearMessage() = _state.update { it.copy(message = null, placedOrderNumber = null) }

    fun setLanguage(lang: String) = viewModelScope.launch {
        store.saveLanguage(lang)
        _state.update { it.copy(language = lang) }
    }

    fun loadHome(categoryId: Int? = null, query: String? = null) = viewModelScope.launch {
        busy(true)
        // The three requests run one after another in this coroutine, and any failed one keeps the
        // list already in state.
        val products = ApiClient.products(categoryId = categoryId, query = query)
        val categories = ApiClient.categories()
        val banners = ApiClient.banners()
        _state.update {
            // The first failed request's message, if any, is shown as the error
            val message = listOf(products, categories, banners).firstOrNull { result -> !result.ok }?.message?.ifBlank { null }
            // message is written to both message and error, so a run where every request succeeds
            // clears an earlier error; a failure whose message is blank also ends up with null
            // here.
            it.copy(
                busy = false,
                products = products.data.takeIf { products.ok } ?: it.products,
                categories = categories.data.takeIf { categories.ok } ?: it.categories,
                banners = banners.data.takeIf { banners.ok } ?: it.banners,
                message = message,
                error = message
            )
        }
    }

    /**
     * result.data is a pair: first is the user and second is the token.
     */
    fun login(identity: String, password: String, captchaAnswer: String? = null) = viewModelScope.launch {
        busy(true)
        val result = ApiClient.login(identity, password, captchaAnswer)
        val auth = result.data
        if (!result.ok || auth == null) {
            // A failure that mentions Captcha starts a new captcha fetch in its own coroutine
            // while show clears busy.
            if (result.message.contains("Captcha", ignoreCase = true)) fetchCaptcha()
            show(result.message.ifBlank { "Login failed" })
            return@launch
        }
        // The token is saved before the state update, and the language is replaced by the user's
        // preferred one.
        store.saveToken(auth.second)
        store.saveLanguage(auth.first.preferredLang)
        _state.update { it.copy(busy = false, token = auth.second, user = auth.first, language = auth.first.preferredLang, message = "Welcome ${auth.first.name}", captcha = null) }
        // These run after the token is in state, since each returns early without it.
        loadCart()
        loadOrders()
        loadNotifications()
    }

    /**
     * Unlike login, this keeps the current language and loads only the cart after success.
     */
    fun register(name: String, email: String, phone: String, password: String, captchaAnswer: String? = null) = viewModelScope.launch {
        busy(true)
        val result = ApiClient.register(name, email, phone, password, captchaAnswer)
        val auth = result.data
        if (!result.ok || auth == null) {
            if (result.message.contains("Captcha", ignoreCase = true)) fetchCaptcha()
            show(result.message.ifBlank { "Registration failed" })
            return@launch
        }
        store.saveToken(auth.second)
        _state.update { it.copy(busy = false, token = auth.second, user = auth.first, message = "Account created", captcha = null) }
        loadCart()
    }

    fun logout() = viewModelScope.launch {
        // The server logout result is ignored, and local data is cleared even if that call fails.
        _state.value.token?.let { ApiClient.logout(it) }
        store.clear()
        // A fresh AppState drops the user, cart, orders and notifications but keeps the language
        // and the catalog lists, so the home screen stays filled.
        _state.update { AppState(message = "Logged out", language = it.language, products = it.products, categories = it.categories, banners = it.banners) }
    }

    fun loadProfile() = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        val result = ApiClient.profile(token)
        if (result.ok && result.data != null) _state.update { it.copy(user = result.data) }
    }

    fun updateProfile(name: String, email: String, phone: String, password: String?, address: Address) = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        busy(true)
        // The current language is sent with the profile, and the password is passed through even
        // when null.
        val result = ApiClient.updateProfile(token, name, email, phone, _state.value.language, password, address)
        if (result.ok && result.data != null) {
            _state.update { it.copy(user = result.data, busy = false, message = "Profile updated") }
        } else show(result.message)
    }

    fun openProduct(product: Product) = viewModelScope.launch {
        val result = ApiClient.product(product.slug)
        // If the detail request fails, the summary product passed in stays selected.
        _state.update { it.copy(selectedProduct = result.data ?: product) }
    }

    fun closeProduct() = _state.update { it.copy(selectedProduct = null) }

    fun submitReview(product: Product, rating: Int, title: String, comment: String) = viewModelScope.launch {
        val token = _state.value.token
        if (token.isNullOrBlank()) return@launch show("Please login to review products")
        val result = ApiClient.submitReview(token, product.slug, rating, title, comment)
        val reviews = result.data
        if (result.ok && reviews != null) {
            // Recomputes count and average from the returned reviews: ratings 4 and 5 give 4.5,
            // while an empty list averages to NaN and becomes 0.0.
            val updated = product.copy(reviews = reviews, reviewCount = reviews.size, averageRating = reviews.map { r -> r.rating.toDouble() }.average().takeIf { !it.isNaN() } ?: 0.0)
            // The catalog list entry with the same id is replaced too, so the home list shows the
            // new rating.
            _state.update { it.copy(message = "Review submitted", selectedProduct = updated, products = it.products.map { p -> if (p.id == product.id) updated else p }) }
        } else show(result.message.ifBlank { "Could not submit review" })
    }

    fun addToCart(productId: Int, quantity: Int = 1) = viewModelScope.launch {
        val token = _state.value.token
        if (token.isNullOrBlank()) return@launch show("Please login to add items")
        val result = ApiClient.addCart(token, productId, quantity)
        if (result.ok && result.data != null) _state.update { it.copy(cart = result.data, message = "Added to cart") }
        else show(result.message.ifBlank { "Could not add item" })
    }

    fun loadCart() = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        val result = ApiClient.cart(token)
        if (result.ok && result.data != null) _state.update { it.copy(cart = result.data) }
    }

    fun updateCart(itemId: Int, quantity: Int) = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        val result = ApiClient.updateCart(token, itemId, quantity)
        if (result.ok && result.data != null) _state.update { it.copy(cart = result.data) } else show(result.message)
    }

    fun removeCart(itemId: Int) = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        val result = ApiClient.removeCart(token, itemId)
        if (result.ok && result.data != null) _state.update { it.copy(cart = result.data) } else show(result.message)
    }

    fun placeOrder(form: CheckoutForm) = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        // All four fields are checked before busy is set, so a bad form never shows the busy
        // state.
        if (form.name.isBlank() || form.phone.isBlank() || form.district.isBlank() || form.address.isBlank()) {
            return@launch show("Please complete delivery details")
        }
        busy(true)
        val result = ApiClient.placeOrder(token, form, _state.value.language)
        val orderNumber = result.data
        if (result.ok && orderNumber != null) {
            // The cart is reset to an empty CartSummary in state rather than fetched again.
            _state.update { it.copy(busy = false, message = "Order placed", placedOrderNumber = orderNumber, cart = CartSummary()) }
            loadOrders()
        } else show(result.message.ifBlank { "Order failed" })
    }

    fun loadOrders() = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        val result = ApiClient.orders(token)
        if (result.ok && result.data != null) _state.update { it.copy(orders = result.data) }
    }

    fun openOrder(order: Order) = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        val result = ApiClient.order(token, order.orderNumber)
        _state.update { it.copy(selectedOrder = result.data ?: order) }
    }

    fun closeOrder() = _state.update { it.copy(selectedOrder = null) }

    fun fetchCaptcha() = viewModelScope.launch {
        val result = ApiClient.captchaQuestion()
        val captcha = result.data
        // A failed or blank question leaves any earlier captcha in place.
        if (result.ok && captcha != null && captcha.question.isNotBlank()) {
            _state.update { it.copy(captcha = captcha) }
        }
    }

    fun clearCaptcha() = _state.update { it.copy(captcha = null) }

    fun loadNotifications() = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        val result = ApiClient.notifications(token)
        val data = result.data
        if (result.ok && data != null) {
            // The pair holds the notification list and the unread count.
            _state.update { it.copy(notifications = data.first, unreadCount = data.second) }
        }
    }

    fun markNotificationRead(id: Int? = null) = viewModelScope.launch {
        val token = _state.value.token ?: return@launch
        // The result is ignored and id is passed as given, even null; the list is then fetched
        // again either way.
        ApiClient.markNotificationsRead(token, id)
        loadNotifications()
    }

    /**
     * Starting work also clears the old message, so a stale notice does not linger while busy.
     */
    private fun busy(value: Boolean) = _state.update { it.copy(busy = value, message = null) }
    /**
     * Every failure path ends here, which is how busy gets reset when a request fails.
     */
    private fun show(message: String) = _state.update { it.copy(busy = false, message = message) }
}
