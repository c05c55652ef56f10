/*
 * Receives name lookups with their file, position and scope. Disabled reports itself as off and
 * ignores every record call.
 */
package lookup

interface LookupTracker {
    val isEnabled: kotlin.Boolean

    fun record(filePath: String, position: Position, scopeFqName: String, scopeKind: ScopeKind, name: String)

    // Tracker that records nothing
    public object Disabled : LookupTracker {
        public override val isEnabled: Boolean
            get() = false

        override fun record(filePath: String, position: Position, scopeFqName: String, scopeKind: ScopeKind, name: String) {
        }
    }
}
