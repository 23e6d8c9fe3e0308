/*
 * Holds one country of the picker as seven text fields set once by the constructor; there is no
 * empty form, so every instance comes with its values.
 */
package models;

/**
 * A country of the country picker, with its phone code.
 */
public class Country {
    private String id;
    private String iso;
    private String name;
    private String niceName;
    private String iso3;
    private String numCode;
    private String phoneCode;

    public Country(String id, String iso, String name, String niceName, String iso3, String numCode,
                   String phoneCode) {
        this.id = id;
        this.iso = iso;
        this.name = name;
        this.niceName = niceName;
        this.iso3 = iso3;
        this.numCode = numCode;
        this.phoneCode = phoneCode;
    }

    public String getId() {
        return id;
    }

    public String getNiceName() {
        return niceName;
    }

    /**
     * Returned exactly as passed in; the class adds no prefix or formatting.
     */
    public String getPhoneCode() {
        return phoneCode;
    }
}
