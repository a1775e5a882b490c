/*
 * A broadcast response holding document frequencies by field and term: the outer key is the field,
 * the inner key is the term, and the value is a count. The map is written as one generic value
 * after the base broadcast fields, and readFrom reads them back in that order.
 */
package org.elasticsearch.action.simdoc;

import java.io.IOException;
import java.util.Map;

import org.elasticsearch.action.support.broadcast.BroadcastOperationResponse;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * The document frequency of each term, by field.
 */
public class IDFResponse extends BroadcastOperationResponse {

    private Map<String, Map<String, Integer>> docFreqs;

    public Map<String, Map<String, Integer>> docFreqs() {
        return docFreqs;
    }

    public void docFreqs(Map<String, Map<String, Integer>> docFreqs) {
        this.docFreqs = docFreqs;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(StreamInput in) throws IOException {
        super.readFrom(in);
        docFreqs = (Map<String, Map<String, Integer>>) in.readGenericValue();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        super.writeTo(out);
        out.writeGenericValue(docFreqs);
    }
}
