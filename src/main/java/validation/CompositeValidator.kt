package validation

import validator.Validator

/**
 * A value is valid when every added validator accepts it.
 */
class CompositeValidator {
    private val validators = mutableListOf<Validator>()

    fun addValidator(validator: Validator) {
        validators.add(validator)
    }

    fun isValid(value: String): Boolean = validators.all { it.isValid(value) }
}
