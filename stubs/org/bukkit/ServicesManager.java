/* Stand-in for Bukkit's ServicesManager, not the real one: one provider for each service type. */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public final class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();
    public <T> T load(Class<T> service) { return service.cast(providers.get(service)); }
    public <T> void register(Class<T> service, T provider) { providers.put(service, provider); }
}
