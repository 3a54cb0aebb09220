package com.jalrolix.app.magicenglishsllttw.Items;

/**
 * One learning kit of a learner, as the kits grid shows it.
 */
public class LearningKitItem
{
    private String kitName;
    private String kitID;
    private String kitImg;

    /**
     * Name comes before ID here, e.g. ("Colours and Shapes", "2", image).
     */
    public LearningKitItem(String kitName, String kitID, String kitImg)
    {
        this.kitName = kitName;
        this.kitID = kitID;
        this.kitImg = kitImg;
    }

    public String getKitName() {
        return kitName;
    }

    public String getKitID() {
        return kitID;
    }

    public String getKitImg() {
        return kitImg;
    }
}
