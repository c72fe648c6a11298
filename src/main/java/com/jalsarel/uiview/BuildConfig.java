package com.jalsarel.uiview;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
