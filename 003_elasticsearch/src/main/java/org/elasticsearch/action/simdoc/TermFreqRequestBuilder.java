/*
 * Builds and sends TermFreqRequest from the client side. doExecute sends the held request under
 * TermFreqAction.INSTANCE and hands the TermFreqResponse to the listener.
 */
package org.elasticsearch.action.simdoc;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.support.BaseRequestBuilder;
import org.elasticsearch.client.Client;

public class TermFreqRequestBuilder extends BaseRequestBuilder<TermFreqRequest, TermFreqResponse> {
    public TermFreqRequestBuilder(Client client) {
        super(client, new TermFreqRequest());
    }

    public TermFreqRequestBuilder(Client client, TermFreqRequest request) {
        super(client, request);
    }

    @Override
    protected void doExecute(ActionListener<TermFreqResponse> listener) {
        client.execute(TermFreqAction.INSTANCE, request, listener);
    }
}
