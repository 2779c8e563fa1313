package com.atlassian.event.api;

/** Stand-in for Atlassian's event publisher interface. */
public interface EventPublisher {
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
