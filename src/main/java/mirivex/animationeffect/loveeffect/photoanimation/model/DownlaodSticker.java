/*
 * Holds one downloadable sticker pack: a name, an icon and a zip location as text, plus the zip's
 * size as an int. Each field has a getter and a setter.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

public class DownlaodSticker {

    public String name;
    public String icon;
    public String zip;
    /**
     * An int, so a size beyond Integer.MAX_VALUE cannot be stored.
     */
    public int zipSize;

    public DownlaodSticker(String name, String icon, String zip,int zipSize) {
        this.name = name;
        this.icon = icon;
        this.zip = zip;
        this.zipSize = zipSize;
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

    public int getZipSize() {
        return zipSize;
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

    public void setZipSize(int zipSize) {
        this.zipSize = zipSize;
    }
}
