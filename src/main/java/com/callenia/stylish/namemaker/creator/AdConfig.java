package com.callenia.stylish.namemaker.creator;

public class AdConfig {
    // the ads SDK's published test interstitial unit
    public static final String adUnitId = "ca-app-pub-3940256099942544/1033173712";
}
