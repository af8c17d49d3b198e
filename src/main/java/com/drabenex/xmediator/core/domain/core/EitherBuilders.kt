/*
 * Extension forms of the builders, so value.error() equals error(value).
 */
package com.drabenex.xmediator.core.domain.core

fun <L> L.error(): Either<L, Nothing> = Either.Error(this)

fun <R> R.success(): Either<Nothing, R> = Either.Success(this)
