// Stand-in for the Fabric host's result model: a named value.
package com.konylabs.middleware.dataobject;

public class Param {
    private String name;
    private String value;
    private String type;

    public Param(String name, String value) {
        this(name, value, "string");
    }

    public Param(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
