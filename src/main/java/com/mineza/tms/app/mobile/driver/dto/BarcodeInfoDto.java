/*
 * Lombok @Data holder for an order's type, ship-to and ship-from addresses, agency, post and
 * driver names and status text. Its helpers join these fields into four-line display strings.
 */
package com.mineza.tms.app.mobile.driver.dto;

import lombok.Data;

@Data
public class BarcodeInfoDto {
    private String tmsOrderId;
    private String orderType;
    private Address shipTo;
    private Address shipFrom;
    private String logisAgencyName;
    private String logisPostName;
    private String logisDriverName;
    private int routeOrd;
    private TmsOrder tmsOrder;
    private boolean scanningDriver;

    private String status2;
    private String status2Text;
    private String resMessage;

    @Data
    public class TmsOrder {
        private String id;
        private String orderType;
        private String customerInvoiceNo;
        private String customerName;
        private String itemName;
        private String orderTypeText;
    }

    @Data
    public class Address {
        private String address;
        private String name;
        private String contact1;
        private String contact2;
        private String area1;
        private String area2;
        private String area3;
        private String zipcode;
    }

    /**
     * Joins status text, the end-point area3, agency name and driver name with newlines. A null
     * driver name shows 기사없음, while any other null field prints as "null".
     */
    public String getBarcodeMessage() {
        return status2Text + "\n" +
               this.getFinishArea3() + "\n" +
                logisAgencyName + "\n" +
                (logisDriverName == null ? "기사없음" : logisDriverName);
    }

    /**
     * Uses the same four-line layout as getBarcodeMessage, but with the post name on the second
     * line.
     */
    public String getTrunkLoadMessage() {
        return status2Text+ "\n" +
                this.getLogisPostName() + "\n" +
                logisAgencyName + "\n" +
                (logisDriverName == null ? "기사없음" : logisDriverName);
    }

    /**
     * Picks shipFrom's area3 when orderType is "PICK_UP" and shipTo's otherwise. A null orderType
     * or a null chosen address throws NullPointerException.
     */
    public String getFinishArea3() {
        return this.getOrderType().equals("PICK_UP") ? this.getShipFrom().getArea3() : this.getShipTo().getArea3();
    }

    /**
     * Exposes the flag under a get-prefixed name.
     */
    public boolean getScanningDriver() {
        return scanningDriver;
    }
}
