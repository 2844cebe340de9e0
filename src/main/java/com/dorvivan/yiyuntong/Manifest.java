package com.dorvivan.yiyuntong;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated from the manifest's permission declaration; change it there instead.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dorvivan.yiyuntong.permission.JPUSH_MESSAGE" ;
    }
}
