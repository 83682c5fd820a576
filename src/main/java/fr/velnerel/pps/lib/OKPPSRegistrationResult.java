/*
 * Value passed to OKPPSListener callbacks. It holds a result type, the groups involved (which may
 * be null) and an optional message, all in public mutable fields.
 */
package fr.velnerel.pps.lib;

import java.util.Set;

public class OKPPSRegistrationResult {

    public RegistrationResultType type = RegistrationResultType.NONE;
    public Set<String> groups = null;
    public String message = null;

    public enum RegistrationResultType {
        NONE, REGISTERED, UNREGISTERED, REGISTERED_TO_GROUP, UNREGISTERED_TO_GROUP, UNREGISTERED_TO_GROUP_NOT_IN
    }

    public OKPPSRegistrationResult(RegistrationResultType type, Set<String> groups) {
        // With this constructor the message stays null.
        this(type, groups, null);
    }

    public OKPPSRegistrationResult(RegistrationResultType type, Set<String> groups, String message) {
        this.type = type;
        this.groups = groups;
        this.message = message;
    }
}
