/*
 * Describes one verification entry sent with an UploadReceipt. The amount is held as a String
 * rather than a BigDecimal, so callers must format it themselves. The boxed fields stay null until
 * set.
 */
package com.dornemex.youshang.android.scm.model.receipt;

public class UploadVerificaEntry {
    private Long invoiceId;

    private Integer dc;

    /**
     * Text, not a number, so any formatting or rounding has to happen before this is set.
     */
    private String hxAmount;

    private Long buId;

    private String billType;

    public Long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public Integer getDc() {
        return dc;
    }

    public void setDc(Integer dc) {
        this.dc = dc;
    }

    public String getHxAmount() {
        return hxAmount;
    }

    /**
     * Stores the text exactly as given, with no parsing or checks.
     */
    public void setHxAmount(String hxAmount) {
        this.hxAmount = hxAmount;
    }

    public Long getBuId() {
        return buId;
    }

    public void setBuId(Long buId) {
        this.buId = buId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

}
