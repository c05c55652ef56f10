/*
 * Tests whether a built-in class sits directly inside a safeFqNames type. A missing class id or
 * outer id fails.
 */
package builtins

import descriptors.ClassDescriptor
import descriptorutil.DescriptorUtil
import resolve.DescriptorUtils

fun BuiltInTypeNames.isBuiltInType(classDescriptor: ClassDescriptor): Boolean {
    return DescriptorUtils.isBuiltIn(classDescriptor)
            && safeFqNames.contains(DescriptorUtil.getClassId(classDescriptor)?.outerClassId)
}
