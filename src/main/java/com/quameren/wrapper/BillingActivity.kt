/*
 * Shows a billing screen that swaps between loading, message and billing layouts as a view model
 * emits states, and opens Main with a return URL once verification yields a next action. onCreate
 * reads a member id and language from the intent extras, builds the view model through its
 * factory, and subscribes setScreen and triggerNextAction to its two LiveData streams. It also
 * wires a toolbar and a two-tab TabLayout with a ViewPager, keeping the page, tab backgrounds,
 * text weight and indicator color in step inside the tab listener. The layout fields are set in
 * onCreate and later read with !!, so the show methods assume onCreate has already run.
 */
package com.quameren.wrapper

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quameren.wrapper.indonesiancupid.BuildConfig
import com.quameren.wrapper.indonesiancupid.R
import com.quameren.wrapper.viewmodel.BillingViewModel

import com.quameren.wrapper.billing.tabs.UpgradePagerAdapter
import app.wrapper.core.billing.BillingRepository.BillingViewState
import app.wrapper.core.billing.BillingRepository.VerificationResultAction
import com.quameren.wrapper.viewmodel.BillingViewModelFactory

class BillingActivity : AppCompatActivity () {
    /**
     * Read only in triggerNextAction, where debug builds take their return URLs from these
     * properties.
     */
    private val globalProps = MainApplication.properties
    private lateinit var billingViewModel: BillingViewModel
    /**
     * The three layouts are exclusive: each show method makes one of them VISIBLE and sets the
     * other two to GONE.
     */
    private var mLoadingLayout: ConstraintLayout? = null
    private var mBillingLayout: ConstraintLayout? = null
    private var mMessageLayout: ConstraintLayout? = null
    private var mTabLayout: TabLayout? = null
    private var mPagerAdapter: UpgradePagerAdapter? = null
    private var mToolbar: Toolbar? = null
    private var mToolbarTitle: TextView? = null

    companion object {
        val LOG_TAG = "BillingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_billing)
        mLoadingLayout = findViewById(R.id.activity_billing_loadinglayout)
        mBillingLayout = findViewById(R.id.activity_billing_billinglayout)
        mMessageLayout = findViewById(R.id.activity_billing_messagelayout)

        /*
         * we setup our view model and any variable value we need from the intent extras
         */
        val extras = intent.extras
        // Falls back to 0 when there are no extras or the key is absent, and getInt's default is
        // also 0.
        val passedInMemberId =  if (extras != null && extras.containsKey("com.quameren.memberId")) {
            extras.getInt("com.quameren.memberId", 0)
        } else {
            0
        }
        val passedInMemberLang =  if (extras != null && extras.containsKey("com.quameren.memberLang")) {
            // A missing extra or key yields an empty language string rather than null.
            extras.getString("com.quameren.memberLang", "")
        } else {
            ""
        }
        // The view model is scoped to this activity, so the factory and its extras take effect
        // only when no instance exists yet; after a configuration change the existing instance is
        // returned unchanged.
        billingViewModel = ViewModelProviders
                .of(this, BillingViewModelFactory(application, passedInMemberId, passedInMemberLang))
                .get(BillingViewModel::class.java)
        // Updates arrive only while this activity is at least started, and null values are dropped
        // by the let.
        billingViewModel
                .billingStateLiveData
                .observe(this, Observer { billingViewState ->
                    billingViewState?.let { setScreen(it)  }
                })
        billingViewModel
                .verificationResultActionLiveData
                .observe(this, Observer { billingResultAction ->
                    billingResultAction?.let { triggerNextAction(it)  }
                })

        // we setup our toolbar
        mToolbar = findViewById(R.id.toolbar)
        mToolbarTitle = findViewById(R.id.toolbar_title)
        setSupportActionBar(mToolbar)
        // The title is drawn by this custom TextView, which is why the action bar's own title is
        // hidden below.
        mToolbarTitle!!.setText(R.string.genericUpgradeAction)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // The up arrow just finishes this activity instead of navigating to a declared parent.
        mToolbar!!.setNavigationOnClickListener {
            Log.d(LOG_TAG, "Toolbar, back home")
            this.finish()
        }

        // we setup our tab panel view
        mTabLayout = findViewById(R.id.tab_layout)
        // The inflated tab views and their TextViews are captured by the tab listener below, which
        // restyles them on each selection.
        val tabPlatinum = layoutInflater.inflate(R.layout.tab_custom_view, null)
        val tabPlatinumTxt = tabPlatinum.findViewById(R.id.textView) as TextView
        tabPlatinumTxt.setText(R.string.tab_platinumUpgradeLabel)
        tabPlatinumTxt.setTypeface(null, Typeface.BOLD)

        val tabGold = layoutInflater.inflate(R.layout.tab_custom_view, null)
        val tabGoldTxt = tabGold.findViewById(R.id.textView) as TextView
        tabGoldTxt.setText(R.string.tab_goldUpgradeLabel)

        // The order of addTab fixes the positions, platinum 0 and gold 1, which the when in
        // onTabSelected depends on.
        mTabLayout!!.addTab(mTabLayout!!.newTab().setCustomView(tabPlatinum))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setCustomView(tabGold))
        mTabLayout!!.tabGravity = TabLayout.GRAVITY_FILL

        // we initialize our pager panel for the tab
        val viewPager = findViewById<ViewPager>(R.id.pager)
        // The adapter gets the tab count, here 2, so it offers one page per tab.
        mPagerAdapter = UpgradePagerAdapter(supportFragmentManager, mTabLayout!!.tabCount)
        viewPager.adapter = mPagerAdapter
        // Swiping the pager selects the matching tab, and selecting a tab sets the pager's page in
        // onTabSelected, so both stay aligned whichever the user touches.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))

        // we add a listener to the TabListener to synch the tab activation with the change paging
        mTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The TabLayout's first child is the strip that holds one view per tab;
                // setTabBackground indexes into it by tab position.
                val stripLayout = mTabLayout?.getChildAt(0) as ViewGroup

                // change pager panel
                viewPager.currentItem = tab.position
                // Each branch repaints both tabs so the previously selected one is reset; any
                // position other than 0 or 1 leaves the styling as it was.
                when(tab.position) {
                    0 -> {
                        setTabBackground(stripLayout, 0, R.color.highlight_platinum)
                        setTabBackground(stripLayout, 1, R.color.white)

                        // The color is applied to the strip child, the custom view and its
                        // TextView so the whole tab area shows it.
                        tabPlatinum.setBackgroundColor(resources.getColor(R.color.highlight_platinum))
                        tabGold.setBackgroundColor(resources.getColor(R.color.white))
                        tabPlatinumTxt.setBackgroundColor(resources.getColor(R.color.highlight_platinum))
                        tabGoldTxt.setBackgroundColor(resources.getColor(R.color.white))
                        tabPlatinumTxt.setTypeface(null, Typeface.BOLD)
                        tabGoldTxt.setTypeface(null, Typeface.NORMAL)

                        mTabLayout!!.setSelectedTabIndicatorColor(resources.getColor(R.color.bg_platinum))
                    }

                    1 -> {
                        setTabBackground(stripLayout, 0, R.color.white)
                        setTabBackground(stripLayout, 1, R.color.highlight_gold)

                        tabPlatinum.setBackgroundColor(resources.getColor(R.color.white))
                        tabGold.setBackgroundColor(resources.getColor(R.color.highlight_gold))
                        tabPlatinumTxt.setBackgroundColor(resources.getColor(R.color.white))
                        tabGoldTxt.setBackgroundColor(resources.getColor(R.color.highlight_gold))
                        tabPlatinumTxt.setTypeface(null, Typeface.NORMAL)
                        tabGoldTxt.setTypeface(null, Typeface.BOLD)


                        mTabLayout!!.setSelectedTabIndicatorColor(resources.getColor(R.color.bg_gold))
                    }

                    else -> { }
                }
            }

            // Reselection and unselection need nothing, because onTabSelected restyles both tabs
            // on every change.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

        })

        // we set the color bg for initialized first tab
        tabPlatinum.setBackgroundColor(resources.getColor(R.color.highlight_platinum))
        // The first tab is already selected when it is added, before this listener exists, so its
        // highlight has to be applied here by hand.
        setTabBackground(mTabLayout?.getChildAt(0) as ViewGroup, 0, R.color.highlight_platinum)

    }

    override fun onResume() {
        super.onResume()
    }
    /**
     * trigger the proper action following the verification output
     */
    private fun triggerNextAction(action: VerificationResultAction) {

        Log.d(LOG_TAG, "In triggerNextAction, current next action:"+action.nextAction)
        // nextAction 3 uses the success URL, 4 the failure URL, and 1 or 2 the error fallback; any
        // other value starts nothing.
        when(action.nextAction) {
            3 -> {
                val returnUrlSuccess = Intent(this, Main::class.java)
                // Only a debug build with the debugInAppBilling property equal to "1" takes the
                // URL from properties; otherwise the action's returnUrl is passed.
                if (BuildConfig.BUILD_TYPE == "debug" && globalProps.getProperty("debugInAppBilling") == "1") {
                    returnUrlSuccess.putExtra("com.quameren.paymentreturnurl", globalProps.getProperty("iabNextUrlSuccess"))
                } else {
                    returnUrlSuccess.putExtra("com.quameren.paymentreturnurl", action.returnUrl)
                }
                startActivity(returnUrlSuccess)
            }
            4 -> {
                val returnUrlFailure = Intent(this, Main::class.java)
                if (BuildConfig.BUILD_TYPE == "debug" && globalProps.getProperty("debugInAppBilling") == "1") {
                    returnUrlFailure.putExtra("com.quameren.paymentreturnurl", globalProps.getProperty("iabNextUrlFail"))
                } else {
                    returnUrlFailure.putExtra("com.quameren.paymentreturnurl", action.returnUrl)
                }
                startActivity(returnUrlFailure)
            }
            1, 2 -> {
                val returnUrlFallback = Intent(this, Main::class.java)
                if (BuildConfig.BUILD_TYPE == "debug" && globalProps.getProperty("debugInAppBilling") == "1") {
                    // Kotlin string concatenation turns a null property or exception into the text
                    // null instead of failing.
                    returnUrlFallback.putExtra("com.quameren.paymentreturnurl", globalProps.getProperty("iabErrorUrlFallback") + action.exception)
                } else {
                    // For example, urlPrefix "en", a fallback property "/err?e=" and exception "X"
                    // give "/en/err?e=X".
                    returnUrlFallback.putExtra("com.quameren.paymentreturnurl", "/" + action.urlPrefix + globalProps.getProperty("iabErrorUrlFallback") + action.exception)
                }
                startActivity(returnUrlFallback)
            }
        }

    }

    /**
     * Maps screen 2 to the billing layout, 1 to loading and 3 to a message; other screen values
     * leave the current layout as it is.
     */
    private fun setScreen(state: BillingViewState) {

        Log.d(LOG_TAG, "In setView, current state:"+state.screen)

        when(state.screen) {
            2 -> {
                showBilling()
            }
            1 -> {
                showLoading(state.message)
            }
            3 -> {
                showMessage(state.message)
            }
        }
    }

    fun showMessage(messageText: String?) {
        // A null message clears the TextView's text.
        findViewById<TextView>(R.id.activity_billing_txt_genericmessage).text = messageText
        mMessageLayout!!.visibility = View.VISIBLE
        mLoadingLayout!!.visibility = View.GONE
        mBillingLayout!!.visibility= View.GONE

    }

    fun showBilling() {
        mBillingLayout!!.visibility = View.VISIBLE
        mLoadingLayout!!.visibility = View.GONE
        mMessageLayout!!.visibility = View.GONE
    }

    /**
     * shows the loading layout with the given text
     */
    fun showLoading(loadingText: String?) {
        findViewById<TextView>(R.id.activity_billing_txt_loading).text = loadingText
        mLoadingLayout!!.visibility = View.VISIBLE
        mBillingLayout!!.visibility = View.GONE
        mMessageLayout!!.visibility = View.GONE


    }
    /**
     * Gives the tab view at index i in the strip the drawable for the color resource, and does
     * nothing when no child exists at that index.
     */
    private fun setTabBackground(stripLayout: ViewGroup, i: Int, color: Int) {
        val tabView = stripLayout?.getChildAt(i)
        if (tabView != null) {
            // Padding is read before the background changes because setting a background can alter
            // a view's padding.
            val pLeft = tabView.getPaddingStart()
            val pTop = tabView.getPaddingTop()
            val pRight = tabView.getPaddingEnd()
            val pBottom = tabView.getPaddingBottom()
            ViewCompat.setBackground(tabView, AppCompatResources.getDrawable(tabView!!.getContext(), color))
            // setPaddingRelative exists from API 17, so the saved padding is restored only when
            // SDK_INT is 17 or above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) tabView!!.setPaddingRelative(pLeft, pTop, pRight, pBottom)
        }
    }
}
