/*
 * A two-case result type, with helpers to build and inspect it.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * A result holding either an error (left) or a value (right).
 */
sealed class Either<out E, out V> {
    /**
     * Using Nothing as the other type argument lets an Error or a Success fit any Either<E, V>.
     */
    data class Error<out E>(val error: E) : Either<E, Nothing>()

    data class Success<out V>(val value: V) : Either<Nothing, V>()
}

fun <V> success(value: V): Either<Nothing, V> = Either.Success(value)

fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)

/**
 * The JvmName avoids a JVM clash, because this extension and the top-level success both compile to
 * a static success(Object).
 */
@JvmName("toSuccess")
fun <V> V.success(): Either<Nothing, V> = Either.Success(this)

@JvmName("toError")
fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

fun Either<*, *>.isSuccess(): Boolean = this is Either.Success

/**
 * The value of a Success, or null for an Error.
 */
fun <V> Either<*, V>.getValue(): V? = (this as? Either.Success)?.value
