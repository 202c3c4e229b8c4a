/*
 * Wraps a fixed set of screen values into a function object that a lazy-list builder can call with
 * a LazyListScope. Every value is captured at construction. Each call forwards all of them
 * unchanged to lazyListContent, together with the scope it receives.
 */
package com.daltadex.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * The MutableState objects are passed as holders, not as their current values. Whatever
 * lazyListContent reads or writes through them therefore reaches the same state that the creator
 * holds.
 */
internal class MainActivityLazyListLambda(
                private val state: AppState, private val onAction: () -> Unit, private val term: MutableState<String>, private val category: MutableState<String?>, private val selectedProduct: MutableState<Product?>, private val selectedRole: MutableState<String>, private val phone: MutableState<String>, private val password: MutableState<String>, private val name: MutableState<String>, private val email: MutableState<String>, private val orderAddress: MutableState<String>, private val paymentMethod: MutableState<String>, private val orderPhone: MutableState<String>, private val viewModel: MainViewModel, private val detailQuantity: MutableState<Int>
            ) : Function1<LazyListScope, Unit> {
                /**
                 * The scope goes last, after the fifteen captured values, and the argument order
                 * must match the parameter order of lazyListContent.
                 */
                override fun invoke(scope: LazyListScope) {
                    lazyListContent(
                        state,
                        onAction,
                        term,
                        category,
                        selectedProduct,
                        selectedRole,
                        phone,
                        password,
                        name,
                        email,
                        orderAddress,
                        paymentMethod,
                        orderPhone,
                        viewModel,
                        detailQuantity,
                        scope
                    )
                }
            }
