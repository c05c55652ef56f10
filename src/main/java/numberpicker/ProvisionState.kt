/*
 * States a provisioning request passes through, published by the picker's provisionState.
 */
package numberpicker

enum class ProvisionState {
    PROVISIONING, COMPLETED, FAILED
}
