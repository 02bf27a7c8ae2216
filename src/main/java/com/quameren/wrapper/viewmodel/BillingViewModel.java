/*
 * Exposes billing state, gold and platinum SKU lists and verification results from a
 * BillingRepository to the UI as LiveData, and hands purchase requests to that repository. The
 * constructor gets the repository for the given member id and language, starts its data source
 * connections, then reads its lazy sources, so each LiveData field is set once and the getters
 * only return it. onCleared ends the repository's billing client connection and cancels the
 * scope's job.
 */
package com.quameren.wrapper.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import app.wrapper.core.billing.BillingRepository;
import app.wrapper.core.billing.localdb.AugmentedSkuDetails;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import java.util.List;
import java.util.concurrent.CancellationException;

public final class BillingViewModel extends AndroidViewModel {
    public final String TAG = "CM-BillingViewModel";
    public final BillingRepository repository;
    public final LiveData<BillingRepository.BillingViewState> billingStateLiveData;
    public final LiveData<List<AugmentedSkuDetails>> platinumSkuDetailsListLiveData;
    public final LiveData<List<AugmentedSkuDetails>> goldSkuDetailsListLiveData;
    public final LiveData<BillingRepository.VerificationResultAction> verificationResultActionLiveData;
    public final CoroutineScope viewModelScope;
    
    public BillingViewModel(Application application, int memberId, String memberLang) {
        super(application);
        // Scope on the main dispatcher with its own job, cancelled in onCleared()
        viewModelScope = CoroutineScopeKt.CoroutineScope(JobKt.Job((Job) null).plus(Dispatchers.getMain()));
        repository = BillingRepository.Companion.getInstance(application, memberId, memberLang);
        // Connections are started before any of the repository's lazy sources is first read below.
        repository.startDataSourceConnections();
        // The status and subscription sources are created here as well, although this view model keeps no reference to them
        repository.goldStatusLazy.getValue();
        repository.platinumStatusLazy.getValue();
        repository.subsSkuDetailsListLazy.getValue();
        // Kotlin's Lazy.getValue builds the value on its first call and returns that same instance
        // on later calls to the same Lazy.
        platinumSkuDetailsListLiveData = repository.platinumSkuDetailsListLazy.getValue();
        goldSkuDetailsListLiveData = repository.goldSkuDetailsListLazy.getValue();
        billingStateLiveData = repository.getBillingStateLiveData();
        verificationResultActionLiveData = repository.getVerificationResultActionLiveData();
    }
    
    public final LiveData<BillingRepository.BillingViewState> getBillingStateLiveData() {
        return billingStateLiveData;
    }
    
    public final LiveData<List<AugmentedSkuDetails>> getPlatinumSkuDetailsListLiveData() {
        return platinumSkuDetailsListLiveData;
    }
    
    public final LiveData<List<AugmentedSkuDetails>> getGoldSkuDetailsListLiveData() {
        return goldSkuDetailsListLiveData;
    }
    
    public final LiveData<BillingRepository.VerificationResultAction> getVerificationResultActionLiveData() {
        return verificationResultActionLiveData;
    }
    
    /**
     * Delegates to the repository's launchBillingFlow with the caller's activity and chosen SKU;
     * no field of this view model changes.
     */
    public final void makePurchase(Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        repository.launchBillingFlow(activity, augmentedSkuDetails);
    }
    
    @Override
    public void onCleared() {
        // Close the billing connection, then cancel the scope's job if it has one
        repository.playStoreBillingClient.endConnection();
        // The Job put into the scope's context at construction is found by its key, and cancelling
        // it cancels every coroutine started in viewModelScope.
        Job job = viewModelScope.getCoroutineContext().get(Job.Key);
        if (job != null) {
            job.cancel((CancellationException) null);
        }
    }
}
