package com.lorvavo.xdcommonapp;

import android.app.Application;

/**
 * Common base of the app's Application class.
 */
public class XDApplication extends Application {
}
