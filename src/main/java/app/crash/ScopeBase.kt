/*
 * Sealed base extending class d2_2 and implementing interface s0_2.
 */
package app.crash

import coroutines.d2_2
import coroutines.s0_2

sealed class ScopeBase : d2_2(), s0_2
