/* Stand-in for AppLovin MAX's reward (not served here): what onUserRewarded receives. */
package com.applovin.mediation;

public class MaxReward {
}
