/*
 * Lists where a screen can put an ad; a screen passes its value to LifecycleHelper.onCreate.
 */
package com.mivorio.dev331820.app320476;

/**
 * Where a screen places an ad. No ad service is part of this app, so NONE is the only position.
 */
public final class AdConfig {
    public enum AdPosition { NONE }
}
