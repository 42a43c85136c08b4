// Stand-in for the banking product: the intra-bank transfer request handed to the backend delegate.
package com.fendenor.dbx.product.transactionservices.dto;

public class IntraBankFundTransferBackendDTO extends FundTransferBackendDTO {
}
