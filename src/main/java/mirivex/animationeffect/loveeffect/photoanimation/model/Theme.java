/*
 * Holds one theme as a name, an icon and a zip location. Gson maps these from the JSON keys title,
 * thumb and asset. The other fields of the JSON are not read.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

import com.google.gson.annotations.SerializedName;

public class Theme {

    @SerializedName("title")
    public String name;
    @SerializedName("thumb")
    public String icon;
    @SerializedName("asset")
    public String zip;

    public Theme(String name, String icon, String zip) {
        this.name = name;
        this.icon = icon;
        this.zip = zip;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getZip() {
        return zip;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Gson can build an instance through this empty constructor and then fill its fields.
     */
    public Theme() {
    }
}
