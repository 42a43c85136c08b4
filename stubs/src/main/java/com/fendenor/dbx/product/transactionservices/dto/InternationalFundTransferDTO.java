// Stand-in for the banking product: the international transfer as the backend answers it.
package com.fendenor.dbx.product.transactionservices.dto;

public class InternationalFundTransferDTO extends FundTransferDTO {
}
