/*
 * An empty FileProvider subclass; all its behaviour comes from FileProvider.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Util;

import androidx.core.content.FileProvider;

public class EasyFileProvider extends FileProvider {
}
