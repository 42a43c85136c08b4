// Stand-in for the banking product: the intra-bank transfer as the backend answers it.
package com.fendenor.dbx.product.transactionservices.dto;

public class IntraBankFundTransferDTO extends FundTransferDTO {
}
