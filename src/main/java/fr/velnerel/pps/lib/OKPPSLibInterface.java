/*
 * Contract for registering or unregistering the device for a set of groups.
 */
package fr.velnerel.pps.lib;

import java.util.Set;

interface OKPPSLibInterface {
    boolean register(Set<String> groups);

    boolean unregister(Set<String> groups);
}
