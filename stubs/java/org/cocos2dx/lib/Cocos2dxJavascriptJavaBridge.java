/*
 * Stand-in for the game engine's Java-to-script bridge: the engine (and its script runtime) is not
 * rebuilt here, so each line of script that the platform hands to the game is printed instead.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    /**
     * Prints only; Cocos2d-x evaluates the string as script.
     */
    public static void evalString(String value) {
        System.out.println("[script] " + value);
    }
}
