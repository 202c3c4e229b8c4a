/*
 * Profile data where only id, name and email must be given; other fields have defaults.
 */
package com.daltadex.app

data class User(
    val id: Int,
    val name: String,
    val email: String,
    val phone: String? = null,
    val preferredLang: String = "en",
    val emailVerified: Boolean = false,
    val defaultAddress: Address? = null,
)
