/*
 * Maps the product's three fund-transfer backend delegate interfaces to this project's extension
 * classes. getAPIMappings pairs each product interface with its Extn implementation, covering
 * inter-bank, intra-bank and international transfers.
 */
package com.telsalor.dbx.fendenor.payeeservices.mapper;

import com.dbp.core.api.BackendDelegate;
import com.dbp.core.api.DBPAPIMapper;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.InterBankFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.InternationalFundTransferBackendDelegate;
import com.fendenor.dbx.product.transactionservices.backenddelegate.api.IntraBankFundTransferBackendDelegate;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.InterBankFundTransferBackendDelegateImplExtn;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.InternationalFundTransferBackendDelegateImplExtn;
import com.telsalor.dbx.fendenor.transactionservices.backenddelegate.extn.IntraBankFundTransferBackendDelegateImplExtn;

import java.util.HashMap;
import java.util.Map;

public class PayeeServicesBackendExtnDelegateMapper implements DBPAPIMapper<BackendDelegate> {

    @Override
    public Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> getAPIMappings() {
        // A new map is built on each call. The three keys differ, so no entry overwrites another.
        Map<Class<? extends BackendDelegate>, Class<? extends BackendDelegate>> map = new HashMap<>();
        map.put(InterBankFundTransferBackendDelegate.class, InterBankFundTransferBackendDelegateImplExtn.class);
        map.put(IntraBankFundTransferBackendDelegate.class, IntraBankFundTransferBackendDelegateImplExtn.class);
        map.put(InternationalFundTransferBackendDelegate.class, InternationalFundTransferBackendDelegateImplExtn.class);
        return map;
    }
}
