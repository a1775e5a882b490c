/*
 * A per-shard copy of an IDFRequest that names the index and shard to run on. It is serialized as
 * the base shard fields followed by the whole IDFRequest, and readFrom rebuilds that request into
 * a new empty IDFRequest.
 */
package org.elasticsearch.action.simdoc;

import java.io.IOException;

import org.elasticsearch.action.support.broadcast.BroadcastShardOperationRequest;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

public class IDFShardRequest extends BroadcastShardOperationRequest {

    private IDFRequest idfRequest;

    IDFShardRequest() {
    }

    IDFShardRequest(String index, int shardId, IDFRequest idfRequest) {
        super(index, shardId);
        this.idfRequest = idfRequest;
    }

    public IDFRequest idfRequest() {
        return idfRequest;
    }

    @Override
    public void readFrom(StreamInput in) throws IOException {
        super.readFrom(in);
        idfRequest = new IDFRequest();
        idfRequest.readFrom(in);
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        super.writeTo(out);
        idfRequest.writeTo(out);
    }
}
