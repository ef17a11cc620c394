// Stand-in for the mesh SDK's event base class: an event of a type (a string for the mesh events).
package com.telink.util;

public class Event<T> {
    protected final T type;

    public Event(T type) {
        this.type = type;
    }

    public T c() {
        return type;
    }
}
