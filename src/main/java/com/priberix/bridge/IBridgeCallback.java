package com.priberix.bridge;

/**
 * A receiver of bridge messages from a page's script. Each listener is offered the message in
 * turn; the first one that returns true has taken it and answers through the result.
 */
public interface IBridgeCallback {

    /**
     * Returning false passes the message on. BaseInjectModel has not used result in that case.
     */
    boolean onCallback(String value, IResult result);

    /**
     * The answer to one message, as JSON text.
     */
    interface IResult {
        void onResult(String result);
    }
}
