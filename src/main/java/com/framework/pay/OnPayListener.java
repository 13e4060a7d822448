package com.framework.pay;

import java.util.ArrayList;

/**
 * What the pay SDK reports to the game; set with GooglePay.setPayListener.
 */
public interface OnPayListener {

    /** The store's details of the requested products, each as its JSON text. */
    void onRequestProducts(ArrayList<String> products);

    /** A purchase is paid (or handed again by a restore): its purchase JSON. */
    void onPaySuccess(String orderInfo);

    void onPayFailed(String errCode);

    void onPayCancel();

    /**
     * Called once for a whole batch, after postOrders has marked its orders uploaded.
     */
    void onOrderUploaded();

    /**
     * Called when the upload fails. The orders stay not uploaded, so the next postOrder sends them
     * again.
     */
    void onOrderUploadedFailed();

    /** The pay server could not be reached: the config kept from an earlier answer, and why. */
    void onSeverConfigDataFailed(String config, String error);

    void onSeverConfigDataSuccess(String data);
}
