/*
 * Holds, computed once, top-level class ids of numeric primitives plus String, Boolean and Enum.
 * safeFqNames returns that set.
 */
package builtins

import name.ClassId

object BuiltInTypeNames {
    val fqNames: Set<ClassId> = (PrimitiveType.NUMBER_TYPES.map { StandardNames.getPrimitiveFqName(it) }.plus(StandardNames.FqNames.string.toSafe()).plus(StandardNames.FqNames._boolean.toSafe()).plus(StandardNames.FqNames._enum.toSafe())).map { ClassId.topLevel(it) }.toSet()

    val safeFqNames: Set<ClassId>
        get() = fqNames
}
