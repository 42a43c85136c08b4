// Stand-in for the banking product: its own international transfer backend delegate. It is not rebuilt;
// the part's extension overrides every method.
package com.fendenor.dbx.product.transactionservices.backenddelegate.impl;

import com.fendenor.dbx.product.transactionservices.backenddelegate.api.InternationalFundTransferBackendDelegate;

public abstract class InternationalFundTransferBackendDelegateImpl implements InternationalFundTransferBackendDelegate {
}
