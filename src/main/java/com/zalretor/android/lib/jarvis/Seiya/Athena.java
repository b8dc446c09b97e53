/*
 * Role subtype that adds no members of its own.
 */
package com.zalretor.android.lib.jarvis.Seiya;

import com.zalretor.android.lib.jarvis.module.Role;

public final class Athena extends Role {
}
