/*
 * Empty marker class; its type is the only information it carries.
 */
package com.zalretor.comment.eventbus;

public class AudioQuickLoginFailEvent {
}
