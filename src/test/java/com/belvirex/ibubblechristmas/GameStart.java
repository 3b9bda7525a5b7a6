package com.belvirex.ibubblechristmas;

import org.junit.Test;

/**
 * The start: launches the game from its launcher intent, makes the native game's start-up calls
 * and prints what reached the native side. Run with: mvn -q test -Dtest=GameStart
 */
public class GameStart extends GameTestSupport {
    @Test
    public void start() throws Exception {
        System.out.println("app: " + LDJniHelper.getAppName() + " " + LDJniHelper.getAppVersion() + " (" + LDJniHelper.getAppPackageName() + ")");
        LDJniHelper.initAds();
        LDJniHelper.initIAP();
        LDJniHelper.showBannerAd();
        settle();
        System.out.println("banner shown: " + LDJniHelper.isDisplayingBannerAd());
    }
}
