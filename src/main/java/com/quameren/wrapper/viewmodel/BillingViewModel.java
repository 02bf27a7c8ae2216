package com.quameren.wrapper.viewmodel;

import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import app.wrapper.core.billing.BillingRepository;
import app.wrapper.core.billing.localdb.AugmentedSkuDetails;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import java.util.concurrent.CancellationException;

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
    public final CoroutineScope viewModelScope;
    
    public BillingViewModel(android.app.Application application, int memberId, java.lang.String memberLang) {
        super(application);
        // Scope on the main dispatcher with its own job, cancelled in onCleared()
        viewModelScope = CoroutineScopeKt.CoroutineScope(JobKt.Job((Job) null).plus(Dispatchers.getMain()));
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
        repository.playStoreBillingClient.endConnection();
        Job job = viewModelScope.getCoroutineContext().get(Job.Key);
        if (job != null) {
            job.cancel((CancellationException) null);
        }
    }
}
