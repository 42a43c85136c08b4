// Stand-in for the banking product: the inter-bank transfer as the backend answers it.
package com.fendenor.dbx.product.transactionservices.dto;

public class InterBankFundTransferDTO extends FundTransferDTO {
}
