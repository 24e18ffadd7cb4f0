package com.lanrizo.theorytest.data.model

/**
 * A subscription as the cloud reports it; equal values are not emitted twice.
 */
data class Subscription(val productId: String, val active: Boolean)
