/*
 * Declares an empty final class in the activity package, with no members.
 */
package com.veltetor.parent.activity;

public final class ActivityConstantsA {}
