package com.jalrolix.app.magicenglishsllttw.Items;

import java.io.Serializable;

/**
 * One learner linked to the parent, as the parent home lists it. Serializable because the list is
 * handed on to AddKidDetails as an intent extra.
 */
public class ChildItems implements Serializable
{
    /**
     * Set once in the constructor and never changed. The parent home fills them from KidID,
     * KidName, Gender, SchoolName and KidIMG.
     */
    private String childID;
    private String childName;
    private String childSex;
    private String childSchool;
    private String productImgURL;

    /**
     * Order is ID, name, sex, school, image, all strings. The tests use gender "2".
     */
    public ChildItems(String childID, String childName, String childSex, String childSchool, String productImgURL)
    {
        this.childID = childID;
        this.childName = childName;
        this.childSex = childSex;
        this.childSchool = childSchool;
        this.productImgURL = productImgURL;
    }

    public String getChildID() {
        return childID;
    }

    public String getChildName() {
        return childName;
    }

    public String getChildSex() {
        return childSex;
    }

    public String getChildSchool() {
        return childSchool;
    }

    public String getProductImgURL() {
        return productImgURL;
    }
}
