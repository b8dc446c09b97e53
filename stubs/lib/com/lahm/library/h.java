// Stand-in for EasyProtector (com.lahm.library, not served); obfuscated class names as the app calls them. Reports a normal device.
package com.lahm.library;

/** Virtual-app check callback. */
public interface h {
    void findSuspect();
}
