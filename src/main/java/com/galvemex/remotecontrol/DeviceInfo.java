/*
 * Immutable snapshot of the connected devices' family, private label and Roger licences, with the
 * licences kept as one list per side. The constructor stores the lists it is given, and the
 * getters return those same lists, so a change made through any holder of a list shows here too.
 */
package com.galvemex.remotecontrol;

import java.util.ArrayList;

/** Family, private label and Roger licences of the connected hearing devices. */
public final class DeviceInfo {
    final FamilyInfo familyInfo;
    final PrivateLabel privateLabel;
    /**
     * The two lists are independent; nothing here requires equal lengths or non null lists.
     */
    final ArrayList<RogerLicense> rogerLicensesLeft;
    final ArrayList<RogerLicense> rogerLicensesRight;

    public DeviceInfo(FamilyInfo familyInfo, PrivateLabel privateLabel, ArrayList<RogerLicense> rogerLicensesLeft, ArrayList<RogerLicense> rogerLicensesRight) {
        this.familyInfo = familyInfo;
        this.privateLabel = privateLabel;
        this.rogerLicensesLeft = rogerLicensesLeft;
        this.rogerLicensesRight = rogerLicensesRight;
    }

    public FamilyInfo getFamilyInfo() {
        return familyInfo;
    }

    /**
     * Not the same type as the DevicePrivateLabel enum that DeviceDescriptor uses.
     */
    public PrivateLabel getPrivateLabel() {
        return privateLabel;
    }

    public ArrayList<RogerLicense> getRogerLicensesLeft() {
        return rogerLicensesLeft;
    }

    public ArrayList<RogerLicense> getRogerLicensesRight() {
        return rogerLicensesRight;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "familyInfo=" + familyInfo +
                ",privateLabel=" + privateLabel +
                ",rogerLicensesLeft=" + rogerLicensesLeft +
                ",rogerLicensesRight=" + rogerLicensesRight +
        "}";
    }
}
