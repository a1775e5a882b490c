/*
 * Holds the caller's synonym command: the word list, operation type, page value and replacement
 * words, all as strings, serialised for the trip to the coordinating node.
 */
package org.elasticsearch.action.synonym.nodes;

import java.io.IOException;

import org.elasticsearch.action.ActionRequestValidationException;
import org.elasticsearch.action.support.nodes.NodesOperationRequest;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

public class SynonymNodesRequest extends NodesOperationRequest {

	private String synonymWord;
	private String type;
	private String querySize;
	/**
	 * Replacement words for an update, separated by ";" like synonymWord.
	 */
	private String targetSynonymWord;

	public String getTargetSynonymWord() {
		return targetSynonymWord;
	}

	public void setTargetSynonymWord(String targetSynonymWord) {
		this.targetSynonymWord = targetSynonymWord;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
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

	@Override
	public ActionRequestValidationException validate() {
		return null;
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		// Same field order and optional handling as SynonymNodeRequest; writeTo below must stay in
		// step.
		super.readFrom(in);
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
