/*
 * Holds one country's fields as plain strings, each with a getter and setter that neither checks
 * nor converts the value. Every field is null until its setter runs, so callers such as sorters
 * must expect nulls.
 */
package models;

/** One country of the countries.json asset. */
public class CountryItem {
    private String name;
    private String code;
    private String dialCode;
    private String flagIcon;
    /**
     * Kept as a string, not a number, so a reader that needs the digit count must parse it itself.
     */
    private String minDigits;
    private String zipType;
    private String headerLetter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public String getFlagIcon() {
        return flagIcon;
    }

    public void setFlagIcon(String flagIcon) {
        this.flagIcon = flagIcon;
    }

    public String getMinDigits() {
        return minDigits;
    }

    public void setMinDigits(String minDigits) {
        this.minDigits = minDigits;
    }

    public String getZipType() {
        return zipType;
    }

    public void setZipType(String zipType) {
        this.zipType = zipType;
    }

    public String getHeaderLetter() {
        return headerLetter;
    }

    public void setHeaderLetter(String headerLetter) {
        this.headerLetter = headerLetter;
    }
}
