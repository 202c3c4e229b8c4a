package com.daltadex.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

// ─── The app: frame, screens and dialogs ─────────────────────────────────────
@Composable
fun DaltaDexApp(vm: MainViewModel) {
    val state = vm.state.collectAsState()
    val screen = remember { mutableStateOf(Screen.Home) }
    val snackbar = remember { SnackbarHostState() }
    val s = state.value
    LaunchedEffect(s.message) {
        s.message?.let { snackbar.showSnackbar(it); vm.clearMessage() }
    }
    // Login and registration leave their screen once a token arrives.
    LaunchedEffect(s.token) {
        if (s.token != null && (screen.value == Screen.Login || screen.value == Screen.Register)) screen.value = Screen.Home
    }
    val term = remember { mutableStateOf("") }
    val category = remember { mutableStateOf<String?>(null) }
    val selectedProduct = remember { mutableStateOf<Product?>(null) }
    val selectedRole = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val orderAddress = remember { mutableStateOf("") }
    val paymentMethod = remember { mutableStateOf("") }
    val orderPhone = remember { mutableStateOf("") }
    val detailQuantity = remember { mutableIntStateOf(1) }
    MaterialTheme(colorScheme = lightColorScheme(primary = Green)) {
        Scaffold(bottomBar = { DaltaDexAppSurface(vm, screen, state) }, snackbarHost = { DaltaDexAppSnackbar(snackbar) }) { padding ->
            Column(Modifier.padding(padding).fillMaxSize()) {
                if (s.busy) LinearProgressIndicator(Modifier.fillMaxWidth(), color = Green)
                when (screen.value) {
                    Screen.Home -> LazyColumn(content = MainActivityLazyListLambda(s, { category.value = null; vm.loadHome(query = term.value) }, term, category, selectedProduct, selectedRole, phone, password, name, email, orderAddress, paymentMethod, orderPhone, vm, detailQuantity))
                    Screen.Categories -> CategoriesScreen(s) {
                        category.value = name(it.nameEn, it.nameBn, s.language)
                        term.value = ""
                        vm.loadHome(categoryId = it.id)
                        screen.value = Screen.Home
                    }
                    Screen.Cart -> CartScreen(s, vm, screen)
                    Screen.Checkout -> CheckoutScreen(s, vm, screen)
                    Screen.Orders -> OrdersScreen(s, vm)
                    Screen.Profile -> ProfileScreen(s, vm, screen)
                    Screen.Login, Screen.Register -> AuthScreen(s, vm, screen, name, email, phone, password)
                    Screen.Notifications -> NotificationsScreen(s, vm, screen)
                }
            }
            s.selectedProduct?.let { ProductDialog(it, s, vm, detailQuantity) }
            s.selectedOrder?.let { OrderDialog(it, s, vm) }
        }
    }
}

/**
 * The home list: header (the picked category, if any), search, banners and the product grid. The
 * other holders it is handed belong to screens that draw their own lists.
 */
internal fun lazyListContent(
    state: AppState, onAction: () -> Unit, term: MutableState<String>, category: MutableState<String?>,
    selectedProduct: MutableState<Product?>, selectedRole: MutableState<String>, phone: MutableState<String>,
    password: MutableState<String>, name: MutableState<String>, email: MutableState<String>,
    orderAddress: MutableState<String>, paymentMethod: MutableState<String>, orderPhone: MutableState<String>,
    viewModel: MainViewModel, detailQuantity: MutableState<Int>, scope: LazyListScope
) = with(scope) {
    val lang = state.language
    item { Header(t("home", lang), category.value ?: t("home_sub", lang)) }
    item {
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(term.value, { term.value = it }, label = { Text(t("search", lang)) }, singleLine = true, modifier = Modifier.weight(1f))
            Button(onClick = onAction, modifier = Modifier.padding(start = 8.dp), colors = ButtonDefaults.buttonColors(containerColor = Green)) { Text(t("go", lang)) }
        }
    }
    val banners = state.banners
    if (banners.isNotEmpty()) item {
        LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            val content = BannerItemContent(banners, lang)
            items(banners.size, BannerItemKey({ it.id }, banners), BannerItemContentType(BannerItemNullContentType, banners)) { content.invoke(this, it) }
        }
    }
    val products = state.products
    if (products.isEmpty()) item { EmptyState(t("no_products", lang), state.error.orEmpty()) }
    else item {
        LazyVerticalGrid(GridCells.Fixed(2), Modifier.height(((products.size + 1) / 2 * 320).dp).padding(horizontal = 10.dp), userScrollEnabled = false) {
            val content = ProductGridItemContent(products, lang, viewModel)
            items(products.size, ProductGridKey({ it.id }, products), ProductGridSpan({ GridItemSpan(1) }, products), ProductGridContentType(ProductGridNullContentType, products)) { content.invoke(this, it) }
        }
    }
}

@Composable
private fun CategoriesScreen(s: AppState, pick: (Category) -> Unit) = LazyColumn {
    item { Header(t("categories", s.language), t("categories_sub", s.language)) }
    items(s.categories, key = { it.id }) { c ->
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable { pick(c) }, colors = CardDefaults.cardColors(containerColor = LightGreen)) {
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(model = c.image, contentDescription = null, modifier = Modifier.size(40.dp))
                Text(name(c.nameEn, c.nameBn, s.language), Modifier.padding(start = 12.dp), fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun CartScreen(s: AppState, vm: MainViewModel, screen: MutableState<Screen>) = LazyColumn {
    item { CartHeaderItem(s).invoke(this) }
    if (s.cart.items.isEmpty()) item { CartEmptyItem(s).invoke(this) }
    else {
        items(s.cart.items, key = { it.id }) { item ->
            Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                Column(Modifier.padding(12.dp)) {
                    Text(name(item.nameEn, item.nameBn, s.language), fontWeight = FontWeight.Bold)
                    Text("${price(item.salePrice ?: item.priceAtAdd)} / ${name(item.unit, item.unitBn, s.language)}", color = Green)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedButton(onClick = { if (item.quantity > 1) vm.updateCart(item.id, item.quantity - 1) }) { Text("-") }
                        Text(item.quantity.toString(), Modifier.padding(horizontal = 12.dp), fontWeight = FontWeight.Bold)
                        OutlinedButton(onClick = { vm.updateCart(item.id, item.quantity + 1) }) { Text("+") }
                        TextButton(onClick = { vm.removeCart(item.id) }) { CartRowRemoveLabel(s.language).invoke(this) }
                    }
                }
            }
        }
        item {
            Column(Modifier.padding(16.dp)) {
                Text("${t("total", s.language)}: ${price(s.cart.total)}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Logged out, checkout leads to login first.
                Button(onClick = { screen.value = if (s.token == null) Screen.Login else Screen.Checkout }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Green)) { CartCheckoutLabel(s).invoke(this) }
            }
        }
    }
}

@Composable
private fun CheckoutScreen(s: AppState, vm: MainViewModel, screen: MutableState<Screen>) {
    // Prefilled from the user's default delivery address, as the profile promises.
    val form = remember(s.user) {
        val user = s.user
        val address = user?.defaultAddress ?: Address()
        mutableStateOf(CheckoutForm(address.recipientName.ifBlank { user?.name.orEmpty() }, address.phone.ifBlank { user?.phone.orEmpty() }, address.division, address.district, address.upazila, address.area, address.addressLine))
    }
    LazyColumn {
        item { Header(t("checkout", s.language), "${t("total", s.language)}: ${price(s.cart.total)}") }
        val number = s.placedOrderNumber
        if (number != null) item {
            Card(Modifier.fillMaxWidth().padding(16.dp), colors = CardDefaults.cardColors(containerColor = LightGreen)) {
                Column(Modifier.padding(16.dp)) {
                    Text("${t("order_placed", s.language)}: $number", fontWeight = FontWeight.Bold)
                    Button(onClick = { screen.value = Screen.Orders }, colors = ButtonDefaults.buttonColors(containerColor = Green)) { Text(t("view_orders", s.language)) }
                }
            }
        } else item { CheckoutItemContent(form, vm, { screen.value = Screen.Cart }, s) }
    }
}

@Composable
private fun OrdersScreen(s: AppState, vm: MainViewModel) = LazyColumn {
    item { Header(t("orders", s.language), t("orders_sub", s.language)) }
    if (s.orders.isEmpty()) item { EmptyState(t("no_orders", s.language), t("no_orders_sub", s.language)) }
    items(s.orders, key = { it.id }) { order ->
        Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable { vm.openOrder(order) }) {
            Column(Modifier.padding(12.dp)) {
                Text(order.orderNumber, fontWeight = FontWeight.Bold)
                Text("${t("status", s.language)}: ${order.status}")
                Text("${t("total", s.language)}: ${price(order.total)}", color = Green)
                Text(order.createdAt, color = Color.Gray, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun ProfileScreen(s: AppState, vm: MainViewModel, screen: MutableState<Screen>) {
    if (s.token == null) {
        LazyColumn {
            item { ProfileHeaderItem(s).invoke(this) }
            item {
                Card(Modifier.fillMaxWidth().padding(16.dp), colors = CardDefaults.cardColors(containerColor = LightGreen)) {
                    Column(Modifier.padding(16.dp)) {
                        Text(t("auth_card", s.language))
                        Button(onClick = { screen.value = Screen.Login }, colors = ButtonDefaults.buttonColors(containerColor = Green)) { AuthCardLabel(s.language).invoke(this) }
                    }
                }
            }
        }
        return
    }
    // The fields start again from the user each time it is loaded or saved.
    val user = s.user
    val address = user?.defaultAddress ?: Address()
    val fields = remember(user) {
        listOf(user?.name, user?.email, user?.phone, "", address.recipientName, address.phone, address.division, address.district, address.upazila, address.area, address.addressLine, address.postalCode)
            .map { mutableStateOf(it.orEmpty()) }
    }
    val content = ProfileScreenContent(
        { screen.value = Screen.Notifications; vm.loadNotifications() },
        fields[0], fields[1], fields[2], s, fields[4], fields[5], fields[6], fields[7], fields[8], fields[9], fields[10], fields[11], vm, fields[3]
    )
    LazyColumn {
        item { ProfileHeaderItem(s).invoke(this) }
        item { with(content) { invoke() } }
    }
}

@Composable
private fun AuthScreen(
    s: AppState, vm: MainViewModel, screen: MutableState<Screen>,
    name: MutableState<String>, email: MutableState<String>, phone: MutableState<String>, password: MutableState<String>
) {
    val login = screen.value == Screen.Login
    val answer = remember { mutableStateOf("") }
    val lang = s.language
    LazyColumn {
        item { Header(t(if (login) "login" else "register", lang), t(if (login) "login_sub" else "register_sub", lang)) }
        item {
            Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (!login) OutlinedTextField(name.value, { name.value = it }, label = { Text(s.tr("Name")) }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(email.value, { email.value = it }, label = { Text(t(if (login) "identity" else "email", lang)) }, modifier = Modifier.fillMaxWidth())
                if (!login) OutlinedTextField(phone.value, { phone.value = it }, label = { Text(s.tr("Phone")) }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(password.value, { password.value = it }, label = { Text(t("password", lang)) }, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                val captcha = s.captcha
                if (captcha != null) {
                    Text(captcha.question, fontWeight = FontWeight.Bold)
                    OutlinedTextField(answer.value, { answer.value = it }, label = { Text(t("captcha_answer", lang)) }, modifier = Modifier.fillMaxWidth())
                }
                val sent = answer.value.takeIf { captcha != null }
                Button(
                    onClick = { if (login) vm.login(email.value, password.value, sent) else vm.register(name.value, email.value, phone.value, password.value, sent) },
                    modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Green)
                ) { Text(t(if (login) "login" else "register", lang)) }
                TextButton(onClick = { vm.clearCaptcha(); screen.value = if (login) Screen.Register else Screen.Login }) {
                    Text(t(if (login) "to_register" else "to_login", lang))
                }
            }
        }
    }
}

@Composable
private fun NotificationsScreen(s: AppState, vm: MainViewModel, screen: MutableState<Screen>) = LazyColumn {
    val lang = s.language
    item { Header(t("notifications", lang), "${s.unreadCount} ${t("unread", lang)}") }
    item {
        Row(Modifier.padding(horizontal = 8.dp)) {
            TextButton(onClick = { screen.value = Screen.Profile }) { Text(t("back", lang)) }
            TextButton(onClick = { vm.markNotificationRead() }) { Text(t("mark_all_read", lang)) }
        }
    }
    if (s.notifications.isEmpty()) item { EmptyState(t("no_notifications", lang), "") }
    items(s.notifications, key = { it.id }) { n ->
        Card(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable { vm.markNotificationRead(n.id) },
            colors = CardDefaults.cardColors(containerColor = if (n.isRead) Color.White else LightGreen)
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(name(n.titleEn, n.titleBn.orEmpty(), lang), fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold)
                Text(name(n.messageEn, n.messageBn.orEmpty(), lang))
                Text(n.createdAt, color = Color.Gray, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun ProductDialog(product: Product, s: AppState, vm: MainViewModel, qty: MutableIntState) {
    val rating = remember { mutableIntStateOf(5) }
    val title = remember { mutableStateOf("") }
    val comment = remember { mutableStateOf("") }
    LaunchedEffect(product.id) { qty.intValue = 1 }
    Dialog(onDismissRequest = { vm.closeProduct() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize().padding(12.dp), shape = RoundedCornerShape(24.dp)) {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    AsyncImage(model = product.thumbnail, contentDescription = null, modifier = Modifier.fillMaxWidth().height(160.dp))
                    Text(name(product.nameEn, product.nameBn, s.language), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(name(product.unit, product.unitBn, s.language), color = Color.Gray)
                }
                item { ProductPriceText(product).invoke(this) }
                item { ProductStockText(product, s).invoke(this) }
                item { ProductRatingLine(product).invoke(this) }
                item { ProductDescriptionText(product, s).invoke(this) }
                item { ProductDialogQtyRow(qty).invoke(this) }
                item {
                    Button(onClick = { vm.addToCart(product.id, qty.intValue) }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Green)) {
                        Text(t("add_to_cart", s.language))
                    }
                }
                item { ProductDialogReviewsTitle(s).invoke(this) }
                val reviews = product.reviews
                if (reviews.isEmpty()) item { ProductDialogNoReviews(s).invoke(this) }
                else items(reviews.size, ReviewsKey({ it.id }, reviews), ReviewsContentType(ReviewsNullContentType, reviews)) { ReviewsItemContent(reviews).invoke(this, it) }
                item { ProductDialogReviewSection(s, vm, product, rating, title, comment).invoke(this) }
                item { TextButton(onClick = { vm.closeProduct() }, modifier = Modifier.fillMaxWidth()) { Text(t("close", s.language)) } }
            }
        }
    }
}

@Composable
private fun OrderDialog(order: Order, s: AppState, vm: MainViewModel) {
    val lang = s.language
    Dialog(onDismissRequest = { vm.closeOrder() }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize().padding(12.dp), shape = RoundedCornerShape(24.dp)) {
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                item {
                    Text(order.orderNumber, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("${t("status", lang)}: ${order.status}")
                    Text(listOfNotNull(order.deliveryName, order.deliveryPhone, order.deliveryAddress).joinToString(", "), color = Color.Gray)
                    Text(t("items", lang), fontWeight = FontWeight.Bold)
                }
                items(order.items) { Text("${name(it.nameEn, it.nameBn, lang)} × ${it.quantity} = ${price(it.subtotal)}") }
                item {
                    Text("${t("delivery_fee", lang)}: ${price(order.deliveryFee)}")
                    Text("${t("discount", lang)}: ${price(order.discount)}")
                    Text("${t("total", lang)}: ${price(order.total)}", fontWeight = FontWeight.Bold, color = Green)
                    Text(t("tracking", lang), fontWeight = FontWeight.Bold)
                }
                items(order.tracking) {
                    Text("${it.status}: ${name(it.noteEn.orEmpty(), it.noteBn.orEmpty(), lang)} (${it.createdAt})")
                }
                item { TextButton(onClick = { vm.closeOrder() }, modifier = Modifier.fillMaxWidth()) { Text(t("close", lang)) } }
            }
        }
    }
}
