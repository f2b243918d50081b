/*
 * Plain Gson data holder for two optional search filters, a domain string and an SSO flag, sent
 * under the "domain" and "sso-enabled" keys inside OrganisationBodyData.
 */
package com.zenmedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvancedFilters {

    @SerializedName("domain")
    @Expose
    private String domain;
    /**
     * Boxed Boolean, so a missing key leaves null, which is distinct from false.
     */
    @SerializedName("sso-enabled")
    @Expose
    private Boolean ssoEnabled;

    public String getDomain() {
        return domain;
    }

    public Boolean getSsoEnabled() {
        return ssoEnabled;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setSsoEnabled(Boolean ssoEnabled) {
        this.ssoEnabled = ssoEnabled;
    }
}
