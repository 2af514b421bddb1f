/*
 * getThemes fetches themes.json relative to the base URL, and Gson parses it into Theme objects.
 */
package api;

import java.util.ArrayList;

import mirivex.animationeffect.loveeffect.photoanimation.model.Theme;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The theme server's list of themes (JSON array of title, thumb, asset).
 */
public interface ThemeService {

    @GET("themes.json")
    Call<ArrayList<Theme>> getThemes();
}
