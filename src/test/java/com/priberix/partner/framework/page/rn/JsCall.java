package com.priberix.partner.framework.page.rn;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;

/** What a module hands back to JS through a Promise (React Native's own PromiseImpl) or a Callback. */
final class JsCall implements Callback {
    Object[] args;
    final JsCall rejected;

    JsCall() {
        this(null);
    }

    private JsCall(JsCall rejected) {
        this.rejected = rejected;
    }

    /** A promise whose resolve lands in this call's args[0] and whose reject in rejected.args[0]. */
    static JsCall promise() {
        return new JsCall(new JsCall(null));
    }

    Promise asPromise() {
        return new PromiseImpl(this, rejected);
    }

    @Override
    public void invoke(Object... args) {
        this.args = args;
    }
}
