/*
 * Holds a mutable key/value pair of strings, assigned unchanged by the constructor.
 */
package com.telvelor.wot.knowlege.activities.awards.model;

public class AwardLabel {
    public String key;
    public String value;

    public AwardLabel(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
