// Stand-in for the DBP API framework: marker of the BackendDelegate layer.
package com.dbp.core.api;

public interface BackendDelegate {
}
