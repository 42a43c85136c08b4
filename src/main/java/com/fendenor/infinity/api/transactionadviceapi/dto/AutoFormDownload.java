/*
 * Holds an AutoForm search result as a mutable list of Advice entries, each with the reference id,
 * transaction id, product and date read from the reply. The resource matches on the reference id
 * and then downloads by transaction id and product.
 */
package com.fendenor.infinity.api.transactionadviceapi.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * An AutoForm search result: the advices found, each with what identifies it for a download.
 */
public class AutoFormDownload {

    /**
     * Starts empty so the backend search can add to getAdvices() directly.
     */
    private List<Advice> advices = new ArrayList<>();

    public List<Advice> getAdvices() {
        return advices;
    }

    /**
     * Replaces the whole list, as the business delegate does after filtering; passing null makes
     * getAdvices return null.
     */
    public void setAdvices(List<Advice> advices) {
        this.advices = advices;
    }

    public static class Advice {

        private String referenceId;
        private String transactionId;
        private String product;
        /**
         * Kept as text and compared as a string, so only a fixed-width form such as yyyy-MM-dd
         * filters in date order.
         */
        private String date;

        public String getReferenceId() {
            return referenceId;
        }

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
