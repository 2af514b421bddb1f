/*
 * Reports the end of a conversion: the resulting File, or the exception.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File file);
    void onFailure(Exception ex);
}
