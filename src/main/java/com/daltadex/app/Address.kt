/*
 * Postal address value; every field defaults to empty except division, which defaults to "Dhaka".
 */
package com.daltadex.app

data class Address(
    val recipientName: String = "",
    val phone: String = "",
    val division: String = "Dhaka",
    val district: String = "",
    val upazila: String = "",
    val area: String = "",
    val addressLine: String = "",
    val postalCode: String = ""
)
