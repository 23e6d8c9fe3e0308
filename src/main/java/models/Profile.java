/*
 * Holds a shop profile as nineteen text fields and two lists, all set once by the 21-argument
 * constructor. There are getters for the displayed values and no setters, so changing the profile
 * means building a new object. Contact fields, addresses and video links are kept as received
 * text, and the class adds no formatting, validation or defaults.
 */
package models;

import java.util.ArrayList;

import app.models.LocationInfo;

/**
 * The shop's profile: names, contact numbers and links, addresses, about text, video, images and
 * map locations.
 */
public class Profile {
    private String storeId;
    private String storeName;
    private String personName;
    private String firstImageUrl;
    private String mobile;
    private String whatsapp;
    private String instagram;
    private String website;
    private String email;
    private String rubika;
    private String eitaa;
    /**
     * Kept in its own field; the constructor does not combine it with mobile, phone1 or phone2.
     */
    private String countryPhoneCode;
    private String phone1;
    private String phone2;
    private String factoryAddress;
    private String officeAddress;
    private String aboutShop;
    private String videoUrl;
    private String videoScreenshotUrl;
    /**
     * The constructor stores the caller's list itself and getImageUrls returns that same list, so
     * later changes by either side show in the other.
     */
    private ArrayList<String> imageUrls;
    /**
     * Shared the same way as imageUrls: getLocations hands back the exact list of LocationInfo
     * objects passed in.
     */
    private ArrayList<LocationInfo> locations;

    public Profile(String storeId, String storeName, String personName, String firstImageUrl, String mobile,
                   String whatsapp, String instagram, String website, String email, String rubika,
                   String eitaa, String countryPhoneCode, String phone1, String phone2,
                   String factoryAddress, String officeAddress, String aboutShop, String videoUrl,
                   String videoScreenshotUrl, ArrayList<String> imageUrls, ArrayList<LocationInfo> locations) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.personName = personName;
        this.firstImageUrl = firstImageUrl;
        this.mobile = mobile;
        this.whatsapp = whatsapp;
        this.instagram = instagram;
        this.website = website;
        this.email = email;
        this.rubika = rubika;
        this.eitaa = eitaa;
        this.countryPhoneCode = countryPhoneCode;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.factoryAddress = factoryAddress;
        this.officeAddress = officeAddress;
        this.aboutShop = aboutShop;
        this.videoUrl = videoUrl;
        this.videoScreenshotUrl = videoScreenshotUrl;
        this.imageUrls = imageUrls;
        this.locations = locations;
    }

    /**
     * The shop's logo, the first of its image URLs.
     */
    public String getImageUrl() {
        // Returns firstImageUrl, which the constructor takes as a separate argument; it is not
        // read from imageUrls, so the two can differ if the caller passes mismatched values.
        return firstImageUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getPersonName() {
        return personName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getRubika() {
        return rubika;
    }

    public String getEitaa() {
        return eitaa;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getFactoryAddress() {
        return factoryAddress;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public String getAboutShop() {
        return aboutShop;
    }

    /**
     * videoUrl and videoScreenshotUrl are separate arguments, so a profile can carry one without
     * the other; the class does not check that both are present.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoScreenshotUrl() {
        return videoScreenshotUrl;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public ArrayList<LocationInfo> getLocations() {
        return locations;
    }
}
