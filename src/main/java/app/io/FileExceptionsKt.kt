/*
 * Formats a file error as the source, then an optional " -> target" and ": reason".
 */
package app.io

import java.io.File

fun buildExceptionMessage(source: File, target: File?, reason: String?): String {
    val builder = StringBuilder(source.toString())
    if (target != null) builder.append(" -> $target")
    if (reason != null) builder.append(": $reason")
    return builder.toString()
}
