/*
 * Empty final class with no fields, methods or constructor arguments.
 */
package com.zalretor.android.jarvis.login.domain.model;

public final class PhoneCaptcha {
}
