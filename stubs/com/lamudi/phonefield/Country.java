// Stand-in for phonefield's Country (phonefield is not served by a registry): a region code with its name and calling code.
package com.lamudi.phonefield;

public class Country {

    private final String code;
    private final String name;
    private final int dialCode;

    public Country(String code, String name, int dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /** The lower-case ISO 3166 region code, e.g. "il". */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getDialCode() {
        return dialCode;
    }
}
