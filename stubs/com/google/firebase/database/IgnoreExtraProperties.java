/*
 * Stand-in for the Firebase Realtime Database's IgnoreExtraProperties: stored fields that the
 * class lacks are skipped when it is read back (the stand-in always skips them).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
