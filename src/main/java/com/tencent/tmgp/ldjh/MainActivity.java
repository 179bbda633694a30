package com.tencent.tmgp.ldjh;

import org.haxe.nme.GameActivity;

/**
 * This is the game entry activity. All behaviour comes from GameActivity.
 */
public class MainActivity extends GameActivity {

}
