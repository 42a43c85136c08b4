/*
 * Reshapes the records of the "Transactions" dataset into scheduled-transfer rows for an admin
 * view. Each record gets a description, a Pending status, a from account number cut from its
 * transactionId, and transfer type and beneficiary fields derived from paymentOrderProductName.
 * The dataset is then renamed "transaction" and success status params are added. Any exception is
 * logged and written onto the result as an error message. A missing or empty dataset returns an
 * empty result under the same "transaction" id.
 */
package com.telsalor.dbx.fendenor.transactions;

import com.telsalor.dbx.fendenor.FendenorBasePostProcessor;
import com.telsalor.dbx.fendenor.utils.FendenorUtils;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScheduledTransactionsForAdminPostProcessor extends FendenorBasePostProcessor implements TransactionConstants {
	
	@SuppressWarnings("rawtypes")
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response)
			throws Exception {
		Logger logger = LogManager.getLogger(ScheduledTransactionsForAdminPostProcessor.class);
		try {
		    Dataset transactionsDS = result.getDatasetById("Transactions");
			List<Record> transactionRecords = transactionsDS != null ?  transactionsDS.getAllRecords() : null;
			if(transactionRecords == null || transactionRecords.isEmpty()) {
				logger.debug("No records found in the response");
				return FendenorUtils.getEmptyResult("transaction");
			}
			if(transactionRecords.size() != 0) {
				for(Record record : transactionRecords){
					String id = record.getParamValueByName("transactionId");
					// The from account is the part of transactionId before the first dot, so
					// "12345.PO7" gives "12345"; each id is expected to contain a dot.
					String fromAccountNumber = id.substring(0, id.indexOf("."));
					String description = record.getParamValueByName("toAccountName");
					description = "Transfer To " + description;
					record.addParam("description", description);
				    record.addParam("statusDescription", "Pending");	
					String transactionType = record.getParamValueByName("paymentOrderProductName");					
					if(transactionType != "") {
						// INATIONAL, DOMESTIC and INSTPAY become ExternalTransfer and ACTRF
						// becomes InternalTransfer, matched case-insensitively; any other product
						// name is written back unchanged as transactionType.
						if("INATIONAL".equalsIgnoreCase(transactionType)){
							transactionType = "ExternalTransfer";							
							record.addParam("toExternalAccountNumber", record.getParamValueByName("toAccountNumber"));
							record.addParam("beneficaryName", record.getParamValueByName("toAccountName"));
						}else if("DOMESTIC".equalsIgnoreCase(transactionType) || "INSTPAY".equalsIgnoreCase(transactionType)) {
							transactionType = "ExternalTransfer";							
							record.addParam("beneficaryName", record.getParamValueByName("toAccountName"));
							// An all-letters-and-digits toAccountNumber is stored as IBAN; one
							// with a space, dash or other symbol goes to toExternalAccountNumber
							// instead.
							if(StringUtils.isAlphanumeric(record.getParamValueByName("toAccountNumber"))){
								record.addParam("IBAN", record.getParamValueByName("toAccountNumber"));
							}
							else{
								record.addParam("toExternalAccountNumber", record.getParamValueByName("toAccountNumber"));
							}
						}else if("ACTRF".equalsIgnoreCase(transactionType)){
							transactionType = "InternalTransfer";
						}						
						// The type, scheduled flag and converted frequency are set only inside
						// this branch.
						record.addParam("transactionType", transactionType);
						record.addParam("isScheduled", "true");				  
						record.addParam("frequencyType", TransactionUtils.convertT24FrequencyToDbxFrequencyType(record.getParamValueByName("frequencyType")));
					}
					// fromAccountNumber is added to every record, whatever its product name.
					record.addParam(new Param("fromAccountNumber", fromAccountNumber, "string"));					
				}				
			}				
			// Renaming to "transaction" gives the filled response the same dataset id as the empty
			// result returned above.
			result.getDatasetById("Transactions").setId("transaction");
			result.addOpstatusParam(0);
			result.addHttpStatusCodeParam(200);
		}
		catch(Exception e) {
			logger.error(e);
			CommonUtils.setErrMsg(result, e.toString());
		}
		return result;
	}
	
}
