/*
 * Key and value pair; logViewItemList sends each one as a string parameter with the extra_ prefix.
 */
package com.telvelor.wot.knowlege.analytics.events;

public final class EventParam {
    public String key;
    public String value;

    public EventParam(String key,String value) {
        this.key = key;
        this.value = value;
    }
}
