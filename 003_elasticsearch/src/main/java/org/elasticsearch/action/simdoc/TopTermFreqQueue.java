package org.elasticsearch.action.simdoc;

import org.apache.lucene.util.PriorityQueue;

/**
 * Holds at most maxSize TermFreq, the least frequent on top.
 */
public class TopTermFreqQueue extends PriorityQueue<TermFreq> {

    public TopTermFreqQueue(int maxSize) {
        initialize(maxSize);
    }

    @Override
    protected boolean lessThan(TermFreq a, TermFreq b) {
        return a.freq() < b.freq();
    }
}
