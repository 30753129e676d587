package com.evlanor.tool.morsegen;

import android.app.Application;

/**
 * Declares nothing; all behaviour is inherited from Application.
 */
public class MyApplication extends Application {
}
