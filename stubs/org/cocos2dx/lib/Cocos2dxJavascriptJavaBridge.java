/*
 * Stand-in for the Cocos2d-x engine's JS bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge):
 * there is no JS engine here, so evalString prints each script and keeps it in SCRIPTS, where tests
 * and the example read what the game's JS would have been handed.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String script) {
        System.out.println("JS <- " + script);
        SCRIPTS.add(script);
        return 0;
    }
}
