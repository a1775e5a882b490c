/*
 * Declares the idf action as a single shared instance named idf. It creates empty IDFResponse
 * objects for reading replies and IDFRequestBuilder objects bound to a client.
 */
package org.elasticsearch.action.simdoc;

import org.elasticsearch.action.Action;
import org.elasticsearch.client.Client;

public class IDFAction extends Action<IDFRequest, IDFResponse, IDFRequestBuilder> {

    public static final IDFAction INSTANCE = new IDFAction();
    public static final String NAME = "idf";

    private IDFAction() {
        super(NAME);
    }

    @Override
    public IDFResponse newResponse() {
        return new IDFResponse();
    }

    @Override
    public IDFRequestBuilder newRequestBuilder(Client client) {
        return new IDFRequestBuilder(client);
    }
}
