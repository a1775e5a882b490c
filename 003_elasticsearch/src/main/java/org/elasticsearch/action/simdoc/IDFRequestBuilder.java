/*
 * Wraps an IDFRequest for a client, and execute sends it as IDFAction. A request from the
 * one-argument constructor carries no indices or field terms until they are set.
 */
package org.elasticsearch.action.simdoc;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.support.BaseRequestBuilder;
import org.elasticsearch.client.Client;

public class IDFRequestBuilder extends BaseRequestBuilder<IDFRequest, IDFResponse> {
    public IDFRequestBuilder(Client client) {
        super(client, new IDFRequest());
    }

    public IDFRequestBuilder(Client client, IDFRequest request) {
        super(client, request);
    }

    @Override
    protected void doExecute(ActionListener<IDFResponse> listener) {
        client.execute(IDFAction.INSTANCE, request, listener);
    }
}
