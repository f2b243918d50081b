package com.utilities

/**
 * Used for access jwt payloads such as token etc.. key
 */
enum class JWTPayloadEnum(val payload: String) {
    TOKEN("token"),
    /**
     * Each constant holds the JSON key read from the token payload, so renaming a value breaks
     * lookups.
     */
    INSTITUTE_ID("iid"),
    INST_NAME("inst_name"),
    REGION("region"),
    SUB_APP("subapp"),
    CT_ID("ctid"),
    ISSUED_AT("iat"),
    CARD_DATA("carddata"),
    CD_ID("cdid"),
    UID("uid"),
    EMAIL("email"),
    FULL_NAME("full_name"),
    EXPIRATION("exp"),
    ACCESS_CODE("access_code"),
    CUSTOMER_REF("customer_ref")
}
