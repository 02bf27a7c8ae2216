/*
 * Shows one upgrade tab: the position kept in its arguments picks platinum or gold product details
 * from the activity's BillingViewModel, and each emission rebuilds the list of buy buttons.
 */
package com.quameren.wrapper.billing.tabs

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.quameren.wrapper.indonesiancupid.R
import com.quameren.wrapper.viewmodel.BillingViewModel

/** One page of the upgrade screen: the store's products of its tab, each with a buy button. */
class UpgradeTabFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.upgrade_tab_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.upgrade_sku_list)
        // Scoped to the activity, so every tab shares one view model.
        val viewModel = ViewModelProviders.of(requireActivity()).get(BillingViewModel::class.java)
        // Position 0 shows platinum and any other position gold; arguments!! throws if the
        // fragment has no arguments.
        val skus = if (arguments!!.getInt(POSITION) == 0) viewModel.platinumSkuDetailsListLiveData
            else viewModel.goldSkuDetailsListLiveData
        // viewLifecycleOwner ends the observing when the page's view is destroyed.
        skus.observe(viewLifecycleOwner, Observer { details ->
            list.removeAllViews()
            details?.forEach { sku ->
                list.addView(Button(context).apply {
                    text = getString(R.string.upgrade_buy, sku.title, sku.price)
                    setOnClickListener { viewModel.makePurchase(requireActivity(), sku) }
                })
            }
        })
    }

    companion object {
        private const val POSITION = "position"

        fun newInstance(position: Int) = UpgradeTabFragment().apply {
            arguments = Bundle().apply { putInt(POSITION, position) }
        }
    }
}
