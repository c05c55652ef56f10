package onboarding

import android.app.ProgressDialog
import activities.AppActivity

/**
 * Base of the onboarding step screens. OnBoardingActivity starts them for a result, and the result
 * code goes to OnBoardingController.processStepResult: 2000 next, 2005 go to content.
 */
open class BaseActivity : AppActivity() {
    protected var progressDialog: ProgressDialog? = null

    /** The step is done: result 2000, and the controller picks the next step. */
    fun continueOnboarding() {
        setResult(2000)
        finishStep()
    }

    /** Ends the step with the result already set. */
    fun finishStep() {
        progressDialog?.dismiss()
        finish()
    }

    /** Closed by the user: result 2005, straight to the content screen. */
    fun closeScreen() {
        setResult(2005)
        finishStep()
    }

    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this).apply { setCancelable(false) }
        }
        progressDialog?.show()
    }
}
