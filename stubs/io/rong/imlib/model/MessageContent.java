/*
 * Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves and whose service
 * can't be had here: a plain in-process replacement with only the members the app calls.
 */
package io.rong.imlib.model;

/** The body of a message; each message type is a subclass. */
public abstract class MessageContent {
}
