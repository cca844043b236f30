/*
 * Holds the two credential UUIDs; complete only when both are non-null.
 */
package talnolix.device;

import java.util.UUID;

class AuthIds {
    UUID primaryUuid = null;
    UUID secondaryUuid = null;

    boolean isComplete() {
        return primaryUuid != null && secondaryUuid != null;
    }
}
