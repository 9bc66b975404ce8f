/*
 * Receives filter maps and listeners decoded by ServiceFilterProcessor; only refresh returns a
 * value.
 */
package app.discovery;

import java.util.Map;

public interface ServiceFilterHandler {

    void removeServiceFilter(Map<String, String> filter, RegistrarListener listener);

    void addServiceFilter(Map<String, String> filter, RegistrarListener callback);

    boolean refresh(Map<String, String> filter, RegistrarListener callback);
}
