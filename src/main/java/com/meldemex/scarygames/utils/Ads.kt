package com.meldemex.scarygames.utils

/**
 * Ad IDs for Real.
 **/

const val AD_ID_INTERSTITIAL = "ca-app-pub-0000000000000000/0000000001"

/**
 * Read by AdaptiveBannerAdPresenter; the *_TEST ids below are not referenced anywhere.
 */
const val AD_ID_BANNER = "ca-app-pub-0000000000000000/0000000002"

const val AD_ID_REWARDED = "ca-app-pub-0000000000000000/0000000003"

const val AD_ID_APP_OPEN = "ca-app-pub-0000000000000000/0000000004"

/**
 * Ad IDs for Test.
 **/

const val AD_ID_INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712"

const val AD_ID_BANNER_TEST = "ca-app-pub-3940256099942544/6300978111"

const val AD_ID_REWARDED_TEST = "ca-app-pub-3940256099942544/5224354917"

const val AD_ID_APP_OPEN_TEST = "ca-app-pub-3940256099942544/3419835294"

/**
 * Ads Tags
 **/

const val TAG_INTER = "ADS_INTERSTITIAL"

const val TAG_BANNER = "ADS_BANNER"

const val TAG_REWARDED = "ADS_REWARDED"

const val TAG_APP_OPEN = "ADS_APP_OPEN"

const val TAG_NATIVE = "ADS_NATIVE"
