/*
 * Abstract holder of room rank, token and room status as public fields.
 */
package com.zalretor.android.lib.jarvis.module;

public abstract class Role {
    public int roomRank;
    public String token;
    public int roomStatus;
}
