/*
 * Carries the list of TermFreq for each field across the transport. writeTo sends the field count,
 * then for each field its name, its list length, and each term with its frequency. readFrom reads
 * that same sequence back into a new HashMap and keeps the order of each list.
 */
package org.elasticsearch.action.simdoc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.ActionResponse;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * The top terms of each field, with their frequencies.
 */
public class TermFreqResponse implements ActionResponse {

    /**
     * Null after the no-arg constructor until readFrom runs, so writeTo needs either readFrom or
     * the map constructor first, since it calls termFreqs.size().
     */
    private Map<String, List<TermFreq>> termFreqs;

    TermFreqResponse() {
    }

    TermFreqResponse(Map<String, List<TermFreq>> termFreqs) {
        this.termFreqs = termFreqs;
    }

    public Map<String, List<TermFreq>> termFreqs() {
        return termFreqs;
    }

    @Override
    public void readFrom(StreamInput in) throws IOException {
        // For example, {"body": [dog 2, cat 3]} arrives as 1, "body", 2, "dog", 2, "cat", 3, and
        // the two loops rebuild exactly that list.
        int fields = in.readVInt();
        termFreqs = new HashMap<String, List<TermFreq>>();
        for (int i = 0; i < fields; i++) {
            String field = in.readUTF();
            int size = in.readVInt();
            List<TermFreq> list = new ArrayList<TermFreq>(size);
            for (int j = 0; j < size; j++) {
                list.add(new TermFreq(in.readUTF(), in.readVInt()));
            }
            // A repeated field name in the stream would replace the earlier list. writeTo, which
            // walks a map, never sends one.
            termFreqs.put(field, list);
        }
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeVInt(termFreqs.size());
        for (Map.Entry<String, List<TermFreq>> entry : termFreqs.entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeVInt(entry.getValue().size());
            for (TermFreq termFreq : entry.getValue()) {
                out.writeUTF(termFreq.term());
                out.writeVInt(termFreq.freq());
            }
        }
    }
}
