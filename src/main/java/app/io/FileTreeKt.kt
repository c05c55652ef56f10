/*
 * Starts a FileTreeWalk from this file, either in a given direction or bottom-up.
 */
package app.io

import java.io.File

fun File.walk(direction: WalkDirection): FileTreeWalk {
    return FileTreeWalk(this, direction)
}

fun File.walkBottomUp(): FileTreeWalk = walk(WalkDirection.BOTTOM_UP)
