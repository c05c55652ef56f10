/*
 * Builds a CancelSurveyViewModel for any requested class; the unchecked cast assumes callers ask
 * for that type.
 */
package app.cancel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CancelSurveyViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CancelSurveyViewModel(app) as T
}
