package com.quameren.wrapper.viewmodel

import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

/** Makes the upgrade screen's BillingViewModel for the member id and language it was started with. */
class BillingViewModelFactory(
    private val application: Application,
    private val memberId: Int,
    private val memberLang: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        BillingViewModel(application, memberId, memberLang) as T
}
