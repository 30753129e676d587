package com.evlanor.tool.morsegen;

import l0.b_2;

/**
 * Declares nothing; all behaviour is inherited from b_2.
 */
public class MyApplication extends b_2 {
}
