package com.landeto.gdm.telephony.ui.settings.spamfilter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.model.ApiErrorResponse
import callback.ResultCallback
import com.landeto.gdm.telephony.core.AppPreferences
import com.landeto.gdm.telephony.core.SettingsRepository

/**
 * The spam filter switch: starts from the stored setting, sends a change to the server and keeps
 * it (stored and shown) only once the server accepted it; a refused change shows the old value again.
 */
class SpamFilterViewModel(application: Application) : AndroidViewModel(application) {

    private val enabled = MutableLiveData<Boolean>(AppPreferences.getInstance().isSpamFilter)

    fun spamFilterEnabled(): LiveData<Boolean> = enabled

    fun currentSpamFilterEnabled(): Boolean? = enabled.value

    fun updateSpamFilter(spamFilter: Boolean, systemNumber: String) {
        SettingsRepository.setSpamFilter(getApplication(), spamFilter, systemNumber, object : ResultCallback<Void?> {
            override fun onSuccess(result: Void?) {
                AppPreferences.getInstance().setSpamFilter(spamFilter)
                enabled.postValue(spamFilter)
            }

            override fun onFailure(error: ApiErrorResponse) {
                enabled.postValue(AppPreferences.getInstance().isSpamFilter)
            }
        })
    }
}
