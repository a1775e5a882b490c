/*
 * Asks for the most frequent terms of chosen fields of one document. The request is routed as a
 * single-shard operation on the index passed to the superclass. The superclass part is written and
 * read first, then type, id, fields and maxTerms in that order. Fields travel as a string array
 * and come back as a fixed-size list.
 */
package org.elasticsearch.action.simdoc;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.elasticsearch.action.support.single.shard.SingleShardOperationRequest;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * One document (index, type, id), the fields whose terms are asked, and at most how many a field.
 */
public class TermFreqRequest extends SingleShardOperationRequest {

    private String type;

    private String id;

    private List<String> fields;

    private int maxTerms;

    /**
     * For readFrom only. fields stays null here, so fields(...) must be called before the request
     * is written, since writeTo calls fields.toArray.
     */
    TermFreqRequest() {
    }

    public TermFreqRequest(String index, String type, String id) {
        super(index);
        this.type = type;
        this.id = id;
    }

    public String type() {
        return type;
    }

    public String id() {
        return id;
    }

    public List<String> fields() {
        return fields;
    }

    public TermFreqRequest fields(String... fields) {
        // Arrays.asList gives a fixed-size list backed by the caller's array, so adding to or
        // removing from the returned list throws UnsupportedOperationException.
        this.fields = Arrays.asList(fields);
        return this;
    }

    public int maxTerms() {
        return maxTerms;
    }

    /**
     * The limit applies to each field on its own. For example, maxTerms(2) with fields body and
     * title allows up to two terms for each.
     */
    public TermFreqRequest maxTerms(int maxTerms) {
        this.maxTerms = maxTerms;
        return this;
    }

    @Override
    public void readFrom(StreamInput in) throws IOException {
        super.readFrom(in);
        type = in.readUTF();
        id = in.readUTF();
        fields = Arrays.asList(in.readStringArray());
        maxTerms = in.readVInt();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        super.writeTo(out);
        out.writeUTF(type);
        out.writeUTF(id);
        out.writeStringArray(fields.toArray(new String[fields.size()]));
        out.writeVInt(maxTerms);
    }
}
