/*
 * Carries a similar-document search across the transport. It holds the source document's index,
 * type and id, the boosts per field, a length limit, the fields to return and a search source that
 * stays "{}" unless set. Setters return this for chaining. readFrom must read the fields in
 * exactly the order writeTo writes them.
 */
package org.elasticsearch.action.simdoc;

import java.io.IOException;
import java.util.Map;

import org.elasticsearch.action.ActionRequest;
import org.elasticsearch.action.ActionRequestValidationException;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * The document (index, type, id) whose boosted fields are searched for, at most maxLength
 * characters of each value, the fields returned, and the search source.
 */
public class SimDocRequest implements ActionRequest {

    private String index;

    private String type;

    private String id;

    /**
     * Sent with writeGenericValue and read back through an unchecked cast, so only map contents
     * that the generic stream format can carry survive the trip.
     */
    private Map<String, Float> fieldBoosts;

    private int maxLength;

    private String[] retField;

    private String source = "{}";

    /**
     * Neither readFrom nor writeTo carries this flag, so a request rebuilt on another node always
     * has it false.
     */
    private boolean listenerThreaded = false;

    /**
     * Left empty for readFrom to fill. SimDocRequestBuilder(Client) also starts from it, and
     * because the class has no setters for index, type and id, those three then stay null.
     */
    SimDocRequest() {
    }

    public SimDocRequest(String index, String type, String id) {
        this.index = index;
        this.type = type;
        this.id = id;
    }

    public String index() {
        return index;
    }

    public String type() {
        return type;
    }

    public String id() {
        return id;
    }

    public Map<String, Float> fieldBoosts() {
        return fieldBoosts;
    }

    /**
     * Stores the caller's map itself, so changes made to that map after this call show through in
     * the request.
     */
    public SimDocRequest fieldBoosts(Map<String, Float> fieldBoosts) {
        this.fieldBoosts = fieldBoosts;
        return this;
    }

    public int maxLength() {
        return maxLength;
    }

    public SimDocRequest maxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public String[] retField() {
        return retField;
    }

    /**
     * Varargs keep the caller's array itself, so later writes to that array change the request.
     */
    public SimDocRequest retField(String... retField) {
        this.retField = retField;
        return this;
    }

    public String source() {
        return source;
    }

    public SimDocRequest source(String source) {
        this.source = source;
        return this;
    }

    @Override
    public ActionRequestValidationException validate() {
        return null;
    }

    @Override
    public boolean listenerThreaded() {
        return listenerThreaded;
    }

    @Override
    public SimDocRequest listenerThreaded(boolean listenerThreaded) {
        this.listenerThreaded = listenerThreaded;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(StreamInput in) throws IOException {
        // The order is index, type, id, boosts, maxLength, returned fields, source, the same as
        // writeTo. Swapping any two steps here or there makes the receiver take one value for
        // another.
        index = in.readUTF();
        type = in.readUTF();
        id = in.readUTF();
        fieldBoosts = (Map<String, Float>) in.readGenericValue();
        maxLength = in.readVInt();
        retField = in.readStringArray();
        source = in.readUTF();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeUTF(index);
        out.writeUTF(type);
        out.writeUTF(id);
        out.writeGenericValue(fieldBoosts);
        out.writeVInt(maxLength);
        out.writeStringArray(retField);
        out.writeUTF(source);
    }
}
