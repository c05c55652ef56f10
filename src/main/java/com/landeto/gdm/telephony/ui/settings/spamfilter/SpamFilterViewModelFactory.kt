package com.landeto.gdm.telephony.ui.settings.spamfilter

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes SpamFilterActivity's view model with the application it needs. */
class SpamFilterViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SpamFilterViewModel(application) as T
}
