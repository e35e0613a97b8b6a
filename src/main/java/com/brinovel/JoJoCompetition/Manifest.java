/*
 * Holds the push-receive permission name as a compile-time string constant.
 */
package com.brinovel.JoJoCompetition;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.brinovel.JoJoCompetition.permission.MIPUSH_RECEIVE";
    }
}
