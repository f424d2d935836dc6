package com.galnotra.sdk.compliance.identify.bean;

/**
 * What the real-name form sends to the identity check. Dates are yyyyMMdd; sex is the index of
 * the chosen entry ("0", "1") or null; email and phone may be empty.
 */
public class AbroadIdentifyParams {
    private final String name;
    private final String idNumber;
    private final String birthDate;
    private final String sex;
    private final String idPlace;
    private final String idIssueDate;
    private final String email;
    private final String phone;

    public AbroadIdentifyParams(String name, String idNumber, String birthDate, String sex, String idPlace,
                                String idIssueDate, String email, String phone) {
        this.name = name;
        this.idNumber = idNumber;
        this.birthDate = birthDate;
        this.sex = sex;
        this.idPlace = idPlace;
        this.idIssueDate = idIssueDate;
        this.email = email;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getIdIssueDate() {
        return idIssueDate;
    }
}
