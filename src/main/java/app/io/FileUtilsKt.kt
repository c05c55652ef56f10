/*
 * Deletes a tree bottom-up, so children go before parents, and strips a name's last extension.
 */
package app.io

import java.io.File

fun File.deleteRecursively(): Boolean {
    var res = true
    for (file in walkBottomUp()) {
        // A file that is already gone counts as success.
        if (!(file.delete() || !file.exists())) {
            res = false
        }
    }

    return res
}
val File.nameWithoutExtension: String
    get() = name.substringBeforeLast('.')
