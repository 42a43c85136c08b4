// Stand-in for the Fabric host: JSON to the result model (a primitive field becomes a param, an
// array of objects a dataset named by its key, an object a record).
package com.konylabs.middleware.dataobject;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONToResult {

    public static Result convert(String json) {
        Result result = new Result();
        fill(result, new JSONObject(json));
        return result;
    }

    private static void fill(Record target, JSONObject json) {
        for (String key : json.keySet()) {
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                target.addDataset(toDataset(key, (JSONArray) value));
            } else if (value instanceof JSONObject) {
                Record record = new Record();
                record.setId(key);
                fill(record, (JSONObject) value);
                target.addRecord(record);
            } else if (value != JSONObject.NULL) {
                target.addParam(new Param(key, String.valueOf(value), typeOf(value)));
            }
        }
    }

    private static Dataset toDataset(String id, JSONArray array) {
        Dataset dataset = new Dataset(id);
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            Record record = new Record();
            if (item instanceof JSONObject) {
                fill(record, (JSONObject) item);
            } else {
                record.addParam(new Param(id, String.valueOf(item), typeOf(item)));
            }
            dataset.addRecord(record);
        }
        return dataset;
    }

    private static String typeOf(Object value) {
        if (value instanceof Number) {
            return "number";
        }
        return value instanceof Boolean ? "boolean" : "string";
    }
}
