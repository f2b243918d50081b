/*
 * Holds the response that Gson parses for an organisation lookup. It carries a status with an
 * optional error code and message, paging counts, and organisation data as a list, a single
 * object, or both. Each field stays null when its key is absent from the JSON, so callers must
 * check a field before using it.
 */
package com.zenmedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrganisationDataResponseForDeepLinking {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("error-code")
    private String errorCode;

    @Expose
    @SerializedName("error-message")
    private String errorMessage;

    /**
     * Boxed as Integer rather than int, so an absent count stays null, and unboxing that null into
     * an int would throw NullPointerException.
     */
    @Expose
    @SerializedName("total-found")
    private Integer totalFound;

    @Expose
    @SerializedName("limit")
    private Integer limit;

    @Expose
    @SerializedName("offset")
    private Integer offset;

    /**
     * Filled independently of the single organization field below; Gson sets whichever of the two
     * keys the JSON contains, so check each one for null.
     */
    @Expose
    @SerializedName("organizations")
    private ArrayList<Organization> organizations;

    @Expose
    @SerializedName("organization")
    private Organization organization;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public Organization getOrganization() {
        return organization;
    }

    public ArrayList<Organization> getOrganizations() {
        return organizations;
    }

    public String getStatus() {
        return status;
    }

    public Integer getTotalFound() {
        return totalFound;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public void setOrganizations(ArrayList<Organization> organizations) {
        this.organizations = organizations;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalFound(Integer totalFound) {
        this.totalFound = totalFound;
    }
}
