package validator

/**
 * One rule an entered value must meet.
 */
interface Validator {
    fun isValid(value: String): Boolean
}
