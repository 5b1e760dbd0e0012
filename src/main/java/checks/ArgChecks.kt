/*
 * Top-level guards that throw NullPointerException for a null value, naming the parameter or
 * expression where one is given, and return normally otherwise.
 */
package checks

/** Throws when a parameter declared non-null is handed null. */
fun checkNotNullParameter(value: Any?, name: String) {
    if (value == null) throw NullPointerException("Parameter specified as non-null is null: parameter $name")
}

/** Throws when a call that must not answer null did, naming the expression. */
fun checkNotNullValue(value: Any?, expression: String) {
    if (value == null) throw NullPointerException("$expression must not be null")
}

fun checkNotNull(value: Any?) {
    if (value == null) throw NullPointerException()
}

/**
 * Declared to return Nothing, so it can stand where a value is expected; it never returns.
 */
fun throwUninitialized(name: String): Nothing =
    throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
