/*
 * Labels search results as successful transactions and turns backend transaction type codes into
 * display types from loaded properties. A code missing from the map becomes "Others", and an empty
 * type is kept as is. If any record has a null transactionId or one containing "DUMMY", the whole
 * response is replaced by an empty "Transactions" result. Records already changed before that
 * point are then discarded. Exceptions are logged and set as an error message on the result.
 */
package com.telsalor.dbx.fendenor.transactions;

import com.telsalor.dbx.fendenor.FendenorBasePostProcessor;
import com.telsalor.dbx.fendenor.utils.FendenorUtils;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchTransactionsPostProcessor extends FendenorBasePostProcessor {
	
	
	@SuppressWarnings("rawtypes")
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		Logger logger = LogManager.getLogger(SearchTransactionsPostProcessor.class);
		try {
			FendenorUtils fendenorUtils = FendenorUtils.getInstance();
			// Must run before the loop, because the loop reads transactionTypesMap.
			fendenorUtils.loadTransactionTypeProperties(request);
		    Dataset transactionsDS = result.getDatasetById("Transactions");
			List<Record> transactionRecords = transactionsDS != null ?  transactionsDS.getAllRecords() : null;
			if(transactionRecords == null || transactionRecords.isEmpty()) {
				logger.debug("No records found in the response");
				return FendenorUtils.getEmptyResult("Transactions");
			}
			if(transactionRecords.size() != 0) {
				for(Record record : transactionRecords){
					if(record.getParamValueByName("transactionId") != null && !record.getParamValueByName("transactionId").contains("DUMMY")) {
						record.addParam("statusDescription", "Successful");					
						String transactionType = record.getParamValueByName("transactionType");
						if(!"".equals(transactionType)){
							// A code absent from the map returns null, which the next check
							// replaces with "Others".
							transactionType = fendenorUtils.transactionTypesMap.get(transactionType);
							if(transactionType == null){
								transactionType = "Others";
							}
						}
						record.addParam("transactionType", transactionType);
					}
					else {
						// One such record stops the loop and empties the entire response, not just
						// that record.
						return FendenorUtils.getEmptyResult("Transactions");
					}
				}
			}
		}		
		catch(Exception e) {
			logger.error(e);
			CommonUtils.setErrMsg(result, e.toString());
		}
		return result;
	}
}
