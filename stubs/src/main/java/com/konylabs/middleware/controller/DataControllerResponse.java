// Stand-in for the Fabric host: the response that the host hands to services and processors.
package com.konylabs.middleware.controller;

public class DataControllerResponse {
}
