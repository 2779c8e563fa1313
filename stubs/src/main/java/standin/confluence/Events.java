package standin.confluence;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Confluence's event publisher: holds each listener once, and calls each of its {@link EventListener}
 * methods whose parameter accepts the published event.
 */
public class Events implements EventPublisher {
    private static final Logger log = LoggerFactory.getLogger(Events.class);
    private final Set<Object> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void publish(Object event) {
        // A null event reaches no listener here, where Atlassian's publisher throws
        // NullPointerException.
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        log.error("listener " + listener + " failed on " + event, e);
                    }
                }
            }
        }
    }

    @Override
    public void register(Object listener) {
        // Any object is kept, even one without listener methods, which Atlassian's publisher
        // rejects.
        listeners.add(listener);
    }

    @Override
    public void unregister(Object listener) {
        listeners.remove(listener);
    }
}
