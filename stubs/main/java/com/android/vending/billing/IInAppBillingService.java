package com.android.vending.billing;

/**
 * Stand-in for the Play Store's in-app billing service interface, which no registry serves.
 * MainActivity only declares a null field of it.
 */
public interface IInAppBillingService {
}
