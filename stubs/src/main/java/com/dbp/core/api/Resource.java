// Stand-in for the DBP API framework: marker of the Resource layer.
package com.dbp.core.api;

public interface Resource {
}
