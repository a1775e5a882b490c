/*
 * Builds and sends SimDocRequest from the client side. The inherited execute ends in doExecute,
 * which sends the held request under SimDocAction.INSTANCE and hands the SearchResponse to the
 * listener.
 */
package org.elasticsearch.action.simdoc;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.BaseRequestBuilder;
import org.elasticsearch.client.Client;

public class SimDocRequestBuilder extends BaseRequestBuilder<SimDocRequest, SearchResponse> {
    public SimDocRequestBuilder(Client client) {
        // The new request's index, type and id stay null, because SimDocRequest has no setters for
        // them.
        super(client, new SimDocRequest());
    }

    public SimDocRequestBuilder(Client client, SimDocRequest request) {
        super(client, request);
    }

    @Override
    protected void doExecute(ActionListener<SearchResponse> listener) {
        client.execute(SimDocAction.INSTANCE, request, listener);
    }
}
