package com.drabenex.xmediator.core.domain.core

/**
 * The result of an operation that may fail: an [Error] holding the failure or a [Success] holding
 * the value. The operations are inline, so their lambdas may suspend or return from the caller.
 */
sealed class Either<out L, out R> {
    data class Success<out L, out R>(val value: R) : Either<L, R>()
    data class Error<out L, out R>(val error: L) : Either<L, R>()

    inline fun <T> fold(mapError: (L) -> T, mapSuccess: (R) -> T): T =
        when (this) {
            is Error -> mapError(error)
            is Success -> mapSuccess(value)
        }

    inline fun <R2> flatMap(f: (R) -> Either<@UnsafeVariance L, R2>): Either<L, R2> =
        when (this) {
            is Error -> Error(error)
            is Success -> f(value)
        }

    /**
     * The earlier name of [flatMap].
     */
    inline fun <R2> then(f: (R) -> Either<@UnsafeVariance L, R2>): Either<L, R2> = flatMap(f)

    inline fun <R2> map(f: (R) -> R2): Either<L, R2> =
        when (this) {
            is Error -> Error(error)
            is Success -> Success(f(value))
        }

    inline fun <L2> mapError(f: (L) -> L2): Either<L2, R> =
        when (this) {
            is Error -> Error(f(error))
            is Success -> Success(value)
        }

    inline fun getOrElse(onError: (L) -> @UnsafeVariance R): R =
        when (this) {
            is Error -> onError(error)
            is Success -> value
        }
}

fun <L> error(value: L): Either<L, Nothing> = Either.Error(value)

fun <R> success(value: R): Either<Nothing, R> = Either.Success(value)
