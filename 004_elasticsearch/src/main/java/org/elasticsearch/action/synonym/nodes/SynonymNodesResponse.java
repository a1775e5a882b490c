/*
 * Combines the per-node synonym replies into one response, serialised as a count followed by each
 * node's reply.
 */
package org.elasticsearch.action.synonym.nodes;

import java.io.IOException;

import org.elasticsearch.action.support.nodes.NodesOperationResponse;
import org.elasticsearch.cluster.ClusterName;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

public class SynonymNodesResponse extends
		NodesOperationResponse<SynonymNodeResponse> {

	public SynonymNodesResponse() {
	}

	public SynonymNodesResponse(ClusterName clusterName,
			SynonymNodeResponse[] synonymNodeResponse) {
		super(clusterName, synonymNodeResponse);
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		super.readFrom(in);
		// Reads the node count as a variable-length int and then that many replies; for three
		// nodes writeTo emits 3 followed by three reply bodies, which this loop consumes in turn.
		nodes = new SynonymNodeResponse[in.readVInt()];
		for (int i = 0; i < nodes.length; i++) {
			SynonymNodeResponse resp = new SynonymNodeResponse();
			resp.readFrom(in);
			nodes[i] = resp;
		}
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		super.writeTo(out);
		out.writeVInt(nodes.length);
		for (SynonymNodeResponse node : nodes) {
			node.writeTo(out);
		}
	}

}
