// Stand-in for the DBP API framework: which layer a mapping belongs to (EXTENSION wins over BASE).
package com.dbp.core.api;

public enum APIImplementationTypes {
    BASE, EXTENSION
}
