/*
 * Setup stages that PhoneSetupViewModel publishes through its stepState LiveData.
 */
package app.setup

enum class SetupStep {
    INITIAL, // 0
    IAP, // 1
    PURCHASING, // 2
    PROVISIONING, // 3
    COMPLETE // 4
}
