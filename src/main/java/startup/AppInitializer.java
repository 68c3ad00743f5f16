package startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.startup.StartupException;

import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Discovers and initializes {@link Initializer} components at app startup.
 */
public final class AppInitializer {

    /**
     * Shared monitor for creating the singleton and for every getComponent call, so component
     * creation through getComponent is serialized.
     */
    public static final Object lock = new Object();

    /**
     * Volatile so the double-checked read in getInstance never sees a partly constructed instance.
     */
    public static volatile AppInitializer sInstance;

    public final Context appContext;
    public final Set<Class<? extends Initializer<?>>> discoveredInitializers;
    public final Map<Class<?>, Object> initializedComponents;

    /**
     * Creates an instance of {@link AppInitializer}.
     *
     * @param context The application context.
     */
    public AppInitializer(Context context) {
        // Keeps the application context, so the instance does not hold on to whatever context the
        // first caller passed.
        this.appContext = context.getApplicationContext();
        this.discoveredInitializers = new HashSet<>();
        this.initializedComponents = new HashMap<>();
    }

    /**
     * @param context The application context.
     * @return An instance of {@link AppInitializer}.
     */
    public static AppInitializer getInstance(Context context) {
        // The outer check skips locking once the instance exists. The inner check stops two racing
        // threads from both constructing it.
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    // Only the first caller's context is used. Later context arguments are
                    // ignored.
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Discovers {@link Initializer} instances declared in the metadata of the
     * {@link InitializationProvider} and initializes them.
     */
    public void discoverAndInitialize() {
        try {
            // Paired with endSection in finally, so the section closes even when the lookup
            // throws.
            Trace.beginSection("Startup");
            ComponentName provider = new ComponentName(appContext.getPackageName(),
                    InitializationProvider.class.getName());

            PackageManager packageManager = appContext.getPackageManager();
            // GET_META_DATA is required; without it metaData is not filled in.
            ProviderInfo providerInfo = packageManager.getProviderInfo(provider,
                    PackageManager.GET_META_DATA);
            Bundle metadata = providerInfo.metaData;
            discoverInitializers(metadata);
        } catch (PackageManager.NameNotFoundException exception) {
            throw new StartupException(exception);
        } finally {
            Trace.endSection();
        }
    }

    @SuppressWarnings("unchecked")
    public void discoverInitializers(Bundle metadata) {

        String startup = appContext.getString(StartupIds.androidx_startup);
        // Null metadata means nothing is discovered and no error is raised.
        if (metadata != null) {
            try {
                // One set is shared across all discovered roots. Each component is removed once
                // created, so the set only ever holds the chain currently being built.
                Set<Class<?>> initializing = new HashSet<>();
                Set<String> keys = metadata.keySet();
                for (String key : keys) {
                    String value = metadata.getString(key, null);
                    // Only keys whose value equals the marker string count as initializers. Other
                    // metadata entries are ignored.
                    if (startup.equals(value)) {
                        // The key must be a fully qualified class name. An unknown name ends
                        // discovery with a StartupException.
                        Class<?> clazz = Class.forName(key);
                        // Classes that are not Initializers are skipped without error.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            Class<? extends Initializer<?>> component =
                                    (Class<? extends Initializer<?>>) clazz;
                            discoveredInitializers.add(component);
                        }
                    }
                }

                // All keys are collected before any component is created. HashSet iteration order
                // is unspecified, so ordering must come from declared dependencies.
                for (Class<? extends Initializer<?>> component : discoveredInitializers) {
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }

    }

    /**
     * Initializes a dependency given its type.
     *
     * @param component Class name for the dependency that needs to be initialized.
     * @param <T>       Any type T that will be returned as a result of initializing
     *                  a dependency.
     */
    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<? extends Initializer<?>> component) {
        synchronized (lock) {
            Object instance = initializedComponents.get(component);
            if (instance == null) {
                // Each call starts a fresh cycle-tracking set.
                instance = doInitialize(component, new HashSet<>());
            }
            return (T) instance;
        }
    }

    /**
     * Initializes a dependency given its type.
     *
     * @param component Class name of the dependency that needs to be initialized.
     * @param <T>       Any type T that will be returned as a result of initializing
     *                  a dependency.
     */
    public <T> T resolveComponent(Class<? extends Initializer<T>> component) {
        return getComponent(component);
    }

    /**
     * @param component Class name of the dependency that needs to be checked if it's
     *                  discovered or not.
     * @return {@code true} if the dependency is already discovered, or {@code false} otherwise.
     */
    public boolean isDiscovered(Class<? extends Initializer<?>> component) {
        return discoveredInitializers.contains(component);
    }

    @SuppressWarnings("unchecked")
    public final <T> T doInitialize(
            Class<? extends Initializer<?>> component,
            Set<Class<?>> initializing) {
        boolean traceEnabled = Trace.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // A component already on the current chain means a cycle. For example, with A needing
            // B and B needing A, the chain is A, then B, then A again. The IllegalStateException
            // reaches callers wrapped in StartupException by the enclosing frames.
            if (initializing.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.",
                        component.getName()
                );
                throw new IllegalStateException(message);
            }
            Object result;
            if (!initializedComponents.containsKey(component)) {
                initializing.add(component);
                try {
                    // Needs a no-argument constructor that can be called from here. Any failure,
                    // including one from dependencies or create, becomes a StartupException.
                    Object instance = component.getDeclaredConstructor().newInstance();
                    Initializer<?> initializer = (Initializer<?>) instance;
                    List<Class<? extends Initializer<?>>> dependencies =
                            initializer.dependencies();

                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> clazz : dependencies) {
                            // Dependencies are created before this component and cached in the
                            // map. Their return values are not used here.
                            if (!initializedComponents.containsKey(clazz)) {
                                doInitialize(clazz, initializing);
                            }
                        }
                    }
                    result = initializer.create(appContext);
                    // Removed before caching, so a later component that depends on this one is not
                    // mistaken for a cycle.
                    initializing.remove(component);
                    initializedComponents.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }

            } else {
                result = initializedComponents.get(component);
            }
            return (T) result;
        } finally {
            Trace.endSection();
        }
    }
}
