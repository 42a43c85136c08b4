// Stand-in for the Fabric host's result model: a record of params, datasets and records.
package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Record {
    private String id;
    private final Map<String, Param> params = new LinkedHashMap<>();
    private final List<Dataset> datasets = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void addParam(Param param) {
        params.put(param.getName(), param);
    }

    public void addParam(String name, String value) {
        addParam(new Param(name, value));
    }

    public void addParam(String name, String value, String type) {
        addParam(new Param(name, value, type));
    }

    public String getParamValueByName(String name) {
        Param param = params.get(name);
        return param == null ? null : param.getValue();
    }

    public List<Param> getAllParams() {
        return new ArrayList<>(params.values());
    }

    public void addDataset(Dataset dataset) {
        datasets.add(dataset);
    }

    public List<Dataset> getAllDatasets() {
        return datasets;
    }

    public Dataset getDatasetById(String datasetId) {
        for (Dataset dataset : datasets) {
            if (datasetId.equals(dataset.getId())) {
                return dataset;
            }
        }
        return null;
    }

    public void addRecord(Record record) {
        records.add(record);
    }

    public List<Record> getAllRecords() {
        return records;
    }
}
