package com.meituan.passport.handler;

/**
 * A link of a chain of handlers; each link passes on what it leaves to the next one.
 */
public abstract class Handler<T extends Handler> {
    private T next;

    public T getNext() {
        return next;
    }

    void setNext(T next) {
        this.next = next;
    }

    /**
     * Links handlers in the order they are added; {@link #build()} gives the first one.
     */
    public static class HandlerBuilder {
        private Handler first;
        private Handler last;

        public static HandlerBuilder create() {
            return new HandlerBuilder();
        }

        public HandlerBuilder add(Handler handler) {
            if (first == null) {
                first = handler;
            } else {
                last.setNext(handler);
            }
            last = handler;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <H extends Handler> H build() {
            return (H) first;
        }
    }
}
