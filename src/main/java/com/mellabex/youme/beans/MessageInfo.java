/*
 * Holds a message's title, its description and a nested body. The string codes "2" to "6" name the
 * kinds of message.
 */
package com.mellabex.youme.beans;

public class MessageInfo {
    public static final String CLASS_NOTICE = "2";
    public static final String CLASS_SCHEDULE = "3";
    public static final String COOK_MENU = "4";
    public static final String HOME_WORK = "5";
    public static final String REST_APPLICATION = "6";

    public String title;
    public String description;
    public MessageBody custom_content;

    /**
     * This is a non-static inner class, so creating one needs an enclosing MessageInfo, and
     * senderId is package-private with no accessor.
     */
    public class MessageBody {
        public String action;
        public String type;
        public String badgeValue;
        String senderId;
    }
}
