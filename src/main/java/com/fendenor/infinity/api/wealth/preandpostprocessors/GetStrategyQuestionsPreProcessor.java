/*
 * Chooses how to handle a strategy-questions request by its INF_WLTH_CORE parameter. For "T24" or
 * "T24,Refinitiv", it runs TransactTokenGenPreProcessor on the same objects and returns true.
 * Otherwise it returns false after marking the result successful.
 */
package com.fendenor.infinity.api.wealth.preandpostprocessors;

import com.konylabs.middleware.common.DataPreProcessor2;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Result;
import com.fendenor.infinity.api.wealthservices.preandpostprocessors.TransactTokenGenPreProcessor;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetStrategyQuestionsPreProcessor implements DataPreProcessor2

{
	
private static final Logger LOG = LogManager.getLogger(GetStrategyQuestionsPreProcessor.class);
	
    public boolean execute(final HashMap inputMap, final DataControllerRequest request,
            final DataControllerResponse response, final Result result) throws Exception {


    	try {

    		// The null check runs first, so equalsIgnoreCase is never called on a missing
    		// parameter, which takes the else branch.
    		if(request.getParameter("INF_WLTH_CORE")!=null && (request.getParameter("INF_WLTH_CORE").equalsIgnoreCase("T24,Refinitiv") ||
        			(request.getParameter("INF_WLTH_CORE").equalsIgnoreCase("T24"))))  {
        		TransactTokenGenPreProcessor tokenGenPreProcessor= new TransactTokenGenPreProcessor();
        		// The token preprocessor's boolean return is ignored; true follows whatever it
        		// reports.
        		tokenGenPreProcessor.execute(inputMap,request,response,result);
        		return true;
        	}
        	
        	else {
        		result.addOpstatusParam("0");
    			result.addHttpStatusCodeParam("200");
    			result.addParam("status", "success");	
    			return false;
        	}

        	
    	}
    	catch(Exception e)
    	{
    		// Exceptions from the token preprocessor land here too, giving opstatus -1 and HTTP
    		// 500.
    		LOG.error("Error in GetStrategyQuestionsPreProcessor-T24"+e);
    		e.getMessage();
    		result.addOpstatusParam("-1");
    		result.addHttpStatusCodeParam("500");
    		result.addParam("status", "failure");
    		return false;
    	}

    }




}
