package com.quameren.wrapper.viewmodel;

import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import app.wrapper.core.billing.BillingRepository;
import app.wrapper.core.billing.localdb.AugmentedSkuDetails;

import b.a.d1;
import b.a.l0;
import b.a.y;
import b.a.y0;

import c.b.h.a.w;

/**
 * View model for billing screens. It exposes the repository's billing state, gold and platinum SKU
 * lists and verification results as LiveData. Every field is final and set once here, so each
 * getter returns the same instance for the life of the view model.
 */
public final class BillingViewModel extends AndroidViewModel {
    public final java.lang.String TAG = "CM-BillingViewModel";
    public final BillingRepository repository;
    public final android.arch.lifecycle.LiveData<BillingRepository.BillingViewState> billingStateLiveData;
    public final android.arch.lifecycle.LiveData<java.util.List<AugmentedSkuDetails>> platinumSkuDetailsListLiveData;
    public final android.arch.lifecycle.LiveData<java.util.List<AugmentedSkuDetails>> goldSkuDetailsListLiveData;
    public final android.arch.lifecycle.LiveData<BillingRepository.VerificationResultAction> verificationResultActionLiveData;
    public final y viewModelScope;
    
    public BillingViewModel(android.app.Application application, int memberId, java.lang.String memberLang) {
        super(application);
        // Scope on the main dispatcher with its own job, cancelled in onCleared()
        viewModelScope = w.a(w.a((y0) null, 1, (Object) null).plus(l0.a()));
        repository = BillingRepository.Companion.getInstance(application, memberId, memberLang);
        // Connections are started before any lazy source is read. Keep that order when adding
        // sources.
        repository.startDataSourceConnections();
        // The status and subscription sources are created here as well, although this view model keeps no reference to them
        repository.goldStatusLazy.getValue();
        repository.platinumStatusLazy.getValue();
        repository.subsSkuDetailsListLazy.getValue();
        // This cast is unchecked. The lazy value is taken to be a LiveData of AugmentedSkuDetails
        // lists, and anything else fails only when an observer reads it.
        platinumSkuDetailsListLiveData = (LiveData) repository.platinumSkuDetailsListLazy.getValue();
        goldSkuDetailsListLiveData = (LiveData) repository.goldSkuDetailsListLazy.getValue();
        billingStateLiveData = repository.getBillingStateLiveData();
        verificationResultActionLiveData = repository.getVerificationResultActionLiveData();
    }
    
    public final android.arch.lifecycle.LiveData<BillingRepository.BillingViewState> getBillingStateLiveData() {
        return billingStateLiveData;
    }
    
    public final android.arch.lifecycle.LiveData<java.util.List<AugmentedSkuDetails>> getPlatinumSkuDetailsListLiveData() {
        return platinumSkuDetailsListLiveData;
    }
    
    public final android.arch.lifecycle.LiveData<java.util.List<AugmentedSkuDetails>> getGoldSkuDetailsListLiveData() {
        return goldSkuDetailsListLiveData;
    }
    
    public final android.arch.lifecycle.LiveData<BillingRepository.VerificationResultAction> getVerificationResultActionLiveData() {
        return verificationResultActionLiveData;
    }
    
    /**
     * The activity is handed to the repository so the billing flow is launched from it.
     */
    public final void makePurchase(android.app.Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        repository.launchBillingFlow(activity, augmentedSkuDetails);
    }
    
    @java.lang.Override()
    public void onCleared() {
        // Close the billing connection, then cancel the scope's job if it has one
        repository.playStoreBillingClient.a();
        y0 job = viewModelScope.a().get(y0.e_4);
        if (job != null) {
            ((d1) job).a((Throwable) null);
        }
    }
}
