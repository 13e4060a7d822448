/*
 * Stand-in for the ad controller SDK's ad (com.adControler, not served here). The revenue one
 * impression pays comes from the system property "ad.revenue" in USD (default 0).
 */
package com.adControler.model;

public class DDAd {

    public double getRevenue() {
        return Double.parseDouble(System.getProperty("ad.revenue", "0"));
    }
}
