// Stand-in for the TopOn (AnyThink) SDK (not served here): extra info passed with a splash dismiss.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
