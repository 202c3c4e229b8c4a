/*
 * Call outcome: an ok flag, a message, and optional data defaulting to null.
 */
package com.daltadex.app

data class ApiResult<T>(val ok: Boolean, val message: String, val data: T? = null)
