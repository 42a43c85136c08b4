/*
 * Provides one shared instance holding a map from T24 transaction types to the product's types,
 * filled on demand from a classpath properties file. It also has helpers that build an empty
 * success Result and write a session attribute. The map stays empty until
 * loadTransactionTypeProperties has run, so callers must load it before reading it.
 */
package com.telsalor.dbx.fendenor.utils;

import com.konylabs.middleware.controller.DataControllerRequest;
import com.konylabs.middleware.dataobject.Dataset;
import com.konylabs.middleware.dataobject.Result;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FendenorUtils {

    private static final Logger LOG = LogManager.getLogger(FendenorUtils.class);

    private static final String TRANSACTION_TYPES_FILE = "TransactionTypes.properties";

    /**
     * Created eagerly; getInstance always returns this object, so every caller shares one
     * transactionTypesMap.
     */
    private static final FendenorUtils INSTANCE = new FendenorUtils();

    /** T24 transaction type to the product's transaction type. */
    public final Map<String, String> transactionTypesMap = new HashMap<>();

    public static FendenorUtils getInstance() {
        return INSTANCE;
    }

    /** A result with one empty dataset of the id, and a success status. */
    public static Result getEmptyResult(String datasetId) {
        Result result = new Result();
        result.addDataset(new Dataset(datasetId));
        // Opstatus 0 with HTTP 200 marks the call as successful, so the empty dataset reads as no
        // records rather than as an error.
        result.addOpstatusParam(0);
        result.addHttpStatusCodeParam(200);
        return result;
    }

    public void insertIntoSession(String key, String value, DataControllerRequest request) {
        request.setSessionAttribute(key, value);
    }

    /** Fills {@link #transactionTypesMap} from the transaction types file, once. */
    public synchronized void loadTransactionTypeProperties(DataControllerRequest request) throws Exception {
        // A non-empty map means an earlier call loaded it. A file with no entries leaves the map
        // empty, so each later call reads the file again.
        if (!transactionTypesMap.isEmpty()) {
            return;
        }
        try (InputStream in = FendenorUtils.class.getClassLoader().getResourceAsStream(TRANSACTION_TYPES_FILE)) {
            // A missing file is only logged and the map stays empty; no exception reaches the
            // caller.
            if (in == null) {
                LOG.error("Transaction types file not found: " + TRANSACTION_TYPES_FILE);
                return;
            }
            Properties properties = new Properties();
            properties.load(in);
            // Each key of the file is copied with its value; when a key appears twice in the file,
            // Properties keeps the later value.
            for (String type : properties.stringPropertyNames()) {
                transactionTypesMap.put(type, properties.getProperty(type));
            }
        }
    }
}
