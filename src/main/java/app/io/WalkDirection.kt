/*
 * Sets the FileTreeWalk order; walkBottomUp uses BOTTOM_UP.
 */
package app.io

enum class WalkDirection {
    @Suppress("unused")
    TOP_DOWN,

    BOTTOM_UP
}
