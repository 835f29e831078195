/*
 * Gson shape of API replies: a header map, plus a body with data entries and a status map.
 */
package com.brariro.api;

import java.util.List;
import java.util.Map;

public class Response {

    public Map<String, String> header;

    public Body body;

    public class Body{
        public List<Map<String, Object>> data;

        public Map<String, String> status;
    }
}
