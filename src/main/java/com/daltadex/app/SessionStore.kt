/*
 * Keeps an API token and a language code in one Preferences DataStore and exposes each as a Flow
 * that emits again after every edit; each save writes a single key.
 */
package com.daltadex.app

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.sessionDataStore by preferencesDataStore(name = "session")

class SessionStore(private val context: Context) {
    private val tokenKey    = stringPreferencesKey("api_token")
    private val langKey     = stringPreferencesKey("language")

    val token: Flow<String?> = context.sessionDataStore.data.map { it[tokenKey] }
    // Emits "en" until a language is saved, so this flow never yields null.
    val language: Flow<String> = context.sessionDataStore.data.map { it[langKey] ?: "en" }

    suspend fun saveToken(token: String)     { context.sessionDataStore.edit { it[tokenKey] = token } }
    suspend fun saveLanguage(lang: String)   { context.sessionDataStore.edit { it[langKey]  = lang  } }
    // Removes only the token, so the saved language is kept.
    suspend fun clear()                      { context.sessionDataStore.edit { it.remove(tokenKey) } }
}
