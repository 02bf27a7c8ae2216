// Stand-in for the Google Mobile Ads SDK's reward item (ad services are not rebuilt).
package com.google.android.gms.ads.rewarded

interface RewardItem
