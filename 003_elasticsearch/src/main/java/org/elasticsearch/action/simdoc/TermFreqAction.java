/*
 * Declares the single shared action named "termFreq". It binds TermFreqRequest to TermFreqResponse
 * and TermFreqRequestBuilder, and newResponse gives an empty response that readFrom fills.
 */
package org.elasticsearch.action.simdoc;

import org.elasticsearch.action.Action;
import org.elasticsearch.client.Client;

public class TermFreqAction extends Action<TermFreqRequest, TermFreqResponse, TermFreqRequestBuilder> {

    public static final TermFreqAction INSTANCE = new TermFreqAction();
    public static final String NAME = "termFreq";

    private TermFreqAction() {
        super(NAME);
    }

    @Override
    public TermFreqResponse newResponse() {
        return new TermFreqResponse();
    }

    @Override
    public TermFreqRequestBuilder newRequestBuilder(Client client) {
        return new TermFreqRequestBuilder(client);
    }
}
