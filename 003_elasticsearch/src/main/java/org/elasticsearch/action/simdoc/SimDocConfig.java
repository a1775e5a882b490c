/*
 * Loads the stop words lazily from the classpath resource /stopwords.txt and caches them in a
 * static map. Each trimmed, non-empty line becomes a key with the value 1, and later calls return
 * the same map.
 */
package org.elasticsearch.action.simdoc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The stop words, one a line in the plugin's stopwords.txt, read once.
 */
public class SimDocConfig {

    private static Map<String, Integer> stopWords;

    /**
     * Synchronized, so callers that arrive together on the first use read the file once and all
     * get the one map.
     */
    public static synchronized Map<String, Integer> getStopWords() throws IOException {
        if (stopWords == null) {
            Map<String, Integer> words = new HashMap<String, Integer>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    SimDocConfig.class.getResourceAsStream("/stopwords.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    words.put(line.trim(), 1);
                }
            }
            reader.close();
            // The map is published only after the whole file has been read, so an IOException part
            // way through leaves stopWords null and the next call reads the file again.
            stopWords = words;
        }
        return stopWords;
    }
}
