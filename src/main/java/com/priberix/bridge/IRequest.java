package com.priberix.bridge;

/**
 * A message from native to the page's script: a method name and its data, sent once.
 */
public interface IRequest {

    /**
     * method and data return an IRequest, so calls chain and end with send.
     */
    IRequest method(String method);

    IRequest data(Object data);

    void send();
}
