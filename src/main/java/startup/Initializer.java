package startup;

import android.content.Context;

import java.util.List;

/**
 * A component that {@link AppInitializer} creates at start, after its dependencies.
 *
 * @param <T> the type of what {@link #create} returns
 */
public interface Initializer<T> {

    T create(Context context);

    List<Class<? extends Initializer<?>>> dependencies();
}
