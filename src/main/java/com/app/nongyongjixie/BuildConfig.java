package com.app.nongyongjixie;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
