/*
 * Declares the single shared action named "simdoc". It ties SimDocRequest to SearchResponse.
 * newResponse gives an empty SearchResponse for the transport layer to fill, and newRequestBuilder
 * starts a SimDocRequestBuilder on the given client.
 */
package org.elasticsearch.action.simdoc;

import org.elasticsearch.action.Action;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;

public class SimDocAction extends Action<SimDocRequest, SearchResponse, SimDocRequestBuilder> {

    public static final SimDocAction INSTANCE = new SimDocAction();
    public static final String NAME = "simdoc";

    private SimDocAction() {
        super(NAME);
    }

    @Override
    public SearchResponse newResponse() {
        return new SearchResponse();
    }

    @Override
    public SimDocRequestBuilder newRequestBuilder(Client client) {
        return new SimDocRequestBuilder(client);
    }
}
