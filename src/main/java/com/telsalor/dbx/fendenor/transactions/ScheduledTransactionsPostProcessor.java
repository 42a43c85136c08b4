/*
 * Enriches scheduled payment-order records and collapses records that share a transactionId into
 * one row. Each record gets a description, a service name picked by template version, an Active or
 * Expired status against the current working date, paidBy from its charge bearer, a currency and
 * notes built from displayNames. Records are grouped by transactionId, and a map of id to
 * versionNumber is saved in the session under "StandingOrders". After the try block, the result's
 * datasets are always replaced by the merged "Transactions" dataset. Because of this, records
 * grouped before an exception are still returned alongside the error message.
 */
package com.telsalor.dbx.fendenor.transactions;

import com.google.gson.Gson;
import com.telsalor.dbx.fendenor.dto.TransactDate;
import com.telsalor.dbx.fendenor.utils.MultiValueUtil;
import com.telsalor.dbx.fendenor.utils.FendenorUtils;
import com.kony.dbx.BasePostProcessor;
import com.kony.dbx.util.CommonUtils;
import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.controller.DataControllerResponse;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Param;
import com.konylabs.middleware.dataobject.Record;
import com.konylabs.middleware.dataobject.Result;
import com.konylabs.middleware.dataobject.ResultToJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduledTransactionsPostProcessor extends BasePostProcessor implements TransactionConstants{

	/**
	 * Maps charge-bearer codes to paidBy labels; a code not in the map yields null for paidBy.
	 */
	private static Map<String,String> CHARGE_BEARER_MAP = new HashMap<>();
	
	static {
		CHARGE_BEARER_MAP.put("SHA","Both");
		CHARGE_BEARER_MAP.put("BEN","Beneficiary");
		CHARGE_BEARER_MAP.put("OUR","Self");
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Result execute(Result result, DataControllerRequest request, DataControllerResponse response) throws Exception {
		Logger logger = LogManager.getLogger(ScheduledTransactionsPostProcessor.class);
		Map<String,ArrayList<Record>> paymentOrdersMap = new HashMap<>();
	    Dataset mergedDataset;
		try {
			Dataset transactionsDS = result.getDatasetById("Transactions");
			List<Record> transactionRecords = transactionsDS != null ?  transactionsDS.getAllRecords() : null;
			if(transactionRecords == null || transactionRecords.isEmpty()) {
				logger.debug("No records found in the response");
				return FendenorUtils.getEmptyResult("Transactions");
			}
			// When the Transactions Version property equals "4.2.6", numbered service ids are
			// used, with other-bank and intrabank sharing one id. Any other or blank value selects
			// the descriptive names.
			String template_version = CommonUtils.getProperty("Fendenor.properties", "Fendenor", "Transactions", "Version");
			String internalServiceName = "";
			String otherBankServiceName = "";
			String internationalServiceName = "";
			String intrabankServiceName = "";
			if(StringUtils.isNotBlank(template_version) && "4.2.6".equalsIgnoreCase(template_version)) {
				internalServiceName = "SERVICE_ID_2";
				otherBankServiceName = "SERVICE_ID_3";
				intrabankServiceName = "SERVICE_ID_3";
				internationalServiceName = "SERVICE_ID_4";
			}else {
			internalServiceName = "TRANSFER_BETWEEN_OWN_ACCOUNT_CREATE";
			otherBankServiceName = "INTER_BANK_ACCOUNT_FUND_TRANSFER_CREATE";
			intrabankServiceName = "INTRA_BANK_FUND_TRANSFER_CREATE";
			internationalServiceName = "INTERNATIONAL_ACCOUNT_FUND_TRANSFER_CREATE";
			}
			// Holds transactionId to versionNumber for the session; if an id repeats, the last
			// record's version wins.
			HashMap<String, String> transactions = new HashMap<String, String>();
			TransactDate transactDate = TransactionUtils.getTransactDate(request);

			if(transactionRecords.size() != 0) {
				for(Record record : transactionRecords){
					String id = record.getParamValueByName("transactionId");
					String fromAccountNumber = id.substring(0, id.indexOf("."));
					String description = record.getParamValueByName("toAccountName");
					description = "Transfer To " + description;
					record.addParam("description", description);
				    // Pending is replaced below by Active or Expired whenever the product-name
				    // branch runs.
				    record.addParam("statusDescription", "Pending");	
					String transactionType = record.getParamValueByName("paymentOrderProductName");
					if(transactionType != ""){
						if("INATIONAL".equalsIgnoreCase(transactionType)){
							transactionType = "ExternalTransfer";
							record.addParam(new Param("serviceName" ,internationalServiceName, "string"));							
							record.addParam("toExternalAccountNumber", record.getParamValueByName("toAccountNumber"));
							record.addParam("beneficaryName", record.getParamValueByName("toAccountName"));
						}else if("DOMESTIC".equalsIgnoreCase(transactionType) || "INSTPAY".equalsIgnoreCase(transactionType) || "SEPA".equalsIgnoreCase(transactionType)) {
							record.addParam("beneficaryName", record.getParamValueByName("toAccountName"));
							// Only a DOMESTIC transfer with a non-alphanumeric account number uses
							// the intrabank service and toExternalAccountNumber. Every other
							// DOMESTIC, INSTPAY or SEPA record stores the number as IBAN under the
							// other-bank service.
							if("DOMESTIC".equalsIgnoreCase(transactionType) && !StringUtils.isAlphanumeric(record.getParamValueByName("toAccountNumber"))){
								record.addParam(new Param("serviceName" ,intrabankServiceName, "string"));
								record.addParam("toExternalAccountNumber", record.getParamValueByName("toAccountNumber"));
							}
							else{
								record.addParam("IBAN", record.getParamValueByName("toAccountNumber"));
								record.addParam(new Param("serviceName" ,otherBankServiceName, "string"));
							}
							transactionType = "ExternalTransfer";
						}else if((transactionType != null) && (transactionType.equalsIgnoreCase("ACTRF"))){
							transactionType = "InternalTransfer";
							record.addParam(new Param("serviceName" ,internalServiceName, "string"));
						}
						Calendar calender = Calendar.getInstance();
						calender.setTime(transactDate.getCurrentWorkingDate());
						Date currentWorkingDate =  calender.getTime();
						 // frequencyEndDate must be yyyy-MM-dd; a malformed value throws and ends
						 // processing through the catch.
						 Date endDate = StringUtils.isNotBlank(record.getParamValueByName("frequencyEndDate")) ? new SimpleDateFormat("yyyy-MM-dd")
								.parse(record.getParamValueByName("frequencyEndDate")) : null;
						 // after is strict, so an end date equal to the working date counts as
						 // Expired; a record with no end date is Active.
						 if(endDate != null && !endDate.after(currentWorkingDate)) {
							record.addParam("statusDescription", "Expired");	
						 }else {
							 record.addParam("statusDescription", "Active");	
						 }
						record.addParam("transactionType", transactionType);
						record.addParam("isScheduled", "true");
					    record.addParam("frequencyType", TransactionUtils.convertT24FrequencyToDbxFrequencyType(record.getParamValueByName("frequencyType")));
					}
					// paidBy is written only for a non-null chargeBearer; for example, SHA becomes
					// Both.
					if(record.getParamValueByName("chargeBearer") != null && record.getParamValueByName("chargeBearer") != "") {
						record.addParam("paidBy",CHARGE_BEARER_MAP.get(record.getParamValueByName("chargeBearer")));
					}
					if(record.getParamValueByName("transactionCurrency") != null) {
					record.addParam("paymentCurrencyId", record.getParamValueByName("transactionCurrency"));
					}
					record.addParam(new Param("fromAccountNumber", fromAccountNumber, "string"));
					transactions.put(id, record.getParamValueByName("versionNumber"));
					
					// Records with the same transactionId are collected in one list so
					// getMergedDataset can reduce them to a single row.
					if(!paymentOrdersMap.containsKey(record.getParamValueByName("transactionId"))) {
						paymentOrdersMap.put(record.getParamValueByName("transactionId"), new ArrayList<>());
					}
					paymentOrdersMap.get(record.getParamValueByName("transactionId")).add(record);
					
					// The record is converted to JSON only to read its displayNames array; the
					// merged displayName values become notes when non-blank.
					JSONObject stoRecord = ResultToJSON.convertRecord(record);
					if(stoRecord.has("displayNames")){
						
						JSONArray displayArray = stoRecord.getJSONArray("displayNames");
						String displayname = MultiValueUtil.mergeMultiValue(displayArray.toString(),"displayName");
						if(StringUtils.isNotBlank(displayname)){
							record.addParam("notes", displayname);
						}
					}
					
				}
          }
			// The id-to-version map is serialized as one JSON object and stored in the session.
			Gson gson = new Gson();
			String transfersInSession = gson.toJson(transactions);
			FendenorUtils fendenorUtils = FendenorUtils.getInstance();
			fendenorUtils.insertIntoSession("StandingOrders", transfersInSession, request);
		}
		catch(Exception e) {
			logger.error(e);
			CommonUtils.setErrMsg(result, e.toString());
		}
		// Any dataset other than the merged one is dropped from the response here.
		result.clearDatasets();
		mergedDataset = getMergedDataset(paymentOrdersMap);
		mergedDataset.setId("Transactions");
		result.addDataset(mergedDataset);
		return result;
	}
	
	/**
	 * Emits one record per transactionId, in HashMap order rather than input order. Groups of two
	 * or more go through getMergedRecord. For a single record, a null recordStatus gives
	 * pendingApproval false and IHLD, in any case, drops it from the output. Any other status
	 * gives true only for exactly INAU or RNAU.
	 */
	@SuppressWarnings("rawtypes")
	private Dataset getMergedDataset(Map<String,ArrayList<Record>> paymentOrdersMap) {
		Dataset mergedPaymentOrders = new Dataset();
		
		for(Map.Entry<String,ArrayList<Record>> entry : paymentOrdersMap.entrySet()) {
			ArrayList<Record> entryValue = entry.getValue();
			if (entryValue.size() > 1) {
				mergedPaymentOrders.addRecord(getMergedRecord(entryValue));
			} else {
				Record record = entryValue.get(0);
				String recordStatus = record.getParamValueByName("recordStatus");
				if(recordStatus == null) {
					record.addParam("pendingApproval",  "false", "boolean");
				} else if (recordStatus.equalsIgnoreCase("IHLD")) {
					continue;
				} else {
					record.addParam("pendingApproval",  String.valueOf(recordStatus.equals("INAU") || recordStatus.equals("RNAU")), "boolean");
				}
				mergedPaymentOrders.addRecord(entryValue.get(0));
			}
		}
		return mergedPaymentOrders;
	}
	
	/**
	 * Returns the last record in the group with an empty recordStatus, or the first record if
	 * every status is set. pendingApproval is then taken from the last non-empty status seen. For
	 * example, [X with INAU, Y with empty] returns Y with pendingApproval true. IHLD is not
	 * filtered out here.
	 */
	@SuppressWarnings("rawtypes")
	private Record getMergedRecord(ArrayList<Record> entryValue) {
		Record mergedRecord = entryValue.get(0);
		String recordStatus = "";
		
		for (Record entry : entryValue) {
			String currentRecordStatus = entry.getParamValueByName("recordStatus");
			if (StringUtils.isEmpty(currentRecordStatus)) {
				mergedRecord = entry;
			} else {
				recordStatus = currentRecordStatus;
			}
		}
		mergedRecord.addParam("pendingApproval", String.valueOf(recordStatus.equals("INAU") || recordStatus.equals("RNAU")), "boolean");
		return mergedRecord;
	}
}
