// Stand-in for the banking product: its own intra-bank transfer backend delegate. It is not rebuilt;
// the part's extension overrides every method.
package com.fendenor.dbx.product.transactionservices.backenddelegate.impl;

import com.fendenor.dbx.product.transactionservices.backenddelegate.api.IntraBankFundTransferBackendDelegate;

public abstract class IntraBankFundTransferBackendDelegateImpl implements IntraBankFundTransferBackendDelegate {
}
