package net.fenrilia.model;

import net.fenrilia.model.annotation.MdlField;

/**
 * Common base for advice parameter types: the result of the intercepted call, the throwable it
 * raised and whether the result was served from a cache.
 */
public class Parameters extends BaseObject {
    @MdlField
    private Object result;
    @MdlField
    private Throwable throwable;
    /**
     * False unless set, meaning the result was not served from a cache.
     */
    @MdlField
    private boolean cached = false;

    public Parameters() {
    }

    public Parameters(Object result) {
        this.result = result;
    }

    /**
     * Either argument may be null; the fields are stored as given.
     */
    public Parameters(Object result, Throwable throwable) {
        this.result = result;
        this.throwable = throwable;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
