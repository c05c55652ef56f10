/*
 * Holds the two screens of the verification step in one FrameLayout: first the method picker,
 * then, once the view model reports the method verified, the code entry in its place. A view model
 * scoped to this fragment sends the code and reports the outcome through LiveData flags and a code
 * error. A code the server accepts hands the sign-in result to the hosting sign-in activity.
 */
package app.telephony.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.json2.StatusListener
import app.ui.timer.VerificationMethodArgs
import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity
import com.landeto.gdm.authui.signin.secondfactor.SecondFactorView
import com.landeto.gdm.authui.signin.verification.AccountVerificationView
import com.landeto.gdm.smartline.R
import com.landeto.gdm.telephony.TelephonyApp

/**
 * The account verification (TAC) step of sign-in: the user picks one of the account's contact
 * methods, the code is sent there, and the code typed back completes the sign-in.
 */
class TacFragment : Fragment() {

    /**
     * Created in onCreateView, so it is usable only once the view exists.
     */
    private lateinit var viewModel: SignInViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The arguments are required: a fragment created without newInstance throws here.
        val args = requireArguments().getParcelable<VerificationMethodArgs>(ARGS)!!
        // Scoped to this fragment, so the same view model survives recreation; its auth, context
        // and token are set again on every view creation.
        viewModel = ViewModelProvider(this).get(SignInViewModel::class.java)
        viewModel.auth = AuthFactory.createAuthService()
        viewModel.context = requireActivity().application as TelephonyApp
        viewModel.verificationCode = args.token

        val root = FrameLayout(inflater.context)
        val methodView = inflater.inflate(R.layout.verification_method_fragment, root, false)
        root.addView(methodView)
        val methods = methodView.findViewById<AccountVerificationView>(R.id.accountVerificationView)!!
        methods.accountVerificationMethods = args.contactMethods
        methods.onCancelTapped = { parentFragmentManager.popBackStack() }
        // The chosen method becomes a ContactMethod from its contact id and contact info.
        methods.onContinueTapped = { viewModel.verifyMethodSelected(ContactMethod(it.contact_id, it.contact_info)) }

        viewModel.verifiedLiveData.observe(viewLifecycleOwner) { verified ->
            if (verified) {
                // LiveData hands its latest value to each new observer, so the flag is cleared
                // before the swap so that one verification swaps the screens only once.
                viewModel.clearVerified()
                root.removeAllViews()
                root.addView(createCodeView(inflater, root))
            }
        }
        // Cleared in the same way, so one failure shows one error dialog.
        viewModel.failedLiveData.observe(viewLifecycleOwner) { failed ->
            if (failed) {
                viewModel.clearFailed()
                GdmAuthUiSignInActivity.showErrorDialog(requireActivity(), getString(R.string.authui_signin_error_title),
                        getString(R.string.signin_ui_verification_failed), getString(R.string.authui_signin_error_button), false)
            }
        }
        return root
    }

    /**
     * The code entry; a code the server takes signs the user in, a refused one shows its error.
     */
    private fun createCodeView(inflater: LayoutInflater, root: ViewGroup): View {
        val codeLayout = inflater.inflate(R.layout.verification_code_fragment, root, false)
        val codeView = codeLayout.findViewById<SecondFactorView>(R.id.verifyCode)!!
        codeView.onResendCodeTapped = { viewModel.retrySelectedMethod() }
        codeView.onCancelTapped = { parentFragmentManager.popBackStack() }
        // The code error is cleared before each submission, so an error left from an earlier
        // attempt is not read as this one's.
        codeView.onVerifyCodeButtonTapped = { code, completion ->
            viewModel.clearCodeError()
            viewModel.submitVerificationCode(code) { isValid ->
                completion(isValid)
                // The screen's outcome comes from codeError, not isValid: a null or empty error
                // signs in, any other text is shown as the error.
                val error = viewModel.codeError.value
                if (error.isNullOrEmpty()) {
                    onSignedIn()
                } else {
                    GdmAuthUiSignInActivity.showErrorDialog(requireActivity(), getString(R.string.authui_signin_error_title),
                            error, getString(R.string.authui_signin_error_button), false)
                }
            }
        }
        return codeLayout
    }

    private fun onSignedIn() {
        // A detached fragment has no activity; then nothing happens.
        val activity = activity as GdmAuthUiSignInActivity? ?: return
        // The application, cast to StatusListener, hears of the sign-in unless the activity is set
        // to just finish.
        if (!activity.isOnSuccessJustFinish) {
            (activity.application as StatusListener).onStateChanged(true, false)
        }
        activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod.TAC)
        // The success is tracked before this check, so it is recorded whether or not the activity
        // finishes.
        if (GdmAuthUiSignInActivity.isFinishOnSuccess()) {
            activity.finish()
        }
    }

    companion object {
        private const val ARGS = "verificationMethodArgs"

        /**
         * The arguments are kept in the fragment's Bundle, so the framework restores them when it
         * recreates the fragment.
         */
        fun newInstance(args: VerificationMethodArgs): TacFragment {
            val fragment = TacFragment()
            fragment.arguments = Bundle().apply { putParcelable(ARGS, args) }
            return fragment
        }
    }
}
