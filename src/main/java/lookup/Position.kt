/*
 * Serializable line/column pair; none holds -1 for each.
 */
package lookup

import java.io.Serializable

data class Position(
    public val line: Int,
    public val column: Int
) : Serializable {
    companion object {

        public final val none: Position = Position(-1, -1)
    }
}
