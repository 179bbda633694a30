/*
 * Stand-in for NME's org.haxe.nme.HaxeObject (the game's callback object). The game is not
 * here, so each call is printed to standard output. Tests subclass it to record calls.
 */
package org.haxe.nme;

import java.util.Arrays;

public class HaxeObject {
	public Object call(String function, Object[] args) {
		System.out.println("HaxeObject.call " + function + " " + Arrays.toString(args));
		return null;
	}
}
