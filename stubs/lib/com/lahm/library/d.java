// Stand-in for EasyProtector (com.lahm.library, not served); obfuscated class names as the app calls them. Reports a normal device.
package com.lahm.library;

/** Emulator check callback. */
public interface d {
    void findEmulator(String params);
}
