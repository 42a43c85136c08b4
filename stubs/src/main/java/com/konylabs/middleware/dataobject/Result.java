// Stand-in for the Fabric host's result model: what a service returns.
package com.konylabs.middleware.dataobject;

public class Result extends Record {

    public void addStringParam(String name, String value) {
        addParam(new Param(name, value, "string"));
    }

    public void addOpstatusParam(String value) {
        addParam(new Param("opstatus", value, "int"));
    }

    public void addOpstatusParam(int value) {
        addOpstatusParam(String.valueOf(value));
    }

    public void addHttpStatusCodeParam(String value) {
        addParam(new Param("httpStatusCode", value, "int"));
    }

    public void addHttpStatusCodeParam(int value) {
        addHttpStatusCodeParam(String.valueOf(value));
    }

    public void clearDatasets() {
        getAllDatasets().clear();
    }
}
