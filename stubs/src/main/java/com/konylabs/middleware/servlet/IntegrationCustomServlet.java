// Stand-in for the Fabric host: marks a servlet that the host initializes at deploy.
package com.konylabs.middleware.servlet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IntegrationCustomServlet {
    String servletName();

    String[] urlPatterns();
}
