/*
 * Holds one process-wide resolver that callers set and read back, so they can create screens
 * without naming concrete classes.
 */
package com.renmetor.flux.utils;

public class ActivityAndFragmentHelper {

    /**
     * Marked volatile so a resolver set on one thread is seen by readers on other threads;
     * getResolver returns null until setResolver is called.
     */
    private static volatile ActivityAndFragmentResolverInterface resolver;

    public static ActivityAndFragmentResolverInterface getResolver() {
        return resolver;
    }

    public static void setResolver(ActivityAndFragmentResolverInterface resolver) {
        ActivityAndFragmentHelper.resolver = resolver;
    }
}
