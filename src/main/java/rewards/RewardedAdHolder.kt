package rewards

/** Holds a rewarded ad's listener, told when the user earned the reward. */
class RewardedAdHolder(val listener: Listener) {
    fun interface Listener {
        fun onUserEarnedReward()
    }
}
