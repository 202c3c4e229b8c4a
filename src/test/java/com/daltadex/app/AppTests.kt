/*
 * Drives the whole app under Robolectric against the shop server held by TestServer. Each UI class
 * gets an AppRule that seeds the saved session before MainActivity starts, then clicks and types
 * through the Compose tree and checks both screen text and MainViewModel state. LoggedOutTest
 * starts with no token. LoggedInTest builds a fresh user, address and cart through ApiClient
 * before launch. BanglaStartTest starts with "bn" saved. ApiAndStoreTest calls ApiClient and
 * SessionStore directly. The server keeps users, orders, reviews and stock for the whole JVM, so
 * tests make emails and phones unique with nanoTime.
 */
package com.daltadex.app

import androidx.test.core.app.ApplicationProvider
import com.daltadex.stubs.ShopServer
import java.net.URI
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A 2400dp-tall screen, so lists show more rows at once and text lookups can reach items that a
 * shorter screen would leave off-screen.
 */
private const val TALL = "w411dp-h2400dp"

/**
 * Builds a SessionStore on the application context the app uses, so a test can read back what the
 * app saved.
 */
private fun store() = SessionStore(ApplicationProvider.getApplicationContext())

/** Delivery address that the logged-in user keeps as default. */
private val dhaka = Address("Rahim Uddin", "01711000000", "Dhaka", "Dhaka", "Mirpur", "Section 10", "House 5, Road 3", "1216")

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class LoggedOutTest {
    // No token: the rule clears the store, saves "en" and launches the app logged out.
    @get:Rule val app = AppRule()

    @Test
    fun startShowsHomeAndBottomBarSwitchesScreens() {
        // Waiting for the first product proves the home load finished before the price and banner
        // text are checked.
        app.waitFor("Miniket Rice")
        app.node("৳395.00").assertExists()
        app.node("Fresh groceries at your door").assertExists()
        app.click("Categories")
        app.waitFor("Dairy & Eggs")
        app.click("Cart")
        app.waitFor("Your cart is empty")
        app.click("Orders")
        app.waitFor("No orders yet")
        app.click("Profile")
        app.waitFor("Login to see your orders and profile")
    }

    @Test
    fun homeSearchesByText() {
        app.waitFor("Miniket Rice")
        // The query goes to GET search, which matches name_en or name_bn ignoring case, so "oil"
        // keeps Soybean Oil and drops the rice.
        app.type("Search products", "oil")
        app.click("Search")
        // Waiting for the old result to vanish proves the new list arrived; checking Soybean Oil
        // alone would also pass on the unfiltered list.
        app.gone("Miniket Rice")
        app.node("Soybean Oil").assertExists()
    }

    @Test
    fun categoryListsItsProducts() {
        app.click("Categories")
        app.click("Dairy & Eggs")
        app.gone("Potato")
        app.node("Fresh Milk").assertExists()
        app.node("Farm Eggs").assertExists()
    }

    @Test
    fun productDetailAndLoggedOutMessages() {
        // The product opens in a dialog, so the later clicks use inDialog to hit the dialog's "+"
        // and "Add to cart" rather than the same labels on the list behind it.
        app.click("Turmeric Powder")
        app.waitFor("Stock: 25")
        // "★ 0.0 (0)" is what the server sends for a product with no reviews: average 0.0 and
        // count 0.
        listOf("৳90.00", "★ 0.0 (0)", "No reviews yet", "Pure ground turmeric").forEach { app.node(it).assertExists() }
        app.click("+", inDialog = true)
        // Exact match, so "2" must be the node's whole text rather than a digit inside a price.
        app.node("2", substring = false).assertExists()
        app.click("Add to cart", inDialog = true)
        app.waitFor("Please login to add items")
        app.click("Review", inDialog = true)
        app.waitFor("Please login to review products")
    }

    @Test
    fun messageShowsUntilCleared() {
        app.click("Add to cart")
        app.waitFor("Please login to add items")
        // clearMessage runs on the UI thread; until it is called the message stays on screen.
        app.compose.runOnUiThread { app.vm.clearMessage() }
        app.gone("Please login to add items")
    }

    @Test
    fun failedHomeLoadKeepsEarlierData() {
        // Waits for the 8 products of the first load, so the later size checks compare against
        // data that was really loaded.
        app.waitState { it.products.size == 8 }
        // No category has id 999, so the server answers 404 "Category not found" and the error
        // shows while the old products stay.
        app.vm.loadHome(categoryId = 999)
        app.waitFor("Category not found")
        assertEquals(8, app.vm.state.value.products.size)
        assertEquals("Category not found", app.vm.state.value.error)
        // Keeps the port so the restart in finally serves the same baseUrl the app read from
        // daltadex.baseUrl, and the later tests still reach a server.
        val port = URI(TestServer.server.baseUrl).port
        TestServer.server.stop()
        try {
            app.vm.loadHome()
            // With the server stopped, the call fails at connection and shows "Network error",
            // while the 8 products remain.
            app.waitFor("Network error")
            assertEquals(8, app.vm.state.value.products.size)
        } finally {
            ShopServer.start(port)
        }
    }

    @Test
    fun registerSavesTokenAndLoadsCart() {
        app.click("Profile")
        app.click("Login")
        app.click("New here? Register")
        app.type("Name", "Nadia")
        app.type("Email", "nadia${System.nanoTime()}@mail.test")
        app.type("Phone", "018${System.nanoTime() % 100000000}")
        app.type("Password", "secret1")
        app.click("Register")
        app.waitFor("Account created")
        app.waitState { it.user?.name == "Nadia" }
        // The token in state must equal the saved one, which shows that registering also persisted
        // the session.
        assertEquals(app.vm.state.value.token, runBlocking { store().token.first() })
    }

    @Test
    fun loginAfterCaptchaSavesTokenAndLanguage() {
        val email = "karim${System.nanoTime()}@mail.test"
        // Creates Karim with preferred language "bn", so a successful login later switches the UI
        // and the saved language to Bangla.
        runBlocking {
            val token = ApiClient.register("Karim", email, "019${System.nanoTime() % 100000000}", "secret1").data!!.second
            ApiClient.updateProfile(token, "Karim", email, "", "bn", null, dhaka)
        }
        app.click("Profile")
        app.click("Login")
        app.type("Email or phone", email)
        // A wrong password makes the server answer 401 and ask for the captcha on every later
        // login with that email.
        app.type("Password", "wrong-password")
        app.click("Login")
        app.waitFor("Invalid credentials")
        app.waitState { it.captcha != null }
        // Example: for "What is 3 + 4?" the regex takes 3 and 4, and the answer typed below is 7.
        val (a, b) = Regex("(\\d+) \\+ (\\d+)").find(app.vm.state.value.captcha!!.question)!!.destructured
        app.type("Password", "secret1")
        app.type("Captcha answer", (a.toInt() + b.toInt()).toString())
        app.click("Login")
        app.waitFor("Welcome Karim")
        // The single unread notice is the welcome notice created at registration.
        app.waitState { it.unreadCount == 1 }
        app.node("হোম").assertExists()
        runBlocking {
            assertEquals(app.vm.state.value.token, store().token.first())
            assertEquals("bn", store().language.first())
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class LoggedInTest {
    /** A new user with a default address, and Miniket Rice x1 and Red Lentils x2 in the cart (675.00). */
    @get:Rule val app = AppRule({
        // Runs in the rule's before step, after the server starts and the store is cleared, so
        // each test gets its own user, cart and token.
        TestServer.newUser().also {
            runBlocking {
                ApiClient.updateProfile(it, "Rahim", "rahim${System.nanoTime()}@mail.test", "016${System.nanoTime() % 100000000}", "en", null, dhaka)
                // Product 1 once and product 2 twice make the cart count 3 and the total 675.00,
                // which is 395 + 2 × 140.
                ApiClient.addCart(it, 1, 1)
                ApiClient.addCart(it, 2, 2)
            }
        }
    })

    /**
     * Places an order through the API with only the required delivery fields, bypassing the
     * checkout screen; data is the order number.
     */
    private fun placeOrder() = runBlocking { ApiClient.placeOrder(app.savedToken!!, CheckoutForm("Rahim", "01711000000", district = "Dhaka", address = "House 5"), "en") }

    @Test
    fun startRestoresSessionWithBadges() {
        // The badges are 3 (1 + 2 cart units) and 1 (the welcome notice); the exact match keeps
        // digits inside prices from matching.
        app.waitState { it.cart.count == 3 && it.unreadCount == 1 && it.user != null }
        assertEquals(app.savedToken, app.vm.state.value.token)
        app.node("3", substring = false).assertExists()
        app.node("1", substring = false).assertExists()
    }

    @Test
    fun cartChangesQuantityRemovesAndChecksOut() {
        app.click("Cart")
        app.waitFor("Total: ৳675.00")
        // "+" on the rice line: 675 + 395 = 1070.
        app.click("+")
        app.waitFor("Total: ৳1070.00")
        // Index 1 removes the second line, the lentils: 1070 − 2 × 140 = 790.
        app.click("Remove", index = 1)
        app.waitFor("Total: ৳790.00")
        app.click("Proceed to checkout")
        app.waitFor("Cash on delivery")
        app.click("Back")
        app.click("Remove")
        app.waitFor("Your cart is empty")
    }

    @Test
    fun checkoutPlacesPrefilledOrderWithCoupon() {
        // Waiting for the user makes the checkout form prefill from the default address.
        app.waitState { it.cart.count == 3 && it.user != null }
        app.click("Cart")
        app.click("Proceed to checkout")
        app.waitFor("House 5, Road 3")
        // Emptying Address makes placing the order fail with "Please complete delivery details".
        app.type("Address", "")
        app.click("Place order")
        app.waitFor("Please complete delivery details")
        app.type("Address", "House 5, Road 3")
        app.type("Coupon", "SAVE10")
        app.click("Place order")
        app.waitFor("Order placed: DD-")
        app.waitState { it.orders.size == 1 && it.cart.items.isEmpty() }
        // Subtotal 675, plus the Dhaka fee of 60, minus 10% of 675 for SAVE10 (67.5), gives 667.5.
        assertEquals(675.0 + 60.0 - 67.5, app.vm.state.value.orders[0].total, 0.001)
    }

    @Test
    fun orderShowsItemsAndTracking() {
        // The number depends on how many orders this JVM has placed, so the test clicks the number
        // returned rather than a fixed one.
        val number = placeOrder().data!!
        app.click("Orders")
        app.click(number)
        app.waitFor("Miniket Rice × 1")
        app.node("Red Lentils (Masoor Dal) × 2").assertExists()
        // A new order's only tracking entry has the status pending.
        app.node("pending:").assertExists()
    }

    @Test
    fun reviewsUpdateRatingAndCount() {
        app.click("Onion")
        app.click("4", inDialog = true)
        app.type("Review", "Fresh", 0)
        app.type("Review", "Good onions", 1)
        app.click("Review", inDialog = true)
        app.waitFor("Review submitted")
        // One rating of 4 gives 4.0 over 1 review. The next rating of 5 gives an average of 4.5
        // over 2. This holds only while no other test reviews Onion.
        app.waitFor("★ 4.0 (1)")
        app.click("5", inDialog = true)
        app.click("Review", inDialog = true)
        app.waitFor("★ 4.5 (2)")
        app.node("Good onions").assertExists()
    }

    @Test
    fun profileSavesAndLogsOut() {
        app.waitState { it.user != null }
        app.click("Profile")
        app.type("Name", "Karim")
        app.type("Password", "secret2")
        // The typed password must not appear as text in the tree.
        app.gone("secret2")
        app.click("Save")
        app.waitFor("Profile updated")
        // Saving the profile must keep the default address, so the district is still Dhaka.
        app.waitState { it.user?.name == "Karim" && it.user?.defaultAddress?.district == "Dhaka" }
        app.click("Logout")
        app.waitFor("Logged out")
        app.waitFor("Login to see your orders and profile")
        assertNull(runBlocking { store().token.first() })
    }

    @Test
    fun notificationsListAndMarkRead() {
        // The order adds an "Order placed" notice, so together with the welcome notice there are 2
        // unread.
        placeOrder()
        app.click("Profile")
        app.click("Notifications", substring = true)
        app.waitFor("2 unread")
        app.node("Welcome to DaltaDex").assertExists()
        // Opening one notice marks it read, leaving 1 unread; "Mark all read" then brings the
        // count to 0.
        app.click("Order placed", substring = true)
        app.waitFor("1 unread")
        app.click("Mark all read")
        app.waitFor("0 unread")
    }

    @Test
    fun banglaChipTranslatesLabelsAndIsSaved() {
        app.click("Profile")
        app.click("বাংলা")
        app.waitFor("প্রোফাইল")
        listOf("হোম", "কার্ট", "অর্ডার", "সংরক্ষণ করুন").forEach { app.node(it).assertExists() }
        assertEquals("bn", runBlocking { store().language.first() })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TALL)
class BanglaStartTest {
    /**
     * Bangla saved and no token, so the first screen must come up in Bangla without any chip being
     * touched.
     */
    @get:Rule val app = AppRule(language = "bn")

    @Test
    fun savedLanguageIsRestoredAtStart() {
        app.waitFor("মিনিকেট চাল")
        app.node("পণ্য খুঁজুন").assertExists()
    }
}

@RunWith(RobolectricTestRunner::class)
class ApiAndStoreTest {
    @Test
    fun deliveryFeeAndCouponComeFromServer() = runBlocking {
        // Touching the server starts it and sets daltadex.baseUrl before ApiClient makes its first
        // call.
        TestServer.server
        assertEquals(60.0, ApiClient.deliveryFee("Dhaka", 250.0).data!!, 0.001)
        assertEquals(0.0, ApiClient.deliveryFee("Khulna", 1500.0).data!!, 0.001)
        val token = TestServer.newUser()
        // 10% of 490 is 49.
        assertEquals(49.0, ApiClient.validateCoupon(token, "SAVE10", 490.0).data!!, 0.001)
        // A FLAT50 coupon on a 400 subtotal is refused, so ok is false.
        assertFalse(ApiClient.validateCoupon(token, "FLAT50", 400.0).ok)
    }

    @Test
    fun clearDropsTokenButKeepsLanguage() = runBlocking {
        store().saveToken("abc")
        store().saveLanguage("bn")
        // clear removes the token but keeps the saved language.
        store().clear()
        assertNull(store().token.first())
        assertEquals("bn", store().language.first())
    }
}
