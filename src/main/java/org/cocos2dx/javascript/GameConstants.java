package org.cocos2dx.javascript;

/**
 * 游戏常量类
 */
public class GameConstants {
    
    /**
     * ThinkingData Key
     */
    public static String thinking_key = "YOUR_THINKING_DATA_KEY";
    
    /**
     * 渠道类型
     * normal: 普通渠道
     */
    public static String channel_type = "normal";
}
