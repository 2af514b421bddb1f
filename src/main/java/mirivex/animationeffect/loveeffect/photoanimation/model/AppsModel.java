/*
 * Holds one app entry as five text fields (name, link, logo, description, rating), with a getter
 * and setter for each. Nothing is checked or converted on the way in or out. Because the fields
 * are also public, the setters are not the only way to change them.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

public class AppsModel {

    public String appname;
    public String applink;
    public String logo;
    public String description;
    /**
     * Held as text rather than a number, and nothing here checks its format.
     */
    public String rating;

    public AppsModel(String appname, String applink, String logo, String description, String rating) {
        this.appname = appname;
        this.applink = applink;
        this.logo = logo;
        this.description = description;
        this.rating = rating;
    }

    public String getApplink() {
        return applink;
    }

    public String getAppname() {
        return appname;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getRating() {
        return rating;
    }

    public void setApplink(String applink) {
        this.applink = applink;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
