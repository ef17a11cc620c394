// Stand-in for the mesh SDK's event listener.
package com.telink.util;

public interface EventListener<T> {
    void performed(Event<T> event);
}
