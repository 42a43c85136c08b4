// Stand-in for the banking product: the inter-bank transfer request handed to the backend delegate.
package com.fendenor.dbx.product.transactionservices.dto;

public class InterBankFundTransferBackendDTO extends FundTransferBackendDTO {
    private String swiftCode;

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }
}
