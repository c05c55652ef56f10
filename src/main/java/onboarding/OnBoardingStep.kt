/*
 * Binds a step type to its activity class and backstack-clearing flag.
 */
package onboarding

import android.app.Activity

data class OnBoardingStep @JvmOverloads constructor(val activityClass: Class<out Activity>?,  val onBoardingStepType: OnBoardingStepType, val clearBackStack: Boolean = false) {
}
