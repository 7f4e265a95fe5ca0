package com.dravaza.csat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One topic group of the topic analysis: its own values and the list of its question rows.
 */
public class TopicDetails {
    private HashMap<String, String> valuesHashmap;
    /**
     * Starts empty; the getter returns this same list, so callers add the question rows through
     * it.
     */
    private ArrayList<HashMap<String, String>> childValuesHashmapArray = new ArrayList<>();

    public TopicDetails(HashMap<String, String> valuesHashmap) {
        this.valuesHashmap = valuesHashmap;
    }

    public HashMap<String, String> getValuesHashmap() {
        return valuesHashmap;
    }

    public ArrayList<HashMap<String, String>> getChildValuesHashmapArray() {
        return childValuesHashmapArray;
    }
}
