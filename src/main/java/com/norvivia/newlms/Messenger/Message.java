/*
 * Holds one inbox thread: its latest message text, sender, read status, date, unread count, group
 * flags, type and two User parties. Setters fill it, and isRead and isMine derive their answers
 * from status and senderId. Every string field starts as an empty string, or "0" for the unread
 * count, and both users start as new User objects. Because of this, no getter returns null unless
 * a setter was given null.
 */
package com.norvivia.newlms.Messenger;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Utils.User;

/** One thread of the inbox: its latest message, the two parties and how many messages are unread. */
public class Message {
    private String id = "";
    private String message = "";
    private String status = "";
    private String groupID = "";
    /**
     * The count is kept as text, exactly as set, and starts at "0", so a thread whose count was
     * never set reads as nothing unread.
     */
    private String unreadCount = "0";
    private String senderId = "";
    private String date = "";
    /**
     * All three flags start false until their setters are called.
     */
    private boolean isGroup, isServer, groupLive;
    /**
     * type starts at 0, which getType describes as a message from a user.
     */
    private int type;
    private User user = new User();
    private User counterPart = new User();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessagePreview() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Status "1": the recipient has read the latest message. */
    public boolean isRead() {
        return Global.toBoolean(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean getIsServer() {
        return isServer;
    }

    public void setIsServer(boolean isServer) {
        this.isServer = isServer;
    }

    public boolean isGroupLive() {
        return groupLive;
    }

    public void setGroupLive(boolean groupLive) {
        this.groupLive = groupLive;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /** Whether the account myId sent the latest message. */
    public boolean isMine(String myId) {
        // senderId starts empty, so before setSenderId this is false for any non-empty myId, and a
        // null myId always gives false.
        return senderId.equals(myId);
    }

    /** 0: a message from a user; 1: a message from the school. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** The other party, as the row shows it. */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getCounterPart() {
        return counterPart;
    }

    /**
     * user and counterPart start as separate objects, so one is never the same object as the other
     * unless a setter passes the same one.
     */
    public void setCounterPart(User counterPart) {
        this.counterPart = counterPart;
    }
}
