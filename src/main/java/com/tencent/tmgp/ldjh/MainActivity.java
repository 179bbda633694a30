package com.tencent.tmgp.ldjh;

import com.belredor.gojh.QQActivity;

/**
 * This is the game entry activity. All behaviour comes from QQActivity, which extends
 * CustomMainActivity and GameActivity.
 */
public class MainActivity extends QQActivity {

}
