package com.priberix.partner.framework.page.rn;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;

/** What a module hands back to JS through a Promise (React Native's own PromiseImpl) or a Callback. */
public final class JsCall implements Callback {
    /**
     * Volatile because modules may answer from background threads while tests poll this field.
     */
    public volatile Object[] args;
    public final JsCall rejected;

    public JsCall() {
        this(null);
    }

    private JsCall(JsCall rejected) {
        this.rejected = rejected;
    }

    /** A promise whose resolve lands in this call's args[0] and whose reject in rejected.args[0]. */
    public static JsCall promise() {
        // The inner call has no rejected call of its own.
        return new JsCall(new JsCall(null));
    }

    public Promise asPromise() {
        return new PromiseImpl(this, rejected);
    }

    @Override
    public void invoke(Object... args) {
        this.args = args;
    }
}
