package org.elasticsearch.action.simdoc;

/**
 * A term and its frequency in one document's field.
 */
public class TermFreq {

    private final String term;

    private final int freq;

    public TermFreq(String term, int freq) {
        this.term = term;
        this.freq = freq;
    }

    public String term() {
        return term;
    }

    public int freq() {
        return freq;
    }
}
