/*
 * Holds one node's reply to a synonym request: a success flag and a result string. Both are
 * written after the superclass's node data, flag first and then result, and readFrom takes them
 * back in that same order.
 */
package org.elasticsearch.action.synonym.nodes;

import java.io.IOException;

import org.elasticsearch.action.support.nodes.NodeOperationResponse;
import org.elasticsearch.cluster.node.DiscoveryNode;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * One node's answer: whether the operation succeeded, and the lines a query found.
 */
public class SynonymNodeResponse extends NodeOperationResponse {

	private boolean flag;
	private String result;

	/**
	 * For readFrom. flag stays false and result null until the stream fills them.
	 */
	SynonymNodeResponse() {
	}

	SynonymNodeResponse(DiscoveryNode node) {
		super(node);
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getResult() {
		return result;
	}

	/**
	 * The tests expect a result made of entries that each end in ";", for example "苹果,平果;", and ""
	 * when nothing is found.
	 */
	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		super.readFrom(in);
		flag = in.readBoolean();
		result = in.readUTF();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		super.writeTo(out);
		out.writeBoolean(flag);
		out.writeUTF(result);
	}
}
