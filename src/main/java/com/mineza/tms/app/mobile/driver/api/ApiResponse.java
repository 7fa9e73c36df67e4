/*
 * Lombok @Data holder for a server reply's timestamp, status, error, message and path.
 */
package com.mineza.tms.app.mobile.driver.api;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class ApiResponse {
    private Timestamp timestamp;
    private int status;
    private String error;
    private String message;
    private String path;
}
