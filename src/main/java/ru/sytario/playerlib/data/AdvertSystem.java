/*
 * Holds one advert source's id, type and name with its VastData requests, keyed by event name.
 */
package ru.sytario.playerlib.data;

import java.util.HashMap;
import java.util.Map;

public class AdvertSystem {
    public int sid;
    public int type;
    public String name;
    private Map<String, VastData> _adverts = new HashMap<>();
    public Map<String, VastData> get_adverts() {
        return _adverts;
    }
}
