package com.fendanix.hiibook.widgets.editor.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Editor settings: the placeholder shown while the editor is empty, and per HTML tag the
 * attributes content may keep (others are removed when content is set).
 */
public class Options {

    private String placeholder = "";
    private final Map<String, Set<String>> tagAttributes = new LinkedHashMap<String, Set<String>>();

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /** Adds to the attributes the tag may keep. */
    public void addTagAttributes(String tag, List<String> attributes) {
        Set<String> set = tagAttributes.get(tag);
        if (set == null) {
            set = new LinkedHashSet<String>();
            tagAttributes.put(tag, set);
        }
        set.addAll(attributes);
    }

    /** The allowed attributes as JSON {tag: [attribute, ...]}. */
    public String getTagAttributesJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Set<String>> e : tagAttributes.entrySet()) {
                json.put(e.getKey(), new JSONArray(e.getValue()));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
