/*
 * A broadcast request carrying, for each field name, the list of terms whose document frequencies
 * are wanted. The map travels as one generic value after the base broadcast fields, and readFrom
 * reads them back in that same order.
 */
package org.elasticsearch.action.simdoc;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.support.broadcast.BroadcastOperationRequest;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * The terms of each field whose document frequency is asked, on the indices given.
 */
public class IDFRequest extends BroadcastOperationRequest {

    private Map<String, List<String>> fieldTerms;

    /**
     * With no arguments the index list is empty; IDFRequestBuilder and IDFShardRequest.readFrom
     * both use that form.
     */
    public IDFRequest(String... indices) {
        super(indices);
    }

    public Map<String, List<String>> fieldTerms() {
        return fieldTerms;
    }

    public IDFRequest fieldTerms(Map<String, List<String>> fieldTerms) {
        this.fieldTerms = fieldTerms;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(StreamInput in) throws IOException {
        super.readFrom(in);
        fieldTerms = (Map<String, List<String>>) in.readGenericValue();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        super.writeTo(out);
        out.writeGenericValue(fieldTerms);
    }
}
