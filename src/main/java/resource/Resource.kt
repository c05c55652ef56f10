package resource

import android.text.SpannableStringBuilder

/** The number picker's loading states. */
enum class Status {
    SUCCESS, ERROR, LOADING
}

/**
 * A value with its load state, as the number picker's LiveData carries it; an error carries its
 * message as "Title" and "Body".
 */
data class Resource<out T>(val status: Status, val data: T?, val message: Map<String, SpannableStringBuilder>?) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(message: Map<String, SpannableStringBuilder>): Resource<T> = Resource(Status.ERROR, null, message)

        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
