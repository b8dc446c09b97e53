/**
 * Applies the Deprecated annotation to the whole event package declaration.
 */
@Deprecated
package com.zalretor.comment.eventbus;
