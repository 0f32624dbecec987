package com.tortemex.firstboard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
