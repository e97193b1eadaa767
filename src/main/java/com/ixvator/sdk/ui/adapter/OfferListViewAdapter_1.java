package com.ixvator.sdk.ui.adapter;

/**
 * Has no fields or methods, so it holds no state and does nothing.
 */
public class OfferListViewAdapter_1 {
}
