/*
 * Carries a string map, and the constructor keeps the caller's map itself rather than a copy.
 */
package com.fenvivia.android.event;

import java.util.Map;

public class AlertViewEvent {
    public AlertViewEvent(Map<String, String> data){
        this.data = data;
    }
    public Map<String,String> data;
}
