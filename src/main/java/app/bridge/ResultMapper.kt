/*
 * Turns a finished Kotlin Result into the reply list handed to a ResultListener, with one fixed
 * layout for each numbered case. Each instance is bound to one case through caseIndex and is used
 * as a plain (Result<*>)->Unit function, so the caller passes it wherever a Result callback is
 * expected and invokes it once the result is ready. On failure every case replies with three
 * elements: the typed exception's code, message and details (or null) when the exception has the
 * class that case expects, otherwise its class name, its text and a cause-plus-stack-trace string.
 * On success the case replies with a one-element list holding either the value cast to the type
 * that case expects, or null when the case carries no value.
 */
package app.bridge

import android.util.Log
import androidx.recyclerview.widget.ResultListener
import credentials.TypedData
import credentials.TypedException
import reason.ReasonException
import details.DetailsException
import codes.CodedException

/**
 * Being a function type, an instance can be called directly as mapper(result); callback receives
 * the reply and caseIndex chooses which success cast and which typed exception class apply, with
 * the choice fixed for the life of the instance.
 */
class ResultMapper(val callback: ResultListener, val caseIndex: Int): (Result<*>)->Unit {

    /**
     * Branches once on caseIndex and then once on success or failure, so each call ends in at most
     * one callback.reply; a failing success cast throws before reply is reached, and then no reply
     * is sent.
     */
    override fun invoke(result: Result<*>) {

        // Indices 0 to 28 have their own branch; any other value, including negatives and anything
        // above 28, falls into the else branch at the end.
        when (caseIndex) {
            // Case 0 reads code, errorMessage and details from a DetailedException and replies
            // with a Boolean on success.
            0 -> {
            // exceptionOrNull is null exactly when the Result is a success, so this test alone
            // separates the error reply from the value reply.
            val exception = result.exceptionOrNull();
            if (exception != null) {
                // Declared without a value so that Kotlin's definite-assignment check forces both
                // the typed and the fallback branch to set it before reply.
                val error: List<Any?>
                // An exception of any other class takes the fallback; for
                // IllegalStateException("x") with no cause that gives ["IllegalStateException",
                // "java.lang.IllegalStateException: x", "Cause: null, Stacktrace: ..."], where the
                // last part is Log.getStackTraceString's text.
                if(exception is DetailedException) {
                    val e = exception as DetailedException // Can access typed attributes in exception.
                    // Keeping code first, message second and extra data third gives the receiver
                    // the same three positions as the fallback list.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                // The error list always has three elements, whichever branch built it, so the
                // receiver can tell a failure from the one-element success reply by its size.
                callback.reply(error)
            } else {
                // A null value passes the nullable cast and replies [null]; Result.success(true)
                // replies [true], while a non-Boolean value such as a String throws
                // ClassCastException here.
                callback.reply(listOf(result.getOrNull() as Boolean?))
            }
            }
        
            // Case 1 uses the same DetailedException mapping but expects a String value.
            1 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailedException) {
                    val e = exception as DetailedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // The value is wrapped, not sent bare, so success replies are always one-element
                // lists.
                callback.reply(listOf(result.getOrNull() as String?))
            }
            }
        
            // Cases 2 through 12 map a ReasonException, and only its code and errorMessage are
            // read, so the third slot is null.
            2 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // The cast does not convert numbers: a boxed Long passes, but an Int value such as
                // 5 throws ClassCastException instead of becoming 5L.
                callback.reply(listOf(result.getOrNull() as Long?))
            }
            }
        
            // Cases 3 through 10 reply [null] on success whatever the Result holds, so the value
            // is never read or cast and cannot throw.
            3 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // listOf(null) is a list of size 1 holding null, not an empty list, which keeps
                // the one-element success shape.
                callback.reply(listOf(null))
            }
            }
        
            4 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 5 shares the ReasonException error mapping and the value-less [null] success
            // reply.
            5 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 6 follows the same ReasonException and [null] layout.
            6 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 7 follows the same ReasonException and [null] layout.
            7 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 8 follows the same ReasonException and [null] layout.
            8 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 9 follows the same ReasonException and [null] layout.
            9 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 10 is the last of the value-less ReasonException cases.
            10 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 11 keeps the ReasonException error mapping but returns a value.
            11 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // A String value is passed through; any other non-null type throws
                // ClassCastException before reply.
                callback.reply(listOf(result.getOrNull() as String?))
            }
            }
        
            // Case 12 is the final ReasonException case and replies [null] on success.
            12 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is ReasonException) {
                    val e = exception as ReasonException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Cases 13 through 21 map a DetailsException and, unlike the ReasonException cases,
            // carry its details as the third element.
            13 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    // details is placed in the list as it stands, so whatever the exception holds
                    // there, null included, reaches the receiver.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // Case 13 expects a Boolean; [false] and [null] are different replies, the second
                // coming from a null value.
                callback.reply(listOf(result.getOrNull() as Boolean?))
            }
            }
        
            // Case 14 ignores the success value and replies [null].
            14 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 15 expects a Boolean value, like case 13.
            15 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(result.getOrNull() as Boolean?))
            }
            }
        
            // Case 16 expects a Map value.
            16 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // Because of type erasure this cast only checks at runtime that the value is a
                // Map; its key and value types are not checked, so a Map<String, Int> passes
                // unchanged.
                callback.reply(listOf(result.getOrNull() as Map<Any,Any?>?))
            }
            }
        
            // Case 17 replies [null] on success.
            17 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 18 replies [null] on success.
            18 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 19 expects a Map value, like case 16.
            19 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // The same erasure rule applies: any Map passes, and a non-Map value throws
                // ClassCastException.
                callback.reply(listOf(result.getOrNull() as Map<Any,Any?>?))
            }
            }
        
            // Case 20 replies [null] on success.
            20 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 21 is the last DetailsException case and replies [null] on success.
            21 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is DetailsException) {
                    val e = exception as DetailsException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, e.details)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Cases 22 through 27 map a CodedException, reading only code and errorMessage, so the
            // third slot is null.
            22 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is CodedException) {
                    val e = exception as CodedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 23 expects a Long value.
            23 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is CodedException) {
                    val e = exception as CodedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // As in case 2, only an actual Long (or null) passes; other number types throw
                // rather than convert.
                callback.reply(listOf(result.getOrNull() as Long?))
            }
            }
        
            // Case 24 expects a Boolean value.
            24 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is CodedException) {
                    val e = exception as CodedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(result.getOrNull() as Boolean?))
            }
            }
        
            // Case 25 replies [null] on success.
            25 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is CodedException) {
                    val e = exception as CodedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 26 expects a Long value, like case 23.
            26 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is CodedException) {
                    val e = exception as CodedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(result.getOrNull() as Long?))
            }
            }
        
            // Case 27 is the last CodedException case and replies [null] on success.
            27 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is CodedException) {
                    val e = exception as CodedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                callback.reply(listOf(null))
            }
            }
        
            // Case 28 maps a TypedException with a null third slot and expects a TypedData value
            // on success.
            28 -> {
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is TypedException) {
                    val e = exception as TypedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // The TypedData value is placed in the list as it is; a value of any other
                // non-null type throws ClassCastException before reply.
                callback.reply(listOf(result.getOrNull() as TypedData?))
            }
            }
        
            else -> {
            // The else branch serves every index outside 0 to 28, such as 29 or -1, mapping a
            // TypedException on failure and replying [null] on success.
            val exception = result.exceptionOrNull();
            if (exception != null) {
                val error: List<Any?>
                if(exception is TypedException) {
                    val e = exception as TypedException // Can access typed attributes in exception.
                    error = listOf(e.code, e.errorMessage, null)
                }
                else
                    error = listOf(exception.javaClass.simpleName, exception.toString(), "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}");
                callback.reply(error)
            } else {
                // The success value is never read here, so a successful Result of any type gets
                // the same [null] reply.
                callback.reply(listOf(null))
            }
            }
        
        }
    }
}
