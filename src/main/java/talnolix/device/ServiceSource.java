package talnolix.device;

import java.util.UUID;

/**
 * A profile that names the GATT services it requires.
 */
interface ServiceSource {

    UUID[] getServices();
}
