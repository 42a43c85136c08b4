/*
 * Holds shared string constants for this module: datasource field names, request parameter names,
 * and operator fragments for building filter expressions.
 */
package com.fendenor.infinity.api.fundsauthorisation.constants;

public class FendenorConstants {

	// DS Field Names
    public static final String PARAM_USERNAME = "UserName";
    /**
     * Parameter name that carries a filter expression assembled from the operator constants below.
     */
    public static final String PARAM_DOLLAR_FILTER = "$filter";
    public static final String DS_CUSTOMER = "customer";
    public static final String KONY_DBX_USER_LOWERCASE_ID = "id";
    public static final String CUSTOMER_TYPE_ID = "CustomerType_id";

    /**
     * Each operator keeps a leading and trailing space, so it can be joined straight between a
     * field name and a value, for example "Customer_id" + EQUAL + "42" gives "Customer_id eq 42".
     */
    public static final String EQUAL = " eq ";
    public static final String NOT_EQUAL = " ne ";
    public static final String AND = " and ";
    public static final String OR = " or ";
    public static final String GREATER_THAN_OR_EQUAL = " ge ";
    public static final String LESS_THAN_OR_EQUAL = " le ";
    public static final String LESS_THAN = " lt ";
    public static final String GREATER_THAN = " gt ";

    public static final String CUSTOMER_ID = "Customer_id";
    
    public static final String PARAM_SEQUENCENUMBER = "sequenceNumber";

    public static final String BACKEND_TYPE = "BackendType";
    public static final String DS_BACKEND_IDENTIFIER = "backendidentifier";
    public static final String PARAM_IDENTIFIER_NAME = "identifier_name";
    public static final String BACKEND_ID = "BackendId";
    public static final String COMPANY_ID = "CompanyId";
    /**
     * Template name value; it is a literal, not a key.
     */
    public static final String CONSTANT_TEMPLATE_NAME = "T24";
    
    public static final String PARAM_CUSTOMER_ID = "customerId";

	/**
	 * Holds the same "id" value as KONY_DBX_USER_LOWERCASE_ID, so either constant yields an
	 * identical lookup.
	 */
	public static final String PARAM_ID = "id";

	public static final String PARAM_LOGINUSERID = "loginUserId";


	 /* Datasource */
    public static final String DS_DB_ACCOUNTS = "accounts";
    
    public static final String DB_ACCOUNTID = "Account_id";
    public static final String DB_FAVOURITESTATUS = "FavouriteStatus";
    public static final String TRANSACTION_PERMISSION = "transactionPermission";
    public static final String ADMIN = "ADMIN";
    public static final String COOKIE = "cookie";
    public static final String USER_ID_ANONYMOUS = "anonymous";
    
    public static final String COMPANYID = "companyId";

}
