// Stand-in for the Fabric host: the result model back to JSON.
package com.konylabs.middleware.dataobject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultToJSON {

    public static String convert(Result result) {
        return convertRecord(result).toString();
    }

    public static JSONObject convertRecord(Record record) {
        JSONObject json = new JSONObject();
        for (Param param : record.getAllParams()) {
            json.put(param.getName(), param.getValue());
        }
        for (Dataset dataset : record.getAllDatasets()) {
            JSONArray array = new JSONArray();
            for (Record item : dataset.getAllRecords()) {
                array.put(convertRecord(item));
            }
            json.put(dataset.getId(), array);
        }
        for (Record item : record.getAllRecords()) {
            json.put(item.getId(), convertRecord(item));
        }
        return json;
    }
}
