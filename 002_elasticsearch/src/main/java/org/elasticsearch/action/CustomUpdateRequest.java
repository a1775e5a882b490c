/*
 * Describes one scripted update of a stored document for TransportCustomUpdateAction and
 * serializes it for the transport layer. The fluent setters return this so calls can be chained.
 * readFrom must read the fields in exactly the order writeTo writes them: index, type, id, script,
 * then the parameter map.
 */
package org.elasticsearch.action;

import java.io.IOException;
import java.util.Map;

import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * One stored document (index, type, id) and the MVEL script, with its parameters, to run on it.
 */
public class CustomUpdateRequest implements ActionRequest {
    private String index;
    private String type;
    private String id;
    private String script;
    private Map<String, Object> scriptParams;
    /**
     * Defaults to false, and the transport handler also forces it to false for every request it
     * receives.
     */
    private boolean listenerThreaded = false;

    public CustomUpdateRequest() {
    }

    /**
     * Sets only the target; the script and its parameters are set through the fluent setters.
     */
    public CustomUpdateRequest(String index, String type, String id) {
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

    public String script() {
        return script;
    }

    public CustomUpdateRequest script(String script) {
        this.script = script;
        return this;
    }

    public Map<String, Object> scriptParams() {
        return scriptParams;
    }

    public CustomUpdateRequest scriptParams(Map<String, Object> scriptParams) {
        this.scriptParams = scriptParams;
        return this;
    }

    /**
     * Null means no validation errors, and no field is checked here.
     */
    @Override
    public ActionRequestValidationException validate() {
        return null;
    }

    @Override
    public boolean listenerThreaded() {
        return listenerThreaded;
    }

    @Override
    public CustomUpdateRequest listenerThreaded(boolean listenerThreaded) {
        this.listenerThreaded = listenerThreaded;
        return this;
    }

    @Override
    public void readFrom(StreamInput in) throws IOException {
        index = in.readUTF();
        type = in.readUTF();
        id = in.readUTF();
        script = in.readUTF();
        // A map with string keys, so script parameter values must be types the stream can encode
        // generically.
        scriptParams = in.readMap();
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeUTF(index);
        out.writeUTF(type);
        out.writeUTF(id);
        out.writeUTF(script);
        out.writeMap(scriptParams);
    }
}
