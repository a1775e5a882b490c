package org.elasticsearch.action.simdoc;

import java.io.IOException;

import org.elasticsearch.action.support.broadcast.BroadcastShardOperationResponse;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * One shard's document frequencies. It is built without the shard's index and id, which nothing
 * reads, so only the frequencies cross the transport.
 */
public class IDFShardResponse extends BroadcastShardOperationResponse {

    private IDFResponse idfResponse;

    IDFShardResponse() {
    }

    IDFShardResponse(IDFResponse idfResponse) {
        this.idfResponse = idfResponse;
    }

    public IDFResponse idfResponse() {
        return idfResponse;
    }

    @Override
    public void readFrom(StreamInput in) throws IOException {
        idfResponse = new IDFResponse();
        idfResponse.readFrom(in);
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        idfResponse.writeTo(out);
    }
}
