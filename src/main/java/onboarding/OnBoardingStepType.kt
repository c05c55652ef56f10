/*
 * Lists each onboarding step with an int value; processStepResult passes that value to
 * setOnBoardingStep.
 */
package onboarding

enum class OnBoardingStepType(val value: Int) {
    LOGIN_STEP(0),
    SELECT_ACCOUNT_STEP(1),
    NUMBER_PICKER_STEP(2),
    SET_NUMBER_STEP(3),
    CONTACTS_PERMISSION_STEP(4),
    MAKING_CALL_STEP(5),
    RECEIVING_CALL_STEP(6),
    ADP_CONFIRM_PAYMENT_STEP(7),
    ABP_SIGNIN(8),
    CONTENT_ACTIVITY(9),
    EXIT_APP_STEP(10),
    MIGRATE_TO_CONVERSATIONS(11),
    CHECK_GOOGLEPLAY_SUBS(12),
    ENTER_EMAIL(13),
    NUMBER_PICKER_BEFORE_PURCHASE(14),
    MIGRATE_TO_CONVERSATIONS_CLEAR_BACKSTACK(15),
    ERROR_STEP_PROVISION(16),
    ERROR_STEP_MULTIPLE_UNPROVISION(17);

    /**
     * This prefixed name appears in the controller's log lines and in its tracked skip action.
     */
    override fun toString(): String {
        return "Onboarding step: $name"
    }
}
