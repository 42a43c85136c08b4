// Stand-in for the DBP API framework: marker of the BusinessDelegate layer.
package com.dbp.core.api;

public interface BusinessDelegate {
}
