/*
 * An empty class with no fields; its type alone is the message.
 */
package com.norvivia.newlms.Objects.Events;

public class AccountUpdateEvent {
}
