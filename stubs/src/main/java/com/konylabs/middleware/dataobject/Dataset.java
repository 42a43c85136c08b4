// Stand-in for the Fabric host's result model: a named list of records.
package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

public class Dataset {
    private String id;
    private List<Record> records = new ArrayList<>();

    public Dataset() {
    }

    public Dataset(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void addRecord(Record record) {
        records.add(record);
    }

    public List<Record> getAllRecords() {
        return records;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }
}
