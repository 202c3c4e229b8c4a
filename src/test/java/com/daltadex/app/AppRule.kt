package com.daltadex.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.daltadex.stubs.ShopServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** One shop server for the JVM; the app reaches it through the daltadex.baseUrl setting. */
object TestServer {
    /**
     * Touching server the first time starts it and publishes its baseUrl as daltadex.baseUrl, so
     * this has to happen before the app or ApiClient needs the address.
     */
    val server: ShopServer by lazy { ShopServer.start().also { System.setProperty("daltadex.baseUrl", it.baseUrl) } }
    private var count = 0

    /** Registers a fresh user with the server and returns its token. */
    fun newUser(name: String = "Rahim"): String = runBlocking {
        // Evaluated only for its side effect: it makes sure the server is started before ApiClient
        // calls it. The nanoTime suffixes below keep each user's email and phone distinct within
        // one JVM.
        server
        count++
        ApiClient.register(name, "user${System.nanoTime()}@mail.test", "017${System.nanoTime() % 100000000}", "secret1").data!!.second
    }
}

/**
 * Starts the server and sets the saved session (token and language) before MainActivity is
 * launched, so the app starts as it would for that user.
 */
class AppRule(private val token: () -> String? = { null }, private val language: String = "en") : TestRule {
    val compose = createAndroidComposeRule<MainActivity>()
    var savedToken: String? = null

    // Runs before the activity launches (see apply), so the stored token and language are what the
    // app reads at start.
    private val session = object : ExternalResource() {
        override fun before() = runBlocking {
            TestServer.server
            val store = SessionStore(ApplicationProvider.getApplicationContext())
            // Clears any token left by an earlier test. The language is then saved explicitly,
            // because clear keeps it.
            store.clear()
            store.saveLanguage(language)
            // The token lambda runs here, after the server is up, so it may register users and
            // fill their carts.
            savedToken = token()?.also { store.saveToken(it) }
        }
    }

    // session is the outer rule, so it finishes before the compose rule launches MainActivity.
    override fun apply(base: Statement, description: Description): Statement =
        RuleChain.outerRule(session).around(compose).apply(base, description)

    // Gives the MainViewModel scoped to the running activity, the one its screens observe.
    val vm: MainViewModel get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]

    fun waitFor(text: String, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    fun waitState(timeout: Long = 10_000, condition: (AppState) -> Boolean) = compose.waitUntil(timeout) { condition(vm.state.value) }

    fun node(text: String, substring: Boolean = true): SemanticsNodeInteraction = compose.onAllNodes(hasText(text, substring)).onFirst()

    fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }

    /** Clicks the first clickable node with that text, in the open dialog when inDialog. */
    fun click(text: String, substring: Boolean = false, inDialog: Boolean = false, index: Int = 0) {
        // Excludes text fields, whose label may carry the same text. Restricts matches to inside
        // or outside the dialog, because labels such as "Add to cart" and "Review" appear in both
        // places.
        val matcher = hasText(text, substring) and hasClickAction() and !hasSetTextAction() and (if (inDialog) hasAnyAncestor(isDialog()) else !hasAnyAncestor(isDialog()))
        // Waits until at least index + 1 matching nodes exist.
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().size > index }
        // performScrollTo throws when the node has no scrollable parent, so that failure is
        // ignored.
        compose.onAllNodes(matcher)[index].apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    /** Replaces the text of the field with that label (the index-th such field). */
    fun type(label: String, value: String, index: Int = 0) {
        // Does not wait; the field must already be on screen.
        compose.onAllNodes(hasSetTextAction() and hasText(label))[index].apply { runCatching { performScrollTo() } }.performTextReplacement(value)
    }
}
