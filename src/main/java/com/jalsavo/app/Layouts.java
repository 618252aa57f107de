package com.jalsavo.app;

/**
 * Layout ids read by the cast, change-password, detail and download bindings (values from R).
 */
public abstract class Layouts {
    public static int activity_cast = R.layout.activity_cast;
    public static int activity_change_password = R.layout.activity_change_password;
    public static int activity_detail = R.layout.activity_detail;
    public static int activity_download = R.layout.activity_download;
}
