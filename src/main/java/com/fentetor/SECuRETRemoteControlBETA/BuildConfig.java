package com.fentetor.SECuRETRemoteControlBETA;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
