/*
 * Declares an empty activity class with no fields or methods.
 */
package com.fendanix.hiibook.activitys;

public class LaheiListActivity {
}
