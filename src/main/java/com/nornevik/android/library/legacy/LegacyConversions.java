/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.nornevik.android.library.legacy;

public class LegacyConversions {}
