/* Stand-in for Adjust's event (the Adjust SDK is not served here). */
package com.adjust.sdk;

public class AdjustEvent {

    final String token;
    double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
