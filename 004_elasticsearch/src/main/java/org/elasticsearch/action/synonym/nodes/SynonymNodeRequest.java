/*
 * Carries one node's copy of a synonym request: the coordinating node builds it from the
 * cluster-wide SynonymNodesRequest, sends it over the transport, and the receiving node reads it
 * back in the same field order.
 */
package org.elasticsearch.action.synonym.nodes;

import java.io.IOException;

import org.elasticsearch.action.support.nodes.NodeOperationRequest;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

public class SynonymNodeRequest extends NodeOperationRequest {
	
	private String targetSynonymWord;
	private String synonymWord;
	private String type;
	private String querySize;

	public SynonymNodeRequest() {
	}

	/**
	 * Copies all four fields from the cluster-wide request, so every node receives the same word,
	 * type, page value and target word.
	 */
	public SynonymNodeRequest(String nodeId, SynonymNodesRequest request) {
		super(nodeId);
		this.synonymWord = request.getSynonymWord();
		this.type =request.getType();
		this.querySize = request.getQuerySize();
		this.targetSynonymWord = request.getTargetSynonymWord();
	}

	public String getTargetSynonymWord() {
		return targetSynonymWord;
	}

	public void setTargetSynonymWord(String targetSynonymWord) {
		this.targetSynonymWord = targetSynonymWord;
	}

	public String getSynonymWord() {
		return synonymWord;
	}

	public void setSynonymWord(String synonymWord) {
		this.synonymWord = synonymWord;
	}

	public String getQuerySize() {
		return querySize;
	}

	public void setQuerySize(String querySize) {
		this.querySize = querySize;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		// Field order here must match writeTo exactly or the stream is misread.
		super.readFrom(in);
		// synonymWord and type are read without a presence marker, while querySize and
		// targetSynonymWord use the optional form and may be null.
		synonymWord = in.readUTF();
		type = in.readUTF();
		querySize = in.readOptionalUTF();
		targetSynonymWord = in.readOptionalUTF();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		super.writeTo(out);
		out.writeUTF(synonymWord);
		out.writeUTF(type);
		out.writeOptionalUTF(querySize);
		out.writeOptionalUTF(targetSynonymWord);
	}
}
