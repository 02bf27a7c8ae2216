package com.quameren.wrapper.billing.tabs

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/** The upgrade screen's pages, one per tab: page 0 lists the platinum products, page 1 the gold ones. */
class UpgradePagerAdapter(fragmentManager: FragmentManager, private val tabCount: Int) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = UpgradeTabFragment.newInstance(position)

    override fun getCount() = tabCount
}
