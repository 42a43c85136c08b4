// Stand-in for the banking product: the international transfer request handed to the backend delegate.
package com.fendenor.dbx.product.transactionservices.dto;

public class InternationalFundTransferBackendDTO extends FundTransferBackendDTO {
    private String swiftCode;
    private String paidBy;

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }
}
