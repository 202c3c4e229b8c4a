package com.daltadex.app

import java.util.Locale

// ─── Labels ──────────────────────────────────────────────────────────────────
// English and Bangla text by key; the checkout's labels are keyed by their English text.
private val labels = mapOf(
    "home" to ("Home" to "হোম"),
    "categories" to ("Categories" to "ক্যাটাগরি"),
    "cart" to ("Cart" to "কার্ট"),
    "orders" to ("Orders" to "অর্ডার"),
    "profile" to ("Profile" to "প্রোফাইল"),
    "home_sub" to ("Fresh groceries delivered" to "তাজা বাজার ঘরে পৌঁছে দিই"),
    "search" to ("Search products" to "পণ্য খুঁজুন"),
    "go" to ("Search" to "খুঁজুন"),
    "all_products" to ("All products" to "সব পণ্য"),
    "no_products" to ("No products found" to "কোনো পণ্য পাওয়া যায়নি"),
    "categories_sub" to ("Pick a category" to "একটি ক্যাটাগরি বেছে নিন"),
    "add_to_cart" to ("Add to cart" to "কার্টে যোগ করুন"),
    "stock" to ("Stock" to "স্টক"),
    "available" to ("Available" to "পাওয়া যাচ্ছে"),
    "reviews" to ("Reviews" to "রিভিউ"),
    "no_reviews" to ("No reviews yet" to "এখনও কোনো রিভিউ নেই"),
    "write_review" to ("Write a review" to "রিভিউ লিখুন"),
    "review" to ("Review" to "রিভিউ"),
    "close" to ("Close" to "বন্ধ করুন"),
    "cart_empty" to ("Your cart is empty" to "আপনার কার্ট খালি"),
    "cart_empty_sub" to ("Add products from the home screen" to "হোম থেকে পণ্য যোগ করুন"),
    "review_basket" to ("Review your basket" to "আপনার ঝুড়ি দেখে নিন"),
    "proceed_checkout" to ("Proceed to checkout" to "চেকআউটে যান"),
    "remove" to ("Remove" to "সরান"),
    "total" to ("Total" to "মোট"),
    "checkout" to ("Checkout" to "চেকআউট"),
    "order_placed" to ("Order placed" to "অর্ডার সম্পন্ন হয়েছে"),
    "view_orders" to ("View orders" to "অর্ডার দেখুন"),
    "orders_sub" to ("Your orders" to "আপনার অর্ডারসমূহ"),
    "no_orders" to ("No orders yet" to "এখনও কোনো অর্ডার নেই"),
    "no_orders_sub" to ("Placed orders show here" to "অর্ডার করলে এখানে দেখাবে"),
    "status" to ("Status" to "অবস্থা"),
    "items" to ("Items" to "পণ্যসমূহ"),
    "tracking" to ("Tracking" to "ট্র্যাকিং"),
    "delivery_fee" to ("Delivery fee" to "ডেলিভারি চার্জ"),
    "discount" to ("Discount" to "ছাড়"),
    "login" to ("Login" to "লগইন"),
    "login_sub" to ("Welcome back" to "আবার স্বাগতম"),
    "register" to ("Register" to "নিবন্ধন"),
    "register_sub" to ("Create your account" to "আপনার অ্যাকাউন্ট খুলুন"),
    "identity" to ("Email or phone" to "ইমেইল বা ফোন"),
    "captcha_answer" to ("Captcha answer" to "ক্যাপচার উত্তর"),
    "to_register" to ("New here? Register" to "নতুন? নিবন্ধন করুন"),
    "to_login" to ("Have an account? Login" to "অ্যাকাউন্ট আছে? লগইন করুন"),
    "auth_card" to ("Login to see your orders and profile" to "অর্ডার ও প্রোফাইল দেখতে লগইন করুন"),
    "notifications" to ("Notifications" to "নোটিফিকেশন"),
    "unread" to ("unread" to "অপঠিত"),
    "mark_all_read" to ("Mark all read" to "সব পঠিত করুন"),
    "no_notifications" to ("No notifications" to "কোনো নোটিফিকেশন নেই"),
    "back" to ("Back" to "ফিরে যান"),
    "save" to ("Save" to "সংরক্ষণ করুন"),
    "logout" to ("Logout" to "লগআউট"),
    "email" to ("Email" to "ইমেইল"),
    "password" to ("Password" to "পাসওয়ার্ড"),
    "english" to ("English" to "English"),
    "bangla" to ("বাংলা" to "বাংলা"),
    "default_delivery_address" to ("Default delivery address" to "ডিফল্ট ডেলিভারি ঠিকানা"),
    "checkout_prefill" to ("Used to prefill checkout" to "চেকআউট ফর্ম এটি দিয়ে পূরণ হবে"),
    "recipient_name" to ("Recipient name" to "প্রাপকের নাম"),
    "recipient_phone" to ("Recipient phone" to "প্রাপকের ফোন"),
    "postal_code" to ("Postal code" to "পোস্ট কোড"),
    "Name" to ("Name" to "নাম"),
    "Phone" to ("Phone" to "ফোন"),
    "Division" to ("Division" to "বিভাগ"),
    "District" to ("District" to "জেলা"),
    "Upazila" to ("Upazila" to "উপজেলা"),
    "Area" to ("Area" to "এলাকা"),
    "Address" to ("Address" to "ঠিকানা"),
    "Coupon" to ("Coupon" to "কুপন"),
    "Cash on delivery" to ("Cash on delivery" to "ক্যাশ অন ডেলিভারি"),
    "Place order" to ("Place order" to "অর্ডার করুন"),
    "Back" to ("Back" to "ফিরে যান"),
)

/** The label for key in lang ("bn" for Bangla, else English); an unknown key shows as itself. */
fun t(key: String, lang: String): String =
    labels[key]?.let { if (lang == "bn") it.second else it.first } ?: key

/** The label whose English text is given, in the state's language. */
fun AppState.tr(english: String): String = t(english, language)

/** Picks the Bangla text for "bn" when there is one, else the English. */
fun name(en: String, bn: String, lang: String): String = if (lang == "bn" && bn.isNotBlank()) bn else en

/** An amount in taka, such as ৳120.00. */
fun price(amount: Double): String = String.format(Locale.US, "৳%.2f", amount)
